/*
 * Part of the SEAS core stand-ins (not a SEAS class): evaluates the query conditions and orders that
 * SeasLocal hands to CObjectSearcher and CObjectLoader, written from the forms used in this project.
 */
package com.neusoft.seas.core;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import com.neusoft.seas.core.object.CObjectBean;
import com.neusoft.seas.core.object.objecttype.CFieldBean;
import com.neusoft.seas.core.persistence.CBean;
import com.neusoft.seas.core.util.CTools;

/**
 * A condition over an object's fields: comparisons joined by and/or/not with parentheses or braces.
 * A field is named by its field name or display name, or by its display name between % signs
 * (%档号%='2005-1-001'); operators =, <>, !=, <, <=, >, >=, like and not like ('%' and '_' wildcards);
 * values are quoted text or numbers. Empty or null matches all; a field the object lacks matches nothing.
 */
public class CCondition {

  List tokens;

  int pos;

  CBean bean;

  /**
   * @throws IllegalArgumentException for an unclosed string or field reference
   */
  public CCondition(String condition) {
    tokens = tokenize(condition == null ? "" : condition);
  }

  /**
   * @throws IllegalArgumentException when the condition is malformed
   */
  public synchronized boolean matches(CBean bean) {
    if (tokens.isEmpty())
      return true;
    this.bean = bean;
    pos = 0;
    boolean result = or();
    if (pos < tokens.size())
      throw new IllegalArgumentException("unexpected " + tokens.get(pos) + " in condition");
    return result;
  }

  boolean or() {
    boolean result = and();
    while (peek("or")) {
      pos++;
      boolean next = and();
      result = result || next;
    }
    return result;
  }

  boolean and() {
    boolean result = term();
    while (peek("and")) {
      pos++;
      boolean next = term();
      result = result && next;
    }
    return result;
  }

  boolean term() {
    if (peek("(") || peek("{")) {
      String close = next().equals("(") ? ")" : "}";
      boolean result = or();
      if (!close.equals(next()))
        throw new IllegalArgumentException("missing " + close + " in condition");
      return result;
    }
    if (peek("not")) {
      pos++;
      return !term();
    }
    String ref = next();
    String op = next().toLowerCase();
    if (op.equals("not"))
      op = "not " + next().toLowerCase();
    return compare(ref, op, next());
  }

  boolean peek(String token) {
    return pos < tokens.size() && token.equalsIgnoreCase((String) tokens.get(pos));
  }

  String next() {
    if (pos >= tokens.size())
      throw new IllegalArgumentException("incomplete condition");
    return (String) tokens.get(pos++);
  }

  boolean compare(String ref, String op, String literal) {
    CFieldBean field = bean.getField(fieldName(ref));
    Object value = field == null ? null : bean.get(field.getFieldName());
    String text = literal.startsWith("'") ? literal.substring(1) : literal;
    if (op.equals("like") || op.equals("not like")) {
      if (value == null)
        return false;
      boolean like = Pattern.compile(likePattern(text), Pattern.DOTALL).matcher(bean.getString(field)).matches();
      return op.equals("like") ? like : !like;
    }
    if (value == null)
      return false;
    int c = compareValue(value, text);
    if (op.equals("="))
      return c == 0;
    if (op.equals("<>") || op.equals("!="))
      return c != 0;
    if (op.equals("<"))
      return c < 0;
    if (op.equals("<="))
      return c <= 0;
    if (op.equals(">"))
      return c > 0;
    if (op.equals(">="))
      return c >= 0;
    throw new IllegalArgumentException("unknown operator " + op + " in condition");
  }

  static int compareValue(Object value, String text) {
    if (value instanceof Number)
      return Double.compare(((Number) value).doubleValue(), Double.parseDouble(text));
    if (value instanceof Date) {
      try {
        return ((Date) value).compareTo(CTools.parseDate(text));
      } catch (ParseException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    return value.toString().compareTo(text);
  }

  static String likePattern(String text) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '%')
        sb.append(".*");
      else if (c == '_')
        sb.append('.');
      else
        sb.append(Pattern.quote(String.valueOf(c)));
    }
    return sb.toString();
  }

  /**
   * "%name%" and "@name" name the field "name".
   */
  static String fieldName(String ref) {
    if (ref.length() > 1 && ref.startsWith("%") && ref.endsWith("%"))
      return ref.substring(1, ref.length() - 1);
    return ref.startsWith("@") ? ref.substring(1) : ref;
  }

  /**
   * Tokens: quoted text (kept with its leading quote, quotes undoubled), %field%, operators, brackets, words.
   */
  static List tokenize(String s) {
    List tokens = new ArrayList();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '\'') {
        StringBuffer sb = new StringBuffer("'");
        while (true) {
          if (j >= s.length())
            throw new IllegalArgumentException("unclosed text in condition: " + s);
          if (s.charAt(j) == '\'' && (j + 1 >= s.length() || s.charAt(j + 1) != '\''))
            break;
          if (s.charAt(j) == '\'')
            j++;
          sb.append(s.charAt(j++));
        }
        tokens.add(sb.toString());
        i = j + 1;
        continue;
      }
      if (c == '%') {
        j = s.indexOf('%', i + 1) + 1;
        if (j == 0)
          throw new IllegalArgumentException("unclosed % in condition: " + s);
      } else if ("<>!".indexOf(c) >= 0 && j < s.length() && "=>".indexOf(s.charAt(j)) >= 0)
        j++;
      else if ("()={}<>".indexOf(c) < 0)
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_.@-".indexOf(s.charAt(j)) >= 0))
          j++;
      tokens.add(s.substring(i, j));
      i = j;
    }
    return tokens;
  }

  /**
   * Sorts CObjectBeans by "field [asc|desc], ..."; null or empty keeps the order.
   */
  public static void sort(List objects, String orderBy) {
    if (orderBy == null || orderBy.trim().length() == 0)
      return;
    final String[] keys = orderBy.trim().split("\\s*,\\s*");
    Collections.sort(objects, new Comparator() {
      public int compare(Object a, Object b) {
        for (int i = 0; i < keys.length; i++) {
          String[] parts = keys[i].split("\\s+");
          int c = compareValues(value(a, parts[0]), value(b, parts[0]));
          if (c != 0)
            return parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? -c : c;
        }
        return 0;
      }
    });
  }

  static Object value(Object object, String ref) {
    CBean bean = ((CObjectBean) object).getBean();
    CFieldBean field = bean.getField(fieldName(ref));
    return field == null ? null : bean.get(field.getFieldName());
  }

  static int compareValues(Object a, Object b) {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    if (a.getClass() == b.getClass())
      return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }
}
