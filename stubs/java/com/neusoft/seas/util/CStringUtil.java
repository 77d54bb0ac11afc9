/*
 * Stand-in for the SEAS string helpers (com.neusoft.seas.util.CStringUtil),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.util;

import seas.util.StringUtil;

/**
 * String helpers.
 */
public class CStringUtil {

  /**
   * Escapes &amp; &lt; &gt; " and ' for an XML attribute or element; null stays null.
   */
  public static String escape(String value) {
    return StringUtil.escape(value);
  }
}
