/*
 * Serves the server interface in-process, working on the session tied to the current HTTP request.
 * Objects are browsed, searched, saved and removed as XML, and blob content moves between local
 * files and media storage. The constructor caches the session, user id and server id, and `login`
 * can replace them; most other calls depend on those fields, which stay null when the request had
 * no session. Read methods pass their object lists to `CObjectsxml`, and pass null after a failed
 * lookup. `save` uploads file-typed properties first, then parses the XML with the nested
 * `CObjectParser` and adds or updates the object. Archived blob content is unwrapped with input
 * stream classes registered in the static `mediaCfg` table, and the blob-relation and index-search
 * methods always throw `IOException`.
 */
package seas.service;

import com.neusoft.seas.core.exception.CNsException;
import com.neusoft.seas.core.framework.CMediaUtil;
import com.neusoft.seas.core.framework.CObjectLoader;
import com.neusoft.seas.core.framework.CObjectSearcher;
import com.neusoft.seas.core.framework.formula.CCalculator;
import com.neusoft.seas.core.framework.formula.CReferenceParser;
import com.neusoft.seas.core.framework.login.LoginManager;
import com.neusoft.seas.core.media.CMediaHandleFactory;
import com.neusoft.seas.core.media.IMediaHandle;
import com.neusoft.seas.core.media.manage.CMediaManager;
import com.neusoft.seas.core.module.modules.relation.CObjectRelationQueryManager;
import com.neusoft.seas.core.module.modules.relation.CRelationTypeBean;
import com.neusoft.seas.core.module.modules.relation.CRelationTypeUtil;
import com.neusoft.seas.core.object.CObjectBean;
import com.neusoft.seas.core.object.CObjectManager;
import com.neusoft.seas.core.object.CObjectManagerContext;
import com.neusoft.seas.core.object.CObjectManagerFactory;
import com.neusoft.seas.core.object.CObjectRepairTask;
import com.neusoft.seas.core.object.CObjectUtil;
import com.neusoft.seas.core.object.IContainer;
import com.neusoft.seas.core.object.blob.CBlobBean;
import com.neusoft.seas.core.object.blob.CBlobManager;
import com.neusoft.seas.core.object.enumtable.CEnumTableBean;
import com.neusoft.seas.core.object.enumtable.CEnumValueBean;
import com.neusoft.seas.core.object.objecttype.CFieldBean;
import com.neusoft.seas.core.object.objecttype.CObjectTypeBean;
import com.neusoft.seas.core.object.objecttype.CObjectTypeManager;
import com.neusoft.seas.core.persistence.CBean;
import com.neusoft.seas.core.session.CSession;
import com.neusoft.seas.core.session.CSessionManager;
import com.neusoft.seas.core.util.CConfiguration;
import com.neusoft.seas.core.util.CConfigurationFactory;
import com.neusoft.seas.core.util.CTools;
import com.neusoft.seas.util.CEncode;
import com.neusoft.seas.util.CObjectsxml;
import com.neusoft.seas.util.CStringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConstructorUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Local ISeasServer implementation working on the session of the current request.
 */
public class SeasLocal implements ISeasServer {

	/**
	 * Shared by all instances and also used by the static nested parser class.
	 */
	static Logger logger = Logger.getLogger(SeasLocal.class.getName());

	/**
	 * Passed to every manager and utility built here; comes from the session at construction or
	 * from `login`.
	 */
	private String serverId = null;

	/**
	 * Null when the request had no session at construction time, until `login` re-reads it.
	 */
	private CSession session = null;

	/**
	 * The constructor fills this from the session user's id, but `login` stores the user name it
	 * was given.
	 */
	private String userId = null;

	/**
	 * Read later by `getRelations`, `calculateObject`, `login` and `sessionAvailable` for
	 * parameters and session lookup.
	 */
	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	/**
	 * Maps an archive method id (the string form of a blob's zip mode) to a two-element array of
	 * input and output stream class names; filled once by the static initializer and shared by
	 * every instance.
	 */
	private static Hashtable mediaCfg = null;

	/**
	 * Creates a server bound to the session of the given request.
	 */
	public SeasLocal(HttpServletRequest req, HttpServletResponse resp) {
		request = req;
		response = resp;

		// If the request has no session, `userId` and `serverId` stay null.
		session = CSessionManager.getSessionManager().getSession(request);

		if (session != null) {
			userId = session.getUser().getID();
			serverId = session.getServer();
		}
	}

	static {
		mediaCfg = null;
		CConfiguration config = null;
		String value = null;
		mediaCfg = new Hashtable();
		try {
			// If loading fails, `value` stays null and the map stays empty, so `getMediaStream`
			// finds no entry for an archived blob and reports an `IOException`.
			config = CConfigurationFactory.load("/seas/common/mediaarchive");
			value = config.getProperty("archive_methods");
		} catch (Exception ex) {
			logger.error(SeasLocal.class.getName() + " static init error! "
					+ "can't find path:" + "/seas/common/mediaarchive", ex);
		}
		if (value != null && value.length() != 0) {
			// `archive_methods` is a comma list of method names, and each name keys three
			// properties; for the list "a,b" the loop reads `archive_method_a_id`,
			// `archive_method_a_input`, `archive_method_a_output`, then the same three for `b`.
			String[] types = value.split(",");
			for (int i = 0; i < types.length; i++) {
				// Empty names from doubled or trailing commas are skipped.
				if (types[i].length() == 0)
					continue;

				String[] streamClassNames = null;
				try {
					// `value` is reused for the method id, which becomes the map key; the list
					// string is no longer needed because it was already split.
					value = config.getProperty("archive_method_" + types[i] + "_id");
					streamClassNames = new String[2];
					streamClassNames[0] = config.getProperty("archive_method_" + types[i] + "_input");
					streamClassNames[1] = config.getProperty("archive_method_" + types[i] + "_output");
				} catch (Exception ex) {
					logger.error(SeasLocal.class.getName() + " static init error!",ex);
					// An entry that fails to read is skipped, and the remaining methods still
					// register.
					continue;
				}
				mediaCfg.put(value, streamClassNames);
			}
		}
	}

