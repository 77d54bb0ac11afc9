/*
 * Stand-in for a SEAS blob record (com.neusoft.seas.core.object.blob.CBlobBean),
 * written from its callers in this project: SeasLocal (bean properties set by name from <blob> info XML).
 * Not the SEAS product code.
 */
package com.neusoft.seas.core.object.blob;

import java.util.Date;

/**
 * A blob's description. path is the local path or remote address of a blob stored without content;
 * info is the info text given by updateBlobInfo.
 */
public class CBlobBean {

  int blobId;

  String name;

  String type;

  int size;

  int mediaId;

  int mediaSize;

  int fileCount;

  int zipMode;

  Date createTime;

  Date modifyTime;

  String creator;

  String modifier;

  String path;

  String info;

  public int getBlobId() {
    return blobId;
  }

  public void setBlobId(int blobId) {
    this.blobId = blobId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getMediaId() {
    return mediaId;
  }

  public void setMediaId(int mediaId) {
    this.mediaId = mediaId;
  }

  public int getMediaSize() {
    return mediaSize;
  }

  public void setMediaSize(int mediaSize) {
    this.mediaSize = mediaSize;
  }

  public int getFileCount() {
    return fileCount;
  }

  public void setFileCount(int fileCount) {
    this.fileCount = fileCount;
  }

  public int getZipMode() {
    return zipMode;
  }

  public void setZipMode(int zipMode) {
    this.zipMode = zipMode;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModifier() {
    return modifier;
  }

  public void setModifier(String modifier) {
    this.modifier = modifier;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  /**
   * @return a copy of this record
   */
  public CBlobBean copy() {
    CBlobBean bean = new CBlobBean();
    bean.blobId = blobId;
    bean.name = name;
    bean.type = type;
    bean.size = size;
    bean.mediaId = mediaId;
    bean.mediaSize = mediaSize;
    bean.fileCount = fileCount;
    bean.zipMode = zipMode;
    bean.createTime = createTime;
    bean.modifyTime = modifyTime;
    bean.creator = creator;
    bean.modifier = modifier;
    bean.path = path;
    bean.info = info;
    return bean;
  }
}
