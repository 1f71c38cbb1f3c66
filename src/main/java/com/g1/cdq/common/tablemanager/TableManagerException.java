/*
 * Checked exception for table manager failures; its four constructors hand a message, a cause,
 * both or neither straight to the matching Exception constructor and add no state.
 */
package com.g1.cdq.common.tablemanager;

/**
 * Checked base of the table manager's failures.
 */
public class TableManagerException extends Exception
{
    public TableManagerException()
    {
        super();
    }

    public TableManagerException(String message)
    {
        super(message);
    }

    public TableManagerException(Throwable cause)
    {
        super(cause);
    }

    public TableManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
