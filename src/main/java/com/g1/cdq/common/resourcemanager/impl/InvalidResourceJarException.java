package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.ResourceConnectorException;

import java.io.File;

/**
 * Thrown when a resource jar failed the plausibility test.
 */

public class InvalidResourceJarException extends ResourceConnectorException
{

	/**
	 * CTOR
	 * @param jar File object pointing to the failing jar
	 */
	public InvalidResourceJarException(File jar)
	{
		// Every constructor puts the jar path at the front of the message, so the failing file is
		// always named.
		super(createMessage(jar));
	}

	/**
	 * CTOR
	 * @param jar File object pointing to the failing jar
	 */
	public InvalidResourceJarException(File jar, String message)
	{
		super(enhanceMessage(jar, message));
	}

	/**
	 * CTOR
	 * @param jar File object pointing to the failing jar
	 */
	public InvalidResourceJarException(File jar, Throwable cause)
	{
		super(createMessage(jar), cause);
	}

	/**
	 * CTOR
	 * @param jar File object pointing to the failing jar
	 */
	public InvalidResourceJarException
	  (File jar, String message, Throwable cause)
	{
		super(enhanceMessage(jar, message), cause);
	}

	/*--- Internal helper methods ------------------------------------------*/

	/**
	 * Creates a parameterized base message.
	 */
	private static String createMessage(File jar)
	{
		// Static because these helpers run inside the super(...) arguments, before the instance
		// exists.
		return "Invalid resource jar (" + jar + ")";
	}

	/**
	 * Creates an enhanced message for a specified base message.
	 */
	private static String enhanceMessage(File jar, String message)
	{
		// Example: jar "lib/r.jar" with message "bad entry" gives "Invalid resource jar
		// (lib/r.jar): bad entry".
		return createMessage(jar) + ": " + message;
	}

}
