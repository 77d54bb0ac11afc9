package seas.util;

/**
 * String helpers.
 */
public class StringUtil {

  /**
   * Escapes the markup characters of text for an XML attribute or element.
   * @param value text, may be null
   * @return escaped text, null for null
   */
  public static String escape(String value) {
    if (value == null)
      return null;
    // Sized to the input length; the buffer grows only when entities are added.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        // Both quote kinds are escaped, so the result fits single- or double-quoted attributes.
        case '\'': sb.append("&apos;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