	/**
	 * Copies a blob's content into a new temporary file and returns that file's canonical path, or
	 * null when the blob bean cannot be loaded.
	 */
	public String fetch(int blobId) throws IOException {
		CBlobManager bm = new CBlobManager(serverId);
		CBlobBean bean = null;
		try {
			bean = bm.get(blobId);
		} catch (CNsException e1) {
			logger.warn("exception while get blobbean of " + blobId, e1);
		}
		if (bean == null)
			return null;

		String fileType = null;
		// A blob holding more than one file is written with a "tar" extension; otherwise the
		// blob's own type is the extension.
		if (bean.getFileCount() > 1)
			fileType = "tar";
		else
			fileType = bean.getType();

		File file = SeasHttp.createTempFile(fileType);
		FileOutputStream fos = new FileOutputStream(file);
		InputStream in = null;
		try {
			in = getMediaStream(bean);
			CMediaUtil.pumpContent(in, fos, 0, 0);
		} finally {
			fos.close();
			if (in != null)
				in.close();
		}

		return file.getCanonicalPath();

	}

	/**
	 * Same lookup as `fetch`, but hands the possibly unwrapped stream to the caller, who must
	 * close it.
	 */
	public InputStream fetchAsStream(int blobId) throws IOException {
		CBlobManager bm = new CBlobManager(serverId);
		CBlobBean bean = null;
		try {
			bean = bm.get(blobId);
		} catch (CNsException e1) {
			logger.warn("exception while get blobbean of " + blobId, e1);
		}
		if (bean == null)
			return null;

		return getMediaStream(bean);

	}

	public String getChildren(String objectId, int typeId, String filterBy, int start, int count) throws IOException {
		// Delegates with no sort order.
		return getChildren(objectId, typeId, filterBy, null, start, count);

	}

	public String getChildren(String objectId, int typeId, String filterBy,
			String orderBy, int start, int count) throws IOException {
		// A null object id yields an empty string, not an empty XML list.
		if (objectId == null)
			return "";
		// A negative type id becomes 0, which selects the loader's list over all child types
		// instead of one type.
		if (typeId < 0)
			typeId = 0;

		List objList = null;
		CObjectLoader objLoader = null;

		// a "hex:" prefix marks a hex encoded filter
		if (filterBy != null && filterBy.startsWith("hex:")) {
			filterBy = filterBy.substring(4);
			byte[] ba = CEncode.decode(filterBy, "hex");
			filterBy = new String(ba);
		}

		try {
			// A non-numeric `objectId` throws here; the catch below turns it into a null list.
			objLoader = CObjectLoader.instance(session, Integer
					.parseInt(objectId), filterBy, null, orderBy);
			int objectCount = objLoader.getObjectCount(typeId);

			// Clamps the page to the available objects, for example with 25 objects, start 20 and
			// count 10, count becomes 5; a count of 0 means all remaining, so start 5 gives count
			// 20.
			if (count + start > objectCount)
				count = objectCount - start;
			else if (count == 0)
				count = objectCount - start;

			if (typeId > 0)
				objList = objLoader.getObjectList(typeId, start, count);
			else
				objList = objLoader.getObjectList(start, count);
		} catch (Throwable e) {
			// Any failure, including a bad id, yields the XML for a null list instead of an
			// exception.
			logger.info("SeasLocal getChildren() exception.", e);
			objList = null;
		}
		return CObjectsxml.parseObjectToXML(session, objList);
	}

	/**
	 * get object type xml
	 */
	public String getObjectTypes(String objectIdSet) throws IOException {
		if (objectIdSet == null || objectIdSet.trim().length() == 0)
			return "";

		// The id list is trimmed before parsing, unlike in `getObjects`.
		int[] objectIds = CTools.parseIntArray(objectIdSet.trim());

		StringBuffer sb = new StringBuffer();
		CObjectUtil util = CObjectUtil.instance(serverId);
		sb.append("<objecttypes>");
		for (int i = 0; i < objectIds.length; i++) {
			// Objects of type 10 have their own id used directly as the object type id; any other
			// object contributes the types of the children it can contain.
			switch (util.getObjectTypeId(objectIds[i])) {
			case 10:
				sb.append(getObjectTypeXml(serverId, objectIds[i]));
				break;
			default:
				sb.append(getSubTypesXml(session, objectIds[i]));
			}
		}
		sb.append("</objecttypes>");
		return sb.toString();
	}

