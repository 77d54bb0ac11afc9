/*
 * Stand-in for UniEAP's com.neusoft.unieap.service.toollistener.client.ServerDelegate, written from its
 * callers in this project (seas.impl.unieap.UniEAPOrg). Not a client of a real UniEAP server: it does the
 * server's work in process, on an org data file named by the system property "unieap.org.file"
 * (default: the classpath resource /unieap-org.xml), laid out as
 *   <org>
 *     <role id="" name="" parentroleid="" description=""/>
 *     <person id="" account="" fullname="" password="" phone="" email="" sex="" description=""/>
 *     <member person="person id" role="role id"/>
 *   </org>
 * login checks an account and password of a person; request("org", ...) answers the Zip-compressed
 * <org><data method=...><property name value/></data></org> requests with <org><data><property .../></data>...</org>.
 */
package com.neusoft.unieap.service.toollistener.client;

import com.neusoft.unieap.misc.zip.Zip;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ServerDelegate {

	public static final String DATA_FILE_PROPERTY = "unieap.org.file";

	protected String host;
	protected String port;
	protected String path;
	protected Document data = null;

	public ServerDelegate(String host, String port, String path) {
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public boolean login(String user, String password) {
		try {
			String file = System.getProperty(DATA_FILE_PROPERTY);
			SAXReader reader = new SAXReader();
			data = file != null ? reader.read(new File(file)) : reader.read(ServerDelegate.class.getResource("/unieap-org.xml"));
		} catch (Exception e) {
			return false;
		}
		List persons = find("person", "account", user);
		return persons.size() > 0 && ((Element) persons.get(0)).attributeValue("password", "").equals(password);
	}

	public Object request(String service, byte[] request) throws Exception {
		if (data == null)
			throw new IllegalStateException("not logged in");
		if (!"org".equals(service))
			throw new IllegalArgumentException("unknown service: " + service);
		Element query = (Element) new SAXReader().read(new StringReader((String) Zip.readCompressObject(request)))
				.selectSingleNode("//data");
		String method = query.attributeValue("method");
		String id = query.valueOf("property[@name='id']/@value");
		List found = new ArrayList();
		if ("queryByRoleID".equals(method)) {
			found = find("role", "id", id);
		} else if ("queryAllRoles".equals(method)) {
			found = data.getRootElement().elements("role");
		} else if ("queryByRoleName".equals(method)) {
			found = find("role", "name", query.valueOf("property[@name='name']/@value"));
		} else if ("queryParentRoleByRoleID".equals(method)) {
			List roles = find("role", "id", id);
			if (roles.size() > 0)
				found = find("role", "id", ((Element) roles.get(0)).attributeValue("parentroleid"));
		} else if ("queryByPsnID".equals(method)) {
			found = find("person", "id", id);
		} else if ("queryByPsnAccount".equals(method)) {
			found = find("person", "account", query.valueOf("property[@name='account']/@value"));
		} else if ("queryAllPsns".equals(method)) {
			found = data.getRootElement().elements("person");
		} else if ("queryRolesByPsnID".equals(method)) {
			for (Iterator i = find("member", "person", id).iterator(); i.hasNext();)
				found.addAll(find("role", "id", ((Element) i.next()).attributeValue("role")));
		} else if ("queryPsnsByRoleID".equals(method)) {
			for (Iterator i = find("member", "role", id).iterator(); i.hasNext();)
				found.addAll(find("person", "id", ((Element) i.next()).attributeValue("person")));
		} else {
			throw new IllegalArgumentException("unknown method: " + method);
		}

		Element answer = DocumentHelper.createElement("org");
		for (Iterator i = found.iterator(); i.hasNext();) {
			Element dataElement = answer.addElement("data");
			for (Iterator a = ((Element) i.next()).attributeIterator(); a.hasNext();) {
				Attribute attribute = (Attribute) a.next();
				dataElement.addElement("property").addAttribute("name", attribute.getName())
						.addAttribute("value", attribute.getValue());
			}
		}
		return Zip.writeCompressObject(answer.asXML());
	}

	protected List find(String element, String attribute, String value) {
		List found = new ArrayList();
		for (Iterator i = data.getRootElement().elementIterator(element); i.hasNext();) {
			Element e = (Element) i.next();
			if (e.attributeValue(attribute, "").equals(value))
				found.add(e);
		}
		return found;
	}
}
