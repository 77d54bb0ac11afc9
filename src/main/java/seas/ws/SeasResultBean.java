package seas.ws;

import seas.util.StringUtil;

/**
 * Result of a SeasService call:
 * &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;msg&gt;...&lt;/msg&gt;&lt;context&gt;...&lt;/context&gt;&lt;/result&gt;
 * <br>code: 0 for success, -1 for login failure, -2 for exception; context: the xml the call returns.
 */
public class SeasResultBean {
  private String code;
  private String msg;
  private String context;

  public void setCode(String code) {
    this.code = code;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<result>");
    // A null field gives an empty element, never the text null.
    sb.append("<code>").append(code == null ? "" : code).append("</code>");
    sb.append("<msg>").append(msg == null ? "" : StringUtil.escape(msg)).append("</msg>");
    // Context is not escaped because it already holds xml, so it must be well-formed on its own.
    sb.append("<context>").append(context == null ? "" : context).append("</context>");
    sb.append("</result>");
    return sb.toString();
  }
}
