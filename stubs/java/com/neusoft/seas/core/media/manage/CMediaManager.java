/*
 * Stand-in for the SEAS media manager (com.neusoft.seas.core.media.manage.CMediaManager),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.media.manage;

import com.neusoft.seas.core.CStore;

/**
 * The medias of a server.
 */
public class CMediaManager {

  public CMediaManager(String serverId) {
  }

  /**
   * @return the default media's id (seas-data.xml)
   */
  public int getDefaultMedia() {
    return CStore.get().getDefaultMedia();
  }
}
