/*
 * Wraps a raw resource stream so that reading it yields decrypted bytes.
 */
package com.g1.cdq.common.resourcemanager;

import java.io.InputStream;

public interface DecryptionHandler {

   public InputStream createDecryptingInputStream(InputStream rawDataStream) throws Exception;
}
