/*
 * Exception signalling that a ResourceNode path can't be resolved; each of its four constructors
 * passes its message and cause straight to ResourceManagerException.
 */
package com.g1.cdq.common.resourcemanager;

/**
 * Thrown when trying to resolve a non-existent {@link ResourceNode}.
 */

public class UnresolvableResourcePathException
  extends ResourceManagerException
{

	public UnresolvableResourcePathException()
	{
	}

	public UnresolvableResourcePathException(String message)
	{
		super(message);
	}

	public UnresolvableResourcePathException(Throwable cause)
	{
		super(cause);
	}

	public UnresolvableResourcePathException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
