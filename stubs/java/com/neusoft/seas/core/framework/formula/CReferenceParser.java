/*
 * Stand-in for the SEAS object XML reader (com.neusoft.seas.core.framework.formula.CReferenceParser),
 * written from its callers in this project: SeasLocal.CObjectParser. Not the SEAS product code.
 */
package com.neusoft.seas.core.framework.formula;

import java.io.StringReader;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.neusoft.seas.core.util.CTools;

/**
 * Reads the values of an object XML: the text of each child element of the root, by element name
 * (ignoring case), as Archive writes it (&lt;root objecttype="..."&gt;&lt;档号 type="string"&gt;...&lt;/档号&gt;...).
 */
public class CReferenceParser {

  Map values = new HashMap();

  /**
   * @throws IllegalArgumentException when the XML can't be read
   */
  protected void parseXml(String info) {
    try {
      SAXReader reader = new SAXReader();
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      parse(reader.read(new StringReader(info)));
    } catch (Exception e) {
      throw new IllegalArgumentException("can't parse object xml: " + e.getMessage(), e);
    }
  }

  protected void parse(Document doc) throws Exception {
    values.clear();
    for (Iterator i = doc.getRootElement().elementIterator(); i.hasNext();) {
      Element element = (Element) i.next();
      values.put(element.getName().toLowerCase(), element.getText());
    }
  }

  /**
   * @return the text of the value, null if none
   */
  public Object get(String name) {
    return name == null ? null : values.get(name.toLowerCase());
  }

  /**
   * @return the value as a date, null if none or not a date
   */
  public Date getDate(String name) {
    Object value = get(name);
    try {
      return value == null ? null : CTools.parseDate(value.toString());
    } catch (ParseException e) {
      return null;
    }
  }
}