	public String getObjects(String objectIdSet) throws IOException {
		if (objectIdSet == null || objectIdSet.trim().length() == 0)
			return "";

		int[] objectIds = CTools.parseIntArray(objectIdSet);
		CObjectUtil util = CObjectUtil.instance(serverId);

		List objList = null;
		CObjectBean object = null;
		try {
			// The vector is sized to the requested ids; ids that resolve to no object are simply
			// left out.
			objList = new Vector(objectIds.length);
			for (int i = 0; i < objectIds.length; i++) {
				object = util.getObject(objectIds[i]);
				if (object != null)
					objList.add(object);
				logger.warn("object bean of " + objectIds[i] + " is: "
						+ object);
			}
		} catch (Throwable e) {
			// Any failure discards objects already collected and yields the XML for a null list.
			logger.warn("SeasLocal getObjects() exception.", e);
			objList = null;
		}

		return CObjectsxml.parseObjectToXML(session, objList);
	}

	/**
	 * Returns the objects related to the given object as xml.
	 * 
	 * @param objectId
	 * @return
	 * @throws java.io.IOException
	 */
	public String getRelations(String objectId) throws IOException {
		int objId = CTools.parseInt(objectId);
		int[] relTypeIds = null;
		List objList = null;
		int start = 0;
		int count = 0;
		int objectCount = 0;

		// The `relationType` request parameter selects one relation type; a value of 0 or less
		// queries every type `CRelationTypeUtil` returns for "all".
		if (CTools.parseInt(request.getParameter("relationType")) <= 0) {
			List relTypes = CRelationTypeUtil.getAllType(serverId, "all");
			relTypeIds = new int[relTypes.size()];
			for (int i = 0; i < relTypes.size(); i++) {
				relTypeIds[i] = (((CRelationTypeBean) relTypes.get(i))
						.getRelationId());
			}
		} else {
			relTypeIds = new int[] { (CTools.parseInt(request
					.getParameter("relationType"))) };
		}

		try {
			CObjectRelationQueryManager relQuery = new CObjectRelationQueryManager(session);
			objectCount = relQuery.count(objId, relTypeIds);
			// `start` and `count` are reset to 0, so the clamp below always sets `count` to
			// `objectCount`; with 12 related objects the query asks for positions 0 through 12.
			start = 0;
			count = 0;
			if (count + start > objectCount)
				count = objectCount - start;
			else if (count == 0)
				count = objectCount - start;
			objList = relQuery.query(objId, relTypeIds, 0, start, count);

		} catch (CNsException e) {
			logger.error("在" + this.getClass().getName() + "::getRelations方法出错",
					e);
			// A query failure yields the XML for a null list.
			objList = null;
		}
		return CObjectsxml.parseObjectToXML(session, objList);
	}

	/**
	 * (non-Javadoc) login(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public boolean login(String userName, String password, String serverId) {
		// Registration needs both the request and the response, so without them the login fails
		// without calling `LoginManager`.
		if (request == null || response == null) {
			logger.warn("Login failed. username:" + userName);
			return false;
		}

		int regFlag = LoginManager.regUser(request, response, userName,
				password, serverId);
		// regFlag == 0 login success
		if (regFlag == 3)
			// regFlag == 3 login error
			{
			logger.warn("Login failed. username:" + userName);
			return false;
		} else if (regFlag == 1)
			// regFlag == 1 user not exist
			{
			logger.warn("Login failed,username doesn't exist. username:"
					+ userName);
			return false;
		} else if (regFlag == 2)
			// regFlag == 2 password error
			{
			logger.warn("Login failed,password error. username:" + userName);
			return false;
		} else {
			// set the session
			session = CSessionManager.getSessionManager().getSession(request);
			this.serverId = serverId;
			this.userId = userName;
			return true;
		}
	}

	/**
	 * (non-Javadoc) query(java.lang.String, java.lang.String, int, int)
	 */
	public String query(String objectType, String condition, int start, int count)
			throws IOException {
		return query(objectType, condition, null, start, count);
	}

	/**
	 * (non-Javadoc) query(java.lang.String, java.lang.String,
	 * java.lang.String, int, int)
	 */
	public String query(String objectType, String condition, String orderBy,
			int start, int count) throws IOException {
		if (objectType == null || objectType.trim().length() == 0) {
			logger.warn("The query()'s parameter objectType is empty.");
			return "";
		}

		int objectTypeId = 0;
		// A non-numeric type is resolved as an object path, and the first element of the result is
		// the type id; "12" is parsed directly.
		if (!objectType.matches("\\d*"))
			objectTypeId = CTools.parseObjectPath(session, objectType)[0];
		else
			objectTypeId = Integer.parseInt(objectType);

		// A count of 0 or less means no limit.
		if (count <= 0)
			count = Integer.MAX_VALUE;

		logger.info("SearchObject objectTypeId=" + objectTypeId + ",filter="
				+ condition + ",orderby=" + orderBy);

		CObjectSearcher searcher = null;
		List objList = null;

		try {
			// Type 11 is listed in full through its object manager, ignoring `condition`, `start`,
			// `count` and `orderBy`.
			if (objectTypeId == 11) {

				CObjectManagerContext omContext = new CObjectManagerContext(serverId,
						objectTypeId, userId);
				CObjectManager om = CObjectManagerFactory.load(omContext);
				objList = om.list();
			} else {
				searcher = CObjectSearcher.instance(session, objectTypeId);
				objList = searcher.search(condition, start, count, orderBy);
			}
		} catch (Throwable e) {
			logger.warn("CSearchObjectsCommand exception.", e);
			objList = null;
		}
		return CObjectsxml.parseObjectToXML(session, objList);
	}

