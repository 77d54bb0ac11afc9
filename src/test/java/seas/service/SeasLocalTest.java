/*
 * Runs SeasUtil in local mode against a request, session and response made from dynamic proxies,
 * so no servlet container is involved. JUnit makes a new instance per test, so each test starts
 * with empty params and attributes and a fresh SeasUtil, and logs in as manager before anything
 * else. The tests archive XML, then query it, follow children and relations, fetch or upload files
 * and remove, checking the ids and counts that come back.
 */
package seas.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import seas.SeasObject;
import seas.SeasObjectParser;
import seas.SeasUtil;

/**
 * Local mode: SeasUtil(request, response) over SeasLocal and the SEAS core stand-in.
 */
public class SeasLocalTest {

  final Map params = new HashMap();

  /**
   * Session attributes; once non-empty, getSession(false) also hands out the session.
   */
  final Map attributes = new HashMap();

  SeasUtil seas = new SeasUtil(request(), (HttpServletResponse) fake(HttpServletResponse.class));

  @Test
  public void archiveReadFetchRemove() throws IOException {
    File file = write("content of A-1");
    params.put("objectFilter", "1");
    assertFalse(seas.sessionAvailable());
    assertTrue(seas.login("manager", "manager"));
    assertTrue(seas.sessionAvailable());
    // A folder (案卷) holding one item (卷内) whose file property names the temp file; the count
    // returned covers both, 2.
    assertEquals(2, seas.archiveXml("<archive target='文档档案'><object type='案卷'>"
        + "<property name='档号' value='2005-1-001'/><property name='题名' value='年度报告'/>"
        + "<property name='日期' value='2005-03-01'/><property name='页数' value='12'/>"
        + "<object type='卷内'><property name='文号' value='A-1'/>"
        + "<property name='文件' type='file' value='" + file.getPath() + "'/></object></object></archive>"));

    List found = seas.queryAsObjectList("文档档案/案卷", "%档号%='2005-1-001'");
    assertEquals(1, found.size());
    SeasObject folder = (SeasObject) found.get(0);
    int id = folder.getInteger("iobject");
    assertEquals("年度报告", folder.getString("题名"));
    // 标识 joins 档号 and 题名 with a hyphen: 2005-1-001 and 年度报告 give 2005-1-001-年度报告.
    assertEquals("2005-1-001-年度报告", folder.getString("标识"));
    assertEquals(100, folder.getInteger("iparent"));

    List children = SeasObjectParser.parse(seas.getChildren(id, 0, null, 0, 0));
    assertEquals(1, children.size());
    SeasObject item = (SeasObject) children.get(0);
    assertEquals("A-1", item.getString("文号"));
    // all relation types: its item (下级) and its library (上级)
    assertEquals(2, SeasObjectParser.parse(seas.getRelations(id)).size());
    // The item's 文件 property holds a blob id; fetch gives a path to the content, and read deletes
    // that file.
    assertEquals("content of A-1", read(seas.fetch(item.getInteger("文件"))));
    assertEquals("年度报告", ((SeasObject) SeasObjectParser.parse(seas.getObject(id)).get(0)).getString("题名"));
    assertTrue(seas.getObjectType(100).contains("<objecttype id='101' name='案卷'>"));

    // remove answers 0 and takes the item with the folder; a second remove of the same id answers
    // -1.
    assertEquals(0, seas.remove(id));
    assertEquals(0, seas.queryAsObjectList("文档档案/案卷", "%档号%='2005-1-001'").size());
    assertEquals("<objects></objects>", seas.getObject(item.getInteger("iobject")));
    assertEquals(-1, seas.remove(id));
  }

