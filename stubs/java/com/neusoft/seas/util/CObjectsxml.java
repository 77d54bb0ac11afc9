/*
 * Stand-in for the SEAS object XML writer (com.neusoft.seas.util.CObjectsxml),
 * written from its callers in this project: SeasLocal (read back by SeasObjectParser and SeasHttp.getMediaId).
 * Not the SEAS product code.
 */
package com.neusoft.seas.util;

import java.util.List;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.object.CObjectBean;
import com.neusoft.seas.core.object.objecttype.CFieldBean;
import com.neusoft.seas.core.object.objecttype.CObjectTypeBean;
import com.neusoft.seas.core.persistence.CBean;
import com.neusoft.seas.core.session.CSession;

/**
 * Writes objects as &lt;objects&gt;&lt;object typeId=".." type=".."&gt;&lt;property fieldName=".." name=".."
 * type=".." value=".."/&gt;...&lt;/object&gt;&lt;/objects&gt;, a property for each field (IOBJECT and IPARENT
 * first), without value when the field has none.
 */
public class CObjectsxml {

  public static String parseObjectToXML(CSession session, List objects) {
    StringBuffer sb = new StringBuffer("<objects>");
    for (int i = 0; objects != null && i < objects.size(); i++) {
      CObjectBean object = (CObjectBean) objects.get(i);
      CObjectTypeBean type = CStore.get().getType(object.getObjectTypeId());
      sb.append("<object typeId=\"").append(object.getObjectTypeId()).append("\" type=\"")
          .append(type == null ? "" : CStringUtil.escape(type.getName())).append("\">");
      CBean bean = object.getBean();
      CFieldBean[] fields = bean.getFields();
      for (int f = 0; f < fields.length; f++) {
        sb.append("<property fieldName=\"").append(CStringUtil.escape(fields[f].getFieldName()));
        sb.append("\" name=\"").append(CStringUtil.escape(fields[f].getName()));
        sb.append("\" type=\"").append(fields[f].getDataType().getAlias());
        String value = bean.getString(fields[f]);
        if (value != null)
          sb.append("\" value=\"").append(CStringUtil.escape(value));
        sb.append("\"/>");
      }
      sb.append("</object>");
    }
    return sb.append("</objects>").toString();
  }
}