	/**
	 * Deletes the given ids in runs of consecutive ids that share an object type, using one
	 * manager per run. Returns 0 on success or -1 on any exception; runs deleted before the
	 * failure stay deleted.
	 */
	public int remove(String objectId) throws IOException {

		int[] objectIds = CTools.parseIntArray(objectId);

		int objectTypeId = 0;
		int lastObjectTypeId = 0;

		CObjectUtil util = CObjectUtil.instance(serverId);
		List idList = new ArrayList();

		try {
			// Seeds the current run's type from the first id; an empty id list throws here and
			// returns -1.
			lastObjectTypeId = util.getObjectTypeId(objectIds[0]);
			for (int i = 0; i < objectIds.length; i++) {
				objectTypeId = util.getObjectTypeId(objectIds[i]);
				// For ids 1 and 2 of type A followed by 3 of type B, reaching 3 deletes [1, 2]
				// with A's manager, then starts a new run [3], which is deleted at the end with
				// B's manager. Types A, B, A give three separate deletes.
				if (objectTypeId == lastObjectTypeId) {
					idList.add(new Integer(objectIds[i]));
					// The last id closes the open run, because no later id will trigger the type
					// change branch.
					if (i == objectIds.length - 1) {
						CObjectManagerContext omContext = new CObjectManagerContext(
								serverId, objectTypeId, userId, "explore");
						CObjectManager om = CObjectManagerFactory
								.load(omContext);
						om.delete(idList);
					}
				} // if
				else {
					CObjectManagerContext omContext = new CObjectManagerContext(
							serverId, lastObjectTypeId, userId, "explore");
					CObjectManager om = CObjectManagerFactory.load(omContext);
					om.delete(idList);
					idList.clear();
					idList.add(new Integer(objectIds[i]));
					lastObjectTypeId = objectTypeId;
					if (i == objectIds.length - 1) {
						om = CObjectManagerFactory.load(new CObjectManagerContext(
								serverId, objectTypeId, userId, "explore"));
						om.delete(idList);
					}
				}
			} // for
		} // try
		catch (Exception e) {
			logger.warn(this.getClass().getName() + " remove('" + objectId
					+ "') exception .");
			return -1;
		}

		return 0;
	}

	/**
	 * Returns the saved object's id; -1 for empty XML, -2 when no object type resolves, -3 when no
	 * manager loads, and -9 on any other exception.
	 */
	public int save(String container, Element elem) throws IOException {
		// Files are uploaded first and their elements rewritten to blob ids, so a failed upload
		// throws `IOException` before anything is parsed or stored.
		saveObjectBlob(elem);
		String objectXml = elem.asXML();

		int containerId;
		// The container can be an object path or a numeric id; when empty it is 0 and is resolved
		// later from the object type.
		if (container != null && container.length() > 0) {
			if (!container.matches("\\d*"))
				containerId = CTools.parseObjectPath(session, container)[0];
			else
				containerId = Integer.parseInt(container);
		} else
			containerId = 0;

		if (objectXml == null || objectXml.length() == 0) {
			return -1;
		} else if (!objectXml.startsWith("<?xml")) {
			// Adds an XML declaration when the serialized element has none, since `asXML` on an
			// element does not emit one.
			objectXml = "<?xml version='1.0' encoding='UTF-8'?>\n" + objectXml;
		}

		try {
			CObjectParser parser = new CObjectParser(serverId, userId,
					containerId);

			parser.parseXml(objectXml);
			// A positive `iobject` value selects an update of that existing object; otherwise a
			// new object is added.
			int objectId = CTools.parseInt(parser.get("iobject"));
			int objectTypeId = parser.objectTypeId;

			CObjectManager om = null;
			if (objectTypeId <= 0) {
				logger.warn(this.getClass().getName()
						+ ": invalid object typeid: " + objectXml);

				return -2;
			}

			CObjectManagerContext omContext = new CObjectManagerContext(
					serverId, objectTypeId, userId, "explore");
			// Uses the factory's shadow manager for this type, not `load` as the other methods do.
			om = CObjectManagerFactory.getShadow(omContext);
			if (om == null) {
				if (logger.isInfoEnabled()) {
					logger.error(this.getClass().getName()
							+ ": can't load objectmanger for " + objectTypeId);
				}
				return -3;
			}

			// Without an explicit container, the object type's own container id is used.
			if (containerId <= 0)
				containerId = CObjectUtil.getObjectTypeContainerId(serverId,
						objectTypeId);

			CBean pbean;
			CObjectBean object;
			if (objectId > 0) {
				object = om.load(objectId);
				pbean = object.getBean();
				pbean.getFields();
			} else {
				// A new object starts from a bare bean carrying the type's full field list, so
				// `toObject` can fill any field.
				pbean = new CBean();
				List fieldList = om.getObjectTypeBean().getFieldList();
				CFieldBean[] fields = (CFieldBean[]) fieldList
						.toArray(new CFieldBean[0]);

				pbean.setFields(fields);
				object = new CObjectBean(pbean);
			}

			parser.toObject(pbean);
			// A parent id equal to the resolved container is cleared to 0 before saving.
			if (object.getParentId() == containerId)
				object.setParentId(0);

			// Formula defaults are applied after the XML values, so they only see and fill what
			// the parser left.
			calculateObject(object);

			if (objectId > 0)
				om.update(object);
			else
				objectId = om.add(object);

			return objectId;
		} catch (Throwable t) {
			logger.error("Exceptin to save object with " + objectXml, t);
		}

		return -9;
	}

