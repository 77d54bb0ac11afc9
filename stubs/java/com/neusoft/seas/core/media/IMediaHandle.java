/*
 * Stand-in for the SEAS media handle (com.neusoft.seas.core.media.IMediaHandle),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads blob content from a media.
 */
public interface IMediaHandle {

  /**
   * @return the blob's content, null if no such blob
   */
  InputStream get(int blobId) throws IOException;
}
