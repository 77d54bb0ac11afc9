/*
 * Stand-in for the SEAS string helpers (com.neusoft.seas.util.CStringUtil),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.util;

/**
 * String helpers.
 */
public class CStringUtil {

  /**
   * Escapes &amp; &lt; &gt; " and ' for an XML attribute or element; null stays null.
   */
  public static String escape(String value) {
    if (value == null)
      return null;
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      int n = "&<>\"'".indexOf(c);
      sb.append(n < 0 ? String.valueOf(c) : new String[] { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" }[n]);
    }
    return sb.toString();
  }
}
