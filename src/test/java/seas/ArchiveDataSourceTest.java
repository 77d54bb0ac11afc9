/*
 * Drives archiving through SeasUtil against the embedded server and reads the archived objects
 * back with queries to check properties, parent links, blobs and side effects. The XML sources are
 * rows of H2 data sources, a byte stream and a CSV file. Placeholders such as $DH$ take a column
 * of the current row, $parent.X$ a property of the parent object and $batch$ a caller parameter.
 * The first test also checks that data-source callbacks run for each row and once for the batch,
 * and that a listener sees each archived object.
 */
package seas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import seas.service.IArchiveListener;

/** Job 2: archiving XML with data sources, CSV files and streams through SeasUtil over HTTP, with listeners. */
public class ArchiveDataSourceTest {

  /**
   * One server serves every test of the class; it starts before the first test and stops after the
   * last.
   */
  @ClassRule
  public static SeasServerRule server = new SeasServerRule();

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection closes, so the
   * embedded server, connecting by the same url through the datasource element, sees the tables
   * made here.
   */
  static final String SOURCE = "jdbc:h2:mem:archivesource;DB_CLOSE_DELAY=-1";

  /**
   * Fails unless exactly one object matches, so each condition must pick a property value that
   * only one archived object has.
   */
  static SeasObject object(SeasUtil seas, String type, String condition) {
    List list = seas.queryAsObjectList(type, condition);
    assertEquals(condition, 1, list.size());
    return (SeasObject) list.get(0);
  }

  @Test
  public void archivesRowsOfADataSourceWithChildrenBlobsAndCallbacks() throws Exception {
    Connection cn = DriverManager.getConnection(SOURCE, "sa", "");
    Statement st = cn.createStatement();
    st.execute("create table cases(id int, dh varchar(20), tm varchar(40), done int default 0)");
    st.execute("create table files(case_dh varchar(20), wh varchar(20), ftype varchar(20), content blob)");
    st.execute("create table batches(name varchar(20))");
    // Two cases, but only ds-1 gets a file row below, so the archive yields three objects: two 案卷
    // and one 卷内.
    st.execute("insert into cases(id, dh, tm) values(1, 'ds-1', 'first'), (2, 'ds-2', 'second')");
    PreparedStatement ps = cn.prepareStatement("insert into files values('ds-1', ?, ?, ?)");
    byte[] content = { 0, 1, 2, (byte) 255 };
    ps.setString(1, "w1");
    ps.setString(2, "pdf");
    ps.setBytes(3, content);
    ps.execute();

    // callbackEachRow runs after each case row with $ID$ from that row, and callback runs once
    // with the batch parameter. The 卷内 query selects the files of its parent by 档号. The file
    // property reads the CONTENT blob, and FTYPE supplies the type that gives the fetched file its
    // extension.
    String xml = "<archive target='文档档案'>" + source("src", SOURCE)
        + "<object type='案卷' source='src' query='select * from cases order by id' validate='false'"
        + " callbackEachRow='update cases set done = 1 where id = $ID$' callback=\"insert into batches values('$batch$')\">"
        + "<property name='档号' value='$DH$'/><property name='题名' value='$TM$ of $batch$'/>"
        + "<object type='卷内' source='src' query=\"select * from files where case_dh = '$parent.档号$'\">"
        + "<property name='文号' value='$WH$'/><property name='题名' value='$parent.档号$/$WH$'/>"
        + "<property name='文件' type='file' content='CONTENT' afterOperation='delete'><fileinfo><property name='type' value='$FTYPE$'/></fileinfo></property>"
        + "</object></object></archive>";
    SeasUtil seas = new SeasUtil(server.getUrl());
    assertTrue(seas.login("manager", "manager"));
    final List archived = new ArrayList();
    IArchiveListener listener = new IArchiveListener() {
      public void notifyArchived(String objectXml) {
        archived.add(objectXml);
      }
    };
    seas.addArchiveListener(listener);
    Map params = new HashMap();
    params.put("batch", "b7");
    // Three objects: cases ds-1 and ds-2 plus the one file row of ds-1.
    assertEquals(3, seas.archiveXml(xml, params));
    assertEquals(3, archived.size());

    assertEquals("first of b7", object(seas, "文档档案/案卷", "档号='ds-1'").getString("题名"));
    SeasObject child = object(seas, "文档档案/卷内", "文号='w1'");
    assertEquals("ds-1/w1", child.getString("题名"));
    // The child's iparent holds the iobject of the case it was archived under.
    assertEquals(object(seas, "文档档案/案卷", "档号='ds-1'").getString("iobject"), child.getString("iparent"));
    int blob = child.getInteger("文件");
    String fetched = seas.fetch(blob);
    assertTrue(fetched, fetched.endsWith(".pdf"));
    assertArrayEquals(content, Files.readAllBytes(new File(fetched).toPath()));
    new File(fetched).delete();
    // With afterOperation='delete', no temporary upload file may stay behind in the temp
    // directory.
    assertEquals(0, new File("temp").list(new java.io.FilenameFilter() {
      public boolean accept(File d, String name) {
        return name.endsWith(".tmp");
      }
    }).length);
    ResultSet rs = st.executeQuery("select count(*) from cases where done = 1");
    rs.next();
    // Both case rows received the per-row callback.
    assertEquals(2, rs.getInt(1));
    rs = st.executeQuery("select name from batches");
    assertTrue(rs.next());
    assertEquals("b7", rs.getString(1));
    // The batch callback ran exactly once.
    assertFalse(rs.next());

    // a file that can't be uploaded is left out where the property says ignore
    seas.removeArchiveListener(listener);
    // Only stream-1 counts: its unreadable file is left out because of ignore='true', while
    // stream-2 has no ignore and is not counted.
    assertEquals(1, seas.archiveXmlStream(new ByteArrayInputStream(("<archive target='文档档案'><object type='卷内'>"
        + "<property name='文号' value='stream-1'/><property name='文件' type='file' value='no/such/file' ignore='true'/>"
        + "</object><object type='卷内'><property name='文号' value='stream-2'/>"
        + "<property name='文件' type='file' value='no/such/file'/></object></archive>").getBytes("UTF-8"))));
    // A left-out file property reads back as 0.
    assertEquals(0, object(seas, "文档档案/卷内", "文号='stream-1'").getInteger("文件"));
    // Stays at 3 because the listener was removed before this archive.
    assertEquals(3, archived.size());
    cn.close();
  }

