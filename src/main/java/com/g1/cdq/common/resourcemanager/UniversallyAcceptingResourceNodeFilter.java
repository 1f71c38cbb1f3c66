package com.g1.cdq.common.resourcemanager;

/**
 * Universal {@link ResourceNodeFilter}.
 */

public final class UniversallyAcceptingResourceNodeFilter 
  implements ResourceNodeFilter
{

	/**
	 * The universal instance.
	 */
	public static final ResourceNodeFilter INSTANCE =
	  new UniversallyAcceptingResourceNodeFilter();

	/**
	 * Enforces the singleton contract.
	 */
	private UniversallyAcceptingResourceNodeFilter() { }

	/**
	 * @return true.
	 */
	public boolean accept(ResourceNode node)
	{
		// Accepts every node, including null, so a collector using this filter keeps every listed
		// entry.
		return true;
	}

}
