/*
 * Stand-in for the servlets of the SEAS 7.0 web application that seas.service.SeasHttp calls
 * over HTTP (names and uris in seas/service/SeasServlet.properties), written from its callers
 * in this project. Each uri is answered by the seas.service.SeasLocal call of the same purpose on
 * the session of the request (kept by cookie); the calls SeasLocal does not support are answered
 * from the SEAS core stand-in.
 */
package com.neusoft.seas.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.codec.net.QCodec;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import seas.service.SeasLocal;

import com.neusoft.seas.core.CStore;
import com.neusoft.seas.core.framework.CMediaUtil;
import com.neusoft.seas.core.object.blob.CBlobBean;
import com.neusoft.seas.core.object.blob.CBlobManager;
import com.neusoft.seas.core.session.CSession;
import com.neusoft.seas.core.session.CSessionManager;
import com.neusoft.seas.core.util.CTools;
import com.neusoft.seas.util.CObjectsxml;
import com.neusoft.seas.util.CStringUtil;

public class SeasServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		String name = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		SeasLocal seas = new SeasLocal(req, resp);
		String result = "";
		if ("login".equals(name)) {
			boolean ok = seas.login(req.getParameter("user"),
					req.getParameter("password"), req.getParameter("server"));
			resp.setHeader("ns_state", ok ? "0" : "1");
		} else if ("state".equals(name)) {
			resp.setHeader("ns_state", seas.sessionAvailable() ? "0" : "1");
		} else if ("media".equals(name)) {
			media(req, resp, seas);
			return;
		} else if ("getobjects_objectxml".equals(name)) {
			result = seas.getObjects(req.getParameter("objectid"));
		} else if ("getobjecttypes_objectxml".equals(name)) {
			result = seas.getObjectTypes(req.getParameter("objectid"));
		} else if ("getchildren_objectxml".equals(name)) {
			result = seas.getChildren(req.getParameter("objectid"),
					intParam(req, "type"), req.getParameter("filterBy"),
					req.getParameter("orderBy"), intParam(req, "start"),
					intParam(req, "count"));
		} else if ("getrelations_objectxml".equals(name)) {
			result = seas.getRelations(req.getParameter("objectid"));
		} else if ("searchobjects_objectxml".equals(name)) {
			result = seas.query(req.getParameter("objectid"),
					req.getParameter("filter"), req.getParameter("order"),
					intParam(req, "start"), intParam(req, "count"));
		} else if ("updateobject".equals(name)) {
			try {
				Element object = DocumentHelper.parseText(
						req.getParameter("objectxml")).getRootElement();
				// a file the client could not upload, and was told to ignore, is left out
				List ignored = object.selectNodes("*[@type='file' and @ignore='true']");
				for (int i = 0; i < ignored.size(); i++)
					object.remove((Element) ignored.get(i));
				result = String.valueOf(seas.save(req.getParameter("objectid"), object));
			} catch (DocumentException e) {
				throw new ServletException(e);
			}
		} else if ("removeobject".equals(name)) {
			result = String.valueOf(seas.remove(req.getParameter("objectid")));
		} else if ("uploadblob".equals(name)) {
			result = String.valueOf(uploadBlob(req, seas));
		} else if ("uploadFileBlob".equals(name)) {
			result = String.valueOf(seas.upload(req.getParameter("value"),
					decode(req.getParameter("blobInfo")), 2));
		} else if ("uploadRemoteBlob".equals(name)) {
			result = String.valueOf(uploadRemote(req.getParameter("value"),
					decode(req.getParameter("blobInfo"))));
		} else if ("addblobprocess".equals(name)) {
			result = processBlob(req);
		} else if ("updateblobrelation".equals(name)) {
			if ("insert".equals(req.getParameter("param"))) {
				CStore.get().addBlobRelation(intParam(req, "iset"),
						intParam(req, "iitem"), intParam(req, "itype"));
				result = "success";
			}
		} else if ("getblobrelations".equals(name)) {
			if ("getitems".equals(req.getParameter("action")))
				result = join(CStore.get().getBlobItems(intParam(req, "iset"),
						intParam(req, "itype")));
			else if ("getsets".equals(req.getParameter("action")))
				result = join(CStore.get().getBlobSets(intParam(req, "iitem"),
						intParam(req, "itype")));
		} else if ("getblobinfo".equals(name)) {
			result = blobInfo(req.getParameter("blobids"));
		} else if ("indexsearchobjects_objectxml".equals(name)) {
			result = indexSearch(req, req.getParameter("keyword"),
					intParam(req, "start"), intParam(req, "count"));
		} else if ("getquerycount_objectxml".equals(name)) {
			String flag = req.getParameter("flag");
			String filterBy = req.getParameter("filterBy");
			if ("getQueryCount".equals(flag))
				result = seas.query(req.getParameter("objectid"), filterBy, null, 0, 0);
			else if ("getChildrenCount".equals(flag))
				result = seas.getChildren(req.getParameter("objectid"),
						intParam(req, "type"), filterBy, null, 0, 0);
			else if ("getIndexCount".equals(flag))
				result = indexSearch(req, filterBy, 0, 0);
			result = String.valueOf(count(result));
		} else {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, name);
			return;
		}
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().write(result == null ? "" : result);
	}

	private void media(HttpServletRequest req, HttpServletResponse resp,
			SeasLocal seas) throws IOException {
		int blobId = intParam(req, "blobid");
		CSession session = CSessionManager.getSessionManager().getSession(req);
		CBlobBean bean = null;
		try {
			if (session != null)
				bean = new CBlobManager(session.getServer()).get(blobId);
		} catch (Exception e) {
			bean = null;
		}
		InputStream in = bean == null ? null : seas.fetchAsStream(blobId);
		if (in == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "blob " + blobId);
			return;
		}
		resp.setHeader("ns_blobId", String.valueOf(bean.getBlobId()));
		resp.setHeader("ns_name", encode(bean.getName()));
		resp.setHeader("ns_type", bean.getType());
		resp.setHeader("ns_size", String.valueOf(bean.getSize()));
		resp.setHeader("ns_createTime", String.valueOf(bean.getCreateTime()));
		resp.setHeader("ns_modifyTime", String.valueOf(bean.getModifyTime()));
		resp.setHeader("ns_mediaId", String.valueOf(bean.getMediaId()));
		resp.setHeader("ns_mediaSize", String.valueOf(bean.getMediaSize()));
		resp.setHeader("ns_fileCount", String.valueOf(bean.getFileCount()));
		resp.setContentType("application/octet-stream");
		CMediaUtil.pumpContent(in, resp.getOutputStream(), 0, 0);
	}

	/**
	 * uploadblob: a multipart post of the file part "blobImage" (its file
	 * name Q-encoded) and the Q-encoded "blobInfo"; the file is kept in a
	 * temp file under its own name while SeasLocal stores it.
	 */
	private int uploadBlob(HttpServletRequest req, SeasLocal seas)
			throws IOException {
		String contentType = req.getContentType();
		String boundary = "--"
				+ contentType.substring(contentType.indexOf("boundary=") + 9);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CMediaUtil.pumpContent(req.getInputStream(), bytes, 0, 0);
		// ISO-8859-1 keeps one char per byte, so the parts can be cut as text
		String body = bytes.toString("ISO-8859-1");
		Map fields = new HashMap();
		String fileName = null;
		String fileBody = null;
		int p = body.indexOf(boundary);
		while (p >= 0) {
			int headEnd = body.indexOf("\r\n\r\n", p);
			int next = body.indexOf("\r\n" + boundary, p + boundary.length());
			if (headEnd < 0 || next < 0)
				break;
			String head = body.substring(p, headEnd);
			String value = body.substring(headEnd + 4, next);
			String field = attribute(head, "name");
			String file = attribute(head, "filename");
			if (file != null) {
				fileName = decode(file);
				fileBody = value;
			} else if (field != null) {
				fields.put(field, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
			p = next + 2;
		}
		if (fileName == null)
			return 0;
		File dir = File.createTempFile("upload-", "");
		dir.delete();
		dir.mkdir();
		File file = new File(dir, new File(fileName).getName());
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(fileBody.getBytes("ISO-8859-1"));
		} finally {
			out.close();
		}
		try {
			return seas.upload(file.getPath(), decode((String) fields.get("blobInfo")));
		} finally {
			file.delete();
			dir.delete();
		}
	}

	/**
	 * uploadRemoteBlob: a blob record pointing at a remote address, its
	 * fields set from the blob info.
	 */
	private int uploadRemote(String address, String info) throws IOException {
		CBlobBean bean = new CBlobBean();
		bean.setPath(address);
		bean.setName(address.substring(address.lastIndexOf('/') + 1));
		bean.setType(bean.getName().substring(bean.getName().lastIndexOf('.') + 1));
		bean.setMediaId(CStore.get().getDefaultMedia());
		bean.setFileCount(1);
		bean.setCreateTime(new Date());
		bean.setModifyTime(bean.getCreateTime());
		try {
			Iterator it = DocumentHelper.parseText(info).getRootElement()
					.elementIterator();
			while (it.hasNext()) {
				Element elem = (Element) it.next();
				BeanUtils.setProperty(bean, elem.getName(), elem.getText());
			}
		} catch (Exception e) {
			throw new IOException("bad blob info: " + info);
		}
		return CStore.get().saveBlob(bean, null);
	}

	/**
	 * addblobprocess: cmdtype 5 stores the "blobinfo" of the blob; 3 makes one
	 * new blob of the given ones (their contents one after another); 1, 2, 4
	 * give each blob a new blob (newIDFlag true) or keep it. The contents are
	 * not converted.
	 * 
	 * @return the number of blobs updated, or the resulting blob ids
	 */
	private String processBlob(HttpServletRequest req) throws IOException {
		int[] ids = CTools.parseIntArray(req.getParameter("blobids"));
		int cmd = intParam(req, "cmdtype");
		CStore store = CStore.get();
		if (cmd == 5) {
			int n = 0;
			for (int i = 0; i < ids.length; i++)
				if (store.setBlobInfo(ids[i], req.getParameter("blobinfo")))
					n++;
			return n > 0 ? String.valueOf(n) : "-1";
		}
		if (cmd == 3) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			for (int i = 0; i < ids.length; i++)
				CMediaUtil.pumpContent(store.openBlob(ids[i]), content, 0, 0);
			CBlobBean bean = store.getBlob(ids[0]);
			bean.setBlobId(0);
			bean.setPath(null);
			bean.setSize(content.size());
			bean.setMediaSize(content.size());
			return String.valueOf(store.saveBlob(bean,
					new ByteArrayInputStream(content.toByteArray())));
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			if ("true".equals(req.getParameter("newIDFlag"))) {
				CBlobBean bean = store.getBlob(id);
				bean.setBlobId(0);
				bean.setPath(null);
				id = store.saveBlob(bean, store.openBlob(id));
			}
			result.append(i > 0 ? "," : "").append(id);
		}
		return result.toString();
	}

	/**
	 * @return &lt;blobs&gt;&lt;blob id=".."&gt;info&lt;/blob&gt;...&lt;/blobs&gt;
	 *         for the stored blobs among the ids
	 */
	private static String blobInfo(String blobIds) {
		int[] ids = CTools.parseIntArray(blobIds);
		StringBuffer sb = new StringBuffer("<blobs>");
		for (int i = 0; i < ids.length; i++) {
			CBlobBean bean = CStore.get().getBlob(ids[i]);
			if (bean != null)
				sb.append("<blob id=\"").append(ids[i]).append("\">")
						.append(CStringUtil.escape(bean.getInfo() == null ? ""
								: bean.getInfo())).append("</blob>");
		}
		return sb.append("</blobs>").toString();
	}

	/**
	 * @return the objects under "objectid" of "type" having a field value with
	 *         the keyword, from start, count of them (0: all)
	 */
	private static String indexSearch(HttpServletRequest req, String keyword,
			int start, int count) {
		List list = CStore.get().keywordSearch(intParam(req, "objectid"),
				intParam(req, "type"), keyword);
		int end = count > 0 ? Math.min(start + count, list.size()) : list.size();
		list = list.subList(Math.min(start, end), end);
		return CObjectsxml.parseObjectToXML(CSessionManager
				.getSessionManager().getSession(req), list);
	}

	/**
	 * @return the number of objects in an objects XML
	 */
	private static int count(String objectsXml) throws IOException {
		if (objectsXml == null || objectsXml.length() == 0)
			return 0;
		try {
			return DocumentHelper.parseText(objectsXml).getRootElement()
					.elements("object").size();
		} catch (DocumentException e) {
			throw new IOException("bad objects xml: " + objectsXml);
		}
	}

	private static String join(List ids) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.size(); i++)
			sb.append(i > 0 ? "," : "").append(ids.get(i));
		return sb.toString();
	}

	private static String attribute(String head, String name) {
		String key = " " + name + "=\"";
		int p = head.indexOf(key);
		if (p < 0)
			return null;
		int start = p + key.length();
		return head.substring(start, head.indexOf('"', start));
	}

	private static String decode(String text) throws IOException {
		if (text == null || !text.startsWith("=?"))
			return text;
		try {
			return new QCodec("UTF-8").decode(text);
		} catch (Exception e) {
			throw new IOException("bad Q-encoded text: " + text);
		}
	}

	private static String encode(String text) throws IOException {
		if (text == null)
			return "";
		try {
			return new QCodec("UTF-8").encode(text);
		} catch (Exception e) {
			throw new IOException("can't Q-encode: " + text);
		}
	}

	private static int intParam(HttpServletRequest req, String name) {
		try {
			return Integer.parseInt(req.getParameter(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
