package com.g1.cdq.common.resourcemanager;

/**
 * Thrown when trying to open a connection to a folder instead of a file.
 */

public class UnopenableResourceNodeException extends ResourceManagerException
{

	/**
	 * Extends ResourceManagerException. Message and cause are passed unchanged to the matching
	 * superclass constructor.
	 */
	public UnopenableResourceNodeException()
	{
	}

	public UnopenableResourceNodeException(String message)
	{
		super(message);
	}

	public UnopenableResourceNodeException(Throwable cause)
	{
		super(cause);
	}

	public UnopenableResourceNodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