	/**
	 * Emits the type XML of every child type an object's manager reports; returns "" when the
	 * manager cannot load or cannot contain children.
	 */
	protected String getSubTypesXml(CSession session, int objectId) {
		int objectTypeId = CObjectUtil.getObjectTypeId(session.getServer(),
				objectId);

		CObjectManagerContext omContext = new CObjectManagerContext(session
				.getServer(), objectTypeId, userId, "explore");
		CObjectManager om = CObjectManagerFactory.load(omContext);

		if ((om == null) || !(om instanceof IContainer)) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		try {
			List subTypes = ((IContainer) om).getSubObjectTypes(objectId);

			for (int i = 0; i < subTypes.size(); i++) {
				objectTypeId = CTools.parseInt(subTypes.get(i));

				sb.append(getObjectTypeXml(session.getServer(), objectTypeId));
			}
		} catch (Throwable t) {
			// A failure part way through keeps the type XML already appended.
			logger.error(t.getMessage(), t);
		}

		return sb.toString();
	}

	/**
	 * get object type xml
	 * 
	 * @return
	 */
	protected String getObjectTypeXml(String serverId, int objectTypeId) {
		// Produces `<objecttype id name>` holding one `<property>` per field, with `type`,
		// optional `internal='1'`, and for enum fields a `values` attribute plus nested value
		// elements.
		StringBuffer sb = new StringBuffer();
		sb.append("<objecttype id='").append(objectTypeId);
		try {
			CObjectTypeManager otm = new CObjectTypeManager(serverId);
			CObjectTypeBean otbean = otm.get(objectTypeId);

			List fieldList = otbean.getFieldList();

			sb.append("' name='").append(CStringUtil.escape(otbean.getName()))
					.append("'>");
			for (Iterator ir = fieldList.iterator(); ir.hasNext();) {
				CFieldBean field = (CFieldBean) ir.next();
				CEnumTableBean enumTable = field.getEditType()
						.getEnumTableBean();

				sb.append("<property id='").append(field.getId());
				sb.append("' name='").append(CStringUtil.escape(field.getName()));
				sb.append("' type='").append(field.getDataType().getAlias());

				if (field.isBInternal())
					sb.append("' internal='1");

				// Only enum tables with a positive id count; for those, `values` carries the
				// table's level length.
				if (enumTable != null && enumTable.getId() > 0)
					sb.append("' values='").append(enumTable.getLevelLength());

				sb.append("'>");

				if (enumTable != null && enumTable.getId() > 0)
					sb.append(getEnumValuesXml(serverId, enumTable));

				sb.append("</property>");
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			// On any failure the partly built XML is dropped and a self-closed element with a
			// `msg` attribute is returned.
			return "<objecttype id='" + objectTypeId
					+ "' msg='exception to get object type xml.'/>";
		}

		sb.append("</objecttype>");

		return sb.toString();
	}

	/**
	 * get enum table xml
	 * 
	 * @return
	 */
	protected String getEnumValuesXml(String serverId, CEnumTableBean enumTable) {

		StringBuffer sb = new StringBuffer();

		List enumValueList = enumTable.getValueList();
		// Emits one self-closed `<value>` per enum entry, in list order, with the name escaped.
		for (int i = 0; i < enumValueList.size(); i++) {
			CEnumValueBean enumValue = (CEnumValueBean) enumValueList.get(i);
			sb.append("<value code='").append(enumValue.getCode());
			sb.append("' name='").append(CStringUtil.escape(enumValue.getName()));
			sb.append("'/>");
		}

		return sb.toString();
	}

	protected void calculateObject(CObjectBean obean) {
		// Formulas are applied only when the request carries a non-empty `objectFilter` parameter.
		String objectFilter = request.getParameter("objectFilter");
		if (objectFilter == null || objectFilter.length() == 0)
			return;
		CCalculator calculator = null;

		CBean pbean = obean.getBean();
		for (int i = 0; i < pbean.getFields().length; i++) {
			CFieldBean field = pbean.getFields()[i];
			String formula = field.getDefaultValue();
			if (formula == null || formula.length() <= 0)
				continue;
			// Only default values starting with "fx:" are formulas.
			if (!formula.startsWith("fx:"))
				continue;

			String value = pbean.getString(field);
			// A formula fills only an empty field, except that the "fx:fx:" prefix forces
			// recalculation over an existing value.
			if ((value != null && value.length() != 0)
					&& !formula.startsWith("fx:fx:"))
				continue;

			// The object's info text is rebuilt for each formula field, after any earlier fields
			// were set.
			String info = CObjectRepairTask.convertObject2Info(obean);

			// The calculator is created only once a field actually needs a formula, then reused
			// for the rest.
			if (calculator == null)
				calculator = new CCalculator();
			value = calculator.calculate(session, serverId, request, formula, info);
			// An empty or null result leaves the field unchanged.
			if (value != null && value.length() > 0)
				pbean.setString(field, value);
		}

		calculator = null;
	}

	/**
	 * Reads an object XML document: `parse` resolves the object type from the root's `objecttype`
	 * attribute before the superclass reads the values, and `toObject` copies those values into a
	 * bean by field data type.
	 */
	protected static class CObjectParser extends CReferenceParser {

		String serverId;

		/**
		 * When positive, lets a non-numeric `objecttype` be matched by name among this container's
		 * child types.
		 */
		int containerId = 0;

		/**
		 * Stays 0 when no type resolves, which makes `save` return -2.
		 */
		int objectTypeId;

		String userId;

		/**
		 * Creates a parser for objects stored in the given container.
		 * 
		 * @param serverId
		 * @param userId
		 * @param containerId
		 */
		public CObjectParser(String serverId, String userId, int containerId) {
			this.serverId = serverId;
			this.userId = userId;
			this.containerId = containerId;
		}

		protected void parseXml(String info) {
			super.parseXml(info);
		}

		protected void parse(Document doc) throws Exception {
			try {
				Element root = doc.getRootElement();
				String objectType = root.attributeValue("objecttype");

				if (objectType == null || objectType.length() == 0)
					objectTypeId = 0;
				else {
					objectTypeId = CTools.parseInt(objectType);
					// When the attribute parses to 0 and a container is known, the attribute text
					// is treated as a child type name.
					if (objectTypeId == 0 && containerId > 0)
						objectTypeId = getChildTypeByName(objectType);

				}
			} catch (Throwable t) {
				// Any failure leaves the type unresolved, but the values below are still parsed.
				objectTypeId = 0;
			}

			super.parse(doc);
		}

		/**
		 * @param childTypeName type name.
		 */
		protected int getChildTypeByName(String childTypeName) {

			try {

				// Looks up the container's type to load its manager; the type names of the
				// manager's child types are compared case-insensitively, and the first match wins.
				// Returns 0 when nothing matches or on error.
				int containerTypeId = CObjectUtil.getObjectTypeId(serverId,
						containerId);
				if (containerTypeId <= 0)
					return 0;

				CObjectManagerContext omContext = new CObjectManagerContext(
						serverId, containerTypeId, userId, "explore");
				CObjectManager om = CObjectManagerFactory.load(omContext);
				// Only container managers can list child types.
				if (!(om instanceof IContainer))
					return 0;

				List types = ((IContainer) om).getSubObjectTypes(containerId);
				Iterator ir = types.iterator();
				while (ir.hasNext()) {
					int childType = CTools.parseInt(ir.next());
					String objectTypeName = CObjectUtil.getName(serverId,
							childType);

					if (childTypeName.equalsIgnoreCase(objectTypeName))
						return childType;
				}
			} catch (Exception e) {
				logger.error("can't get" + containerId
						+ "'s child type by name:" + childTypeName, e);
			}

			return 0;
		}

		/**
		 * @param pbean
		 */
		protected void toObject(CBean pbean) {

			CFieldBean[] fields = pbean.getFields();
			for (int i = 0; i < fields.length; i++) {
				// Values are looked up by the field's name first, then by its field name.
				Object value = get(fields[i].getName());

				if (value == null)
					value = get(fields[i].getFieldName());
				// Fields absent from the XML keep their existing bean values, so an update changes
				// only the supplied fields.
				if (value == null)
					continue;

				// Type code 2 is read through `getDate`, codes 3 and 7 as integers, codes 4 and 5
				// as floats, and all others as strings.
				switch (fields[i].getDataType().get()) {
				case 2:
					value = getDate(fields[i].getName());
					// `get` may find text that `getDate` cannot turn into a date; the field is
					// then set to null.
					if (value == null)
						value = getDate(fields[i].getFieldName());
					if (value == null)
						pbean.setDate(fields[i], null);
					else
						pbean.setDate(fields[i], (Date) value);
					break;

				case 3:
				case 7:
					pbean.setInteger(fields[i], CTools.parseInt(value));
					break;

				case 4:
				case 5:
					try {
						pbean.setFloat(fields[i], Float
								.parseFloat(String.valueOf(value)));
					} catch (Throwable t) {
						// Unparseable float text is stored as 0.0.
						pbean.setFloat(fields[i], 0.0F);
					}
					break;

				default:
					pbean.setString(fields[i], String.valueOf(value));
				}
			}
		}
	}

	/*
	 * get the media content
	 */
	private InputStream getMediaStream(CBlobBean bean) throws IOException {
		InputStream in = null;
		IMediaHandle mediaHandle = null;
		String[] streamClassNames = null;
		try {
			mediaHandle = CMediaHandleFactory.getMediaHandle(serverId, bean
					.getBlobId());
			in = mediaHandle.get(bean.getBlobId());

			int srcZipMode = bean.getZipMode();
			// archived content is unpacked with the configured input class
			int desZipMode = 0;

			if ((in != null) && (srcZipMode > 0) && (srcZipMode != desZipMode)) {

				// The zip mode's string form is the key that the static initializer stored from
				// `archive_method_*_id`.
				streamClassNames = (String[]) mediaCfg.get(String
						.valueOf(srcZipMode));

				Class clazz = CMediaUtil.getSafeClass(streamClassNames[0]);
				// The configured input class must have a constructor that takes the raw stream.
				Object obj = ConstructorUtils.invokeConstructor(clazz, in);
				if (!(obj instanceof InputStream))
					throw new CNsException("Invalid archive class: "
							+ streamClassNames[0]);

				if (obj instanceof ZipInputStream) {
					ZipInputStream zin = (ZipInputStream) obj;
					// A zip stream is advanced to its first entry, so reads return that entry's
					// content only.
					zin.getNextEntry();
				}
				in = (InputStream) obj;
			} // if
		} // try
		catch (Exception e1) {
			// Every failure, including a zip mode with no configured entry, surfaces as an
			// `IOException` carrying the cause's message.
			String msg = this.getClass().getName()
					+ "'s getMediaStream() exception. "
					+ "cause exception mssage:" + e1.getMessage();
			logger.error(msg, e1);
			throw new IOException(msg);
		}

		return in;
	}

	public int upload(String filePath, String blobInfo) throws IOException {
		// Delegates with the blob info but without a mode check.
		return uploadLocalFile(filePath, blobInfo);
	}

	public int upload(String filePath, String blobInfo, int mode)
			throws IOException {
		// Only file and local modes are handled, and both upload the same way; any other mode
		// throws.
		if (mode == FILE_MODE
				|| mode == LOCAL_MODE) {
			return uploadLocalFile(filePath, blobInfo);
		}
		throw new IOException(this.getClass().getName() + ".upload() not support mode:"
				+ mode);
	}

	/**
	 * @param filePath
	 * @param blobInfo
	 * @return
	 * @throws IOException
	 */
	private int uploadLocalFile(String filePath, String blobInfo)
			throws IOException {
		// Returns 0 when the file does not exist, -1 when the given blob cannot be loaded or the
		// info does not parse, and otherwise the result of prepare and save.
		CBlobBean blob = null;
		int ret = 0;
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			logger.info(this.getClass().getName() + " 's " + "upload() "
					+ "IllegalArgument, filePath='" + filePath + "'.");
			return ret;
		}
		int blobId = 0;
		// A `blobId` in the info selects an existing blob to overwrite; otherwise a new blob is
		// created.
		blobId = parseBlobId(blobInfo);
		if (blobId == 0) {
			blob = new CBlobBean();
		} else {
			CBlobManager bm = new CBlobManager(serverId);
			try {
				blob = bm.get(blobId);
			} catch (CNsException e) {
				logger
						.error("error while get blob bean " + blobId, e);
				return -1;
			}
		}
		// Info properties are copied before `prepareBlobBean`, so preparation fills only what the
		// info left empty.
		ret = parseBlobBean(blobInfo, blob);
		if (ret >= 0) { // success to parse
			ret = prepareBlobBean(blob, file);
			if (ret >= 0) {
				ret = saveBlobBean(blob, file);
			}
			if (ret < 0) {
				logger.error(this.getClass().getName() + "'s saveBlobBean() error.");
			}
		} else {
			logger.error(this.getClass().getName()
					+ "'s prepareBlobBean() error.");
		}
		return ret;
	}

