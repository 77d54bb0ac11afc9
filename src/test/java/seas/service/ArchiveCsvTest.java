/*
 * Feeds Archive.CsvFileReader text from strings: ';;target=' and ';;type=' headers come first, a
 * line with one ';' is a comment, the next line names properties with optional ':type' suffixes,
 * and each later line gives one object element, blank lines skipped and null at the end.
 */
package seas.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import org.dom4j.Element;
import org.junit.Test;

public class ArchiveCsvTest {

  static Archive.CsvFileReader reader(String csv) throws IOException {
    return new Archive.CsvFileReader(new StringReader(csv));
  }

  @Test
  public void readsTargetTypeTypedColumnsAndEscapes() throws Exception {
    // Backslash escapes comma, newline (as n) and itself; empty values, even a trailing one, give
    // empty elements.
    Archive.CsvFileReader r = reader(";;target=文档档案\n;;type=案卷\n; a comment\nDH,TM:string,ND:int\n"
        + "2005-1-001,a\\,b\\nc,2005\n\n2005-1-002,x\\\\,2006\n2005-1-003,,2007\n2005-1-004,y,\n");
    assertEquals("文档档案", r.getTarget());
    assertEquals("案卷", r.getType());
    Element o = r.readObject();
    assertEquals("案卷", o.attributeValue("objecttype"));
    assertEquals("2005-1-001", o.elementText("DH"));
    assertEquals("a,b\nc", o.elementText("TM"));
    assertEquals("string", o.element("TM").attributeValue("type"));
    assertEquals("int", o.element("ND").attributeValue("type"));
    assertNull(o.element("DH").attributeValue("type"));
    o = r.readObject();
    assertEquals("x\\", o.elementText("TM"));
    assertEquals("2006", o.elementText("ND"));
    o = r.readObject();
    assertEquals("", o.elementText("TM"));
    assertEquals("2007", o.elementText("ND"));
    assertEquals("", r.readObject().elementText("ND"));
    assertNull(r.readObject());
  }

  @Test
  public void refusesWrongValueCountAndMissingHeader() throws Exception {
    // Three values for two names throw on reading; a missing target throws already in the
    // constructor.
    Archive.CsvFileReader r = reader(";;target=lib\n;;type=t\nA,B\n1,2,3\n");
    try {
      r.readObject();
      fail("a record with three values for two properties");
    } catch (IOException expected) {
    }
    try {
      reader(";;type=t\nA,B\n");
      fail("no target");
    } catch (IOException expected) {
    }
  }
}
