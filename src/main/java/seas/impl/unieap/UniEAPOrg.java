/*
 * Adapts a remote UniEAP server's role and person records to the IOrg interface, treating each
 * role as an organization unit. Each lookup builds a small XML request, getDocument sends it
 * compressed through the ServerDelegate and parses the decompressed reply, and helper methods map
 * each data element's named property values onto UniEAPUnit or UniEAPPerson objects. Each public
 * method that queries the server first checks avail and returns null unless initialize left a
 * logged-in delegate; uninitialize drops it again. A unit with ID "root" is built locally rather
 * than fetched. Results are memoized in six synchronized maps keyed by ID, and the parent caches
 * store an empty string to remember that no parent exists.
 */
package seas.impl.unieap;

import com.neusoft.unieap.misc.zip.Zip;
import com.neusoft.unieap.service.toollistener.client.ServerDelegate;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

import seas.api.IOrg;
import seas.api.IPerson;
import seas.api.IRole;
import seas.api.IUnit;

/**
 * 表示UniEAP组织结构数据管理器。
 *
 */
public class UniEAPOrg implements IOrg{
	/**
	 * 表示UniEAP组织结构根对象的ID。
	 */
	final static String ROOT_UNIT_ID="root";
	/**
	 * 表示UniEAP组织结构根对象的名称。
	 */
	final static String ROOT_UNIT_NAME="role";
	/**
	 * 表示UniEAP组织结构根对象的父对象ID。
	 */
	final static String ROOT_UNIT_PARENTID="null";
	/**
	 * 表示UniEAP组织结构根对象的描述信息。
	 */
	final static String ROOT_UNIT_DESCRIPTION="a role ";
	/**
	 * 表示无效组织结构对象ID。
	 */
	final static String NEITHER_UNIT_NOR_PERSON="neither uint nor person";

	/**
	 * 表示与当前类一一对应的日志记录器。
	 */
	static Logger logger=Logger.getLogger(UniEAPOrg.class.getName());

	/**
	 * 表示组织结构对象的缓存。
	 */
	protected Map unitsCache=Collections.synchronizedMap(new HashMap());
	/**
	 * 表示用户对象的缓存。
	 */
	protected Map personsCache=Collections.synchronizedMap(new HashMap());
	/**
	 * 表示用户列表缓存。
	 */
	protected Map personListCache=Collections.synchronizedMap(new HashMap());
	/**
	 * 表示组织结构列表缓存。
	 */
	protected Map unitListCache=Collections.synchronizedMap(new HashMap());
	/**
	 * 表示上级组织结构列表缓存。
	 */
	protected Map parentUnitListCache=Collections.synchronizedMap(new HashMap());
	/**
	 * 表示上级组织结构缓存。
	 */
	protected Map parentUnitCache=Collections.synchronizedMap(new HashMap());
	
	/**
	 * 表示UniEAP委托器。
	 */
	protected ServerDelegate delegate=null;

	/**
	 * Creates an instance that cannot be used yet: delegate stays null, so avail is false until
	 * initialize logs in.
	 */
	public UniEAPOrg(){
	}