	/**
	 * Parses xml text with external entities disabled.
	 */
	private static Document parseXmlText(String text) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Copies the child elements of the blobInfo xml into the blob bean.
	 * 
	 * @param info
	 * @param bean
	 * @return 0 on success, -1 on error
	 */
	protected int parseBlobBean(String info, CBlobBean bean) {
		try {
			// Each child element of the info root names a bean property, for example
			// `<blob><name>a.txt</name><createTime>...</createTime></blob>`.
			Document doc = parseXmlText(info);
			Iterator ir = doc.getRootElement().elements().iterator();
			Element elem = null;
			Date dt = null;
			while (ir.hasNext()) {
				elem = (Element) ir.next();
				// Elements whose names end in "Time" are parsed as dates; a bad date is logged and
				// skipped, and the loop goes on.
				if (elem.getName().endsWith("Time")) {
					// time
					try {
						dt = CTools.parseDate(elem.getText());
						BeanUtils.setProperty(bean, elem.getName(), dt);
					} catch (Throwable t) {
						logger.info(this.getClass().getName() + "::parseBlobBean",
								t);
					}
				} else {
					// others
					BeanUtils.setProperty(bean, elem.getName(), elem.getText());
				}
			}
		} catch (Exception e) {
			// Other failures return -1, and properties set before the failure stay on the bean.
			logger.info(this.getClass().getName() + "::parseBlobBean", e);
			return -1;
		}
		return 0;
	}

