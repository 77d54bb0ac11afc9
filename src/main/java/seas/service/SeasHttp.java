/*
 * Provides an HTTP client for a SEAS server, covering login, object metadata queries and updates,
 * blob upload and download, and blob relations. Named servlet paths come from a properties map
 * that is downloaded from the server or loaded from the classpath. Most calls go through
 * requestServlet or request to getHttpMethod, which builds a commons-httpclient GET, POST or
 * multipart POST. getResponse then copies the status, the headers and the body (as a string,
 * bytes, a temp file or an open stream) into a Response. One shared HttpClient carries the session
 * between login and later calls.
 */
package seas.service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QCodec;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class SeasHttp implements ISeasServer {

	/**
	 * HTTP verbs that Request and getHttpMethod compare against; only POST is matched ignoring
	 * case, and anything else is sent as GET.
	 */
	public static final String METHOD_HEAD = "HEAD";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	/**
	 * Selectors passed to request and requestServlet that decide how getResponse reads the body;
	 * any other number leaves every body field of the Response null.
	 */
	public static final int RESPONSE_STRING = 0;
	public static final int RESPONSE_DATA = 1;
	public static final int RESPONSE_FILE = 2;
	public static final int RESPONSE_STREAM = 3;

	/**
	 * Names of response headers; ns_state carries the server status code, where "0" means success
	 * for login and sessionAvailable.
	 */
	public static final String HEADER_STATE = "ns_state";
	public static final String HEADER_CONTENTTYPE = "Content-Type";
	public static final String HEADER_BLOB_ID = "ns_blobId";
	public static final String HEADER_BLOB_NAME = "ns_name";
	public static final String HEADER_BLOB_TYPE = "ns_type";
	public static final String HEADER_BLOB_SIZE = "ns_size";
	public static final String HEADER_BLOB_CREATETIME = "ns_createTime";
	public static final String HEADER_BLOB_MODIFYTIME = "ns_modifyTime";
	public static final String HEADER_BLOB_MEDIAID = "ns_mediaId";
	public static final String HEADER_BLOB_MEDIASIZE = "ns_mediaSize";
	public static final String HEADER_BLOB_FILECOUNT = "ns_fileCount";
	protected static final String CONTENT_TYPE_UTF8 = "UTF-8";

	/**
	 * Size of the copy buffer used when a response body is streamed into a temp file.
	 */
	protected static final int BUF_SIZE = 4 * 1024;

	/**
	 * Servlet name-to-path map loaded from the classpath once per class load; it is used when the
	 * server cannot supply its own map.
	 */
	static Map defaultServlets;
	static Logger logger;

	/**
	 * Shared client, so the session that login establishes is reused by every later request on
	 * this instance.
	 */
	protected HttpClient httpclient;
	/**
	 * Base URL that servlet paths are merged onto; the constructor may trim it to scheme, host and
	 * port followed by a slash.
	 */
	protected String seasUrl;
	/**
	 * Maps a servlet name such as "login" to a path template whose $name placeholders populateUrl
	 * fills in.
	 */
	protected Map servlets;
	/**
	 * Set only by login and read by avail; it is not refreshed when a session expires, so
	 * sessionAvailable asks the server instead.
	 */
	protected boolean loginOk = false;

	static {

		// Loads SeasServlet.properties from the class's own package; if the resource is missing or
		// unreadable, the error is logged and the map stays empty.
		logger = Logger.getLogger(SeasHttp.class.getName());
		Properties props = new Properties();
		try {
			props.load(SeasHttp.class
					.getResourceAsStream("SeasServlet.properties"));
		} catch (Exception e) {
			logger.error("", e);
		}
		defaultServlets = props;
	}

	/**
	 * 构造方法
	 * 
	 * @param seasUrl
	 *            Server 根地址(例：http://localhost:5555)
	 */
	public SeasHttp(String seasUrl) {

		// The servlet map must be fetched after the client and base URL are set, because
		// downloadServlets uses both.
		httpclient = new HttpClient();
		httpclient.setConnectionTimeout(30 * 1000);
		this.seasUrl = seasUrl;
		servlets = downloadServlets();
		if (servlets != null && servlets.size() > 0) {
			int p = this.seasUrl.indexOf("/", 8);
			this.seasUrl = p < 0 ? this.seasUrl : this.seasUrl.substring(0, p + 1);
		} else {
			// Falls back to the bundled map when the download failed or was empty; in that case
			// the base URL is kept as given.
			servlets = defaultServlets;
		}
	}

	/**
	 * Fetches the servlet definitions as properties text with a GET; it returns null on a non-200
	 * status, an empty body or any exception, and the constructor treats null as the signal to use
	 * the defaults.
	 */
	protected Map downloadServlets() {
		String uri = mergeUrl(seasUrl, "seasdeamon?servlet");
		try {
			Response res = request(uri, RESPONSE_STRING);
			if (!res.isHttpOK())
				return null;
			String servletDefine = res.getResponseString();
			if (servletDefine == null || servletDefine.length() <= 0)
				return null;
			Properties props = new Properties();
			// The body is turned back into bytes with the platform default charset before
			// Properties parses it.
			props.load(new ByteArrayInputStream(servletDefine.getBytes()));
			return props;
		} catch (Exception e) {
			logger.warn(
					"Failed to download servlet information from " + uri, e);
			return null;
		}
	}

	public boolean avail() {
		return loginOk;
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return true为成功
	 */
	public boolean login(String userName, String password) {
		// Uses "default" as the server name.
		return login(userName, password, "default");
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param serverName
	 *            服务名
	 * @return true为成功
	 */
	public boolean login(String userName, String password, String serverName) {
		// Reset first, so a failed attempt also clears the result of an earlier successful login.
		loginOk = false;
		try {
			if (logger.isDebugEnabled())
				logger.debug("login: " + userName + "@" + serverName);
			// The credentials are placed into the login path template with URL encoding and sent
			// as a GET.
			String uri = getLoginUri(userName, password, serverName);
			// The body is read as bytes but not used; only the ns_state header decides the
			// outcome.
			Response res = request(uri, RESPONSE_DATA);
			if (res.isHttpOK()) {
				String state = res.getHeader(HEADER_STATE);
				// Only the exact header value "0" counts as success; a missing header counts as
				// failure.
				loginOk = "0".equals(state);
				if (logger.isDebugEnabled())
					logger.debug("login state:" + state);
			} else {
				logger.error("login error,http state:" + res.getCode());
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return loginOk;
	}

	/**
	 * 根据对象ID获取元数据信息
	 * 
	 * @param objectIdSet
	 *            对象ID序列，以逗号分隔
	 * @return XML 对象信息
	 * @throws IOException
	 */
	public String getObjects(String objectIdSet) throws IOException {
		// Each of these query methods posts its map as form fields to a named servlet and returns
		// the body text, or null on a non-200 status.
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("objectid", objectIdSet);
		return (String) requestServlet("getobjects_objectxml", params);
	}

	public String getObjectTypes(String objectIdSet) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("objectid", objectIdSet);
		return (String) requestServlet("getobjecttypes_objectxml", params);
	}

	/**
	 * 根据父对象ID,子对象Type获取子对象列表
	 * 
	 * @param objectId
	 *            父对象ID
	 * @param typeId
	 *            子对象TypeId
	 * @param filterBy
	 * @return XML形式的对象信息列表
	 * @throws IOException
	 */
	public String getChildren(String objectId, int typeId, String filterBy,
			String orderBy, int start, int count) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("objectid", objectId);
		params.put("type", String.valueOf(typeId));
		// filterBy is always sent, as an empty string when null, while orderBy, start and count
		// are sent only when given; for example, start 0 and count 0 leave paging to the server.
		params.put("filterBy", filterBy == null ? "" : filterBy);
		if (orderBy != null && orderBy.length() > 0)
			params.put("orderBy", orderBy);
		if (start > 0)
			params.put("start", String.valueOf(start));
		if (count > 0)
			params.put("count", String.valueOf(count));
		return (String) requestServlet("getchildren_objectxml", params);
	}

	public String getRelations(String objectId) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("objectid", objectId);
		return (String) requestServlet("getrelations_objectxml", params);
	}

	/**
	 * 查询
	 * 
	 * @param objectType
	 *            对象类型TypeId
	 * @param condition
	 *            查询条件：{field='value'} or @IMCONTENT like '%value%'
	 * @return XML形式的对象信息列表
	 * @throws IOException
	 */
	public String query(String objectType, String condition, String orderBy,
			int start, int count) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>(4);
		params.put("objectid", objectType);
		params.put("filter", condition);
		if (orderBy != null && orderBy.length() > 0)
			params.put("order", orderBy);
		if (start > 0)
			params.put("start", String.valueOf(start));
		if (count > 0)
			params.put("count", String.valueOf(count));
		return (String) requestServlet("searchobjects_objectxml", params);
	}

	public String queryIndexSearch(String objectId, String typeId,
			String keyword, String flag, int start, int count)
			throws IOException {
		// Unlike query, start and count are always sent, even when they are zero or negative.
		HashMap<String, String> params = new HashMap<String, String>(1);
		// Missing arguments are replaced with fixed defaults: object ID "6000", type "0" and flag
		// "first".
		if (objectId == null || objectId.length() == 0)
			objectId = "6000";
		if (typeId == null || typeId.length() == 0)
			typeId = "0";
		if (flag == null || flag.length() == 0)
			flag = "first";
		params.put("objectid", objectId);
		params.put("type", typeId);
		params.put("keyword", keyword);
		params.put("flag", flag);
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return (String) requestServlet("indexsearchobjects_objectxml", params);
	}

	public int save(String container, String objectXml) throws IOException,
			DocumentException {
		// Parses the XML text and delegates to the element form; malformed XML throws
		// DocumentException before anything is sent.
		Document doc = DocumentHelper.parseText(objectXml);
		return save(container, doc.getRootElement());
	}

	/**
	 * 保存对象信息
	 * 
	 * @param objectXMLEle
	 *            XML形式的对象信息
	 * @return 内部ID
	 * @throws IOException
	 */
	public int save(String container, Element objectXMLEle) throws IOException {
		// Must run first: it uploads file properties and rewrites them in place to integer blob
		// IDs, so the XML serialised next carries IDs instead of local paths.
		saveObjectBlob(container, objectXMLEle);

		String objectXml = objectXMLEle.asXML();
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("objectid", container);
		params.put("objectxml", objectXml);
		// An attribute validate="false" on the root element adds validateflag 2; any other value,
		// or no attribute, leaves validation at the server default.
		Node node = objectXMLEle.selectSingleNode("./@validate");
		if (node != null) {
			String validate = node.getStringValue();
			if ("false".equals(validate))
				params.put("validateflag", "2");
		}
		// The response text is reduced to its first integer; a null body or one without digits
		// yields 0.
		return parseInt((String) requestServlet("updateobject", params), 0);
	}

	/**
	 * Looks up the IMEDIA property of the container object and returns its value attribute as an
	 * int; it returns 0 for a null container, an empty reply, a missing property, a non-numeric
	 * value or unparsable XML.
	 */
	protected int getMediaId(String container) throws IOException {
		int media = 0;
		if (container == null)
			return media;
		String libXML = getObjects(container);
		if (libXML == null || libXML.length() == 0) {
			return media;
		}
		Document doc;
		try {
			doc = DocumentHelper.parseText(libXML);
			Element root = doc.getRootElement();
			Node node = root
					.selectSingleNode("./object/property[@fieldName='IMEDIA']");
			if (node != null) {
				String value = ((Element) node).attributeValue("value");
				try {
					media = Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
			}
		} catch (DocumentException e) {
			logger.error(this.getClass().getName()
					+ ".getMediaId() err. lib xml is:" + libXML, e);
		}
		return media;
	}

	/**
	 * Walks the direct children of the object element and uploads every property with type="file"
	 * and non-empty text, treating that text as the source.
	 */
	protected void saveObjectBlob(String container, Element objectXml)
			throws IOException {
		Iterator it = objectXml.elementIterator();
		Element prop;
		Node fileInfoNode = null;
		int blobId;
		// FILE_MODE, REMOTE_MODE and LOCAL_MODE come from ISeasServer; the property's mode
		// attribute chooses among them, and any other value means a plain file upload.
		int mode = FILE_MODE;
		// -1 marks the media ID as not yet fetched; getMediaId returns 0 or more, so the container
		// is looked up at most once per call.
		int mediaId = -1;
		while (it.hasNext()) {
			prop = (Element) it.next();
			if ("file".equalsIgnoreCase(prop.attributeValue("type"))) {
				// The lookup runs on the first file property, even if that property's text is
				// empty.
				if (mediaId == -1)
					mediaId = getMediaId(container);
				String filePath = prop.getText();
				if (filePath != null && filePath.length() > 0) {
					mode = FILE_MODE;
					if ("remoteId".equalsIgnoreCase(prop
							.attributeValue("mode")))
						mode = REMOTE_MODE;// 远程Blob
					else if ("local".equalsIgnoreCase(prop
							.attributeValue("mode")))
						mode = LOCAL_MODE;// 本地文件
					// If the property has a nested blob element, the media ID is appended to it in
					// place and the element's XML becomes the blob info; otherwise a minimal blob
					// element is built only when a media ID exists.
					fileInfoNode = prop.selectSingleNode("./blob");
					try {
						if (fileInfoNode != null) {
							if (mediaId > 0)
								if (fileInfoNode instanceof Element) {
									Element mediaEle = ((Element) fileInfoNode)
											.addElement(MEDIA_ID);
									mediaEle.addText(String.valueOf(mediaId));
								}
							blobId = upload(filePath, fileInfoNode.asXML(), mode);
						} else {
							StringBuffer infoXML = null;
							if (mediaId > 0) {
								infoXML = new StringBuffer();
								// For mediaId 7 this yields "<blob><mediaId>7</mediaId></blob>".
								infoXML.append("<blob><").append(MEDIA_ID)
										.append(">").append(mediaId).append("</")
										.append(MEDIA_ID).append("></blob>");
							}
							blobId = upload(filePath,
									infoXML != null ? infoXML.toString() : null,
									mode);
						}
					} catch (Exception e) {
						// Any failure, including a missing file, is folded into blobId 0, so the
						// ignore check below decides whether it is fatal.
						blobId = 0;
					} finally {
						// With afterOperation="delete", the source path is removed whether or not
						// the upload succeeded; if deletion fails, it is retried at JVM exit.
						if (OP_DELETE.equalsIgnoreCase(prop
								.attributeValue("afterOperation"))) {
							File tempFile = new File(filePath);
							if (!tempFile.delete()) {
								// 删除失败时在JVM退出时删除
								tempFile.deleteOnExit();
								if (logger.isDebugEnabled())
									logger.debug("Delete File fail:" + filePath);
							}
						}
					}
					// On success the property is rewritten in place to type="int" holding the blob
					// ID; this is the form that save then sends.
					if (blobId > 0) {
						prop.addAttribute("type", "int");
						prop.setText(String.valueOf(blobId));
					} else {
						// A failed upload is only logged when ignore="true"; otherwise the whole
						// save stops with an IOException, and properties processed earlier keep
						// their rewritten values.
						if ("true".equalsIgnoreCase(prop
								.attributeValue("ignore"))) {
							if (logger.isDebugEnabled())
								logger.debug("Upload file err:" + filePath);
						} else {
							throw new IOException("Failed to upload file:"
									+ filePath);
						}
					}
				}
			}
		}
		return;
	}

	public int upload(String filePath) throws IOException {
		// Both short forms end in the three-argument upload with FILE_MODE, which sends the file
		// contents as multipart.
		return upload(filePath, null);
	}

	public int upload(String filePath, String blobInfo) throws IOException {
		return upload(filePath, blobInfo, FILE_MODE);
	}

	/**
	 * 删除对象元数据
	 * 
	 * @param objectId
	 *            对象ID
	 * @throws IOException
	 */
	public int remove(String objectId) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("objectid", objectId);
		return parseInt((String) requestServlet("removeobject", params), 0);
	}

	/**
	 * 根据媒体ID读取媒体(的第一个)文件
	 * 
	 * @param blobId
	 *            媒体ID
	 * @return 媒体(的第一个)文件全路径名称
	 * @throws IOException
	 */
	public String fetch(int blobId) throws IOException {
		// The body is written to a temp file under ./temp, and the canonical path is returned; the
		// caller owns that file and must delete it. A non-200 status returns null.
		String uri = getFetchUri(blobId);
		Response res = request(uri, RESPONSE_FILE);
		if (res.isHttpOK()) {
			return res.getResponseFile(); // 请保存好文件,稍候删除！
		}
		return null;
	}

	/**
	 * 根据媒体ID读取媒体文件
	 * 
	 * @param blobId
	 *            媒体ID
	 * @return 媒体(的第一个)文件输入流(及时使用完毕请关闭!)
	 * @throws IOException
	 */
	public InputStream fetchAsStream(int blobId) throws IOException {
		String uri = getFetchUri(blobId);
		// On a 200 status the connection is deliberately left open behind the returned stream, so
		// the caller must close it; otherwise null is returned and the connection is released.
		Response res = request(uri, RESPONSE_STREAM);
		if (res.isHttpOK()) {
			return res.getResponseStream();
		}
		return null;
	}

	/**
	 * Asks the server directly rather than trusting loginOk; it returns true only for a 200 status
	 * with ns_state "0", and any exception is logged and reported as false.
	 */
	public boolean sessionAvailable() {
		if (logger.isDebugEnabled())
			logger.debug("sessionAvailable");
		try {
			String uri = getServlet("state");
			Response res = request(uri, RESPONSE_DATA);
			if (!res.isHttpOK()) {
				logger.error("sessionAvailable error,http state:"
						+ res.getCode());
				return false;
			}
			String state = res.getHeader(HEADER_STATE);
			if (!"0".equals(state)) {
				return false;
			}

		} catch (Exception e) {
			logger.error("", e);
			return false;
		}

		return true;
	}

	/**
	 * Posts the parameters and reads the body as a string.
	 */
	protected Object requestServlet(String servlet, Map params)
			throws IOException {
		return requestServlet(servlet, params, METHOD_POST, RESPONSE_STRING);
	}

	protected Object requestServlet(String servlet, Map params,
			String requestMethod, int responseType) throws IOException {
		if (logger.isDebugEnabled())
			logger.debug("request " + servlet + " with: " + params.toString());
		String uri = getServlet(servlet);
		// For GET, or a null method, the parameters fill the path template's $placeholders; for
		// other methods they travel as form fields instead, so the template is left untouched.
		if (requestMethod == null || requestMethod.equals(METHOD_GET)) {
			uri = populateUrl(uri, params);
		}
		Request req = new Request(uri, requestMethod);
		if (requestMethod != null && !requestMethod.equals(METHOD_GET)) {
                  for (Iterator it = params.entrySet().iterator();it.hasNext();) {
                                     Map.Entry param = (Map.Entry) it.next();
                                    // Keys and values pass through String.valueOf, so a null value
                                    // is sent as the text "null".
                                    req.addParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
                  }
		}
		Response res = request(req, responseType);
		Object result;
		// A non-200 status is logged and gives null, whatever the response type; callers that cast
		// the result must allow for that.
		if (res.isHttpOK()) {
			switch (responseType) {
			case RESPONSE_DATA:
				result = res.getResponse();
				break;
			case RESPONSE_FILE:
				result = res.getResponseFile();
				break;
			case RESPONSE_STREAM:
				result = res.getResponseStream();
				break;
			case RESPONSE_STRING:
			default:
				result = res.getResponseString();
			}
		} else {
			logger.warn("http errror while request " + servlet
					+ ", http state:" + res.getCode());
			result = null;
		}

		return result;
	}

	/**
	 * Sends a GET to the given path with no parameters.
	 */
	protected Response request(String uri, int responseType) throws IOException {
		Request req = new Request(uri);
		return request(req, responseType);
	}

	protected Response request(Request req) throws IOException {
		return request(req, RESPONSE_STRING);
	}

	/**
	 * Central executor: it builds the method, runs it on the shared client and copies the result
	 * into a Response. Non-IO throwables are logged and rewrapped as IOException, so callers see
	 * only IOException.
	 */
	protected Response request(Request req, int responseType)
			throws IOException {
		HttpMethod method = null;
		Response res = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("request: " + req.toString());
			method = getHttpMethod(req);
			if (logger.isDebugEnabled())
				logger.debug("execute http method.");
			// Non-200 statuses do not throw here; callers check isHttpOK on the result.
			httpclient.executeMethod(method);
			res = getResponse(method, responseType);
			if (logger.isDebugEnabled())
				logger.debug("response:" + res.toString());
			return res;

		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage(), e);
			throw e;
		} catch (Throwable t) {
			logger.error("Unexpected exception: " + t.getMessage(), t);
			throw new IOException("Unexpected " + t.getClass().getName()
					+ ": " + t.getMessage());
		} finally {
			// a stream is handed on open only with a 200 answer
			if (method != null && (responseType != RESPONSE_STREAM || res == null || !res.isHttpOK()))
				method.releaseConnection();
		}

	}

	/**
	 * Connection manager that closes the connection before handing it back to
	 * SimpleHttpConnectionManager, so no socket is kept alive between requests.
	 */
	static class SeasSimpleHttpConnectionManager extends
			SimpleHttpConnectionManager {

		final SeasHttp seasHttp;

		SeasSimpleHttpConnectionManager(SeasHttp http) {
			seasHttp = http;
		}

		public void releaseConnection(final HttpConnection conn) {
			if (conn != null) {
				conn.close();
			}
			super.releaseConnection(conn);
		}
	};

	/**
	 * Resolves the request path against seasUrl and picks the HTTP method. A POST with any file
	 * parameter becomes multipart, any other POST becomes a form post, and every other method
	 * becomes a GET whose parameters go into the query string.
	 */
	protected HttpMethod getHttpMethod(Request req) throws IOException {
		List headers = req.getHeaders();
		List params = req.getParamegers();
		String realUrl = mergeUrl(seasUrl, req.getUri());
		HttpMethod httpMethod;
		if (req.getMethod().equalsIgnoreCase(METHOD_POST)) {
			if (hasFileParameter(req)) {
				MultipartPostMethod mpm = new MultipartPostMethod(realUrl);
				for (int i = 0; i < params.size(); i++) {
					Parameter param = (Parameter) params.get(i);
					if (param.isFile()) { // File
						String filePath = param.getValue();
						// Each file parameter must name an existing regular file; otherwise
						// FileNotFoundException is thrown before anything is sent.
						if (filePath == null || filePath.length() == 0)
							throw new FileNotFoundException(param.getName()
									+ " is null.");
						File file = new File(filePath);
						if (!file.exists())
							throw new FileNotFoundException(filePath
									+ " not exists.");
						if (!file.isFile())
							throw new FileNotFoundException(filePath
									+ " not is file.");// 块设备可能这样!

						// The file name is Q-encoded as UTF-8 so that non-ASCII names survive the
						// multipart header; if encoding fails, the raw name is sent and the error
						// is logged.
						QCodec qc = new QCodec(CONTENT_TYPE_UTF8);
						String fileName = file.getName();
						try {
							fileName = qc.encode(fileName);
						} catch (EncoderException ee) {
							logger.error(
									"getHttpMethod exception: "
											+ ee.getMessage(), ee);
						}
						mpm.addParameter(param.getName(), fileName, file);
					} else {
						mpm.addParameter(param.getName(), param.getValue());
					}
				}
				httpMethod = mpm;
			} else {
				PostMethod pm = new PostMethod(realUrl);
				for (int i = 0; i < params.size(); i++) {
					Parameter param = (Parameter) params.get(i);
					pm.addParameter(param.getName(), param.getValue());
				}
				httpMethod = pm;
			}
		} else { // GET
			GetMethod gm = new GetMethod(realUrl);
			if (params.size() > 0) {
				gm.setQueryString((Parameter[]) params.toArray(new Parameter[0]));
			}
			httpMethod = gm;
		}
		// The charset is forced to UTF-8 so the server decodes Chinese text in parameters
		// correctly.
		httpMethod.getParams().setContentCharset(CONTENT_TYPE_UTF8);// 服务端中文用！
		for (int i = 0; i < headers.size(); i++) {
			Header header = (Header) headers.get(i);
			httpMethod.addRequestHeader(header.httpHeader);
		}
		return httpMethod;
	}

	/**
	 * Returns true as soon as one parameter is flagged as a file; this decides whether
	 * getHttpMethod builds a multipart post.
	 */
	protected boolean hasFileParameter(Request req) {
		List params = req.getParamegers();
		for (int i = 0; i < params.size(); i++) {
			Parameter param = (Parameter) params.get(i);
			if (param.isFile())
				return true;
		}
		return false;
	}

	/**
	 * Status and all response headers are copied first, so the file branch below can read
	 * ns_fileCount and ns_type from the Response.
	 */
	protected Response getResponse(HttpMethod method, int responseType)
			throws IOException {
		Response res = new Response();
		res.setCode(method.getStatusCode());
		org.apache.commons.httpclient.Header[] headers = method
				.getResponseHeaders();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				res.addHeader(headers[i].getName(), headers[i].getValue());
			}
		}
		if (responseType == RESPONSE_STRING) {
			res.setResponseString(method.getResponseBodyAsString());
		} else if (responseType == RESPONSE_DATA)
			res.setResponse(method.getResponseBody());
		else if (responseType == RESPONSE_STREAM)
			res.setResponseStream(method.getResponseBodyAsStream());
		else if (responseType == RESPONSE_FILE) {
			String fileType = null;
			// A file count above 1 means the body holds several files, so the temp file gets
			// ".tar"; otherwise the ns_type header, if present, becomes the extension.
			int fileCount = parseInt(res.getHeader(HEADER_BLOB_FILECOUNT));
			if (fileCount > 1)
				fileType = "tar";
			else
				fileType = res.getHeader(HEADER_BLOB_TYPE);
			File file = createTempFile(fileType);
			InputStream is = method.getResponseBodyAsStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[BUF_SIZE];
			try {
				int n;
				// Copies until read returns -1; a read of 0 simply loops again.
				do {
					n = is.read(buf);
					if (n > 0)
						fos.write(buf, 0, n);
				} while (n >= 0);
			} catch (IOException e) {
				throw e;
			} finally {
				// 关闭temp文件，释放连接
				fos.close();
				is.close();
			}
			res.setResponseFile(file.getCanonicalPath());
		}
		return res;
	}

	/**
	 * Creates the temp file under ./temp, or under ./http-tmp when a plain file named ./temp is in
	 * the way; a directory that cannot be made raises IOException. With no type, the suffix is
	 * ".tmp".
	 */
	protected static File createTempFile(String fileType) throws IOException {
		File tempPath = new File("./temp");
		if (tempPath.isFile())
			tempPath = new File("./http-tmp");
		if (!tempPath.exists() && !tempPath.mkdir()) {
			throw new IOException("can't create temp directory:" + tempPath);
		}
		File tempFile;
		if (fileType == null || fileType.length() == 0)
			tempFile = File.createTempFile("sf-", ".tmp", tempPath);
		else
			tempFile = File.createTempFile("sf-", "." + fileType, tempPath);
		return tempFile;
	}

	/**
	 * Returns 0 when no integer can be taken from the text.
	 */
	protected static int parseInt(String str) {
		return parseInt(str, 0);
	}

	/**
	 * Extracts the first integer, with an optional leading minus, from anywhere in the text:
	 * "id=123;" gives 123 and "-5ok" gives -5. Null, empty or digit-free text, or a number too
	 * large for int such as "99999999999", gives defaultValue.
	 */
	protected static int parseInt(String str, int defaultValue) {
		if (str == null || str.length() == 0)
			return defaultValue;
		try {
			Pattern p = Pattern.compile("[^\\-0-9]*([\\-]?[0-9]+).*");
			Matcher m = p.matcher(str);

			if (!m.find())
				return defaultValue;

			return Integer.parseInt(m.group(1));

		} catch (Throwable t) {

		}
		return defaultValue;
	}

	protected String mergeUrl(String url, String subUri) {
		if (url == null || url.length() == 0)
			return subUri;
		if (subUri == null || subUri.length() == 0)
			return url;
		if (subUri.startsWith("http://"))
			return subUri;
		if (subUri.startsWith("/")) {
			if (url.endsWith("/"))
				return url.substring(0, url.length() - 1) + subUri;
			else
				return url + subUri;
		}
		if (url.endsWith("/"))
			return url + subUri;
		return url + "/" + subUri;
	}

	/**
	 * Returns null when the name is absent from the loaded map.
	 */
	protected String getServlet(String name) {
		return (String) servlets.get(name);
	}

	/**
	 * Replaces each "$key" in the template with the value URL-encoded as UTF-8, and a null value
	 * with an empty string; for example, "login?u=$user" with user "a b" gives "login?u=a+b". The
	 * key is used as a regex fragment, and quoteReplacement keeps any "$" or "\" in the encoded
	 * value literal.
	 */
	protected String populateUrl(String url, Map params) {
		if (url == null || url.length() == 0 || params == null
				|| params.size() == 0)
			return url;

                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
			Map.Entry param = (Map.Entry) it.next();
			String value = (String) param.getValue();
			url = url.replaceAll("\\$" + param.getKey(),
					value == null ? "" : Matcher.quoteReplacement(new String(URLCodec.encodeUrl(null, value.getBytes(Charset.forName(CONTENT_TYPE_UTF8))))));
		}
		return url;
	}

	/**
	 * Fills the $user, $password and $server placeholders of the login template; the resulting URL
	 * is sent as a GET.
	 */
	protected String getLoginUri(String userName, String password,
			String serverName) {
		String uri = getServlet("login");
		Map params = new HashMap(3);
		params.put("user", userName);
		params.put("password", password);
		params.put("server", serverName);
		return populateUrl(uri, params);
	}

	/**
	 * Fills the $blobid placeholder of the media template.
	 */
	protected String getFetchUri(int blobId) {
		String uri = getServlet("media");
		Map params = new HashMap(1);
		params.put("blobid", String.valueOf(blobId));
		return populateUrl(uri, params);
	}

	/**
	 * Thin wrapper around the commons-httpclient Header; getHttpMethod passes the wrapped instance
	 * straight to the outgoing method.
	 */
	public static class Header {

		org.apache.commons.httpclient.Header httpHeader;

		public Header() {
			httpHeader = new org.apache.commons.httpclient.Header();
		}

		public Header(String name, String value) {
			httpHeader = new org.apache.commons.httpclient.Header(name, value);
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return httpHeader.getName();
		}

		/**
		 * Gets the value.
		 * 
		 * @return the value
		 */
		public String getValue() {
			return httpHeader.getValue();
		}

		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            the name
		 */
		public void setName(String name) {
			httpHeader.setName(name);
		}

		/**
		 * Sets the value.
		 * 
		 * @param value
		 *            the value
		 */
		public void setValue(String value) {
			httpHeader.setValue(value);
		}

		public boolean equals(Object obj) {
			return httpHeader.equals(obj);
		}

		public String toString() {
			return httpHeader.toString();
		}
	}

	/**
	 * A name-value pair whose flag marks the value as a local file path; getHttpMethod uploads
	 * that file's contents under the parameter name instead of sending the path text.
	 */
	public static class Parameter extends NameValuePair {

		private static final long serialVersionUID = 1L;

		boolean bFile;

		String charSet;

		public Parameter() {
			this(null, null, false);
		}

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            the name
		 * @param value
		 *            the value
		 */
		public Parameter(String name, String value) {
			this(name, value, false);
		}

		/**
		 * Constructor specific for file
		 * 
		 * @param name
		 *            the file element name
		 * @param value
		 *            the simple text value of this file element
		 * @param isFile
		 *            the flag set if this pattern is not a simple string
		 */
		public Parameter(String name, String value, boolean isFile) {
			super(name, value);
			bFile = isFile;
		}

		public boolean isFile() {
			return bFile;
		}

		public void setFile(boolean isFile) {
			bFile = isFile;
		}

		public boolean equals(Object obj) {
			return super.equals(obj);
		}

		public String toString() {
			return super.toString();
		}
	}

	/**
	 * Describes one outgoing call before it becomes a commons-httpclient method; the URI may be
	 * relative to seasUrl, and the method defaults to GET.
	 */
	public static class Request {
		String method;
		String uri;
		List headers = new ArrayList();
		List params = new ArrayList();

		public Request(String uri) {
			this(uri, METHOD_GET);
		}

		public Request(String uri, String method) {
			this.uri = uri;
			this.method = method;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public String getUri() {
			return uri;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getMethod() {
			return method;
		}

		public void addHeader(Header header) {
			headers.add(header);
		}

		public void addHeader(String name, String value) {
			headers.add(new Header(name, value));
		}

		public void removeHeader(String name) {
			// Iterates backwards so that removing an entry does not skip the next one; every
			// header whose name matches, ignoring case, is removed.
			for (int i = headers.size() - 1; i >= 0; i--) {
				Header header = (Header) headers.get(i);
				if (header.getName().equalsIgnoreCase(name))
					headers.remove(i);
			}
		}

		public List getHeaders() {
			return headers;
		}

		public void addParameter(Parameter param) {
			params.add(param);
		}

		public void addParameter(String name, String value) {
			params.add(new Parameter(name, value));
		}

		public void addParameter(String name, String value, boolean isFile) {
			params.add(new Parameter(name, value, isFile));
		}

		public void removeParameter(String name) {
			// Iterates backwards for the same reason as removeHeader and removes every parameter
			// whose name matches, ignoring case.
			for (int i = params.size() - 1; i >= 0; i--) {
				Parameter param = (Parameter) params.get(i);
				if (param.getName().equalsIgnoreCase(name))
					params.remove(i);
			}
		}

		public List getParamegers() {
			return params;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("SeasHttp.Request:");
			sb.append("{");
			sb.append("method=").append(getMethod());
			sb.append(",uri=").append(getUri());
			sb.append("}");
			return sb.toString();
		}
	}

	/**
	 * Holds the status, the headers and exactly the one body form that the requested response type
	 * selected; the other body fields stay null.
	 */
	public static class Response {
		int stateCode = 0;
		byte[] response = null;
		String responseString = null;
		String responseFile = null;
		InputStream responseStream = null;
		List headers = new ArrayList();

		public int getCode() {
			return stateCode;
		}

		protected void setCode(int code) {
			this.stateCode = code;
		}

		public boolean isHttpOK() {
			// Only status 200 counts as success; other 2xx codes and redirects are treated as
			// failures by every caller.
			if (stateCode == 200)
				return true;
			return false;
		}

		public byte[] getResponse() {
			return response;
		}

		protected void setResponse(byte[] response) {
			this.response = response;
		}

		public String getResponseFile() {
			return responseFile;
		}

		protected void setResponseFile(String responseFile) {
			this.responseFile = responseFile;
		}

		public String getResponseString() {
			return responseString;
		}

		protected void setResponseString(String responseString) {
			this.responseString = responseString;
		}

		protected void addHeader(Header header) {
			headers.add(header);
		}

		protected void addHeader(String name, String value) {
			headers.add(new Header(name, value));
		}

		public String getHeader(String name) {
			return getHeader(name, null);
		}

		/**
		 * Returns the first header whose name matches, ignoring case, or defaultValue when none
		 * does.
		 */
		public String getHeader(String name, String defaultValue) {
			for (int i = 0; i < headers.size(); i++) {
				Header header = (Header) headers.get(i);
				if (header.getName().equalsIgnoreCase(name))
					return header.getValue();
			}
			return defaultValue;
		}

		public List getHeaders() {
			return headers;
		}

		/**
		 * A string body longer than 100 characters is cut to its first 100 followed by "...",
		 * which keeps debug log lines short.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("SeasHttp.Response:");
			sb.append("{");
			sb.append("state code=").append(stateCode);
			if (response != null)
				sb.append(",response=byte[").append(response.length).append(']');
			else if (responseString != null) {
				sb.append(",response=");
				if (responseString.length() > 100)
					sb.append(responseString.substring(0, 100)).append("...");
				else
					sb.append(responseString);
			} else if (responseFile != null) {
				sb.append(",response file=").append(responseFile);
			}
			sb.append("}");
			return sb.toString();
		}

		public InputStream getResponseStream() {
			return responseStream;
		}

		public void setResponseStream(InputStream responseStream) {
			this.responseStream = responseStream;
		}
	}

	/**
	 * Attribute values that saveObjectBlob checks on file properties, plus the element name under
	 * which it adds the media ID to blob info.
	 */
	public static final String IGNORE_KEY = "ignore";
	public static final String OP_DELETE = "delete";
	public static final String MEDIA_ID = "mediaId";

	/**
	 * Flag values that getQueryCount uses to decide which identifiers to send.
	 */
	private static final String GETQUERYCOUNT_FLAG = "getQueryCount";
	private static final String GETCHILDRENCOUNT_FLAG = "getChildrenCount";
	private static final String GETINDEXCOUNT_FLAG = "getIndexCount";

	/**
	 * Posts the blob IDs, the command type and every extra map entry, converted with toString, as
	 * form fields. The body text is returned, and a null body, a literal "null" or a non-200
	 * status all give an empty string.
	 */
	public String processBlob(String blobIds, int cmdType, Map params)
			throws IOException {
		String uri = getServlet("addblobprocess");
		Request req = new Request(uri, METHOD_POST);
		req.addParameter("blobids", blobIds);
		req.addParameter("cmdtype", String.valueOf(cmdType));
		if (params != null && params.size() > 0) {
                          Map.Entry me=null;   
                       for (Iterator it = params.entrySet().iterator();it.hasNext();) {                    
				me = (Map.Entry) it.next();
				req.addParameter(me.getKey().toString(), me.getValue()
						.toString());
			}
		}
		Response res = request(req);
		String result = "";
		if (res.isHttpOK()) {
			result = res.getResponseString();
			if (result == null || "null".equalsIgnoreCase(result))
				result = "";
		} else {
			logger.info("Failed to processBlob(ids:" + blobIds + ",cmdtype:"
					+ cmdType + " code:" + res.getCode());
		}

		return result;
	}

	/**
	 * Returns 0 only for a 200 status whose body is "success", ignoring case; every other outcome
	 * returns -1.
	 */
	public int updateBlobRelation(int set, int item, int type, String operation)
			throws IOException {
		String uri = getServlet("updateblobrelation");
		Request req = new Request(uri, METHOD_POST);
		req.addParameter("param", operation);
		req.addParameter("iset", String.valueOf(set));
		req.addParameter("iitem", String.valueOf(item));
		req.addParameter("itype", String.valueOf(type));
		Response res = request(req);
		int result = -1;
		if (res.isHttpOK()) {
			if ("success".equalsIgnoreCase(res.getResponseString()))
				result = 0;
		} else {
			logger.info("Failed to updateBlobRelation(set:" + set + ",item:"
					+ item + ",type:" + type + ",operation:"
					+ operation + " code:" + res.getCode());
		}

		return result;
	}

	/**
	 * Uses the shared getblobrelations servlet with action "getitems" to list the items of a set;
	 * a non-200 status, a null body or "null" gives an empty string.
	 */
	public String getBlobItems(int set, int relationType) throws IOException {
		String uri = getServlet("getblobrelations");
		Request req = new Request(uri, METHOD_POST);
		// Action
		req.addParameter("action", "getitems");
		req.addParameter("iset", String.valueOf(set));
		req.addParameter("itype", String.valueOf(relationType));
		Response res = request(req);
		String result = "";
		if (res.isHttpOK()) {
			result = res.getResponseString();
			if (result == null || "null".equalsIgnoreCase(result))
				result = "";
		} else {
			logger.info("Failed to updateBlobRelation(set:" + set
					+ ",action:getBlobItems" + " code:" + res.getCode());
		}

		return result;
	}

	/**
	 * Same servlet with action "getsets", keyed by item instead of set.
	 */
	public String getBlobSets(int item, int relationType) throws IOException {
		String uri = getServlet("getblobrelations");
		Request req = new Request(uri, METHOD_POST);
		// Action
		req.addParameter("action", "getsets");
		req.addParameter("iitem", String.valueOf(item));
		req.addParameter("itype", String.valueOf(relationType));
		Response res = request(req);
		String result = "";
		if (res.isHttpOK()) {
			result = res.getResponseString();
			if (result == null || "null".equalsIgnoreCase(result))
				result = "";
		} else {
			logger.info("Failed to updateBlobRelation(item:" + item
					+ ",action:getBlobSets" + " code:" + res.getCode());
		}

		return result;
	}

	/**
	 * Returns the body text for the given blob IDs, or an empty string on failure or a "null"
	 * body.
	 */
	public String getBlobInfo(String blobs) throws IOException {
		String uri = getServlet("getblobinfo");
		Request req = new Request(uri, METHOD_POST);
		req.addParameter("blobids", blobs);
		Response res = request(req);
		String result = "";
		if (res.isHttpOK()) {
			result = res.getResponseString();
			if (result == null || "null".equalsIgnoreCase(result))
				result = "";
		} else {
			logger.info("Failed to getBlobInfo(blobs:" + blobs + " code:"
					+ res.getCode());
		}

		return result;
	}

	/**
	 * 保存文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param blobInfo
	 *            blob信息
	 * @param mode
	 *            2:文件路径 3:远程路径 其他:上传本地文件
	 * @return blob ID，失败为0
	 * @throws IOException
	 */
	public int upload(String filePath, String blobInfo, int mode)
			throws IOException {

		if (logger.isDebugEnabled())
			logger.debug("upload:" + filePath + ";mode:" + mode);

		// Blob info that is missing or does not start with "<blob>" is replaced by an empty blob
		// element, so the server always receives a blob document.
		if (blobInfo == null || blobInfo.length() == 0
				|| !blobInfo.startsWith("<blob>"))
			blobInfo = "<blob></blob>";
		String encodedInfo = null;
		try {
			// The info is Q-encoded as UTF-8 for transport as a form field; if encoding fails, the
			// raw XML is sent instead.
			QCodec qc = new QCodec(CONTENT_TYPE_UTF8);
			encodedInfo = qc.encode(blobInfo);
		} catch (EncoderException e) {
			encodedInfo = blobInfo;
			logger.error("upload exception: " + e.getMessage(), e);
		}
		Request req;
		// In LOCAL_MODE and REMOTE_MODE only the path text is posted as "value" for the server to
		// read itself; in the default case, the file's contents are sent as the multipart part
		// "blobImage".
		switch (mode) {
		case LOCAL_MODE: // files
			String uri = getServlet("uploadFileBlob");
			req = new Request(uri, METHOD_POST);
			req.addParameter("value", filePath);
			break;
		case REMOTE_MODE: // url
			uri = getServlet("uploadRemoteBlob");
			req = new Request(uri, METHOD_POST);
			req.addParameter("value", filePath);
			break;
		default: // upload
			uri = getServlet("uploadblob");
			req = new Request(uri, METHOD_POST);
			req.addParameter("blobImage", filePath, true);
		}
	     req.addParameter("blobInfo", encodedInfo);		
			Response res = request(req);
			int blobId;
			if (res.isHttpOK()) {
				// The first integer in the body is the new blob ID; a negative number, no digits
				// or a non-200 status all give 0, which callers such as saveObjectBlob treat as
				// failure.
				blobId = parseInt(res.getResponseString());
				if (blobId < 0)
					blobId = 0;
			} else {
				logger.info("Failed to upload " + filePath + ",http code:"
						+ res.getCode());
				blobId = 0;
			}
			return blobId;
		}

	public int getQueryCount(String objectId, String typeId, String filterBy,
			String flag) throws IOException {
		// The flag chooses the identifiers: getQueryCount sends typeId as objectid, while the
		// children and index flags send objectId and type. Any other flag sends only filterBy and
		// flag. The body's first integer is returned, or 0.
		HashMap<String, String> params = new HashMap<String, String>();
		if (GETQUERYCOUNT_FLAG.equals(flag)) {
			params.put("objectid", typeId);
		} else if (GETCHILDRENCOUNT_FLAG.equals(flag)
				|| GETINDEXCOUNT_FLAG.equals(flag)) {
			params.put("objectid", objectId);
			params.put("type", typeId);
		}
		params.put("filterBy", filterBy == null ? "" : filterBy);
		params.put("flag", flag);
		return parseInt((String) requestServlet("getquerycount_objectxml", params));
	}

}
