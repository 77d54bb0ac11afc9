/*
 * Stand-in for a SEAS field definition (com.neusoft.seas.core.object.objecttype.CFieldBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.object.objecttype;

/**
 * A field of an object type: its display name, its column name (fieldName) and data type.
 */
public class CFieldBean {

  int id;

  String name;

  String fieldName;

  CDataType dataType;

  CEditTypeBean editType;

  boolean internal;

  String defaultValue;

  public CFieldBean(int id, String name, String fieldName, CDataType dataType, CEditTypeBean editType,
      boolean internal, String defaultValue) {
    this.id = id;
    this.name = name;
    this.fieldName = fieldName;
    this.dataType = dataType;
    this.editType = editType;
    this.internal = internal;
    this.defaultValue = defaultValue;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getFieldName() {
    return fieldName;
  }

  public CDataType getDataType() {
    return dataType;
  }

  public CEditTypeBean getEditType() {
    return editType;
  }

  public boolean isBInternal() {
    return internal;
  }

  /**
   * @return the default value; a formula starts with "fx:"
   */
  public String getDefaultValue() {
    return defaultValue;
  }
}