	/**
	 * get blobId from blobInfo
	 * 
	 * @param blobInfo
	 * @return blobId
	 */
	protected int parseBlobId(String blobInfo) {
		int blobId = 0;
		// Yields 0 for null or empty info, a missing `blobId` element, or non-integer text.
		if (blobInfo != null && blobInfo.length() > 0) {
			try {
				Document doc = parseXmlText(blobInfo);
				Element elem = doc.getRootElement().element("blobId");
				blobId = Integer.parseInt(elem.getTextTrim());
				doc = null;
			} catch (Throwable e) {
				blobId = 0;
			}
		}
		return blobId;
	}

	/**
	 * Always creates a new blob. Returns its id on success, 0 when the file does not exist, and a
	 * negative value when preparing or saving fails.
	 */
	public int upload(String filePath) throws IOException {
		int result = 0;
		File file = new File(filePath);
		if (file != null && file.exists()) {
			CBlobBean blob = new CBlobBean();
			result = prepareBlobBean(blob, file);
			if (result >= 0) { // success to create blob bean
				result = saveBlobBean(blob, file);
				if (result < 0) {
					logger.error(this.getClass().getName()
							+ "'s saveBlobBean() error.");
				}
			} else {
				logger.error(this.getClass().getName()
						+ "'s prepareBlobBean() error.");
			}
			return result;
		} else {
			logger.info(this.getClass().getName()
					+ " 's upload() IllegalArgument, filePath='" + filePath
					+ "'.");
		}

		return result;
	}

