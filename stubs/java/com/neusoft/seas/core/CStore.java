/*
 * Part of the SEAS core stand-ins (not a SEAS class): the store behind them, written from the callers in this
 * project (SeasLocal, SeasUtil, SeasServiceImpl). It keeps users, object types, objects, blobs and blob
 * relations in memory, seeded from the classpath resource /seas-data.xml (stubs/resources).
 */
package com.neusoft.seas.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.neusoft.seas.core.module.modules.relation.CRelationTypeBean;
import com.neusoft.seas.core.object.CObjectBean;
import com.neusoft.seas.core.object.blob.CBlobBean;
import com.neusoft.seas.core.object.enumtable.CEnumTableBean;
import com.neusoft.seas.core.object.enumtable.CEnumValueBean;
import com.neusoft.seas.core.object.objecttype.CDataType;
import com.neusoft.seas.core.object.objecttype.CEditTypeBean;
import com.neusoft.seas.core.object.objecttype.CFieldBean;
import com.neusoft.seas.core.object.objecttype.CObjectTypeBean;
import com.neusoft.seas.core.persistence.CBean;
import com.neusoft.seas.core.util.CTools;

/**
 * The objects of the SEAS stand-in. Type definitions are objects of type 10 (their id is the type id, their
 * parent the library holding them), libraries objects of type 11 (SNAME, IMEDIA). Every object has IOBJECT
 * and IPARENT; an object added without a parent goes under the library of its type. Relation types are of
 * kind "children" (objects whose parent is the object) or "parent" (the object's parent). All methods hand
 * out copies.
 */
public class CStore {

  static CStore store;

  Map passwords = new HashMap();

  TreeMap objects = new TreeMap();

  Map types = new HashMap();

  Map enumTables = new HashMap();

  List relationTypes = new ArrayList();

  Map relationKinds = new HashMap();

  TreeMap blobs = new TreeMap();

  Map contents = new HashMap();

  List blobRelations = new ArrayList();

  int defaultMedia;

  int nextObjectId = 1;

  int nextBlobId = 1;

  int nextFieldId = 1;

  /**
   * @return the store, seeded from /seas-data.xml on first use
   */
  public static synchronized CStore get() {
    if (store == null) {
      store = new CStore();
      store.load("/seas-data.xml");
    }
    return store;
  }

