package seas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 1: the seas.SeasUtil command line against the SEAS servlet stand-in over HTTP. */
public class SeasUtilCommandTest {

  @ClassRule
  public static SeasServerRule server = new SeasServerRule();

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Before
  public void setUp() {
    System.setProperty("SEAS_URL", server.getUrl());
    System.setProperty("SEAS_USER", "manager");
    System.setProperty("SEAS_PWD", "manager");
  }

  @After
  public void tearDown() {
    System.clearProperty("SEAS_URL");
    System.clearProperty("SEAS_USER");
    System.clearProperty("SEAS_PWD");
    System.clearProperty("SEAS_SERVER");
  }

  static String run(String... args) throws Exception {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      SeasUtil.main(args);
    } finally {
      System.setOut(saved);
    }
    return out.toString("UTF-8");
  }

  @Test
  public void archivesReadsFetchesAndRemovesFromTheCommandLine() throws Exception {
    byte[] scan = "scanned page\r\n--\u0000\u00ff".getBytes("ISO-8859-1");
    File file = dir.newFile("scan.tif");
    Files.write(file.toPath(), scan);
    File data = dir.newFile("data.xml");
    String fileProperty = "<property name='文件' type='file' value='" + file.getPath() + "'/>";
    Files.write(data.toPath(), ("<archive target='文档档案'>"
        + "<object type='卷内'><property name='文号' value='cli-1'/>" + fileProperty
        + "<object type='卷内'><property name='文号' value='cli-1-1'/></object></object>"
        + "<object type='卷内'><property name='文号' value='cli-2'/>" + fileProperty + "</object>"
        + "</archive>").getBytes("UTF-8"));

    assertTrue(run("archive", data.getPath()).startsWith("Login manager to " + server.getUrl() + " ok."));
    SeasObject first = (SeasObject) SeasObjectParser.parse(run("query", "文档档案/卷内", "%文号%='cli-1'")
        .split("\n", 2)[1]).get(0);
    String id = first.getString("iobject");
    assertTrue(run("querylist", "文档档案/卷内", "文号 like 'cli-%'").contains("result count: 3"));
    assertTrue(run("getobjects", id).contains("value=\"cli-1\""));
    assertTrue(run("gettypes", "100").contains("name='卷内'"));
    assertTrue(run("getchildren", id).contains("value=\"cli-1-1\""));
    assertTrue(run("getrelations", id).contains("value=\"cli-1-1\""));

    File temp = new File("temp");
    List before = temp.exists() ? Arrays.asList(temp.list()) : Arrays.asList();
    run("fetch", first.getString("文件"));
    String[] after = temp.list();
    assertEquals(before.size() + 1, after.length);
    for (int i = 0; i < after.length; i++) {
      File fetched = new File(temp, after[i]);
      if (!before.contains(after[i])) {
        assertTrue(after[i].endsWith(".tif"));
        assertArrayEquals(scan, Files.readAllBytes(fetched.toPath()));
        fetched.delete();
      }
    }

    run("remove", id);
    assertFalse(run("getobjects", id).contains("cli-1"));
    assertFalse(run("query", "文档档案/卷内", "文号 like 'cli-1%'").contains("cli-1"));
  }

  @Test
  public void reportsUsageAndLoginFailures() throws Exception {
    assertTrue(run("gettypes").contains("Usage:"));
    assertTrue(run("nope").contains("Invalid command: nope\nUsage:"));
    System.setProperty("SEAS_SERVER", "other");
    assertEquals("failed to login seas\n", run("gettypes", "100"));
    System.clearProperty("SEAS_SERVER");
    System.setProperty("SEAS_PWD", "wrong");
    assertEquals("failed to login seas\n", run("gettypes", "100"));
    System.clearProperty("SEAS_USER");
    assertTrue(run("gettypes", "100").startsWith("SEAS_USER must be defined!\nUsage:"));
  }
}
