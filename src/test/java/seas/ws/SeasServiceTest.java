/*
 * Runs the SeasService SOAP endpoint of a started web application once per mode, http and local,
 * through the Parameterized runner. Before each test, start brings the server up with seas.ws
 * classes from a child-first loader that also searches a temporary folder, then writes there a
 * ws.properties naming the mode and the server's own URL; stop shuts the server down. Tests post
 * hand-built envelopes through call and check each code through result: 0 on success, -1 without a
 * valid session, -2 on failure.
 */
package seas.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import seas.SeasServerRule;

/**
 * SeasService over SOAP in the web application, in http mode (through the SEAS
 * servlets of the same web application) and in local mode (on the request's session).
 */
@RunWith(Parameterized.class)
public class SeasServiceTest {

  @Parameters(name = "{0}")
  public static Object[] modes() {
    return new Object[] {"http", "local"};
  }

  /**
   * Filled by the runner from modes() for each run.
   */
  @Parameter
  public String mode;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private SeasServerRule server = new SeasServerRule();

  /**
   * commons-httpclient keeps cookies in the client's state, so a session cookie set by login
   * reaches the later calls of the same test.
   */
  private HttpClient client = new HttpClient();

  private String service;

  /**
   * SeasServiceImpl reads ws.properties once, in a static block: the web application gets
   * seas.ws of its own, beside a ws.properties written here ahead of the default one.
   */
  @Before
  public void start() throws Exception {
    File dir = tmp.newFolder();
    URL classes = SeasServiceImpl.class.getProtectionDomain().getCodeSource().getLocation();
    // dir comes first in the search path, so ws.properties written there is found ahead of the one
    // beside the classes.
    ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL(), classes}, getClass().getClassLoader()) {
      protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Classes under seas.ws. skip the parent and come from this loader's own path; all others
        // go to the parent, so shared types stay the same.
        if (!name.startsWith("seas.ws."))
          return super.loadClass(name, resolve);
        Class c = findLoadedClass(name);
        return c != null ? c : findClass(name);
      }

      public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
      }
    };
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    // This loader is the context loader only while the server starts; the old one comes back even
    // if start throws.
    thread.setContextClassLoader(loader);
    try {
      server.start();
    } finally {
      thread.setContextClassLoader(old);
    }
    Properties props = new Properties();
    props.setProperty("seas.mode", mode);
    props.setProperty("seas.hostname", server.getUrl());
    props.setProperty("seas.serverid", "default");
    // Written under seas/ws so a lookup of seas/ws/ws.properties finds it in dir, before the first
    // call of any test.
    new File(dir, "seas/ws").mkdirs();
    OutputStream out = new FileOutputStream(new File(dir, "seas/ws/ws.properties"));
    props.store(out, null);
    out.close();
    service = server.getUrl() + "/services/SeasService";
  }

  @After
  public void stop() throws Exception {
    server.stop();
  }

  @Test
  public void servesTheJobsOfTheSession() throws Exception {
    GetMethod wsdl = new GetMethod(service + "?wsdl");
    assertEquals(200, client.executeMethod(wsdl));
    assertTrue(wsdl.getResponseBodyAsString().contains("<wsdl:operation name=\"query1\">"));
    // echo returns its text bare, so the escaping in call and the parsing of the answer must carry
    // <, > and & through unchanged.
    assertEquals("a <b> & c", call("echo", "a <b> & c"));
    assertEquals("session is invalid", result(call("checkState"), "-1").valueOf("/result/msg"));
    // A wrong password answers -1 as well; only the right one turns the state check to 0.
    result(call("login", "manager", "wrong"), "-1");
    result(call("login", "manager", "manager"), "0");
    result(call("checkState"), "0");

    Document libs = result(call("listLib"), "0");
    assertEquals(1, libs.selectNodes("/result/context/objects/lib").size());
    assertEquals("文档档案", libs.valueOf("//lib[@id='100']/@name"));
    Document types = result(call("getTypes", "100"), "0");
    assertEquals("卷内", types.valueOf("//objecttype[@id='102']/@name"));

    String dh = "ws-" + mode;
    // $dh$ is replaced by the dh parameter's value, so each mode archives its own number, ws-http
    // or ws-local.
    Document archived = result(call("archive", "<archive target='文档档案'><object type='案卷'>"
        + "<property name='档号' value='$dh$'/><object type='卷内'><property name='题名' value='$dh$ 正文'/></object>"
        + "</object></archive>", "<parameters><parameter name='dh' value='" + dh + "'/></parameters>"), "0");
    assertEquals("2 objects has archvied.", archived.valueOf("/result/msg"));
    Document found = result(call("query", "文档档案/案卷", "档号='" + dh + "'", 0, 10), "0");
    String id = found.valueOf("//property[@name='iobject']/@value");
    assertEquals(1, found.selectNodes("//object").size());
    // query1 takes a type id, a like pattern ('ws-h%' or 'ws-l%'), an order column and two zeros,
    // and must find the same object.
    assertEquals(id, result(call("query1", "101", "档号 like 'ws-" + mode.charAt(0) + "%'", "档号", 0, 0), "0")
        .valueOf("//property[@name='iobject']/@value"));

    String search = call("queryIndexSearch", id, "102", dh, "", 0, 10);
    if ("http".equals(mode))
      assertEquals(dh + " 正文", result(search, "0").valueOf("//property[@name='题名']/@value"));
    else
      result(search, "-2"); // SeasLocal does not support index search
  }

  @Test
  public void callsBeforeLoginAnswerMinusOne() throws Exception {
    Object[][] calls = {{"listLib"}, {"getTypes", "100"}, {"query", "101", "", 0, 0}, {"query1", "101", "", "", 0, 0},
        {"archive", "<archive/>", ""}, {"queryIndexSearch", "", "", "", "", 0, 0}};
    for (int i = 0; i < calls.length; i++)
      result(call((String) calls[i][0], Arrays.copyOfRange(calls[i], 1, calls[i].length)), "-1");
  }

  @Test
  public void brokenArchiveXmlAnswersMinusTwo() throws Exception {
    result(call("login", "manager", "manager"), "0");
    assertEquals("archive:exception.", result(call("archive", "<archive>", ""), "-2").valueOf("/result/msg"));
  }

  /** Calls an operation; returns its answer, the result xml for all but echo. */
  private String call(String operation, Object... args) throws Exception {
    // Arguments become elements in0, in1, ... in the order given, each as String.valueOf text with
    // XML escaped, so numbers go as decimals.
    StringBuffer sb = new StringBuffer("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'"
        + " xmlns:s='http://ws.seas'><soap:Body><s:" + operation + ">");
    for (int i = 0; i < args.length; i++)
      sb.append("<s:in" + i + ">").append(StringEscapeUtils.escapeXml(String.valueOf(args[i])))
          .append("</s:in" + i + ">");
    sb.append("</s:" + operation + "></soap:Body></soap:Envelope>");
    PostMethod post = new PostMethod(service);
    post.setRequestHeader("SOAPAction", "\"\"");
    post.setRequestEntity(new StringRequestEntity(sb.toString(), "text/xml", "UTF-8"));
    try {
      assertEquals(200, client.executeMethod(post));
      Document answer = DocumentHelper.parseText(post.getResponseBodyAsString());
      // The answer is the first element whose local name is out, whatever its namespace prefix;
      // without one, getText throws NullPointerException.
      return answer.selectSingleNode("//*[local-name()='out']").getText();
    } finally {
      post.releaseConnection();
    }
  }

  /**
   * Parses the answer and asserts its /result/code, with the whole answer as message on mismatch.
   */
  private static Document result(String answer, String code) throws Exception {
    Document doc = DocumentHelper.parseText(answer);
    assertEquals(answer, code, doc.valueOf("/result/code"));
    return doc;
  }
}
