/*
 * Stand-in for the SEAS formula calculator (com.neusoft.seas.core.framework.formula.CCalculator),
 * written from its callers in this project: SeasLocal (field default values "fx:..."). Not the SEAS product code.
 */
package com.neusoft.seas.core.framework.formula;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import com.neusoft.seas.core.session.CSession;

/**
 * Calculates a formula: after its "fx:" prefixes, each {field} is replaced by that field's value from the
 * object info (CObjectRepairTask.convertObject2Info), an unknown field by nothing.
 */
public class CCalculator {

  static final Pattern REFERENCE = Pattern.compile("\\{([^}]*)\\}");

  public String calculate(CSession session, String serverId, HttpServletRequest request, String formula, String info) {
    Properties values = new Properties();
    try {
      values.load(new StringReader(info));
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
    String expression = formula;
    while (expression.startsWith("fx:"))
      expression = expression.substring(3);
    Matcher m = REFERENCE.matcher(expression);
    StringBuffer sb = new StringBuffer();
    while (m.find())
      m.appendReplacement(sb, Matcher.quoteReplacement(values.getProperty(m.group(1), "")));
    m.appendTail(sb);
    return sb.toString();
  }
}
