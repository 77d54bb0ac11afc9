/*
 * Stand-in for the SEAS media helpers (com.neusoft.seas.core.framework.CMediaUtil),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.object.blob.CBlobBean;

/**
 * Stores and copies blob content.
 */
public class CMediaUtil {

  /**
   * Stores a blob and its content: a new blob, or the bean's blobId when that blob exists (its content replaced).
   * @return the blob id
   */
  public static int saveMediaFile(String serverId, CBlobBean bean, InputStream content) throws IOException {
    return CStore.get().saveBlob(bean, content);
  }

  /**
   * Copies the input from offset to the output, length bytes (0 or less: to the end), and closes the input.
   */
  public static void pumpContent(InputStream in, OutputStream out, long offset, long length) throws IOException {
    try {
      in.skip(offset);
      byte[] buf = new byte[4096];
      long left = length > 0 ? length : Long.MAX_VALUE;
      for (int n = in.read(buf, 0, (int) Math.min(buf.length, left)); n > 0; n = in.read(buf, 0,
          (int) Math.min(buf.length, left))) {
        out.write(buf, 0, n);
        left -= n;
      }
    } finally {
      in.close();
    }
  }

  public static Class getSafeClass(String className) throws ClassNotFoundException {
    return Class.forName(className);
  }
}