  void load(String resource) {
    Element root;
    try {
      InputStream in = CStore.class.getResourceAsStream(resource);
      try {
        root = new SAXReader().read(in).getRootElement();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      throw new IllegalStateException("can't read " + resource, e);
    }
    for (Iterator i = root.elements("server").iterator(); i.hasNext();) {
      Element server = (Element) i.next();
      for (Iterator j = server.elements("user").iterator(); j.hasNext();) {
        Element user = (Element) j.next();
        passwords.put(server.attributeValue("id") + "/" + user.attributeValue("name"), user.attributeValue("password"));
      }
    }
    for (Iterator i = root.elements("media").iterator(); i.hasNext();) {
      Element media = (Element) i.next();
      if (defaultMedia == 0 || "true".equals(media.attributeValue("default")))
        defaultMedia = CTools.parseInt(media.attributeValue("id"));
    }
    for (Iterator i = root.elements("enumtable").iterator(); i.hasNext();) {
      Element table = (Element) i.next();
      CEnumTableBean bean = new CEnumTableBean(CTools.parseInt(table.attributeValue("id")),
          CTools.parseInt(table.attributeValue("levelLength")));
      for (Iterator j = table.elements("value").iterator(); j.hasNext();) {
        Element value = (Element) j.next();
        bean.getValueList().add(new CEnumValueBean(value.attributeValue("code"), value.attributeValue("name")));
      }
      enumTables.put(new Integer(bean.getId()), bean);
    }
    for (Iterator i = root.elements("relationtype").iterator(); i.hasNext();) {
      Element type = (Element) i.next();
      Integer id = new Integer(CTools.parseInt(type.attributeValue("id")));
      relationTypes.add(new CRelationTypeBean(id.intValue(), type.attributeValue("name")));
      relationKinds.put(id, type.attributeValue("kind"));
    }
    List typeList = root.selectNodes("//type");
    for (int i = 0; i < typeList.size(); i++) {
      Element type = (Element) typeList.get(i);
      int id = CTools.parseInt(type.attributeValue("id"));
      types.put(new Integer(id), new CObjectTypeBean(id, type.attributeValue("name"), loadFields(type)));
    }
    for (Iterator i = root.elements("library").iterator(); i.hasNext();) {
      Element library = (Element) i.next();
      CObjectBean object = seed(11, library, 0);
      object.getBean().set("IMEDIA", new Integer(CTools.parseInt(library.attributeValue("media"))));
    }
    for (int i = 0; i < typeList.size(); i++) {
      Element type = (Element) typeList.get(i);
      Element parent = type.getParent();
      seed(10, type, "library".equals(parent.getName()) ? CTools.parseInt(parent.attributeValue("id")) : 0);
    }
    nextObjectId = ((Integer) objects.lastKey()).intValue() + 1;
  }

  List loadFields(Element type) {
    List fields = new ArrayList();
    fields.add(field("iobject", "IOBJECT", "int", null, true, null));
    fields.add(field("iparent", "IPARENT", "int", null, true, null));
    for (Iterator i = type.elements("field").iterator(); i.hasNext();) {
      Element field = (Element) i.next();
      CEnumTableBean table = (CEnumTableBean) enumTables.get(new Integer(CTools.parseInt(field.attributeValue("enum"))));
      fields.add(field(field.attributeValue("name"), field.attributeValue("fieldName"), field.attributeValue("type"),
          table, false, field.attributeValue("default")));
    }
    return fields;
  }

  CFieldBean field(String name, String fieldName, String type, CEnumTableBean table, boolean internal,
      String defaultValue) {
    CDataType dataType = new CDataType();
    dataType.setAlias(type);
    return new CFieldBean(nextFieldId++, name, fieldName, dataType, new CEditTypeBean(table), internal, defaultValue);
  }

  CObjectBean seed(int typeId, Element xml, int parentId) {
    CObjectBean object = newObject(typeId);
    int id = CTools.parseInt(xml.attributeValue("id"));
    object.getBean().set("IOBJECT", new Integer(id));
    object.setParentId(parentId);
    object.getBean().set("SNAME", xml.attributeValue("name"));
    objects.put(new Integer(id), object);
    return object;
  }

  /**
   * @return a new, empty object of a known type
   */
  public synchronized CObjectBean newObject(int typeId) {
    CObjectTypeBean type = (CObjectTypeBean) types.get(new Integer(typeId));
    CBean bean = new CBean();
    bean.setFields((CFieldBean[]) type.getFieldList().toArray(new CFieldBean[0]));
    CObjectBean object = new CObjectBean(bean);
    object.setObjectTypeId(typeId);
    return object;
  }

  /**
   * @return 0 when the password is the user's on that server, 1 no such user there, 2 wrong password
   */
  public synchronized int login(String serverId, String user, String password) {
    String stored = (String) passwords.get(serverId + "/" + user);
    if (stored == null)
      return 1;
    return stored.equals(password) ? 0 : 2;
  }

  // objects and types

  /**
   * @return the object, null if none
   */
  public synchronized CObjectBean getObject(int objectId) {
    CObjectBean object = (CObjectBean) objects.get(new Integer(objectId));
    return object == null ? null : object.copy();
  }

  /**
   * @return the type id of an object, 0 if none
   */
  public synchronized int getTypeId(int objectId) {
    CObjectBean object = (CObjectBean) objects.get(new Integer(objectId));
    return object == null ? 0 : object.getObjectTypeId();
  }

  /**
   * @return the type, null if none
   */
  public synchronized CObjectTypeBean getType(int typeId) {
    return (CObjectTypeBean) types.get(new Integer(typeId));
  }

  /**
   * @return the library holding a type, 0 if none
   */
  public synchronized int getLibrary(int typeId) {
    CObjectBean type = (CObjectBean) objects.get(new Integer(typeId));
    return type == null || type.getObjectTypeId() != 10 ? 0 : type.getParentId();
  }

  /**
   * @return the type ids (Integers) an object may hold: the types of the library it is, or it is in
   */
  public synchronized List getSubTypes(int containerId) {
    int typeId = getTypeId(containerId);
    int library = typeId == 11 ? containerId : getLibrary(typeId);
    List ids = new ArrayList();
    for (Iterator i = objects.values().iterator(); i.hasNext() && library > 0;) {
      CObjectBean object = (CObjectBean) i.next();
      if (object.getObjectTypeId() == 10 && object.getParentId() == library)
        ids.add(new Integer(object.getObjectId()));
    }
    return ids;
  }

  /**
   * Resolves "library[/type][:]" by names (ignoring case) or ids: the type's id, or the library's when no type
   * is named; 0 when a name is unknown.
   */
  public synchronized int resolvePath(String path) {
    String[] names = path.trim().replaceAll(":$", "").split("/");
    int id = 0;
    for (Iterator i = objects.values().iterator(); i.hasNext();) {
      CObjectBean object = (CObjectBean) i.next();
      if (object.getObjectTypeId() == 11 && named(object, names[0]))
        id = object.getObjectId();
    }
    for (int n = 1; n < names.length && id > 0; n++) {
      List subTypes = getSubTypes(id);
      id = 0;
      for (int i = 0; i < subTypes.size(); i++)
        if (named((CObjectBean) objects.get(subTypes.get(i)), names[n]))
          id = ((Integer) subTypes.get(i)).intValue();
    }
    return id;
  }

  boolean named(CObjectBean object, String name) {
    return name.equalsIgnoreCase((String) object.getBean().get("SNAME")) || name.equals(String.valueOf(object.getObjectId()));
  }

  /**
   * @return the objects of a type (none for type 0) matching a condition (see CCondition), in the given order
   */
  public synchronized List search(int typeId, String filter, String orderBy) {
    return typeId <= 0 ? new ArrayList() : select(typeId, -1, filter, orderBy);
  }

  /**
   * @return the objects whose parent is parentId, of a type (0 for any), matching a condition, in the given order
   */
  public synchronized List children(int parentId, int typeId, String filter, String orderBy) {
    return select(typeId, parentId, filter, orderBy);
  }

  List select(int typeId, int parentId, String filter, String orderBy) {
    CCondition condition = new CCondition(filter);
    List list = new ArrayList();
    for (Iterator i = objects.values().iterator(); i.hasNext();) {
      CObjectBean object = (CObjectBean) i.next();
      if ((typeId <= 0 || object.getObjectTypeId() == typeId) && (parentId < 0 || object.getParentId() == parentId)
          && condition.matches(object.getBean()))
        list.add(object.copy());
    }
    CCondition.sort(list, orderBy);
    return list;
  }

  /**
   * @return the objects under objectId (at any depth; all objects for 0 or less), of a type (0 for any), with a
   *         field value containing the keyword (ignoring case)
   */
  public synchronized List keywordSearch(int objectId, int typeId, String keyword) {
    String key = keyword == null ? "" : keyword.toLowerCase();
    List list = new ArrayList();
    for (Iterator i = objects.values().iterator(); i.hasNext();) {
      CObjectBean object = (CObjectBean) i.next();
      if ((typeId <= 0 || object.getObjectTypeId() == typeId) && (objectId <= 0 || isUnder(object, objectId))
          && contains(object.getBean(), key))
        list.add(object.copy());
    }
    return list;
  }

  boolean isUnder(CObjectBean object, int ancestor) {
    for (int n = 0; object != null && n < objects.size(); n++) {
      if (object.getParentId() == ancestor)
        return true;
      object = (CObjectBean) objects.get(new Integer(object.getParentId()));
    }
    return false;
  }

  boolean contains(CBean bean, String key) {
    CFieldBean[] fields = bean.getFields();
    for (int i = 0; i < fields.length; i++) {
      String value = bean.getString(fields[i]);
      if (value != null && value.toLowerCase().indexOf(key) >= 0)
        return true;
    }
    return false;
  }

  /**
   * Stores a new object (its type set); without a parent it goes under the library of its type.
   * @return its new id
   */
  public synchronized int addObject(CObjectBean object) {
    CObjectBean stored = object.copy();
    int id = nextObjectId++;
    stored.getBean().set("IOBJECT", new Integer(id));
    if (stored.getParentId() <= 0)
      stored.setParentId(getLibrary(stored.getObjectTypeId()));
    objects.put(new Integer(id), stored);
    return id;
  }

  /**
   * Replaces a stored object by its IOBJECT; without a parent it goes under the library of its type.
   * @throws IllegalArgumentException when there is no such object
   */
  public synchronized void updateObject(CObjectBean object) {
    Integer id = new Integer(object.getObjectId());
    if (!objects.containsKey(id))
      throw new IllegalArgumentException("no object " + id);
    CObjectBean stored = object.copy();
    if (stored.getParentId() <= 0)
      stored.setParentId(getLibrary(stored.getObjectTypeId()));
    objects.put(id, stored);
  }

  /**
   * Removes an object and the objects under it.
   */
  public synchronized void deleteObject(int objectId) {
    objects.remove(new Integer(objectId));
    List children = select(0, objectId, null, null);
    for (int i = 0; i < children.size(); i++)
      deleteObject(((CObjectBean) children.get(i)).getObjectId());
  }

  // relations

  /**
   * @return the CRelationTypeBeans
   */
  public synchronized List getRelationTypes() {
    return new ArrayList(relationTypes);
  }

  /**
   * @return the objects related to an object by any of the relation types, each once
   */
  public synchronized List related(int objectId, int[] relationTypeIds) {
    List ids = new ArrayList();
    for (int t = 0; t < relationTypeIds.length; t++) {
      String kind = (String) relationKinds.get(new Integer(relationTypeIds[t]));
      if ("children".equals(kind)) {
        for (Iterator i = objects.values().iterator(); i.hasNext();) {
          CObjectBean object = (CObjectBean) i.next();
          if (object.getParentId() == objectId && !ids.contains(new Integer(object.getObjectId())))
            ids.add(new Integer(object.getObjectId()));
        }
      } else if ("parent".equals(kind)) {
        CObjectBean object = (CObjectBean) objects.get(new Integer(objectId));
        Integer parent = object == null ? null : new Integer(object.getParentId());
        if (parent != null && objects.containsKey(parent) && !ids.contains(parent))
          ids.add(parent);
      }
    }
    List list = new ArrayList();
    for (int i = 0; i < ids.size(); i++)
      list.add(((CObjectBean) objects.get(ids.get(i))).copy());
    return list;
  }

  // blobs

  public synchronized int getDefaultMedia() {
    return defaultMedia;
  }

  /**
   * @return the blob record, null if none
   */
  public synchronized CBlobBean getBlob(int blobId) {
    CBlobBean bean = (CBlobBean) blobs.get(new Integer(blobId));
    return bean == null ? null : bean.copy();
  }

  /**
   * Stores a blob record and its content (read to the end, not closed). A bean whose blobId is a stored blob
   * replaces that blob, any other gets a new id. Without content (null) the blob's content is its path: a
   * local file or a remote address (URL).
   * @return the blob id
   */
  public synchronized int saveBlob(CBlobBean bean, InputStream content) throws IOException {
    Integer id = new Integer(blobs.containsKey(new Integer(bean.getBlobId())) ? bean.getBlobId() : nextBlobId++);
    CBlobBean stored = bean.copy();
    stored.setBlobId(id.intValue());
    if (content == null) {
      contents.remove(id);
    } else {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n = content.read(buf); n >= 0; n = content.read(buf))
        out.write(buf, 0, n);
      contents.put(id, out.toByteArray());
    }
    blobs.put(id, stored);
    return id.intValue();
  }

