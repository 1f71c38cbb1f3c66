package com.g1.cdq.common.resourcemanager.impl;

import com.g1.cdq.common.resourcemanager.DecryptionHandler;

import java.io.InputStream;

/**
 * Stand-in decryption handler, named by resource-manager.properties: it
 * decodes nothing, so opening an encrypted resource fails.
 */

public class NoDecryptionHandler implements DecryptionHandler
{

	public InputStream createDecryptingInputStream(InputStream rawDataStream)
	  throws Exception
	{
		throw new UnsupportedOperationException("No decryption is available");
	}

}
