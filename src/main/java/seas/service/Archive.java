/*
 * Loads object descriptions and saves each resulting object into a target container through
 * ISeasServer.save. Descriptions come from XML (a root with a target attribute, object elements
 * and datasource elements) given as a string, stream or file, or from a CSV file. An object
 * element without a query yields one object; one with a query runs that SQL on a JDBC connection
 * built from a matching datasource and yields one object per row. Each saved object's id becomes
 * the parent id of the object elements nested under it, which are archived recursively, and each
 * save is reported to registered listeners as an XML summary. Text in queries, property values and
 * callbacks may hold $name$ placeholders filled from the current row, the parent object or the
 * params map.
 */
package seas.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Instances hold only the server, a params map and a listener list, with no per-call state, so one
 * instance can run several archives in sequence; the params map is read during every placeholder
 * substitution.
 */
public class Archive implements IArchiveListenable {
    static Logger logger = Logger.getLogger(Archive.class.getName());

    /**
     * Attribute names copied from a description property onto the built object property; mode is
     * copied only when the property also has a type.
     */
    public static final String AFTER_OPERATION_KEY = "afterOperation";
    public static final String MODE_KEY = "mode";

    /**
     * Receives every built object via save(container, element); a returned id above zero counts as
     * success and becomes the parent id of nested objects.
     */
    ISeasServer seas;

    /**
     * Named values for $name$ placeholders; may be null. Keys are matched as written, unlike row
     * columns, which are matched upper-cased. When non-null, a placeholder missing from the
     * current row is looked up here instead of becoming empty text.
     */
    Map params;
    /**
     * Registered IArchiveListener instances, guarded by this object's monitor; notifyListeners
     * copies it before calling out.
     */
    private Vector listeners;

    public Archive(ISeasServer seas) {
        this.seas = seas;
        this.params = null;
        this.listeners = new Vector();
    }

    public Archive(ISeasServer seas, Map params) {
        this.seas = seas;
        this.params = params;
        this.listeners = new Vector();
    }

    /**
     * Replacing the map affects later substitutions only; passing null makes names missing from a
     * row resolve to empty text instead of falling back to params.
     */
    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * Any failure, during parsing or inside archive itself, is logged with the full XML text and
     * rethrown as a RuntimeException carrying the cause; a null string throws before the try, so
     * it is not wrapped.
     */
    public int archiveXml(String xmlStr) {

        if (xmlStr == null) {
            throw new NullPointerException(
                    "can't parse xml from null string.");
        }

        try {
            Document doc = DocumentHelper.parseText(xmlStr);
            Element root = doc.getRootElement();
            String container = root.attributeValue("target");
            // Only direct children are taken here; object elements nested deeper are reached
            // through the recursion in archiveObject.
            List objectList = root.selectNodes("./object");
            List sourceList = root.selectNodes("./datasource");
            return archive(container, objectList, sourceList);
        } catch (Exception t) {
            logger.error(new StringBuffer("archive failed for xml: ").append(
                    xmlStr).toString());
            throw new RuntimeException("archive failed for xml data.", t);
        }
    }

    /**
     * Parse errors become a RuntimeException without the original cause; errors inside archive are
     * mostly logged there and show up only as a lower count.
     */
    public int archiveXmlStream(InputStream in) {

        if (in == null) {
            throw new NullPointerException(
                    "can't parse xml from null input stream.");
        }

        SAXReader r = new SAXReader();
        Document doc = null;
        try {
            doc = r.read(in);
        } catch (Exception e) {
            throw new RuntimeException("failed to parse xml from input stream.");
        }

        Element root = doc.getRootElement();
        String container = root.attributeValue("target");

        List objectList = root.selectNodes("./object");
        List sourceList = root.selectNodes("./datasource");

        return archive(container, objectList, sourceList);
    }

    /**
     * Picks the loader by the lower-cased extension: xml goes to archiveXmlFile, txt and csv to
     * archiveCsvFile, and any other extension, or none, returns 0 without reading the file.
     * Exceptions are logged and also yield 0, so a caller can't tell a failed file from an empty
     * one.
     */
    public int archiveFile(String path) {
        String type = getFileType(path);

        int count = 0;
        try {
            if ("xml".equals(type)) {
                count = archiveXmlFile(path);
            } else if ("txt".equals(type) || "csv".equals(type)) {
                count = archiveCsvFile(path);
            }
        } catch (Exception e) {
            logger.error("", e);
        }

        return count;
    }

    /**
     * Unlike archiveXml, a parse failure propagates here as a DocumentException; archiveFile
     * catches it.
     */
    public int archiveXmlFile(String path) throws DocumentException {
        SAXReader r = new SAXReader();
        Document doc = null;
        doc = r.read(path);

        if (logger.isDebugEnabled())
            logger.debug(new StringBuffer("archive xml file:").append(path)
                    .toString());

        Element root = doc.getRootElement();
        String container = root.attributeValue("target");

        List objectList = root.selectNodes("./object");
        List sourceList = root.selectNodes("./datasource");

        return archive(container, objectList, sourceList);
    }

