package seas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import seas.service.IArchiveListener;

/** Jobs 3, 4 and 5: SeasUtil's reading, blob, search and count calls over HTTP. */
public class SeasUtilHttpTest {

  @ClassRule
  public static SeasServerRule server = new SeasServerRule();

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Each test gets a freshly logged-in client, but server data is shared across the class, so
   * every test uses its own keys.
   */
  SeasUtil seas;

  @Before
  public void login() {
    seas = new SeasUtil(server.getUrl());
    assertTrue(seas.login("manager", "manager"));
  }

  /**
   * iobject of the i-th object in an objects result.
   */
  static String id(String objectsXml, int i) {
    return ((SeasObject) SeasObjectParser.parse(objectsXml).get(i)).getString("iobject");
  }

  File file(String name, byte[] content) throws Exception {
    File file = new File(dir.getRoot(), name);
    Files.write(file.toPath(), content);
    return file;
  }

  @Test
  public void readsAndRemovesArchivedObjects() throws Exception {
    final List archived = new ArrayList();
    seas.addArchiveListener(new IArchiveListener() {
      public void notifyArchived(String objectXml) {
        archived.add(objectXml);
      }
    });
    // Two cases and two children make 4, and the listener hears each one.
    assertEquals(4, seas.archiveXml("<archive target='文档档案'><object type='案卷'>"
        + "<property name='档号' value='read-1'/><object type='卷内'><property name='文号' value='read-1-b'/></object>"
        + "<object type='卷内'><property name='文号' value='read-1-a'/></object></object>"
        + "<object type='案卷'><property name='档号' value='read-2'/></object></archive>"));
    assertEquals(4, archived.size());
    // Each object reaches the listener as xml with its new numeric id; the parent case comes
    // first.
    assertTrue(((String) archived.get(0)).matches("<object type=\"案卷\" id=\"\\d+\">.*read-1.*"));

    String parent = id(seas.query("文档档案/案卷", "档号='read-1'"), 0);
    // Type id 101 and the path 文档档案/案卷 reach the same type.
    assertEquals(parent, id(seas.query(101, "档号='read-1'"), 0));
    assertEquals(2, seas.queryAsObjectList("文档档案/案卷", "档号 like 'read-%'").size());
    assertTrue(seas.getObject(Integer.parseInt(parent)).contains("read-1"));
    assertTrue(seas.getObjectType(101).contains("<objecttype id='101' name='案卷'>"));
    assertTrue(seas.getObjectTypes("100").contains("name='卷内'"));
    // Sorted by 文号, so read-1-a comes before read-1-b although it was archived after it.
    String children = seas.getChildren(parent, 102, null, "文号", 0, 0);
    assertTrue(children.indexOf("read-1-a") < children.indexOf("read-1-b"));
    // Paging arguments 0, 0 return all children; 1, 1 below returns one.
    assertEquals(2, SeasObjectParser.parse(seas.getChildren(Integer.parseInt(parent), 0, null, 0, 0)).size());
    assertEquals(1, SeasObjectParser.parse(seas.getChildren(parent, 102, "文号='read-1-a'", 0, 0)).size());
    assertEquals(1, SeasObjectParser.parse(seas.getChildren(parent, 102, null, 1, 1)).size());
    assertTrue(seas.getRelations(parent).contains("read-1-a"));

    String second = id(seas.query("文档档案/案卷", "档号='read-2'"), 0);
    // Removing the two cases also removes their children.
    assertEquals(0, seas.remove(parent + "," + second));
    assertEquals("<objects></objects>", seas.getObjects(parent + "," + second));
    assertEquals("<objects></objects>", seas.query("文档档案/卷内", "文号 like 'read-1-%'"));
  }

  @Test
  public void uploadsFetchesAndProcessesBlobs() throws Exception {
    // All 256 byte values, so any altered byte shows up.
    byte[] bytes = new byte[256];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) i;
    File scan = file("扫描.tif", bytes);
    int a = seas.uploadBlob(scan.getPath());
    assertTrue(a > 0);
    String fetched = seas.fetch(a);
    assertTrue(fetched.endsWith(".tif"));
    assertArrayEquals(bytes, Files.readAllBytes(new File(fetched).toPath()));
    new File(fetched).delete();

