/*
 * Checks that Dump, set up only through DB_* system properties, writes the DB_FLD column of each
 * row from DB_SQL to a file named after the column. Later rows get the suffix .1, .2 and so on,
 * counted by row position.
 */
package seas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class DumpTest {

  @Test
  public void writesTheBlobOfEachRowToAFile() throws Exception {
    String url = "jdbc:h2:mem:dumptest;DB_CLOSE_DELAY=-1";
    Connection cn = DriverManager.getConnection(url, "sa", "");
    cn.createStatement().execute("create table docs(id int, dumptest_content blob)");
    PreparedStatement ps = cn.prepareStatement("insert into docs values(?, ?)");
    // The middle row has a null blob, so no dumptest_content.1 is expected, while the third row
    // still gets .2 from its position.
    byte[][] rows = { { 1, 2, 3 }, null, "third row".getBytes("UTF-8") };
    for (int i = 0; i < rows.length; i++) {
      ps.setInt(1, i);
      ps.setBytes(2, rows[i]);
      ps.execute();
    }
    System.setProperty("DB_DRIVER", "org.h2.Driver");
    System.setProperty("DB_URL", url);
    System.setProperty("DB_USER", "sa");
    System.setProperty("DB_PWD", "");
    System.setProperty("DB_SQL", "select * from docs order by id");
    System.setProperty("DB_FLD", "dumptest_content");
    File first = new File("dumptest_content"), second = new File("dumptest_content.1"), third = new File("dumptest_content.2");
    try {
      Dump.main(new String[0]);
      assertArrayEquals(rows[0], Files.readAllBytes(first.toPath()));
      assertFalse(second.exists());
      assertArrayEquals(rows[2], Files.readAllBytes(third.toPath()));
    } finally {
      first.delete();
      third.delete();
      cn.close();
    }
  }
}