    /**
     * Each record is saved on its own: a save that throws is logged and skipped, but a read error
     * (a bad header, or a record whose field count differs from the header) ends the file and the
     * count saved so far is returned. CSV objects get no operation attribute, no parent id and no
     * nested objects.
     */
    public int archiveCsvFile(String path) {
        int count = 0;
        CsvFileReader cr = null;
        try {
            cr = new CsvFileReader(path);

            String container = cr.getTarget();
            Element obj = cr.readObject();
            // readObject returns null only at end of input, which ends the loop.
            while (obj != null) {
                try {
                    int id = seas.save(container, obj);
                    if (id > 0) {
                        count++;
                    }
                } catch (Exception e) {
                    logger.error(new StringBuffer("failed to save object: ")
                            .append(obj.asXML()).toString(), e);
                }

                obj = cr.readObject();
            }
        } catch (Throwable t) {
            logger.error(new StringBuffer("Fatal exception: ").append(
                    t.getMessage()).toString(), t);
        } finally {
            // CsvFileReader is a Reader, so close handles it; a null reader from a failed open is
            // ignored.
            close(cr);
        }

        return count;
    }

    /**
     * Top-level entry with no parent id and no parent element, so placeholders can only use row
     * columns and params.
     */
    public int archive(String container, List objectList, List sourceList) {
        return archive(container, null, null, objectList, sourceList);
    }

