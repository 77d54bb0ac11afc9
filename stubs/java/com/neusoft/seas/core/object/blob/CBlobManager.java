/*
 * Stand-in for the SEAS blob manager (com.neusoft.seas.core.object.blob.CBlobManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.blob;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.exception.CNsException;

/**
 * Reads blob records.
 */
public class CBlobManager {

  public CBlobManager(String serverId) {
  }

  /**
   * @return the blob record, null if none
   */
  public CBlobBean get(int blobId) throws CNsException {
    return CStore.get().getBlob(blobId);
  }
}
