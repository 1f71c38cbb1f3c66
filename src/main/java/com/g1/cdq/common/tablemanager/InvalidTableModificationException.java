/*
 * Signals that modifications read from a resource could not be applied to a table; each
 * constructor passes its arguments straight to TableManagerException.
 */
package com.g1.cdq.common.tablemanager;

public class InvalidTableModificationException extends TableManagerException
{
    public InvalidTableModificationException()
    {
        super();
    }

    public InvalidTableModificationException(String message)
    {
        super(message);
    }

    public InvalidTableModificationException(Throwable cause)
    {
        super(cause);
    }

    public InvalidTableModificationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