	/**
	 * 初始化UniEAPOrg对象。
	 * @param properties java.util.Hashtable，包含了用于初始化UniEAPOrg对象的属性值。
	 * 其中包括：
	 * unieap_host 表示UniEAPServer的主机名，默认值为192.168.3.180。
	 * unieap_port 表示UniEAPServer的端口号，默认值为80。
	 * unieap_path 表示UniEAPServer的服务部署路径，默认值为/eapdomain/toollistener。
	 * unieap_user 表示进行UniEAPServer登录所需的用户名。
	 * unieap_password 表示进行UniEAPServer登录所需的密码。
	 *
	 * 当所指定的初始化数据无效时，该对象的avail方法将返回false。
	 */
	public void initialize(Hashtable properties){
		// Missing keys give null, and each value is cast to String, so a non-String entry throws
		// ClassCastException before any login is tried.
		String host=(String)properties.get("unieap_host");
		String port=(String)properties.get("unieap_port");
		String path=(String)properties.get("unieap_path");
		String user=(String)properties.get("unieap_user");
		String password=(String)properties.get("unieap_password");

		// Host, port and path fall back to built-in defaults when missing or empty; user and
		// password get no default and are passed to login as they are, possibly null.
		if(host==null || host.length()==0)
			host="192.168.3.180";
		if(port==null || port.length()==0)
			port="80";
		if(path==null || path.length()==0)
			path="/eapdomain/toollistener";

		// The debug line carries user, host, port and path but never the password.
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuffer("initialize COrg object with:")
				.append(user).append("@").append(host)
				.append(":").append(port)
				.append(path).toString());
		}

		// Each call creates a new delegate and replaces any earlier one; when login returns false
		// the delegate is reset to null, so avail reports false and every guarded lookup returns
		// null.
		delegate=new ServerDelegate(host,port,path);
		if(!delegate.login(user,password)){
			logger.warn(new StringBuffer("failed to login UniEAP with:")
				.append(user).append("@").append(host)
				.append(":").append(port)
				.append(path).toString());
			delegate=null;
		}
	}
	/**
	 * 初始化UniEAPOrg对象。
	 *
	 * 当所指定的初始化数据无效时，该对象的avail方法将返回false。
	 */
	public void initialize(){
		// Supplies only a fixed default account and password; host, port and path are left absent
		// so the other overload applies its defaults.
		Hashtable properties=new Hashtable(2);
		properties.put("unieap_user","admin");
		properties.put("unieap_password","<unieap_password>");
		initialize(properties);
	}
	/**
	 * 提供必要的退出清理操作，结束对象的生命周期。对象在被再次使用之前需要再次被初始化。
	 */
	public void uninitialize(){
		// Only the delegate is dropped; the caches keep their entries, so after a later initialize
		// the cached lookups return objects built before.
		delegate=null;
	}
	/**
	 * 检查一个IOrg对象是否可用。
	 * @return boolean，表示所给出的组织结构对象是否可用。
	 * 当返回值为true时，表示该组织结构对象可用；当返回值为false时，表示该组织结构对象不可用。
	 */
	public boolean avail(){
		// Availability reflects only whether the last initialize logged in; the session itself is
		// not checked again here.
		if(delegate!=null)
			return true;
		return false;
	}

	/**
	 * 对XML属性值中的特殊字符进行转义。
	 * @param value java.lang.String，表示所要转义的属性值。
	 * @return java.lang.String，表示转义后的属性值；当参数为null时返回null。
	 */
	private static String escapeXml(String value){
		// Every request in this class puts the escaped value inside a single-quoted attribute,
		// which is why the apostrophe is escaped as well; for example a'b&c becomes
		// a&apos;b&amp;c.
		if(value==null)
			return null;
		StringBuffer sb=new StringBuffer(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\'': sb.append("&apos;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获得包含某个请求信息的org.dom4j.Document对象。
	 * @param requestXml java.lang.String，表示所要请求的XML信息数据。
	 * @return org.dom4j.Document，表示针对某个请求信息获得的相应数据。
	 * @throws java.lang.Exception，表示所发生的异常信息，或者所获得的空org.dom4j.Document对象。
	 */
	protected org.dom4j.Document getDocument(String requestXml)
		throws Exception{
		org.dom4j.Document doc=null;
		try{
			// The request XML is compressed with Zip before it is sent under the name "org", and
			// the reply must be a compressed byte array; any other reply type fails the cast and
			// lands in the catch below.
			Object response=delegate.request("org",Zip.writeCompressObject(requestXml));
			
			Object result=Zip.readCompressObject((byte[])response);
			
			// The decompressed object is turned into text with toString and parsed by a SAX-based
			// dom4j reader.
			StringReader stringreader=new StringReader(result.toString());
			org.xml.sax.InputSource source=new org.xml.sax.InputSource(stringreader);
			org.dom4j.io.SAXReader reader=new org.dom4j.io.SAXReader();
			// 不解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			doc=reader.read(source);
		} catch(Throwable t){
			// Every failure, Errors included, is logged with the full request XML and leaves as an
			// Exception, so callers only need to catch Exception; checked and runtime exceptions
			// pass through unchanged.
			logger.warn(new StringBuffer("Exception while handle request:").append(requestXml).toString(),t);
			if(t instanceof Exception)
				throw (Exception)t;
			else
				throw new Exception(new StringBuffer("Exception ").append(t.getMessage()).toString(),t);
		}
		return doc;
	}

	/**
	 * 获得一个包含单独组织结构数据信息的unit对象。
	 * @param doc org.dom4j.Document，表示组织结构数据信息。
	 * @return UniEAPUnit，表示包含单独组织结构数据信息的unit对象。
	 */
	protected UniEAPUnit getSingleUnit(org.dom4j.Document doc){
		UniEAPUnit cunit=null;
		// Only the first data element in document order is read; any further elements in the reply
		// are ignored.
		Node nodeRole=doc.selectSingleNode(".//data");

		if(nodeRole!=null && !nodeRole.equals("")){
			// dom4j's valueOf gives an empty string for a missing property, so absent fields
			// become empty strings rather than null.
			String id=nodeRole.valueOf("property[@name='id']/@value");
			
			// A reply whose first element has no usable ID yields null instead of a unit with an
			// empty ID.
			if(isNullID(id)){
				return null;
			}
			
			String name=nodeRole.valueOf("property[@name='name']/@value");
			String parentRoleID=nodeRole.valueOf("property[@name='parentroleid']/@value");
			String description=nodeRole.valueOf("property[@name='description']/@value");

			cunit=new UniEAPUnit(this,id);
			cunit.setName(name);
			cunit.setParentUnitID(parentRoleID);
			cunit.setDescription(description);
		}
		return cunit;
	}
	/**
	 * 获得一个包含有多个组织结构数据信息的列表。
	 * @param doc org.dom4j.Document，表示组织结构数据信息。
	 * @return List，表示包含有多个组织结构数据信息的列表。
	 */
	protected List getUnitList(org.dom4j.Document doc){
		Node nodeRole;
		// Always returns a Vector, empty when the reply has no data elements or none with a usable
		// ID; the null assignment below only touches the local node list. Units built here are not
		// put into unitsCache.
		List cunitList=new Vector();
		List list=null;

		list=doc.selectNodes(".//data");
		if(list!=null && !list.isEmpty() && !list.equals("")){
			for(Iterator iter=list.iterator();iter.hasNext();){
				nodeRole=(Node)iter.next();
				String id=nodeRole.valueOf("property[@name='id']/@value");
				
				// Elements with an empty or marker ID are skipped, so the result can be shorter
				// than the node list.
				if(isNullID(id)){
					continue;
				}
				
				String name=nodeRole.valueOf("property[@name='name']/@value");
				String parentRoleID=nodeRole.valueOf("property[@name='parentroleid']/@value");
				String description=nodeRole.valueOf("property[@name='description']/@value");

				UniEAPUnit cunit=new UniEAPUnit(this,id);
				cunit.setName(name);
				cunit.setParentUnitID(parentRoleID);
				cunit.setDescription(description);
				
				cunitList.add(cunit);
			}
		}else{
			list=null;
		}
		
		return cunitList;
	}
	
	/**
	 * 判断组织结构的ID是否为空。
	 * @param id
	 * @return boolean，表示所给出的组织结构ID是否为空。
	 * 当返回值为true时，表示该组织结构ID为空；当返回值为false时，表示该组织结构ID不为空。
	 */
	protected boolean isNullID(String id){
		// Null, empty and the server's Chinese "parent role does not exist" text all count as no
		// ID.
		if( (id == null) || (id.length() == 0) || (id.equals("父角色不存在"))){
			return true;
		}
		return false;
	}
	
	/**
	 * 获得一个包含单独人员数据信息的person对象。
	 * @param doc org.dom4j.Document，表示人员数据信息。
	 * @return UniEAPPerson，表示包含单独人员数据信息的person对象。
	 */
	protected UniEAPPerson getSinglePerson(org.dom4j.Document doc){
		Node nodePerson=doc.selectSingleNode(".//data");
		UniEAPPerson cperson=null;

		if(nodePerson!=null && !nodePerson.equals("")){
			String id=nodePerson.valueOf("property[@name='id']/@value");

			if(isNullID(id)){
				return null;
			}
			
			String account=nodePerson.valueOf("property[@name='account']/@value");
			String fullName=nodePerson.valueOf("property[@name='fullname']/@value");
			String description=nodePerson.valueOf("property[@name='description']/@value");
			String phone=nodePerson.valueOf("property[@name='phone']/@value");
			String email=nodePerson.valueOf("property[@name='email']/@value");
			String sex=nodePerson.valueOf("property[@name='sex']/@value");

			int sexOfInt;

			// valueOf never returns null here, so the empty check decides: "1" becomes 1 and a
			// missing sex becomes 0. A non-numeric value throws NumberFormatException, which the
			// callers' catch blocks turn into a null result.
			if(!sex.equals("") && sex!=null)
				sexOfInt=Integer.parseInt(sex);
			else
				sexOfInt=0;


			cperson=new UniEAPPerson(this,id);
			cperson.setAccount(account);
			cperson.setName(fullName);
			cperson.setDescription(description);
			// The server's phone property is stored as the mobile phone.
			cperson.setMobilePhone(phone);
			cperson.setSex(sexOfInt);
			cperson.setEmail(email);
		}
		return cperson;
	}
	/**
	 * 获得一个包含有多个人员数据信息的列表。
	 * @param doc org.dom4j.Document，表示人员数据信息。
	 * @return List，表示包含有多个人员数据信息的列表。
	 */
	protected List getPersonList(Document doc){
		UniEAPPerson cperson=null;
		List list=new Vector();
		// Unlike getUnitList, this returns null when the reply holds no data elements at all, and
		// an empty list only when every element lacks a usable ID.
		List nodeList=doc.selectNodes(".//data");
		if(nodeList!=null && !nodeList.isEmpty()){
			Node nodePerson;
			for(Iterator iter=nodeList.iterator();iter.hasNext();){
				nodePerson=(Node)iter.next();

				String id=nodePerson.valueOf("property[@name='id']/@value");

				if(isNullID(id)){
					continue;
				}
				
				String account=nodePerson.valueOf("property[@name='account']/@value");
				String fullName=nodePerson.valueOf("property[@name='fullname']/@value");
				String description=nodePerson.valueOf("property[@name='description']/@value");
				String phone=nodePerson.valueOf("property[@name='phone']/@value");
				String email=nodePerson.valueOf("property[@name='email']/@value");
				String sex=nodePerson.valueOf("property[@name='sex']/@value");

				int sexOfInt;

				// Same sex rule as getSinglePerson; one non-numeric value aborts the whole list
				// with NumberFormatException.
				if(!sex.equals("") && sex!=null)
					sexOfInt=Integer.parseInt(sex);
				else
					sexOfInt=0;

						  
				cperson=new UniEAPPerson(this,id);
				cperson.setAccount(account);
				cperson.setName(fullName);
				cperson.setDescription(description);
				cperson.setMobilePhone(phone);
				cperson.setSex(sexOfInt);
				cperson.setEmail(email);
						
				list.add(cperson);
				// Every listed person is also cached by ID, so a later getPerson for that ID needs
				// no request.
				personsCache.put(id, cperson);
			}
		}else{
			list=null;
		}
		return list;
	}


	/**
	 * 获得一个组织结构对象。
	 * @param unitID java.lang.String，表示某个组织结构的ID。
	 * @return IUnit，表示某个组织结构对象。
	 * 当返回值为null时，表示所要求获取的组织结构对象并不存在。
	 */
	public IUnit getUnit(String unitID){
		if(!this.avail())
			return null;
		// A null or empty ID stands for the root unit.
		if(unitID==null || unitID.length()==0)
			unitID=ROOT_UNIT_ID;

		// A null cache value counts as a miss, so an ID that was not found is requested again on
		// every call.
		UniEAPUnit cunit=(UniEAPUnit)unitsCache.get(unitID);
		if(cunit!=null)
			return cunit;

		// The query is built for every ID even though the root branch below never sends it.
		String xml= new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
				    .append("<org>")
				   .append("<data type='role' operation='query' method='queryByRoleID'>")
					.append("<property name='id' value='").append(escapeXml(unitID)).append("'/>")
				.append("</data>")
				.append("</org>").toString();

		// The root test ignores case, so getUnit("Root") builds a unit whose ID is "root" but
		// caches it under the key "Root".
		if(unitID.equalsIgnoreCase(ROOT_UNIT_ID)){
			cunit=new UniEAPUnit(this,ROOT_UNIT_ID);
			cunit.setName(ROOT_UNIT_NAME);
			cunit.setParentUnitID(ROOT_UNIT_PARENTID);
			cunit.setDescription(ROOT_UNIT_DESCRIPTION);
			unitsCache.put(unitID, cunit);
		}else{
			try{
				org.dom4j.Document doc=getDocument(xml);
				cunit=getSingleUnit(doc);
				// getSingleUnit may return null, which is stored as a null value and so not
				// remembered; after an exception nothing is stored.
				unitsCache.put(unitID, cunit);
			}catch(Exception e){
				cunit=null;
				logger.warn(e);
			}
		}

		if(logger.isDebugEnabled() && cunit!=null)
			logger.debug(new StringBuffer("getUnit('").append(unitID)
				.append(")->").append(cunit.getID()).toString());

		return cunit;
	}
	/**
	 * 获得一个人员对象。
	 * @param personID java.lang.String，表示某个人员的ID。
	 * @return IPerson，表示某个人员对象。
	 * 当返回值为null时，表示所要求获取的人员对象并不存在。
	 */
	public IPerson getPerson(String personID){
		if(!this.avail())
			return null;

		// The cache is keyed by the ID as given; persons filled in by getPersonList also hit here.
		UniEAPPerson cperson=(UniEAPPerson)personsCache.get(personID);
		if(cperson!=null)
			return cperson;

		// An empty ID returns null without a request.
		if(personID.length()==0)
			cperson=null;
		else{
			String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			 	  	.append("<org>")
					.append("<data type='person' operation='query' method='queryByPsnID'>")
					.append("<property name='id' value='").append(escapeXml(personID)).append("'/>")
					.append("</data>")
					.append("</org>").toString();
			try{
				org.dom4j.Document doc=getDocument(xml);
				cperson=getSinglePerson(doc);
				// A not-found null is stored but reads back as a miss, so the ID is queried again
				// next time.
				personsCache.put(personID, cperson);
			}catch(Exception e){
				cperson=null;
				logger.warn(e);
			}

			if(logger.isDebugEnabled() && cperson!=null)
				logger.debug(new StringBuffer("getPerson('").append(personID)
					.append(")->").append(cperson.getID()).toString());
		}
		return cperson;
	}
	/**
	 * 获得一个人员对象。
	 * @param userAccount java.lang.String，表示某个人员的账户。
	 * @return IPerson，表示某个人员对象。
	 * 当返回值为null时，表示所要求获取的人员对象并不存在。
	 */
	public IPerson getPersonByAccount(String userAccount){
		if(!this.avail())
			return null;

		// Lookups by account use no cache and do not add the result to personsCache, so each call
		// sends a request.
		UniEAPPerson cperson=null;;

		if(userAccount.length()==0)
			cperson=null;
		else{
			String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			      .append("<org>")
				  .append("<data type='person' operation='query' method='queryByPsnAccount'>")
				  .append("<property name='account' value='").append(escapeXml(userAccount)).append("'/>")
				  .append("</data>")
				  .append("</org>").toString();

			try{
				org.dom4j.Document doc=getDocument(xml);
				// On failure cperson stays null and only a warning is logged.
				cperson=getSinglePerson(doc);
			}catch(Exception e){
				logger.warn(e);
			}

			if(logger.isDebugEnabled() && cperson!=null)
				logger.debug(new StringBuffer("getPersonByAccount('").append(userAccount)
					.append(")->").append(cperson.getAccount()).toString());
		}
		return cperson;
	}
	/**
	 * 获取一个角色对象。
	 * @param roleName java.lang.String，表示某个角色的名称。
	 * @return IRole，表示某个角色。
	 * 当返回值为null时，表示所要求获取的角色并不存在。
	 */
	public IRole getRole(String roleName){
		return null;
	}
	/**
	 * 利用组织结构对象ID判断所属对象的对象类型。
	 * @param objectID
	 * @return java.lang.String，表示某个对象ID所对应的对象类型（例如，组织结构、人员或角色等）。
	 * 当返回值为null时，表示该类型不存在。
	 */
	public String getObjectType(String objectID){
		if(!this.avail()) {
			return null;
		}
		String typeResult = "";
		// Empty IDs and any case variant of root are reported as neither, so root is never called
		// a unit here.
		if( (objectID.length() == 0) || (objectID.equalsIgnoreCase(ROOT_UNIT_ID)) ) {
			typeResult = NEITHER_UNIT_NOR_PERSON;
		} else {
			// Units are tried before persons, so an ID known as both is reported as unit; each
			// probe may send a request and fills the unit or person cache.
			IUnit unit = getUnit(objectID);
			if (unit != null) {
				typeResult = "unit";
			} else {
				IPerson ipo = getPerson(objectID);
				if (ipo != null) {
					typeResult = "person";
				} else {
					typeResult = NEITHER_UNIT_NOR_PERSON;
				}
			}			
		}
		return typeResult;
	}
	
	/**
	 * 获得所有人员对象。
	 * @return List，表示所有人员对象的集合。
	 * 当返回值为null时，表示所要获取的人员对象列表为空。
	 */
	public List openPersonList(){
		if(!this.avail())
			return null;

		List list=null;

		String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			   .append("<org>")
			   .append("<data type='person' operation='query' method='queryAllPsns'/>")
			   .append("</org>").toString();

		try{
			org.dom4j.Document doc=getDocument(xml);
			// getPersonList returns null when the reply has no data elements, and a failed request
			// also leaves null; each person found is cached by ID as a side effect.
			list=getPersonList(doc);
		}catch(Exception e){
			logger.warn(e);
		}

		if(logger.isDebugEnabled())
			logger.debug("openPersonList");
		return list;
	}

	/**
	 * 获得所有组织结构对象。
	 * @return List，表示所有组织结构对象的集合。
	 * 当返回值为null时，表示所要获取的组织结构对象列表为空。
	 */
	public List openUnitList(){
		if(!this.avail())
			return null;

		List listCUnit=null;//list of UniEAPUnit

		String xml= new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
				    .append("<org>")
					.append("<data type='role' operation='query' method='queryAllRoles'/>")
					.append("</org>").toString();
		try{
			org.dom4j.Document doc=getDocument(xml);
			// An empty Vector means the server listed no usable roles, while null means the
			// request or parsing failed. The units are not cached.
			listCUnit=getUnitList(doc);
		}catch(Exception e){
			listCUnit=null;
			logger.warn(e);
		}

		if(logger.isDebugEnabled())
			logger.debug("openUnitList");

		return listCUnit;
	}
	/**
	 * 获取一个角色集合。
	 * @return List，表示所有角色的集合。
	 * 当返回值为null时，表示所要获取的角色列表为空。
	 */
	public List openRoleList(){
		return null;
	}

	/**
	 * 获得所有名称为指定字符串的组织结构对象。
	 * @param unitName java.lang.String，表示组织结构名称。
	 * @return java.util.List，表示所有具有指定名称的组织结构对象列表。
	 * 当返回值为null时，表示所要获取的组织结构对象列表为空。
	 */
	public List openUnitListByName(String unitName){
		if(!this.avail())
			return null;

		List listCUnit=null;
		UniEAPUnit cunit=null;

		// Matching is against the root ID constant, not ROOT_UNIT_NAME, so the root unit comes
		// back for null, empty or "root" in any case, and a name equal to ROOT_UNIT_NAME is still
		// sent to the server.
		if( (unitName==null) || (unitName.length()==0) || (unitName.equalsIgnoreCase(ROOT_UNIT_ID)) ){
			cunit=new UniEAPUnit(this,ROOT_UNIT_ID);
			cunit.setName(ROOT_UNIT_NAME);
			cunit.setParentUnitID(ROOT_UNIT_PARENTID);
			cunit.setDescription(ROOT_UNIT_DESCRIPTION);
			listCUnit=new Vector();
			listCUnit.add(cunit);
		}else{
			String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
				.append("<org>")
				.append("<data type='role' operation='query' method='queryByRoleName'>")
				.append("<property name='name' value='").append(escapeXml(unitName)).append("'/>")
				.append("</data>")
				.append("</org>").toString();
			try{
				org.dom4j.Document doc=getDocument(xml);
				// On failure listCUnit stays null.
				listCUnit=getUnitList(doc);
			}catch(Exception e){
				logger.warn(e);
			}
			
			if(logger.isDebugEnabled() && listCUnit!=null){
				for(int i=0;i<listCUnit.size();i++)
					logger.debug(new StringBuffer("openUnitListByName('").append(unitName)
						.append(")->").append(((IUnit)listCUnit.get(i)).getName()).toString());
			}
		}

		return listCUnit;
	}
	
	/**
	 * 获取一个角色的集合。
	 * @param name java.lang.String，整个角色详细信息。
	 * @return List，表示所有（指定名称的）角色的集合。
	 * 当返回值为null时，表示所要获取的角色列表为空。
	 */
	public List openRoleListByName(String name){
		return null;
	}

	/**
	 * 获得某个组织结构或人员对象的上级组织结构对象。
	 * @param subUnitID java.lang.String，表示某个组织结构或人员对象的ID。
	 * @return IUnit，表示某个组织结构或人员对象的上级组织结构对象。
	 * 当返回值为null时，表示所要获取的组织结构对象并不存在。
	 */
	protected IUnit getParentUnit(String subUnitID){
		// parentUnitCache is shared with getParentUnitByUnitID; a stored empty string means an
		// earlier lookup found no parent, so null is returned without a request.
		Object o=parentUnitCache.get(subUnitID);
		if(o!=null){
			if(o instanceof IUnit)
				return (IUnit)o;
			else
				return null;
		}

		UniEAPUnit cunit=null;

		// This sends the person-roles query, so for a person ID the result is the first role the
		// server lists.
		String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			.append("<org>")
			.append("<data type='org' operation='query' method='queryRolesByPsnID'>")
			.append("<property name='id' value='").append(escapeXml(subUnitID)).append("'/>")
			.append("</data>")
			.append("</org>").toString();

		// An empty ID gives null without a request, and the empty-string marker is cached for it
		// below.
		if(subUnitID.length()==0)
			cunit=null;
		else{
			try{
				org.dom4j.Document doc=getDocument(xml);
				List list=getUnitList(doc);

				if(list.isEmpty())
					cunit=null;
				else
					cunit=(UniEAPUnit)list.get(0);
			}catch(Exception e){
				// A failed request returns before anything is cached, so the ID is tried again
				// next time.
				logger.warn(e);
				return null;
			}

			if(logger.isDebugEnabled() && cunit!=null)
				logger.debug(new StringBuffer("getParentUnit('").append(subUnitID)
					.append(")->").append(cunit.getName()).toString());
		}
		
		if(cunit!=null){
			parentUnitCache.put(subUnitID,cunit);
		}else{
			parentUnitCache.put(subUnitID,"");
		}
		return cunit;
	}

	/**
	 * 获取某个人员所属的组织结构类表。
	 * @param personID
	 * @return List，表示包括了某个人员所属组织结构对象的列表，即一个人员可以属于多个组织结构。
	 * 当返回值为null时，表示所要获取的组织结构对象并不存在。
	 */
	protected List openBelongUnitList(String personID){
		// parentUnitListCache is keyed by person ID; a stored null reads as a miss, so persons
		// without roles are requested again on every call.
		List unitList=(List)parentUnitListCache.get(personID);
		if(unitList!=null)
			return unitList;

		unitList=new Vector();

		String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			   .append("<org>")
			   .append("<data type='org' operation='query' method='queryRolesByPsnID'>")
			   .append("<property  name='id' value='").append(escapeXml(personID)).append("'/>")
			   .append("</data>")
			   .append("</org>").toString();

		if(personID==null || personID.length()==0)
			unitList=null;
		else{
			try{
				org.dom4j.Document doc=getDocument(xml);
				List list=getUnitList(doc);
				
				if(list==null||list.isEmpty())
					unitList=null;
				else{
					// The direct roles come first, then each role's chain of ancestors in turn,
					// and shared ancestors repeat. Example: roles A and B both under C, which sits
					// under D, where the server reports no parent for D, give A, B, C, D, C, D.
					unitList.addAll(list);

					for(int i=0;i<list.size();i++){
						String parentUnitID=((UniEAPUnit)list.get(i)).getParentUnitID();
						String unitID=((UniEAPUnit)list.get(i)).getID();
						
						// The loop ends only through its breaks: when no parent is found or the
						// parent's ID is empty.
						while(parentUnitID!=""){
							UniEAPUnit unit=getParentUnitByUnitID(unitID);
							if(unit==null){
								break;
							}else{
								unitList.add(unit);
								unitID=unit.getID();
								if( (unitID==null)||(unitID.equals("")) ){
									break;
								}
							}
						}
					}
				}
			}catch(Exception e){
				logger.warn(e);
				// A failure returns whatever was gathered so far, possibly nothing, without
				// caching it.
				return unitList;
			}

			if(logger.isDebugEnabled() && unitList!=null){
				for(int i=0;i<unitList.size();i++)
					logger.debug(new StringBuffer("openBelongUnitList('").append(personID)
						.append(")->").append(((IUnit)unitList.get(i)).getName()).toString());
			}
		}
		
		// Null results are stored as well, but read back as misses.
		parentUnitListCache.put(personID,unitList);
		return unitList;
	}

	/**
	 * 判断某个密码是否为某个用户的合法密码。
	 * @param password 表示某个密码字符串。
	 * @param personAccount 表示某个用户的帐号。
	 * @return boolean，表示所给出的密码是否为某个帐号的密码。
	 * 当返回值为true时，表示该密码是这个帐号的合法密码；
	 * 当返回值为false时，表示该密码不是这个帐号的合法密码。
	 */
	protected boolean validatePassword(String password,String personAccount){
		Node nodePerson;
		String passwordResult="";
		boolean validateResult=false;

		String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			.append("<org>")
			.append("<data type='person' operation='query' method='queryByPsnAccount'>")
			.append("<property  name='account' value='").append(escapeXml(personAccount)).append("'/>")
			.append("</data>")
			.append("</org>").toString();

		// An empty account fails without a request.
		if(personAccount.length()==0)
			validateResult=false;
		else{
			org.dom4j.Document doc=null;
			try{
				doc=getDocument(xml);
				nodePerson=doc.selectSingleNode(".//data");

				if(nodePerson==null)
					validateResult=false;
				else{
					// The comparison is exact and case-sensitive; a missing password property
					// compares as an empty string, and any failure in the request or the
					// comparison leaves the result false.
					passwordResult=nodePerson.valueOf("property[@name='password']/@value");
					if(passwordResult.compareTo(password)!=0)
						validateResult=false;
					else
						validateResult=true;
				}
			}catch(Exception e){
				logger.warn(e);
			}

			// The password is masked in the debug line.
			if(logger.isDebugEnabled())
				logger.debug(new StringBuffer("validatePassword('*****,").append(personAccount)
					 .append(")->").append(validateResult).toString());
		}

		return validateResult;
	}

	/**
	 * 获取某个组织结构的下级组织结构对象列表。
	 * @param unitID 	<code>String</code>类型的参数，表示某个组织结构的ID。
	 * @return <code>List</code>，表示所有下级组织结构对象的列表。
	 * 当返回值为<code>null</code>时，表示所要获取的组织对象列表为空。
	 */
	protected List openChildUnitList(String unitID){
		if(unitID==null || unitID.length()==0)
			unitID=ROOT_UNIT_ID;

		// unitListCache maps a parent ID to its child list; empty lists are stored too, so units
		// without children are not requested again.
		List listCUnit=(List)unitListCache.get(unitID);
		if(listCUnit!=null)
			return listCUnit;

		listCUnit=new Vector();
		UniEAPUnit cunit=null;

		// Every cache miss fetches all roles and filters them locally, so one call's cost grows
		// with the total number of roles.
		String xml="<?xml version='1.0' encoding='GBK'?>"
				    + "<org>"
					+ "<data type='role' operation='query' method='queryAllRoles'/>"
					+ "</org>";
		try{
			List list=null;
			org.dom4j.Document doc=getDocument(xml);

			// Children of root are the roles whose parentroleid is empty; any other ID is matched
			// against parentroleid exactly.
			if(unitID.equalsIgnoreCase(ROOT_UNIT_ID)){
				list=doc.selectNodes(".//data[property[@name='parentroleid']/@value='']");
			}else{
				list=doc.selectNodes(".//data[property[@name='parentroleid']/@value='" + unitID + "']");
			}

			if(!list.isEmpty()){
				Node nodeRole;

				for(Iterator iter=list.iterator();iter.hasNext();){
					nodeRole=(Node)iter.next();

					// These elements are not filtered through isNullID, and each child is also put
					// into unitsCache so a later getUnit for it needs no request.
					String id=nodeRole.valueOf("property[@name='id']/@value");
					String name=nodeRole.valueOf("property[@name='name']/@value");
					String parentRoleID=nodeRole.valueOf("property[@name='parentroleid']/@value");
					String description=nodeRole.valueOf("property[@name='description']/@value");

					cunit=new UniEAPUnit(this,id);
					cunit.setName(name);
					cunit.setParentUnitID(parentRoleID);
					cunit.setDescription(description);

					listCUnit.add(cunit);
					unitsCache.put(id, cunit);
				}
			}
		}catch(Exception e){
			logger.warn(e);
			// On failure the partial list is returned but not cached, so the next call retries.
			return listCUnit;
		}
		if(logger.isDebugEnabled() && listCUnit!=null && listCUnit.size()>0){
			for(int i=0;i<listCUnit.size();i++)
				logger.debug(new StringBuffer("openChildUnitList('").append(unitID)
					.append(")->").append(((IUnit)listCUnit.get(i)).getName()).toString());
		}
		unitListCache.put(unitID,listCUnit);
		return listCUnit;
	}

	/**
	 * 递归获取某个组织结构的下级组织结构对象列表。
	 * @param unitID 	<code>String</code>类型的参数，表示某个组织结构的ID。
	 * @return <code>List</code>，表示所有下级组织结构对象的列表。
	 * 当返回值为<code>null</code>时，表示所要获取的组织对象列表为空。
	 */
	protected List openAllChildUnitList(String unitID){

		// Never returns null. The order is all direct children first, then each child's
		// descendants, gathered through that child's own openAllChildUnitList.
		List members = new Vector();
		List units = this.openChildUnitList(unitID);
		if((units == null) || (units.size() == 0)){
			return members;
		}
		
		members.addAll(units);
		for(int i=0;i<units.size();i++){
		    members.addAll(((UniEAPUnit)units.get(i)).openAllChildUnitList());
		}
		return members;
	}

	/**
	 * 获得某个组织结构的所有人员对象列表。
	 * @param unitID 	<code>String</code>类型的参数，表示某个组织结构的ID。
	 * @return <code>List</code>，表示所有人员对象的列表。
	 * 当返回值为<code>null</code>时，表示所要获取的该组织的人员列表为空。
	 */
	protected List openPersonList(String unitID){
		// personListCache is keyed by unit ID and only holds non-null lists, so any cached entry,
		// even an empty one, ends the lookup here.
		List list=(List)personListCache.get(unitID);
		if(list!=null)
			return list;

		String xml=new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
			 	   .append("<org>")
				   .append("<data type='org' operation='query' method='queryPsnsByRoleID'>")
				   .append("<property  name='id' value='").append(escapeXml(unitID)).append("'/>")
				   .append("</data>")
				   .append("</org>").toString();

		// Empty and root IDs get an empty list without a request, so root itself has no direct
		// persons.
		if(unitID.length()==0 || unitID.equalsIgnoreCase(ROOT_UNIT_ID))
			list=null;
		else{
			org.dom4j.Document doc=null;
			try{
				doc=getDocument(xml);
				list=getPersonList(doc);
			}catch(Exception e){
				logger.warn(e);
				// A failed request returns a fresh empty list that is not cached, so the next call
				// retries.
				return new Vector();
			}
			if(logger.isDebugEnabled() && list!=null && list.size()>0){
				for(int j=0;j<list.size();j++)
					logger.debug(new StringBuffer("openPersonList('").append(unitID)
						.append(")->").append(((IPerson)list.get(j)).getName()).toString());
			}
		}

		// A null from getPersonList, meaning the reply had no data elements, becomes an empty list
		// before caching.
		if(list==null){
			list=new Vector();
		}

		personListCache.put(unitID, list);
		return list;
	}

	/**
	 * 获得某个组织结构的所有人员对象列表（包括其下级组织结构的人员列表）。
	 * @param unitID 	<code>String</code>类型的参数，表示某个组织结构的ID。
	 * @return <code>List</code>，表示包含了所有人员对象的列表。
	 * 当返回值为<code>null</code>时，表示所要获取的该组织的人员列表为空。
	 */
	protected List openAllPersonList(String unitID){
		List members = new Vector();

		// Direct persons come first, then the persons of each descendant unit in the order
		// openAllChildUnitList gives; a person in several units appears once per unit.
		List persons = this.openPersonList(unitID);
		List units = this.openAllChildUnitList(unitID);

		if((persons == null) || (persons.size() == 0)){
			if((units == null) || (units.size() == 0)){
				// Null comes back only when the unit has no direct persons and no descendant
				// units; descendants without persons give an empty list instead.
				return null;
			}else{
				for(int i=0;i<units.size();i++){
					List childPersons=((UniEAPUnit)units.get(i)).openPersonList();
					if(childPersons!=null)
						members.addAll(childPersons);
				}
				return members;
			}
		}

		members.addAll(persons);

		if((units == null) || (units.size() == 0)){
			return members;
		}
	
		for(int i=0;i<units.size();i++){
			List childPersons=((UniEAPUnit)units.get(i)).openPersonList();
			if(childPersons!=null)
				members.addAll(childPersons);
		}

		return members;
	}
	 

	/**
	 * 获取某个组织结构的上级组织对象。
	 * @param unitID java.lang.String，表示某个组织结构的ID。
	 * @return UniEAPUnit，表示某个组织结构所在的上级组织对象。
	 * 当返回值为null时，表示所要获取的组织结构对象并不存在。
	 */
	protected UniEAPUnit getParentUnitByUnitID(String unitID){
		// Shares parentUnitCache with getParentUnit; the empty-string marker means an earlier
		// lookup found no parent.
		Object o=parentUnitCache.get(unitID);
		if(o!=null){
			if(o instanceof UniEAPUnit)
				return (UniEAPUnit)o;
			else
				return null;
		}

		UniEAPUnit unit=null;

		String xml= new StringBuffer("<?xml version='1.0' encoding='GBK'?>")
				    .append("<org>")
					.append("<data type='org' operation='query' method='queryParentRoleByRoleID'>")
					.append("<property  name='id' value='").append(escapeXml(unitID)).append("'/>")
					.append("</data>")
					.append("</org>").toString();

		// Root and empty IDs have no parent; the marker is cached for them without a request.
		if(unitID.length()==0 || unitID.equalsIgnoreCase(ROOT_UNIT_ID))
			unit=null;
		else{
			try{
				org.dom4j.Document doc=getDocument(xml);
				unit=getSingleUnit(doc);
			}catch(Exception e){
				logger.warn(e);
				// A failure returns before caching, so the ID is tried again later.
				return null;
			}
			if(logger.isDebugEnabled() && unit!=null)
				logger.debug(new StringBuffer("getParentUnitByUnitID('").append(unitID)
					.append(")->").append(unit.getName()).toString());
		}

		if(unit!=null){
			parentUnitCache.put(unitID,unit);
		}else{
			parentUnitCache.put(unitID,"");
		}
		return unit;
	}

	/**
	 * 判断某组织结构对象是否不拥有下级对象。
	 * @param unitID
	 * @return boolean，表示所给出的组织结构对象是否不拥有下级对象。
	 * 当返回值为true时，表示该组织结构对象不拥有下级对象；当返回值为false时，表示该组织结构对象拥有下级对象。
	 */
	protected boolean isLeaf(String unitID){
		return false;
	}

	/**
	 * 判断某组织结构对象下在给出的类型中是否存在有对象，此方法将被扩展为自动发现组织结构对象下具有任意类型的对象。
	 * @param objectTypes java.util.List，表示组织结构对象下有可能存在的对象类型集合。
	 * @param unitID java.lang.String，表示某个组织结构对象的ID。
	 * @return boolean，表示某个组织结构对象下的子对象是否存在。
	 * 当返回值为false时，表示该组织结构对象下没有下级组织结构或人员。
	 */
	protected boolean hasChildObject(List objectTypes, String unitID){
		// objectTypes holds sample objects tested with instanceof, not class names: a UniEAPUnit
		// element asks about child units and a UniEAPPerson element about persons in the unit's
		// subtree. Other elements count as false, and an empty list gives false.
		boolean result = false;
		for(int i=0; i<objectTypes.size(); i++){
			if(objectTypes.get(i) instanceof UniEAPUnit){
				// For the unit type the answer is true when getUnit finds the unit and isLeaf
				// reports that it is not a leaf.
				IUnit unit = getUnit(unitID);
				if(unit == null){
					result = false;
				}else{
					if(isLeaf(unitID)){
						result = false;
					}else{
						result = true;
					}
				}
			}else if(objectTypes.get(i) instanceof UniEAPPerson){
				// This walks the whole subtree and can send one request per unit whose persons are
				// not cached yet.
				List persons = openAllPersonList(unitID);
				if(persons == null || persons.isEmpty()){
					result = false;
				}else{
					result = true;
				}
			}else{
				result = false;
			}
			if(result == true){
				// Setting i past the end stops at the first true, so the result is true if any
				// listed type matches.
				i = objectTypes.size();
			}
		}
		return result;
	}
}