    // treat two kinds of object query.
    // the first is defined by a sql.
    // the second is defined by properties that reference an properties of
    // parent object.
    public int archive(String container, String parentId, Element parentXml,
            List objectList, List sourceList) {

        // An empty or null list is also how recursion ends for descriptions with no nested object
        // elements.
        if (objectList == null || objectList.size() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("no object to archvie.");
            }
            return 0;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer(String.valueOf(objectList.size()))
                    .append(" objects to archvie.").toString());
        }

        // count sums the saves of every description in the list, nested ones included.
        int count = 0;
        Iterator ir = objectList.iterator();
        while (ir.hasNext()) {
            Element archiveXml = (Element) ir.next();
            // source names the datasource element to connect to; if absent or unmatched,
            // getConnection falls back to the first datasource.
            String dataSource = archiveXml.attributeValue("source");
            String query = archiveXml.attributeValue("query");

            // A whitespace-only query counts as none.
            if (query == null || query.trim().length() == 0) {
                // no query sql define, archive for one object.
                count += archiveObject(container, parentId, parentXml,
                        archiveXml, sourceList);
                continue;
            }

            // query sql define, archive for one ore more objects.
            query = translateValue(query, parentXml, (Map) null);

            // Each description gets its own connection, statement and result set, all closed in
            // the finally block; an exception from one description is logged and the loop goes on
            // with the next.
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("connect to ").append(
                            dataSource).toString());
                }
                cn = getConnection(sourceList, dataSource);
                stmt = cn.createStatement();

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("SQL:").append(query)
                            .toString());
                }
                rs = stmt.executeQuery(query);

                // The result set stays open while archiveObject walks it, including while nested
                // descriptions open their own connections.
                count += archiveObject(container, parentId, parentXml,
                        archiveXml, rs, sourceList);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            } finally {
                close(rs);
                close(stmt);
                close(cn);
            }
        }

        return count;
    }

    /**
     * Scans the datasource elements for one whose name attribute equals sourceName; with no match,
     * including a null sourceName, the first element is used, so an empty sourceList fails with an
     * index error. The chosen element must have property children named driverClassName, url,
     * username and password, each with a value attribute, or a NullPointerException follows. The
     * driver class is loaded and instantiated before DriverManager is asked for the connection.
     */
    private Connection getConnection(List sourceList, String sourceName)
            throws Exception {
        Element dsXml = (Element) sourceList.get(0);
        for (int i = 0; i < sourceList.size(); i++) {
            if (((Element) sourceList.get(i)).attributeValue("name", "").equals(sourceName)) {
                dsXml = (Element) sourceList.get(i);
                break;
            }
        }

        Element propertyElem = (Element) dsXml
                .selectSingleNode("./property[@name='driverClassName']");
        String dbDriver = propertyElem.attributeValue("value");
        propertyElem = (Element) dsXml
                .selectSingleNode("./property[@name='url']");
        String dbUrl = propertyElem.attributeValue("value");
        propertyElem = (Element) dsXml
                .selectSingleNode("./property[@name='username']");
        String dbUserName = propertyElem.attributeValue("value");
        propertyElem = (Element) dsXml
                .selectSingleNode("./property[@name='password']");
        String dbPassword = propertyElem.attributeValue("value");

        Class.forName(dbDriver).newInstance();
        return DriverManager.getConnection(dbUrl, dbUserName,
                dbPassword);
    }

    /**
     * Closes JDBC and Reader resources, ignoring null, other types and any exception raised while
     * closing, so it can run in finally blocks without masking the first error.
     */
    private void close(Object obj) {
        if (obj == null) {
            return;
        }
        try {
            if (obj instanceof Connection) {
                ((Connection) obj).close();
            } else if (obj instanceof Statement) {
                ((Statement) obj).close();
            } else if (obj instanceof ResultSet) {
                ((ResultSet) obj).close();
            } else if (obj instanceof Reader) {
                ((Reader) obj).close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks the result set row by row: each row is turned into an object by translateObject,
     * saved, reported to listeners and, when saved with a positive id, followed by the per-row
     * callback SQL and by the nested object descriptions. The nested archive gets the built object
     * as parent, so $parent.name$ in a child reads the text of that object's name element. Any
     * exception ends the walk, and rows already saved stay counted.
     */
    private int archiveObject(String container, String parentId,
            Element parentXml, Element archiveXml, ResultSet rs, List sourceList)
            throws Exception {
        int count = 0;
        Connection cn = null;
        Statement stmt = null;
        Statement callbackStmt = null;
        // callbackEachRow is SQL run after each successful save, with placeholders filled from
        // that row.
        boolean runCallbackEachRow = false;
        try {
            String callbackEachRow = archiveXml
                    .attributeValue("callbackEachRow");
            if (callbackEachRow != null && callbackEachRow.length() > 0) {
                // The statement is opened on the connection that produced rs, so the per-row
                // callbacks run against the same datasource as the query.
                cn = rs.getStatement().getConnection();
                stmt = cn.createStatement();
                runCallbackEachRow = true;
            }

            while (rs.next()) {
                // A null result means a file column could not be fetched or the fileinfo lookup
                // failed; that row is skipped and not counted.
                Element obj = translateObject(archiveXml, parentXml, parentId,
                        rs, sourceList);
                if (obj == null) {
                    logger.error(new StringBuffer(
                            "Failed to translate object:").append(
                            archiveXml.asXML()).toString());
                    continue;
                }
                if (logger.isDebugEnabled())
                    logger.debug(new StringBuffer("archive object with:")
                            .append(obj.asXML()).toString());

                // Every object of one run, nested ones included, goes to the same container.
                int id = seas.save(container, obj);
                // Listeners are told of every save, including ones returning id 0 or less; the
                // summary carries that id as an attribute.
                Element arx = translateObjectArchive(obj);
                arx.addAttribute("id", String.valueOf(id));
                notifyListeners(arx.asXML());
                if (id > 0) {
                    count++;
                    if (runCallbackEachRow) {
                        // Placeholders resolve against the row the cursor is on, e.g. update t set
                        // done=1 where id=$ID$ with column ID holding 42 runs update t set done=1
                        // where id=42.
                        String executeSql = translateValue(callbackEachRow,
                                parentXml, rs);
                        stmt.execute(executeSql);
                    }
                    // Nested descriptions run once per saved row, so a query with three saved rows
                    // runs each child description three times, each with that row's id as parent
                    // id.
                    List children = archiveXml.selectNodes("./object");
                    if (children != null && children.size() > 0) {
                        count += archive(container, String.valueOf(id), obj,
                                children, sourceList);
                    }
                } else {
                    logger.error(new StringBuffer("faile to archive object:")
                            .append(obj.asXML()).toString());
                }
            }

            // excute callback once.
            if (count > 0) {
                // Runs only if at least one row was saved; count also includes nested saves, but
                // those happen only under a saved row. Its placeholders see the parent and params,
                // not a row.
                String callback = archiveXml.attributeValue("callback");
                if (callback != null && callback.length() > 0) {
                    callback = translateValue(callback, parentXml,
                            (Map) null);
                    // Its statement comes from the result set's connection, since the per-row
                    // statement exists only when callbackEachRow is set.
                    callbackStmt = rs.getStatement().getConnection().createStatement();
                    callbackStmt.execute(callback);
                }
            }

        } catch (Exception e) {
            logger.error(new StringBuffer("Exception: ").append(e.getMessage())
                    .toString(), e);
        } finally {
            close(cn);
            close(stmt);
            close(callbackStmt);
        }

        return count;
    }

    private int archiveObject(String container, String parentId,
            Element parentXml, Element archiveXml, List sourceList) {
        int count = 0;
        try {
            Element obj = translateObject(archiveXml, parentXml, parentId,
                    null, sourceList);
            if (obj == null) {
                logger.error(new StringBuffer("Failed to translate object ")
                        .append(archiveXml.asXML()).toString());
                return 0;
            }

            if (logger.isDebugEnabled())
                logger.debug(new StringBuffer("archive object with:").append(
                        obj.asXML()).toString());

            int id = seas.save(container, obj);
            Element arx = translateObjectArchive(obj);
            arx.addAttribute("id", String.valueOf(id));
            notifyListeners(arx.asXML());
            if (id > 0) {
                count++;
                List children = archiveXml.selectNodes("./object");
                if (children != null && children.size() > 0) {
                    count += archive(container, String.valueOf(id), archiveXml,
                            children, sourceList);
                }
            } else {
                logger.error(new StringBuffer("faile to archive object:")
                        .append(obj.asXML()).toString());
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("Exception: ").append(e.getMessage())
                    .toString(), e);
        }

        return count;
    }

    /**
     * Builds the listener summary: an object element typed by the built object's objecttype, with
     * one property name/value pair per child element using each element's text only, so attributes
     * such as type and nested blob data are left out. For <root
     * objecttype="T"><code>A</code></root> it gives <object type="T"><property name="code"
     * value="A"/></object>.
     */
    private Element translateObjectArchive(Element obj) {
        Element archiveTarget = DocumentHelper.createElement("object");
        archiveTarget.addAttribute("type", obj.attributeValue("objecttype"));
        Iterator it = obj.elementIterator();
        Element e1 = null;
        Element e2 = null;
        while (it.hasNext()) {
            e1 = (Element) it.next();
            e2 = archiveTarget.addElement("property");
            e2.addAttribute("name", e1.getName());
            e2.addAttribute("value", e1.getText());
        }
        return archiveTarget;
    }

    /**
     * Turns one description element into the element given to save: a root with objecttype,
     * operation archive and optional validate=false, and one child per property, named by the
     * property's name and holding its value with placeholders filled. rs is null for a query-less
     * description. Returns null after logging when a file column can't be fetched or any exception
     * occurs while building, so the caller skips the object.
     */
    private Element translateObject(Element archiveXml, Element parentXml,
            String parentId, ResultSet rs, List sourceList) {
        // These track whether an iparent child or an iobject property is present; if neither, an
        // iparent child is added at the end.
        boolean existParentId = false;
        boolean existObjectId = false;

        Element objectXml = DocumentHelper.createElement("root");
        objectXml.addAttribute("objecttype", archiveXml.attributeValue("type"));
        objectXml.addAttribute("operation", "archive");

        // Only the literal false, in any case, is copied; other values leave validate off the
        // built object.
        Node validateNode = archiveXml.selectSingleNode("./@validate");
        if (validateNode != null && "false".equalsIgnoreCase(validateNode.getStringValue())) {
            objectXml.addAttribute("validate", "false");
        }
        // An empty parentId is treated as none.
        if (parentId != null && parentId.length() > 0) {
            existParentId = true;
            objectXml.addElement("iparent").setText(parentId);
        }

        List props = archiveXml.selectNodes("property");
        Iterator ir = props.iterator();
        Node node = null;
        Element archiveProperty = null;
        String propertyName = null;
        Element objectProperty = null;
        String propertyType = null;
        String propertyValue = null;
        String propertyIgnore = null;
        String propertyContent = null;
        String afterOperation = null;
        String strMode = null;
        Element fileInfo = null;
        Element elInfo = null;
        Map objMap = null;
        Map infoMap = null;
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs2 = null;
        String dataSource = null;
        try {
            while (ir.hasNext()) {
                node = (Node) ir.next();
                if (!(node instanceof Element)) {
                    continue;
                }

                archiveProperty = (Element) node;
                propertyName = archiveProperty.attributeValue("name");

                // The parent id passed in wins over an iparent property; an iparent property is
                // used only when no parent id was given.
                if ("iparent".equalsIgnoreCase(propertyName)) {
                    if (existParentId) {
                        continue;
                    } else {
                        existParentId = true;
                    }
                }

                // An iobject property suppresses the default iparent added at the end.
                if ("iobject".equalsIgnoreCase(propertyName)) {
                    existObjectId = true;
                }

                propertyType = archiveProperty.attributeValue("type");
                propertyValue = archiveProperty.attributeValue("value");
                propertyIgnore = archiveProperty.attributeValue("ignore");
                afterOperation = archiveProperty
                        .attributeValue(Archive.AFTER_OPERATION_KEY);
                strMode = archiveProperty.attributeValue(Archive.MODE_KEY);
                fileInfo = null;

                // try to replace $xxx$ string
                propertyValue = translateValue(propertyValue, parentXml, rs);

                // For type file with a content attribute, the named column of the current row is
                // written to a file named by the already translated value, or to a temporary file
                // if that value is empty, and the value becomes the file's path.
                if ("file".equalsIgnoreCase(propertyType)) {
                    propertyContent = archiveProperty.attributeValue("content");
                    if (propertyContent != null && propertyContent.length() > 0) {
                        propertyValue = fetchBlob(rs, propertyContent,
                                propertyValue);
                        if (propertyValue == null) {
                            logger.error("translateObject: failed to fetch blob,return null object.");
                            return null;
                        }
                    }

                    // fileinfo is copied so the description is left unchanged; a row from its own
                    // query takes precedence, and the current row's columns fill only keys that
                    // query row lacks or holds as null.
                    elInfo = (Element) archiveProperty.selectSingleNode("./fileinfo");
                    if (elInfo != null) {
                        fileInfo = elInfo.createCopy();
                        String query = fileInfo.attributeValue("query");

                        // The current row's map is built once per object and reused by every file
                        // property; with no row it is empty.
                        if (objMap == null) {
                            objMap = parseResultSet(rs);
                        }

                        if (query != null && query.length() > 0) {

                            query = translateValue(query, parentXml, rs);
                            dataSource = archiveXml.attributeValue("source");
                            if (dataSource != null && dataSource.length() == 0) {

                            }
                            // The fileinfo query runs on the object's source datasource with the
                            // same fallback as the main query, and only its first row is used.
                            // Statement and connection are closed after each lookup, so several
                            // file properties each open their own connection.
                            try {
                                cn = getConnection(sourceList, dataSource);
                                stmt = cn.createStatement();
                                rs2 = stmt.executeQuery(query);
                                if (rs2.next()) {
                                    infoMap = parseResultSet(rs2);
                                    Map.Entry me = null;
                                    Iterator it = objMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        me = (Map.Entry) it.next();
                                        if (infoMap.get(me.getKey()) == null) {
                                            infoMap.put(me.getKey(), me.getValue());
                                        }
                                    }
                                }
                            } finally {
                                close(stmt);
                                close(cn);
                            }
                        } else {
                            // Without a query the current row's columns are used directly.
                            infoMap = objMap;
                        }
                        fileInfo = translateFileInfo(fileInfo, parentXml, infoMap);
                    }
                }

                // Properties are added in description order; a repeated name produces repeated
                // elements.
                objectProperty = objectXml.addElement(propertyName);
                objectProperty.setText(propertyValue);
                // type, and mode with it, are copied only when type is non-empty; afterOperation
                // and ignore are copied on their own.
                if (propertyType != null && propertyType.length() > 0) {
                    objectProperty.addAttribute("type", propertyType);

                    // copy mode and afterOperation
                    if (strMode != null && strMode.length() >0 ) 
                    	objectProperty.addAttribute(MODE_KEY, strMode);
                }

                if ( afterOperation != null && afterOperation.length() > 0)
                	objectProperty.addAttribute(AFTER_OPERATION_KEY, afterOperation);

                if (propertyIgnore != null && propertyIgnore.length() > 0) {
                    objectProperty.addAttribute("ignore", propertyIgnore);
                }

                // The filled blob element becomes a child of the property element, next to its
                // text.
                if (fileInfo != null) {
                    objectProperty.add(fileInfo);
                }
            }
        } catch (Exception e) {
            logger.error("translateObject: failed to get fileinfo.", e);
            return null;
        }

        // With neither present, the object gets iparent 0 at top level or the given parent id; an
        // empty parentId yields an empty iparent.
        if (!existParentId && !existObjectId) {
            objectXml.addElement("iparent").setText(
                    parentId == null ? "0" : parentId);
        }

        return objectXml;
    }

    /**
     * Builds a blob element with one child per property of the fileinfo copy, named by its name
     * attribute and holding its value with placeholders filled from the parent, params and the
     * values map. For <property name="size" value="$LEN$"/> and a map with LEN=2048 it yields
     * <blob><size>2048</size></blob>.
     */
    private Element translateFileInfo(Element fileInfoXML, Element parentXml, Map valuesMap)
            throws SQLException {
        Element infoXml = DocumentHelper.createElement("blob");

        List infos = fileInfoXML.selectNodes("property");
        Element prop = null;
        Element objectProperty = null;
        Node node = null;
        String propValue = null;
        String propName = null;

        Iterator it = infos.iterator();
        while (it.hasNext()) {
            node = (Node) it.next();
            if (!(node instanceof Element))
                continue;

            prop = (Element) node;
            propName = prop.attributeValue("name");
            propValue = prop.attributeValue("value");

            propValue = translateValue(propValue, parentXml, valuesMap);

            objectProperty = infoXml.addElement(propName);
            objectProperty.setText(propValue);
        }
        return infoXml;
    }

    /**
     * Replaces each $name$ in strVal, scanning left to right and copying the text between markers;
     * $$ produces a single $, and a $ with no closing $ is copied as is with everything after it.
     * A name is looked up first in valuesMap by its upper-cased form, then, for names starting
     * with parent., in the parent element, then in params; a name found nowhere becomes empty. For
     * example a$ID$b$$c with valuesMap {ID=7} gives a7b$c.
     */
    private String translateValue(String strVal, Element parent, Map valuesMap) {
        // With nothing to resolve against, the text is returned unchanged, markers included,
        // rather than having every placeholder blanked.
        if (strVal == null
                || (parent == null && this.params == null && (valuesMap == null || valuesMap.size() == 0))) {
            return strVal;
        }

        String tempVal = strVal;
        StringBuffer sb = new StringBuffer();
        while (true) {
            int p1 = tempVal.indexOf("$");
            if (p1 < 0) {
                sb.append(tempVal);
                break;
            }

            int p2 = tempVal.indexOf("$", p1 + 1);
            // Two adjacent markers are an escaped dollar sign.
            if (p2 == p1 + 1) {
                sb.append(tempVal.substring(0, p1)).append('$');
                tempVal = tempVal.substring(p2 + 1);
                continue;
            }

            // Here p2 is -1: an unmatched opening marker leaves the rest of the text as it is.
            if (p2 <= p1) {
                sb.append(tempVal);
                break;
            }

            String propertyVal = null;
            String pname = tempVal.substring(p1 + 1, p2);
            // a row's columns first; a name it lacks goes to the parent or the params where they can answer it
            boolean resolvedLater = params != null || (parent != null && pname.startsWith("parent."));
            // The row answers when it has the column, or when neither params nor the parent could;
            // a missing column or an SQL NULL then gives empty text. With params set, $code$
            // missing from the row falls through to params under code, in the name's original
            // case.
            if (valuesMap != null && valuesMap.size() > 0 && (valuesMap.containsKey(pname.toUpperCase()) || !resolvedLater)) {
                try {
                    if (valuesMap.get(pname.toUpperCase()) == null) {
                        propertyVal = "";
                    } else {
                        propertyVal = valuesMap.get(pname.toUpperCase())
                                .toString();
                    }
                    if (propertyVal == null)
                        propertyVal = "";
                    sb.append(tempVal.substring(0, p1)).append(propertyVal);
                    tempVal = tempVal.substring(p2 + 1);
                    continue;
                } catch (Exception e) {
                }
            }

            // A parent. prefix first matches a child element of the parent by that name and takes
            // its text, as on built objects, then a property element with that name and takes its
            // value attribute, as on description elements. If neither matches, the lookup falls
            // through to params with the prefix already removed.
            if (parent != null && pname.startsWith("parent.")) {
                pname = pname.substring(7);
                if (pname.length() > 0) {
                    Element propElem = (Element) parent
                            .selectSingleNode(new StringBuffer("./").append(
                                    pname).toString());
                    if (propElem != null) {
                        propertyVal = propElem.getStringValue();
                        if (propertyVal == null)
                            propertyVal = "";
                        sb.append(tempVal.substring(0, p1))
                                .append(propertyVal);
                        tempVal = tempVal.substring(p2 + 1);
                        continue;
                    }

                    propElem = (Element) parent.selectSingleNode(new StringBuffer(
                            "./property[@name='")
                            .append(pname)
                            .append("']")
                            .toString());
                    if (propElem != null) {
                        propertyVal = propElem.attributeValue("value");
                        if (propertyVal == null)
                            propertyVal = "";
                        sb.append(tempVal.substring(0, p1))
                                .append(propertyVal);
                        tempVal = tempVal.substring(p2 + 1);
                        continue;
                    }
                }
            }

            // A key absent from params, or present with a null value, gives empty text.
            if (params != null && this.params.get(pname) != null) {
                propertyVal = String.valueOf(this.params.get(pname));
            }
            if (propertyVal == null)
                propertyVal = "";
            sb.append(tempVal.substring(0, p1)).append(propertyVal);
            tempVal = tempVal.substring(p2 + 1);
        }

        return sb.toString();
    }

    /**
     * Maps each column name, upper-cased, to the current row's value as a string, so the cursor
     * must already be positioned by next(); a null rs gives an empty map.
     */
    private Map parseResultSet(ResultSet rs) throws SQLException {
        Map valuesMap = new HashMap();
        if (rs == null) {
            return valuesMap;
        }

        ResultSetMetaData meta = rs.getMetaData();
        int len = meta.getColumnCount();
        String colName = null;
        for (int i = 1; i <= len; i++) {
            colName = meta.getColumnName(i);
            colName = colName.toUpperCase();
            valuesMap.put(colName, rs.getString(colName));
        }
        return valuesMap;
    }

    /**
     * Builds the row map anew on each call; a null rs leaves only the parent and params to resolve
     * against.
     */
    private String translateValue(String strVal, Element parent, ResultSet rs)
            throws SQLException {
        Map valuesMap = null;
        if (rs != null) {
            valuesMap = parseResultSet(rs);
        }
        return translateValue(strVal, parent, valuesMap);
    }

    /**
     * Copies one column of the current row into a file and returns the file's path, or null on any
     * failure, which makes translateObject drop the object. An empty fileName gives a temporary
     * file from SeasHttp.createTempFile; an existing named file is deleted first and recreated.
     */
    private String fetchBlob(ResultSet rs, String fieldName, String fileName) {
        String targetFile = fileName;
        InputStream input = null;
        FileOutputStream fileOutput = null;
        BufferedReader in = null;
        BufferedWriter out = null;
        int BUFFER_SIZE = 4096;
        long nWriteSize = 0;

        try {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer("fetchBlob, blobField=").append(
                        fieldName).append(",targetFile=").append(fileName)
                        .toString());
            }
            if (fileName == null || fileName.length() == 0) {
                File tmpFile = SeasHttp.createTempFile(null);
                fileOutput = new FileOutputStream(tmpFile);
                targetFile = tmpFile.getPath();
            } else {
                File f = new File(fileName);
                if (f.exists()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer(fileName)
                            .append(" is existing, delete it.").toString());
                    }
                    f.delete();
                }
                fileOutput = new FileOutputStream(fileName);
                targetFile = fileName;
            }

            // The column is found by case-insensitive name; if none matches, pos ends one past the
            // last column.
            ResultSetMetaData rsm = rs.getMetaData();
            int pos = 1;
            for (; pos <= rsm.getColumnCount(); pos++) {
                if (rsm.getColumnName(pos).equalsIgnoreCase(fieldName)) {
                    break;
                }
            }

            if (pos > rsm.getColumnCount()) {
                logger.error(new StringBuffer("can't find field '").append(
                        fieldName).append("' in resultset.").toString());
                return null;
            }

            int colType = rsm.getColumnType(pos);
            // CLOB text is written as characters encoded in GBK; every other column type is copied
            // as raw bytes.
            if (colType == Types.CLOB) {
                try {
                    in = new BufferedReader(rs.getClob(pos)
                            .getCharacterStream());
                    out = new BufferedWriter(new OutputStreamWriter(
                            fileOutput, "GBK"));
                    int c;
                    while ((c = in.read()) != -1) {
                        out.write(c);
                        nWriteSize++;
                    }
                } finally {
                    if (in != null)
                        in.close();
                    
                    if (out != null)
                        out.close();
                }
                
            } else {
                try {
                    // get data from blob cloumn
                    if (colType == Types.BLOB) {
                        input = rs.getBlob(pos).getBinaryStream();
                    } else {
                        // Non-BLOB columns are read through getBinaryStream, which the driver must
                        // support for that column type.
                        input = rs.getBinaryStream(pos);
                    }
                    
                    int count = -1;
                    byte[] data = new byte[BUFFER_SIZE];
                    if (logger.isDebugEnabled()) {
                        logger.debug("start read data");
                    }
                    // Copies in 4096-byte chunks until read returns -1; nWriteSize feeds only the
                    // debug log.
                    while (-1 != (count = input.read(data, 0, BUFFER_SIZE))) {
                        fileOutput.write(data, 0, count);
                        nWriteSize += count;
                    }
                } finally {
                    if (input != null)
                        input.close();
                    
                    if (fileOutput != null)
                        fileOutput.close();
                }
            }

            if (logger.isDebugEnabled()) {
                logger
                        .debug(new StringBuffer("total ").append(nWriteSize)
                                .append(" bytes read, close stream.")
                                .toString());
            }

        } catch (Exception e) {
            logger.error(new StringBuffer(
                    "Exception while fetch blob field ").append(fieldName)
                    .toString(), e);
            targetFile = null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("fetchBlob,return with ").append(
                    targetFile).toString());
        }

        return targetFile;
    }

    /**
     * Returns the lower-cased text after the last dot only if that dot comes after the last slash,
     * e.g. data/in.CSV gives csv while v1.2/readme gives an empty string.
     */
    private static String getFileType(String path) {
        int p = path.lastIndexOf(".");
        int p2 = path.lastIndexOf("/");
        if (p > p2) {
            return path.substring(p + 1).toLowerCase();
        } else {
            return "";
        }
    }

    // a csv file parser.
    static class CsvFileReader extends BufferedReader {
        /**
         * A line starting with ; is a comment; the ;;target= and ;;type= header tags start with it
         * too, so once the header is read such lines are skipped as comments.
         */
        static final char COMMENT_CHAR = ';';
        static final char SEPARATOR_CHAR = ',';
        static final char ESCAPE_CHAR = '\\';
        /**
         * An escaped n becomes a newline; any other escaped character stands for itself.
         */
        static final char CRLF_CHAR = 'n';
        /**
         * Separates a column's property name from its type in the header line, e.g. size:int.
         */
        static final char TYPE_CHAR = ':';
        static final String TARGET_TAG = ";;target=";
        static final String TYPE_TAG = ";;type=";

        /**
         * Set by the constructor from the header; properties and types are parallel arrays with
         * one entry per column, types[i] null when that column has no type.
         */
        String targetContainer = null;
        String objectType = null;
        String[] properties = null;
        String[] types = null;

        public CsvFileReader(String fileName) throws IOException {
            this(new FileReader(fileName));
        }

        /**
         * Reads the header eagerly: lines until both a non-empty ;;target= and ;;type= line are
         * seen, in either order, with other lines skipped, then the first non-blank, non-comment
         * line as the column list. Running out of lines in either phase throws IOException, so a
         * constructed reader is positioned just after the column line.
         */
        public CsvFileReader(Reader r) throws IOException {
            super(r);
            String s = null;
            String[] sa = null;
            int p = 0;

            targetContainer = null;
            objectType = null;

            // read the archive target and object type
            while (targetContainer == null || objectType == null) {
                s = this.readLine();
                if (s == null) {
                    throw new IOException("can't get arhive's target and type.");
                }
                s = s.trim();
                // A tag with nothing after it is ignored; if a tag repeats before the other one is
                // found, the later value wins.
                if (s.startsWith(TARGET_TAG)
                        && s.length() > TARGET_TAG.length()) {
                    targetContainer = s.substring(TARGET_TAG.length());
                } else if (s.startsWith(TYPE_TAG)
                        && s.length() > TYPE_TAG.length()) {
                    objectType = s.substring(TYPE_TAG.length());
                }
            }

            // get properties of object type.
            while (this.properties == null) {
                s = this.readLine();
                if (s == null) {
                    throw new IOException("can't get objecttype's properties");
                }
                s = s.trim();
                if (s.length() == 0 || s.charAt(0) == COMMENT_CHAR) {
                    continue;
                }

                sa = splitRecord(s);
                this.properties = new String[sa.length];
                this.types = new String[sa.length];
                for (int i = 0; i < sa.length; i++) {
                    // Splits at the last colon, so a:b:int gives name a:b and type int; a colon at
                    // position 0 is not a separator, so :x stays whole as the name.
                    p = sa[i].lastIndexOf(TYPE_CHAR);
                    if (p > 0) {
                        properties[i] = sa[i].substring(0, p);
                        types[i] = sa[i].substring(p + 1);
                    } else {
                        properties[i] = sa[i];
                        types[i] = null;
                    }
                }
            }
        }

        public String getTarget() {
            return this.targetContainer;
        }

        public String getType() {
            return this.objectType;
        }

        /**
         * Returns the next data line as a root element with the file's objecttype and one child
         * per column, or null at end of input; blank and comment lines are skipped by recursion. A
         * line whose field count differs from the column count throws IOException, e.g. a,b under
         * a three-column header.
         */
        public Element readObject() throws IOException {
            String s = this.readLine();
            if (s == null) {
                return null;
            }
            s = s.trim();
            if (s.length() == 0) {
                return readObject();
            }
            if (s.charAt(0) == COMMENT_CHAR) {
                return readObject();
            }

            String[] values = splitRecord(s);
            if (values.length != properties.length) {
                throw new IOException(new StringBuffer(
                        "Invalid value count of record:")
                        .append(s)
                        .append(", property count: ")
                        .append(this.properties.length)
                        .toString());
            }

            Element objectXml = DocumentHelper.createElement("root");
            objectXml.addAttribute("objecttype", this.objectType);
            Element prop = null;
            for (int i = 0; i < values.length; i++) {
                prop = objectXml.addElement(this.properties[i]);
                prop.setText(values[i]);
                if (types[i] != null && types[i].length() > 0) {
                    prop.addAttribute("type", types[i]);
                }
            }
            return objectXml;
        }

        // return a array that contains value of every properties.
        protected static String[] splitRecord(String rec) {
            // Splits on every comma and keeps trailing empty fields through the -1 limit, so a,b,
            // gives three fields.
            String[] sa = rec.split(String.valueOf(SEPARATOR_CHAR), -1);

            // check for escapes.
            // pivot item contains a odd continue ESCAPE_CHAR
            int size = sa.length;
            // A field ending in an odd run of backslashes had its comma escaped, so it is joined
            // with the next field and the rest shift left. In a\,b,c the split gives a\ then b
            // then c; the single trailing backslash is odd, so the fields become a\,b and c. With
            // a\\,b the run is two, even, so the comma still separates. The last field is never
            // checked since nothing follows it.
            for (int i = 0; i < size - 1; i++) {
                int p = sa[i].lastIndexOf(String.valueOf(ESCAPE_CHAR));
                if (p < 0 || p < sa[i].length() - 1) {
                    // no escape is needed
                    continue;
                }

                int slashCount = 1;
                for (int k = sa[i].length() - 2; k >= 0 && sa[i].charAt(k) == ESCAPE_CHAR; k--) {
                    slashCount++;
                }

                if (slashCount % 2 == 1) {
                    sa[i] = new StringBuffer(sa[i]).append(SEPARATOR_CHAR)
                            .append(sa[i + 1]).toString();
                    for (int k = i + 2; k < size; k++) {
                        sa[k - 1] = sa[k];
                    }
                    size--;
                    // the joined item may end with another escaped separator
                    i--;
                }
            }

            // Trims the array to the fields that remain after joining.
            if (sa.length > size) {
                String[] buf = new String[size];
                for (int i = 0; i < size; i++) {
                    buf[i] = sa[i];
                }
                sa = buf;
            }

            // transcode the escape character here.
            StringBuffer sb = new StringBuffer();
            // Unescapes each field: a backslash and the character after it become that character,
            // or a newline for n, and a backslash at the very end of a field is dropped. So a\,b
            // becomes a,b, a\\b becomes a\b, and x\ny becomes x, a newline, then y.
            for (int i = 0; i < size; i++) {
                int p = sa[i].indexOf(ESCAPE_CHAR), k;
                if (p >= 0) {
                    sb.append(sa[i].substring(0, p));
                    while (p >= 0 && p < sa[i].length() - 1) {
                        char c = sa[i].charAt(p + 1);
                        switch (c) {
                        // Falls through so the converted newline is appended by the default case.
                        case CRLF_CHAR:
                            c = '\n';
                        default:
                            sb.append(c);
                        }
                        p += 2;
                        k = sa[i].indexOf(ESCAPE_CHAR, p);
                        if (k >= 0) {
                            sb.append(sa[i].substring(p, k));
                        } else {
                            sb.append(sa[i].substring(p));
                        }
                        p = k;
                    }
                    sa[i] = sb.toString();
                    sb.setLength(0);
                }
            }

            return sa;
        }
    }

    /**
     * Ignores null, logging an error, and skips a listener already registered by equals.
     */
    public synchronized void addArchiveListener(IArchiveListener listener) {
        if (listener == null) {
            logger.error("addArchiveListener(listener) 时 listener 为空");
            return;
        }
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public synchronized void removeArchiveListener(IArchiveListener listener) {
        listeners.removeElement(listener);
    }

    public synchronized void removeAllArchiveListener() {
        listeners.removeAllElements();
    }

    /**
     * Copies the list under the lock, then calls each listener outside it, so a listener may add
     * or remove listeners without blocking; such changes apply from the next notification. An
     * exception from a listener stops the remaining listeners and propagates to the caller.
     */
    public void notifyListeners(String objXML) {
        Object[] arrObjs = null;

        synchronized (this) {
            arrObjs = listeners.toArray();
        }
        for (int i = 0; i < arrObjs.length; i++)
            ((IArchiveListener) arrObjs[i]).notifyArchived(objXML);
    }
}
