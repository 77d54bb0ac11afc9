/*
 * Stand-in for the SEAS persistent record (com.neusoft.seas.core.persistence.CBean),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.persistence;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.neusoft.seas.core.object.objecttype.CFieldBean;

/**
 * Field values of a record, kept by field name (column name, upper case).
 */
public class CBean {

  CFieldBean[] fields = new CFieldBean[0];

  Map values = new HashMap();

  public CFieldBean[] getFields() {
    return fields;
  }

  public void setFields(CFieldBean[] fields) {
    this.fields = fields;
  }

  /**
   * @return the value as text: a date as "yyyy-MM-dd" at midnight, else "yyyy-MM-dd HH:mm:ss"; null for no value
   */
  public String getString(CFieldBean field) {
    Object value = get(field.getFieldName());
    if (value instanceof Date) {
      String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
      return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
    }
    return value == null ? null : value.toString();
  }

  public void setString(CFieldBean field, String value) {
    set(field.getFieldName(), value);
  }

  public void setDate(CFieldBean field, Date value) {
    set(field.getFieldName(), value);
  }

  public void setInteger(CFieldBean field, int value) {
    set(field.getFieldName(), new Integer(value));
  }

  public void setFloat(CFieldBean field, float value) {
    set(field.getFieldName(), new Float(value));
  }

  /**
   * @return the value (String, Integer, Float or Date) of a field by its field name, null if none
   */
  public Object get(String fieldName) {
    return values.get(fieldName.toUpperCase());
  }

  public void set(String fieldName, Object value) {
    values.put(fieldName.toUpperCase(), value);
  }

  /**
   * @return a field by its field name or display name (ignoring case), null if none
   */
  public CFieldBean getField(String name) {
    for (int i = 0; i < fields.length; i++)
      if (fields[i].getFieldName().equalsIgnoreCase(name) || fields[i].getName().equalsIgnoreCase(name))
        return fields[i];
    return null;
  }

  /**
   * @return a copy holding the same fields and values
   */
  public CBean copy() {
    CBean bean = new CBean();
    bean.fields = fields;
    bean.values.putAll(values);
    return bean;
  }
}
