package seas.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String helpers.
 */
public class StringUtil {

  /**
   * Escapes text for an XML attribute or element.
   * @param value text, may be null
   * @return escaped text, null for null
   */
  public static String escape(String value) {
    return StringEscapeUtils.escapeXml(value);
  }
}
