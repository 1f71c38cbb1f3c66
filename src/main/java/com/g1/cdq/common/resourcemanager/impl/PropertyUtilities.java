package com.g1.cdq.common.resourcemanager.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Substitutes system property values for ${name} placeholders.
 */

public class PropertyUtilities
{

	/**
	 * Matches ${name} and captures the name.
	 */
	private static final Pattern PROPERTY_PATTERN =
	  Pattern.compile("\\$\\{([^}]*)\\}");

	private PropertyUtilities()
	{
	}

	/**
	 * Returns true if the value names a system property that isn't set.
	 */
	public static boolean containsUndefinedSystemProperties(String value)
	{
		Matcher matcher = PROPERTY_PATTERN.matcher(value);
		while (matcher.find())
		{
			if (System.getProperty(matcher.group(1)) == null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces each ${name} with the value of the system property name.
	 */
	public static String substituteSystemPropertyValues(String value)
	{
		Matcher matcher = PROPERTY_PATTERN.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find())
		{
			matcher.appendReplacement(sb,
			  Matcher.quoteReplacement(System.getProperty(matcher.group(1))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

}
