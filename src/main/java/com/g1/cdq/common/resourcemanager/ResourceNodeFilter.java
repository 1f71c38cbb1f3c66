package com.g1.cdq.common.resourcemanager;

/**
 * Functor interface that is used to filter nodes through a {@link
 * ResourceNodeCollector}.
 * @see ResourceNodeCollector
 */

public interface ResourceNodeFilter
{

	/**
	 * Accepts or rejects a node.
	 */
	boolean accept(ResourceNode node);

}
