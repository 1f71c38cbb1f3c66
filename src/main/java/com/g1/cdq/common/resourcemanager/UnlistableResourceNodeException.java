package com.g1.cdq.common.resourcemanager;

/**
 * Thrown when trying to list the contents of a file instead of a folder.
 */

public class UnlistableResourceNodeException extends ResourceManagerException
{

	/**
	 * Extends ResourceManagerException. The message and cause are passed straight to the
	 * superclass constructors.
	 */
	public UnlistableResourceNodeException()
	{
	}

	public UnlistableResourceNodeException(String message)
	{
		super(message);
	}

	public UnlistableResourceNodeException(Throwable cause)
	{
		super(cause);
	}

	public UnlistableResourceNodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