  @Test
  public void conditionForms() {
    assertTrue(seas.login("manager", "manager"));
    assertEquals(3, seas.archiveXml("<archive target='文档档案'>"
        + "<object type='案卷'><property name='档号' value='C-1'/><property name='题名' value='工作报告'/>"
        + "<property name='页数' value='5'/></object>"
        + "<object type='案卷'><property name='档号' value='C-2'/><property name='题名' value='会议纪要'/>"
        + "<property name='页数' value='30'/></object>"
        + "<object type='案卷'><property name='档号' value='C-3'/><property name='题名' value='年度报告'/>"
        + "<property name='页数' value='20'/></object></archive>"));
    assertEquals("C-1,C-3", numbers(seas.query("文档档案/案卷", "题名 like '%报告%' and %档号% like 'C-%'")));
    assertEquals("C-2", numbers(seas.query("文档档案/案卷", "{STM = '会议纪要'}")));
    // The type can be given by id instead of path, and conditions accept parentheses and or.
    assertEquals("C-2,C-3", numbers(seas.query("101", "页数 >= 20 and (档号='C-2' or 档号 = 'C-3')")));
    // Ordered by 页数 desc: 30, 20, 5 give C-2, C-3, C-1.
    assertEquals("C-2,C-3,C-1", numbers(seas.query("101", "档号 like 'C-_'", "页数 desc", 0, 0)));
    // A condition may come hex-encoded after 'hex:'.
    assertEquals("C-3", numbers(seas.getChildren(100, 101, "hex:" + hex("题名 = '年度报告' and 档号 <> 'x'"), 0, 0)));
    // An unknown type gives no objects rather than an error.
    assertEquals("", numbers(seas.query("文档档案/无此类型", "")));
  }

  @Test
  public void wrongPasswordOrUser() {
    assertFalse(seas.login("manager", "wrong"));
    assertFalse(seas.login("nobody", "manager"));
    assertFalse(seas.login("manager", "manager", "other"));
    assertFalse(seas.sessionAvailable());
  }

  @Test
  public void uploadWithBlobIdReplacesContent() throws IOException {
    assertTrue(seas.login("manager", "manager"));
    int blobId = seas.uploadBlob(write("first").getPath());
    assertTrue(blobId > 0);
    // Uploading with an existing blob id replaces its content and returns that same id.
    assertEquals(blobId, seas.uploadBlob(write("second").getPath(), blobId));
    assertEquals("second", read(seas.fetch(blobId)));
  }

  /**
   * Joins the 档号 values in result order with commas; no objects give an empty string.
   */
  static String numbers(String xml) {
    List list = SeasObjectParser.parse(xml);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.size(); i++)
      sb.append(i > 0 ? "," : "").append(((SeasObject) list.get(i)).getString("档号"));
    return sb.toString();
  }

  /**
   * Two lowercase hex digits per byte of s in the platform's default charset; the mask keeps each
   * value in 0 to 255.
   */
  static String hex(String s) {
    StringBuffer sb = new StringBuffer();
    byte[] bytes = s.getBytes();
    for (int i = 0; i < bytes.length; i++)
      sb.append(String.format("%02x", bytes[i] & 0xff));
    return sb.toString();
  }

  static File write(String text) throws IOException {
    File file = File.createTempFile("seas-local", ".txt");
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("UTF-8"));
    out.close();
    return file;
  }

  /**
   * Reads the whole file, deletes it and decodes UTF-8, so a path can be read only once.
   */
  static String read(String path) throws IOException {
    File file = new File(path);
    byte[] bytes = new byte[(int) file.length()];
    FileInputStream in = new FileInputStream(file);
    in.read(bytes);
    in.close();
    file.delete();
    return new String(bytes, "UTF-8");
  }

  /** A request with parameters and an HTTP session made on demand. */
  HttpServletRequest request() {
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpSession.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("setAttribute"))
              attributes.put(args[0], args[1]);
            // Only setAttribute and getAttribute touch the attributes map; every other session
            // call, such as invalidate or removeAttribute, gives null and changes nothing.
            return method.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
          }
        });
    return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpServletRequest.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getParameter"))
              return params.get(args[0]);
            if (method.getName().equals("getSession"))
              return args == null || Boolean.TRUE.equals(args[0]) || !attributes.isEmpty() ? session : null;
            return null;
          }
        });
  }

  /**
   * Every method answers null; a method with a primitive return type would therefore throw
   * NullPointerException, so this suits only void or object-returning calls.
   */
  static Object fake(Class type) {
    return Proxy.newProxyInstance(SeasLocalTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) {
        return null;
      }
    });
  }
}
