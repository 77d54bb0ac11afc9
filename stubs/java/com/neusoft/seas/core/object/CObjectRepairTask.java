/*
 * Stand-in for the SEAS object repair task (com.neusoft.seas.core.object.CObjectRepairTask),
 * written from its callers in this project: SeasLocal (object info for formulas). Not the SEAS product code.
 */
package com.neusoft.seas.core.object;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import com.neusoft.seas.core.object.objecttype.CFieldBean;
import com.neusoft.seas.core.persistence.CBean;

/**
 * Writes an object's values as info text for CCalculator.
 */
public class CObjectRepairTask {

  /**
   * @return properties text: each value under the field's name and under its field name
   */
  public static String convertObject2Info(CObjectBean object) {
    Properties info = new Properties();
    CBean bean = object.getBean();
    CFieldBean[] fields = bean.getFields();
    for (int i = 0; i < fields.length; i++) {
      String value = bean.getString(fields[i]);
      if (value == null)
        continue;
      info.setProperty(fields[i].getName(), value);
      info.setProperty(fields[i].getFieldName(), value);
    }
    StringWriter out = new StringWriter();
    try {
      info.store(out, null);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toString();
  }
}
