/*
 * Stand-in for the SEAS media handle factory (com.neusoft.seas.core.media.CMediaHandleFactory),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.media;

import java.io.IOException;
import java.io.InputStream;

import com.neusoft.seas.core.CStore;

/**
 * Gives the handle of the media holding a blob: here the store itself.
 */
public class CMediaHandleFactory {

  public static IMediaHandle getMediaHandle(String serverId, int blobId) {
    return new IMediaHandle() {
      public InputStream get(int id) throws IOException {
        return CStore.get().openBlob(id);
      }
    };
  }
}
