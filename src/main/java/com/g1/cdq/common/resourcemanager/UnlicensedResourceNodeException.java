package com.g1.cdq.common.resourcemanager;

/**
 * Thrown when trying to read a resource that isn't licensed.
 */

public class UnlicensedResourceNodeException extends ResourceConnectorException
{

	/**
	 * Extends ResourceConnectorException, so code that catches connector failures also catches
	 * this one.
	 */
	public UnlicensedResourceNodeException()
	{
	}

	public UnlicensedResourceNodeException(String message)
	{
		super(message);
	}

	public UnlicensedResourceNodeException(Throwable cause)
	{
		super(cause);
	}

	public UnlicensedResourceNodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