    File page = file("page.tif", "page two".getBytes("UTF-8"));
    // Uploading onto an existing blob keeps its id and replaces its content.
    assertEquals(a, seas.uploadBlob(page.getPath(), a));
    File target = new File(dir.getRoot(), "out/a.tif");
    assertEquals(target.getPath(), seas.fetch(a, target.getPath()));
    assertEquals("page two", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    // Blob info can set the type, so the fetched file ends in .png.
    int b = seas.uploadBlob(scan.getPath(), "<blob><type>png</type></blob>");
    File png = new File(seas.fetch(b));
    assertTrue(png.getName().endsWith(".png"));
    png.delete();
    int c = seas.uploadBlobByPath(scan.getPath());
    assertEquals(c, seas.uploadBlobByPath(page.getPath(), c));
    assertTrue(seas.uploadBlobByPath(page.getPath(), "<blob></blob>") > c);
    InputStream in = seas.fetchAsStream(c);
    byte[] content = new byte[20];
    // 8 bytes, because c now holds "page two".
    assertEquals(8, in.read(content));
    in.close();

    // The merge gives a new blob with a higher id.
    int merged = seas.mergeTifs(a + "," + b);
    assertTrue(merged > c);
    InputStream mergedIn = seas.fetchAsStream(merged);
    assertEquals('p', mergedIn.read());
    mergedIn.close();
    // With true a new blob is made; with false the call answers a itself.
    int pdf = seas.transformFileType(a, 2, true);
    assertTrue(pdf > merged);
    assertEquals(a, seas.transformFileType(a, 2, false));
    assertTrue(seas.updateBlobInfo(a, "width=10") >= 0);
    assertEquals("<blobs><blob id=\"" + a + "\">width=10</blob></blobs>", seas.getBlobInfo(String.valueOf(a)));
    assertEquals(0, seas.addBlobRelation(a, b, 1));
    assertEquals(0, seas.addBlobRelation(a, c, 1));
    // Items of a under relation 1, in the order added and comma-separated.
    assertEquals(b + "," + c, seas.getBlobItems(a, 1));
    assertEquals(String.valueOf(a), seas.getBlobSets(c, 1));
    // With no sets under relation 2, the answer is an empty string, not null.
    assertEquals("", seas.getBlobSets(c, 2));

    File remote = file("remote.txt", "remote content".getBytes("UTF-8"));
    assertEquals(1, seas.archiveXml("<archive target='文档档案'><object type='卷内'><property name='文号' value='remote-1'/>"
        + "<property name='文件' type='file' mode='remoteId' value='file://" + remote.getPath() + "'/></object></archive>"));
    SeasObject object = (SeasObject) seas.queryAsObjectList("文档档案/卷内", "文号='remote-1'").get(0);
    String remoteBlob = seas.fetch(object.getInteger("文件"));
    assertEquals("remote content", new String(Files.readAllBytes(new File(remoteBlob).toPath()), "UTF-8"));
    new File(remoteBlob).delete();
  }

  @Test
  public void logsInWithTheServletListOfAServerAtTheHostRoot() throws Exception {
    // a SEAS server at the root of its host (SeasHttp's example url http://localhost:5555) hands out its servlet list
    HttpServer root = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    root.createContext("/", new HttpHandler() {
      public void handle(HttpExchange x) throws IOException {
        // The root page lists servlets as name=path lines; the client fills in $user, $password
        // and $server.
        byte[] body = "login=/servlet/login?user=$user&password=$password&server=$server".getBytes("UTF-8");
        if (x.getRequestURI().getPath().equals("/servlet/login")) {
          Map params = new HashMap();
          // The raw query is decoded here, so the check passes only if the client URL-encodes &
          // and the space.
          String[] pairs = x.getRequestURI().getRawQuery().split("&");
          for (int i = 0; i < pairs.length; i++)
            params.put(pairs[i].split("=", 2)[0], URLDecoder.decode(pairs[i].split("=", 2)[1], "UTF-8"));
          // ns_state 0 means logged in and -1 means refused.
          x.getResponseHeaders().add("ns_state", "a&b".equals(params.get("user")) && "two words".equals(params.get("password")) ? "0" : "-1");
          body = new byte[0];
        }
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
      }
    });
    root.start();
    try {
      assertTrue(new SeasUtil("http://localhost:" + root.getAddress().getPort()).login("a&b", "two words"));
    } finally {
      root.stop(0);
    }
  }

  @Test
  public void searchesAndCountsAndKeepsTheSession() throws Exception {
    SeasUtil fresh = new SeasUtil(server.getUrl());
    // There is no session before login.
    assertFalse(fresh.sessionAvailable());
    assertTrue(fresh.login("manager", "manager"));
    assertTrue(fresh.sessionAvailable());
    assertFalse(new SeasUtil(server.getUrl()).login("manager", "wrong"));

    seas.archiveXml("<archive target='文档档案'><object type='案卷'><property name='档号' value='count-1'/>"
        + "<object type='卷内'><property name='题名' value='Annual KEYWORD report'/></object>"
        + "<object type='卷内'><property name='题名' value='keyword list'/></object>"
        + "<object type='卷内'><property name='题名' value='other'/></object></object></archive>");
    String parent = id(seas.query("文档档案/案卷", "档号='count-1'"), 0);
    // Case does not matter for the search, so both keyword titles match and other does not.
    String found = seas.queryIndexSearch(parent, "102", "keyword", null, 0, 10);
    assertEquals(2, SeasObjectParser.parse(found).size());
    // Start 1, count 1 gives a single hit.
    assertEquals(1, SeasObjectParser.parse(seas.queryIndexSearch(parent, "102", "keyword", null, 1, 1)).size());
    assertEquals(0, SeasObjectParser.parse(seas.queryIndexSearch(parent, "101", "keyword", null, 0, 10)).size());
    assertEquals(2, seas.getIndexSearchCount(parent, "102", "keyword"));
    // Counts all three children, with or without a search match.
    assertEquals(3, seas.getChildrenCount(parent, "102", null));
    assertEquals(1, seas.getChildrenCount(parent, "102", "题名='other'"));
    assertEquals(1, seas.getQueryCount("文档档案/案卷", "档号='count-1'"));
    // An empty condition counts every object of type 102, the same as the query's list size.
    assertEquals(SeasObjectParser.parse(seas.query("102", "")).size(), seas.getQueryCount("102", ""));
  }
}
