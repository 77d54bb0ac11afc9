/*
 * Exports one column of every row a SQL query returns into local files, using a JDBC driver, URL,
 * user, password, query and column name taken from system properties. main runs the query and
 * calls fetchBlob once per row, naming the output after the column and adding ".1", ".2" and so on
 * for rows after the first.
 */
package seas;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

public class Dump {
    static void print(String str) {
        System.out.println(str);
    }


    /**
     * Finds the column by a case-insensitive name match, reads it as a stream according to its SQL
     * type and copies it to targetFile. Returns targetFile, or null when the column is missing or
     * its value is null.
     */
    static String fetchBlob(ResultSet rs, String blobField, String targetFile) throws Exception {
        print("fetchBlob, blobField=" + blobField + ",targetFile=" + targetFile);
        ResultSetMetaData rsm = rs.getMetaData();
        int blobFieldIndex = 1;
        for (blobFieldIndex = 1; blobFieldIndex <= rsm.getColumnCount(); blobFieldIndex++) {
            if (rsm.getColumnName(blobFieldIndex).equalsIgnoreCase(blobField)) {
                break;
            }
        }
        // The search loop ends one past the last column when no name matched, so an index above
        // the count means the field was not found.
        if (blobFieldIndex > rsm.getColumnCount()) {
            print("can't find field " + blobField);
            return null;
        }

        InputStream blobInput;
        // BLOB columns stream directly, CLOB text is converted to UTF-8 bytes, and any other type
        // relies on the driver's getBinaryStream.
        switch (rsm.getColumnType(blobFieldIndex)) {
            case Types.BLOB:
                Blob blob = rs.getBlob(blobFieldIndex);

                blobInput = blob == null ? null : blob.getBinaryStream();
                break;
            case Types.CLOB:
                Clob clob = rs.getClob(blobFieldIndex);

                // The whole CLOB is read into memory as one string, and its length is cast to int.
                blobInput = clob == null ? null : new ByteArrayInputStream(clob.getSubString(1, (int) clob.length()).getBytes("UTF-8"));
                break;
            default:
                blobInput = rs.getBinaryStream(blobFieldIndex);
        }

        File file = new File(targetFile);
        // The old file is removed before the null check, so a null field leaves no file at the
        // target path.
        if (file.exists()) {
            file.delete();
        }
        if (blobInput == null) {
            print("field " + blobField + " is null");
            return null;
        }

        FileOutputStream fileOutput = new FileOutputStream(targetFile);

        int count = -1;
        long nWriteSize = 0;

        // 2 << 11 is 4096, so the copy moves at most 4096 bytes per read.
        byte[] data = new byte[2 << 11];

        while (-1 != (count = blobInput.read(data, 0, 2 << 11))) {
            fileOutput.write(data, 0, count);
            nWriteSize += count;
        }

        print("total " + nWriteSize + " bytes write to " + targetFile);

        blobInput.close();
        fileOutput.close();

        return targetFile;
    }

    public static void main(String[] args) throws Exception {
        String dbDriver = System.getProperty("DB_DRIVER");
        String dbUrl = System.getProperty("DB_URL");
        String dbUser = System.getProperty("DB_USER");
        String dbPwd = System.getProperty("DB_PWD");
        String dbSql = System.getProperty("DB_SQL");
        String dbField = System.getProperty("DB_FLD");

        // Creates an instance of the driver class named by DB_DRIVER so that DriverManager can
        // resolve DB_URL.
        Class.forName(dbDriver).newInstance();

        print("Connect: " + dbUrl);
        Connection cn = DriverManager.getConnection(dbUrl, dbUser, dbPwd);
        Statement stmt = cn.createStatement();

        print("ExecSQL: " + dbSql);
        ResultSet rs = stmt.executeQuery(dbSql);

        // The counter picks file names: with DB_FLD=photo, row 0 writes "photo", row 1 writes
        // "photo.1" and row 2 writes "photo.2".
        for (int i = 0; rs.next(); i++) {
            String fileName;

            if (i == 0) {
                fileName = dbField;
            } else {
                fileName = dbField + "." + i;
            }

            print("DumpBlob to: " + fileName);
            fetchBlob(rs, dbField, fileName);
        }

        rs.close();
        stmt.close();
        cn.close();

        print("Done.");
    }
}