  /**
   * @return the content of a blob (stored bytes, else its local file or remote address), null if no such blob
   */
  public InputStream openBlob(int blobId) throws IOException {
    CBlobBean bean;
    byte[] content;
    synchronized (this) {
      bean = (CBlobBean) blobs.get(new Integer(blobId));
      content = (byte[]) contents.get(new Integer(blobId));
    }
    if (bean == null)
      return null;
    if (content != null)
      return new ByteArrayInputStream(content);
    if (bean.getPath() == null)
      throw new IOException("blob " + blobId + " has no content");
    if (bean.getPath().indexOf("://") > 0)
      return new URL(bean.getPath()).openStream();
    return new FileInputStream(bean.getPath());
  }

  /**
   * Sets a blob's info text.
   * @return false when there is no such blob
   */
  public synchronized boolean setBlobInfo(int blobId, String info) {
    CBlobBean bean = (CBlobBean) blobs.get(new Integer(blobId));
    if (bean != null)
      bean.setInfo(info);
    return bean != null;
  }

  /**
   * Relates blob item to blob set by a relation type (once).
   */
  public synchronized void addBlobRelation(int set, int item, int type) {
    if (getBlobItems(set, type).indexOf(new Integer(item)) < 0)
      blobRelations.add(new int[] { set, item, type });
  }

  /**
   * @return the items (Integers) related to a set by a relation type
   */
  public synchronized List getBlobItems(int set, int type) {
    return blobRelated(0, set, type);
  }

  /**
   * @return the sets (Integers) an item is related to by a relation type
   */
  public synchronized List getBlobSets(int item, int type) {
    return blobRelated(1, item, type);
  }

  List blobRelated(int side, int id, int type) {
    List ids = new ArrayList();
    for (int i = 0; i < blobRelations.size(); i++) {
      int[] relation = (int[]) blobRelations.get(i);
      if (relation[side] == id && relation[2] == type)
        ids.add(new Integer(relation[1 - side]));
    }
    return ids;
  }
}