	/**
	 * @param bean
	 * @return int : 0--success!
	 */
	private int prepareBlobBean(CBlobBean bean, File file) {
		// A new blob gets the same instant as its create and modify time; an existing create time
		// is kept.
		Date now = new Date();

		if (bean.getCreateTime() == null) {
			bean.setCreateTime(now);
		}
		bean.setModifyTime(now);

		if (file != null) {
			bean.setSize((int) file.length());
		}

		// A creator is assigned only to new blobs that lack one; the modifier is always the
		// current user.
		if (StringUtils.isEmpty(bean.getCreator()) && bean.getBlobId() <= 0) {
			bean.setCreator(userId);
		}
		bean.setModifier(userId);
		if (StringUtils.isEmpty(bean.getName()) && file != null) {
			bean.setName(file.getName());
		}
		if (StringUtils.isEmpty(bean.getType()) && file != null) {
			String type = null;
			String fileName = file.getName();
			// The type is the text after the last dot: "a.tar.gz" gives "gz", and a name without a
			// dot gives "".
			int pos = fileName.lastIndexOf(".");
			if (pos >= 0)
				type = fileName.substring(pos + 1);
			else
				type = "";
			bean.setType(type);
		}
		// media
		if (bean.getMediaId() <= 0) {
			// Blobs without a media id use the server's default media; if that is also not
			// positive, the upload fails with -1.
			CMediaManager mm = new CMediaManager(serverId);
			bean.setMediaId(mm.getDefaultMedia());
			mm = null;
		}

		if (bean.getMediaId() <= 0) {
			logger.error(this.getClass().getName() + "'s prepareBlobBean "
					+ "uploadblob_error_invalidmedia");
			return -1;
		}

		// `mediaSize` defaults to the file length.
		if (bean.getMediaSize() <= 0) {
			bean.setMediaSize((int) file.length());
		}

		// At least one file is recorded; `fetch` treats counts above 1 as a tar archive.
		if (bean.getFileCount() <= 0) {
			bean.setFileCount(1);
		}
		return 0; // success!
	}

	/**
	 * @param bean
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 */
	private int saveBlobBean(CBlobBean bean, File file)
			throws FileNotFoundException {
		int blobId = 0;
		// The stream is opened before the try, so a missing file throws `FileNotFoundException` to
		// the caller.
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			if (file != null) {
				blobId = CMediaUtil.saveMediaFile(serverId, bean, in);
			} else {
				blobId = CMediaUtil.saveMediaFile(serverId, bean, null);
			}
		} catch (Exception e) {
			logger.error(this.getClass().getName() + "::saveBlobBean ", e);
			// Any save failure becomes -1; the stream is still closed in finally.
			blobId = -1;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.warn(this.getClass().getName() + "::saveBlobBean ", e);
			}
		}
		return blobId;
	}

	/**
	 * check saveObject() parameter, any type:file file will be uploaded.
	 * 
	 * @param objectXml
	 * @throws IOException
	 *             if a file could not be uploaded
	 */
	protected void saveObjectBlob(Element objectXml) throws IOException {
		// Scans only the element's direct children; those marked `type="file"` (any case) and
		// holding a path are uploaded.
		Iterator ir = objectXml.elementIterator();
		while (ir.hasNext()) {
			Element prop = (Element) ir.next();
			if ("file".equalsIgnoreCase(prop.attributeValue("type"))) {
				String filePath = prop.getText();
				if (filePath != null && filePath.length() > 0) {
					// For example, `<photo type='file'>/tmp/a.jpg</photo>` becomes `<photo
					// type='int'>42</photo>` when the new blob id is 42.
					int blobId = upload(filePath);
					if (blobId > 0) {
						prop.addAttribute("type", "int");
						prop.setText(String.valueOf(blobId));
					} else {
						// A non-positive blob id aborts the save; blobs uploaded from earlier
						// elements stay stored.
						throw new IOException("Failed to upload file:"
								+ filePath);
					}
				}
			}
		}
	}

	public boolean sessionAvailable() {
		if (logger.isDebugEnabled()) {
			logger.debug("sessionAvailable");
		}
		if (request == null) {
			return false;
		}

		// Checks the live session on the request, not the cached field, so it reflects a login or
		// an expiry after construction.
		CSession session = CSessionManager.getSessionManager().getSession(
				request);
		if (session != null)
			return true;

		return false;
	}

	// #begin--blob relation functins

	public String processBlob(String blobIds, int cmdType, Map params)
			throws IOException {
		// The blob relation operations are not handled locally; each one always throws
		// `IOException`.
		throw new IOException(this.getClass().getName() + "不支持 processBlob() 方法");
	}

	public int updateBlobRelation(int set, int item, int type, String operation)
			throws IOException {
		throw new IOException(this.getClass().getName() + "不支持 updateBlobRelation() 方法");
	}

	public String getBlobItems(int set, int relationType) throws IOException {
		throw new IOException(this.getClass().getName() + "不支持 getBlobItems() 方法");
	}

	public String getBlobSets(int item, int relationType) throws IOException {
		throw new IOException(this.getClass().getName() + "不支持 getBlobSets() 方法");
	}

	public String getBlobInfo(String blobs) throws IOException {
		throw new IOException(this.getClass().getName() + "不支持 getBlobInfo() 方法");
	}
	// #end--blob relation functins

	public String queryIndexSearch(String objectId, String typeId,
			String keyword, String flag, int start, int count)
			throws IOException {
		// Index search and its count are likewise unsupported here and always throw.
		throw new IOException(this.getClass().getName() + "不支持 getIndexSearchInfo() 方法");
	}

	public int getQueryCount(String objectId, String typeId,
			String filterBy, String flag) throws IOException {
		throw new IOException(this.getClass().getName() + "不支持 getCount() 方法");
	}
}