  static String source(String name, String url) {
    return "<datasource name='" + name + "'><property name='driverClassName' value='org.h2.Driver'/><property name='url' value='"
        + url + "'/><property name='username' value='sa'/><property name='password' value=''/></datasource>";
  }

  @Test(timeout = 60000)
  public void readsTheNamedDataSourceAndDropsPlaceholdersNothingAnswers() throws Exception {
    String other = "jdbc:h2:mem:archivesource2;DB_CLOSE_DELAY=-1";
    Connection cn = DriverManager.getConnection(other, "sa", "");
    cn.createStatement().execute("create table notes(wh varchar(20))");
    cn.createStatement().execute("insert into notes values('named-1')");
    SeasUtil seas = new SeasUtil(server.getUrl());
    assertTrue(seas.login("manager", "manager"));
    // Two data sources are declared, and source='second' must pick the database that holds the
    // notes table. The child has no query, so it is archived once per parent row. $x$ and
    // $parent.none$ have no value anywhere and become empty text, which gives two objects.
    assertEquals(2, seas.archiveXml("<archive target='文档档案'>" + source("first", SOURCE) + source("second", other)
        + "<object type='案卷' source='second' query='select * from notes'><property name='档号' value='$WH$'/>"
        + "<object type='卷内'><property name='文号' value='$parent.档号$-$x$'/><property name='题名' value='a $parent.none$ b'/>"
        + "</object></object></archive>"));
    // 'a $parent.none$ b' becomes 'a  b' with two spaces, and 'named-1-$x$' ends in a bare dash.
    assertEquals("a  b", object(seas, "文档档案/卷内", "文号='named-1-'").getString("题名"));
    Map params = new HashMap();
    params.put("y", "1");
    // Parameters that lack x still leave $x$ empty.
    assertEquals(2, seas.archiveXml("<archive target='文档档案'><object type='案卷'><property name='档号' value='named-2'/>"
        + "<object type='卷内'><property name='文号' value='named-2-$x$'/><property name='题名' value='c $parent.none$ d'/>"
        + "</object></object></archive>", params));
    assertEquals("c  d", object(seas, "文档档案/卷内", "文号='named-2-'").getString("题名"));
    cn.close();
  }

  @Test
  public void archivesCsvFiles() throws Exception {
    File csv = new File(dir.getRoot(), "cases.csv");
    // Lines starting with ;; set target and type. The next line names the columns with an optional
    // :type. A backslash escapes the comma in 'a\, b' so it stays one value.
    Files.write(csv.toPath(), ";;target=文档档案\n;;type=案卷\n档号,题名:string,页数:int\ncsv-1,a\\, b,12\ncsv-2,c,3\n".getBytes("UTF-8"));
    SeasUtil seas = new SeasUtil(server.getUrl());
    assertTrue(seas.login("manager", "manager"));
    assertEquals(2, seas.archiveFile(csv.getPath()));
    SeasObject first = object(seas, "文档档案/案卷", "档号='csv-1'");
    assertEquals("a, b", first.getString("题名"));
    // 页数 is declared :int and reads back as the number 12.
    assertEquals(12, first.getInteger("页数"));
  }
}
