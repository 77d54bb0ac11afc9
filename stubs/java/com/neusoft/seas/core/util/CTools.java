/*
 * Stand-in for the SEAS parsing helpers (com.neusoft.seas.core.util.CTools),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.session.CSession;

/**
 * Parsing helpers.
 */
public class CTools {

  static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

  /**
   * Resolves "library[/type][:]" by names (or ids) to an id at [0]: the type's id, or the library's when
   * no type is named; 0 when a name is unknown.
   */
  public static int[] parseObjectPath(CSession session, String path) {
    return new int[] { CStore.get().resolvePath(path) };
  }

  /**
   * Parses "1,2,3".
   */
  public static int[] parseIntArray(String text) {
    String[] parts = text.split(",");
    int[] values = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      values[i] = parseInt(parts[i]);
    return values;
  }

  /**
   * A number, or the text of one; 0 for null or anything else.
   */
  public static int parseInt(Object value) {
    if (value instanceof Number)
      return ((Number) value).intValue();
    try {
      return Integer.parseInt(String.valueOf(value).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy/MM/dd".
   */
  public static Date parseDate(String text) throws ParseException {
    String s = text.trim();
    for (int i = 0; i < DATE_FORMATS.length; i++) {
      if (s.length() != DATE_FORMATS[i].length())
        continue;
      SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i]);
      format.setLenient(false);
      try {
        return format.parse(s);
      } catch (ParseException e) {
        // next format
      }
    }
    throw new ParseException("not a date: " + text, 0);
  }
}
