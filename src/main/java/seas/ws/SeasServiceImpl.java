/*
 * Serves a web-service facade in which every call returns the XML string of a SeasResultBean, with
 * code "0" on success, "-1" when the caller is not logged in or the backend login fails, and "-2"
 * when anything is thrown. A static block reads ws.properties once to choose HTTP or local mode
 * and the host name and server id. login stores the credentials in the servlet session of the
 * current XFire request. Later calls read them back through getUser, build a new ISeasServer
 * through createSeasServer, log in again in HTTP mode, and then delegate, so login must come first
 * in a session.
 */
package seas.ws;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.xfire.transport.http.XFireServletController;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import seas.SeasObject;
import seas.SeasUtil;
import seas.service.Archive;
import seas.service.ISeasServer;
import seas.service.SeasHttp;
import seas.service.SeasLocal;
import seas.util.StringUtil;

/**
 * 
 * 包含获取服务提供的基本功能：建档、查询、登陆状态检测、获取个案库列表、查询业务主键等
 *
 */
public class SeasServiceImpl  implements SeasService{
	static Logger logger = Logger.getLogger(SeasServiceImpl.class);
	/**
	 * Filled by the static block from seas.hostname, falling back to a localhost URL when the
	 * value is absent or blank; the server id below falls back to "hsql" the same way.
	 */
	static String hostName;
  	static String serverId;
  
	public static final int SEAS_HTTP_SERVICE=1; 
	public static final int SEAS_LOCAL_SERVICE=2; 	
	
	/**
	 * Session attribute keys written by login and read by getUser; checkState tests the same
	 * username key through a literal string.
	 */
	public static final String SEASSERVICE_USERNAME_KEY="seas_service_username";
	public static final String SEASSERVICE_PWS_KEY="seas_service_userpassword";
	/**
	 * Starts as HTTP mode and switches to local only when seas.mode equals "local" ignoring case,
	 * so "LOCAL" selects local while a missing or misspelled value stays HTTP.
	 */
	private static int serviceMode;
	static{
		serviceMode=SEAS_HTTP_SERVICE;
		
		Properties props=new Properties();
		// If ws.properties is not on the classpath, getResourceAsStream returns null and
		// props.load(null) throws NullPointerException; the catch logs it and the defaults below
		// apply.
		try{
			 //加载properties格式配置文件，包含服务模式，主机名等信息
			 InputStream in=SeasServiceImpl.class.getResourceAsStream("ws.properties");
			 try{
				 props.load(in);
			 }finally{
				 if(in!=null) in.close();
			 }
			 String mode=props.getProperty("seas.mode");
			 if("local".equalsIgnoreCase(mode))
			 	serviceMode=SEAS_LOCAL_SERVICE;
			 hostName=props.getProperty("seas.hostname");
			 serverId=props.getProperty("seas.serverid");
		}catch(Exception e){
			logger.warn("Failed to load ws.properties, I'll use default.",e);
		}

		// trim() makes a value of only spaces count as missing.
		if(hostName==null||hostName.trim().length()==0){
			hostName="http://localhost/seas7.0";
		}
		if(serverId==null||serverId.trim().length()==0){
			serverId = "hsql";
		}
		System.out.println("===============================================");
		System.out.println("====SeasService started.");
		if(serviceMode==SEAS_LOCAL_SERVICE)
			System.out.println("====SeasService Mode: Local");
		else if(serviceMode==SEAS_HTTP_SERVICE)
			System.out.println("====SeasService Mode: Http");
		System.out.println("====seas.hostname: "+hostName);
		System.out.println("====seas.serverid: "+serverId);
		System.out.println("===============================================");
	}
	
	public SeasServiceImpl(){	
		
	}
	
	public String echo(String message){
		return message;
	}
	
	/**
	 * Checks the credentials against the backend first and only then stores them in the session,
	 * so a failed login leaves any earlier session values in place.
	 */
	public String login(String username,String password)
	{
		ISeasServer seas=createSeasServer();
		SeasResultBean resultBean = new SeasResultBean();
		if(seas.login(username, password,serverId))
		{
			// getSession() creates a session when the request has none, which is what ties later
			// calls to these credentials.
			HttpServletRequest req = XFireServletController.getRequest();
			HttpSession session = req.getSession();
			session.setAttribute(SEASSERVICE_USERNAME_KEY, username);
			session.setAttribute(SEASSERVICE_PWS_KEY,password);			
			resultBean.setCode("0");
			resultBean.setMsg("login success.");
			return resultBean.toString();
		}
		else{
			logger.warn("Login fail.userName:"+username);
			resultBean.setCode("-1");
			resultBean.setMsg("Login fail.userName:"+username);
			return resultBean.toString();
		}
	}
		
	/**
	 * Lists libraries through SeasUtil instead of ISeasServer: in local mode it wraps the current
	 * request and response without logging in again, while in HTTP mode it logs in with the
	 * session credentials.
	 */
	public String listLib()
	{
		SeasResultBean resultBean = new SeasResultBean();
		try{
		    if(logger.isDebugEnabled())
		      logger.debug("listlib:"+hostName);
		    
			User user = getUser();
			if(user==null){
				logger.warn("listlib:failed to login.");
				resultBean.setCode("-1");
				resultBean.setMsg("listLib:failed to login.");
				return resultBean.toString();
			}
			SeasUtil util=null;
			if(serviceMode==SEAS_LOCAL_SERVICE){
				HttpServletRequest req = XFireServletController.getRequest();
				HttpServletResponse resp = XFireServletController.getResponse();
				util=new SeasUtil(req,resp);
			}else{
				util=new SeasUtil(hostName);
				if(!util.login(user.userName,user.password,serverId)){
					logger.warn("listLib:failed login.");
					resultBean.setCode("-1");
					resultBean.setMsg("listLib:failed to login.");
					return resultBean.toString();
				}
			}
			// Queries object type "11" with an empty condition; each returned SeasObject supplies
			// its iobject and sname fields.
			List libList=util.queryAsObjectList("11","");
			StringBuffer sb=new StringBuffer();
			sb.append("<objects>");
			// A null list still gives the well-formed empty result "<objects></objects>".
			if(libList!=null){
    	    for(int i=0;i<libList.size();i++){
    	    	SeasObject lib=(SeasObject)libList.get(i);	    	    		
    	    	sb.append("<lib id='").append(lib.getInteger("iobject"));
    	    	// The name is passed through StringUtil.escape because it is placed inside a
    	    	// single-quoted attribute.
    	    	sb.append("' name='").append(StringUtil.escape(lib.getString("sname")));
    	    	sb.append("'/>");
    	    }
			}
			sb.append("</objects>");	
			resultBean.setCode("0");
			resultBean.setContext(sb.toString());
			return resultBean.toString();
		}catch(Throwable t){
			logger.error("listlib:exception.",t);
			resultBean.setCode("-2");
			resultBean.setMsg("listlib:exception.");
			return resultBean.toString();
		}
  }
	
	public String getTypes(String objectType)
	{
		ISeasServer seas=null;
		SeasResultBean resultBean = new SeasResultBean();
		try{
		    if(logger.isDebugEnabled())
		      logger.debug("getTypes:"+hostName+", objectType="+objectType);
	      User user = getUser();
		    if(user==null){
		    	logger.warn("getTypes:failed to login.");
		    	resultBean.setCode("-1");
		    	resultBean.setMsg("getTypes:failed to login.");
		    	return resultBean.toString();
		    }
		    seas=createSeasServer();
				// createSeasServer returns a new SeasHttp on every call, so HTTP mode must log in
				// each time; a SeasLocal works from the current request and skips this step.
				if(serviceMode==SEAS_HTTP_SERVICE){		    
				  if(!seas.login(user.userName,user.password,serverId)){
				  	logger.warn("getTypes:failed to login.");
						resultBean.setCode("-1");
						resultBean.setMsg("getTypes:failed to login.");
						return resultBean.toString();
				  }
				}
			// The code is set before the backend call, but if getObjectTypes throws, the catch
			// overwrites it with "-2".
			resultBean.setCode("0");
			resultBean.setMsg("getTypes:success.");
			resultBean.setContext(seas.getObjectTypes(objectType));
			return resultBean.toString();
		  }
		  catch(Throwable t){
		  	logger.error("getTypes:exception,objectType="+objectType,t);
		  	resultBean.setCode("-2");
		  	resultBean.setMsg("getTypes:exception,objectType="+objectType);
		  	return resultBean.toString();
		  }
	}
	
	public String query(String objectType,String condition,int start,int recordNum)
	  {
			// Delegates with a null orderBy.
			return query(objectType, condition, null,start, recordNum);
	  }
	
	public String query(String objectType,String condition,String orderBy, 
			int start,int recordNum)
  {
		ISeasServer seas=null;
		SeasResultBean resultBean = new SeasResultBean();
		try{
			if(logger.isDebugEnabled())
		      logger.debug("query:"+hostName+", objectType="+objectType+",condition="+condition+",orderBy="+orderBy);
			
			
			User user = getUser();
	      if(user==null){
	    	logger.warn("query:failed login to "+hostName);
	    	resultBean.setCode("-1");
	    	resultBean.setMsg("query:failed login to "+hostName);
	        return resultBean.toString();
	      }
	      seas=createSeasServer();
	      
	      if(serviceMode==SEAS_HTTP_SERVICE){
	        if(!seas.login(user.userName,user.password,serverId)){
	          logger.warn("query:failed login "+user.userName+" to "+hostName);
	          resultBean.setCode("-1");
	          resultBean.setMsg("query:failed login to "+hostName);
	          return resultBean.toString();
	        }
	      }
	      String targetType;
	      // Normalises the type path: "11" stays "11", "1:11" becomes "1:11:", and "1:11:" is
	      // unchanged. A null objectType throws here and is reported as "-2".
	      if(objectType.matches("[0-9]+")){
	    	  targetType=objectType;
	      }else if(!objectType.endsWith(":")){
	    	  targetType=objectType+":";
	      }else{
	    	  targetType=objectType;
	      }
		  resultBean.setCode("0");
		  resultBean.setMsg("query:success");	    
		  resultBean.setContext(seas.query(targetType,condition,orderBy,start,recordNum));
		  return resultBean.toString();		  
		}
	    catch(Throwable t){
	    	logger.error("Failed to query "+ hostName + " "+objectType+" with "+condition+" with "+orderBy,t);
	    	resultBean.setCode("-2");
	    	resultBean.setMsg("query:exception.");
	    	return resultBean.toString();
	    }
	}
	
	public String archive(String objectXml,String params)
	  {
		ISeasServer seas=null;
		SeasResultBean resultBean = new SeasResultBean();
		try{
			if(logger.isDebugEnabled())
		      logger.debug("archvie:"+hostName+", xml="+objectXml);
		    
			User user = getUser();
	      if(user==null){
	    	logger.warn("archive:failed login to "+hostName);
	    	resultBean.setCode("-1");
	    	resultBean.setMsg("archive:failed login to "+hostName);
	        return resultBean.toString();
	      }  
	      seas=createSeasServer();
	               
	      if(serviceMode==SEAS_HTTP_SERVICE){
	        if(!seas.login(user.userName,user.password,serverId)){
	          logger.warn("archive:failed login to "+hostName);
	          resultBean.setCode("-1");
	          resultBean.setMsg("archive:failed login to "+hostName);
	          return resultBean.toString();
	        }
	      }
	      // str2map returns null for a null or empty parameter string, so Archive can receive a
	      // null map; malformed parameter XML throws IllegalArgumentException, which the catch
	      // below reports as "-2".
	      Archive archiver=new Archive(seas,str2map(params));
	      // The returned count is only reported in the message; the context stays unset.
	      int archived=archiver.archiveXml(objectXml);
	      if(logger.isDebugEnabled())
	        logger.debug(archived+" object archvied.");
	      resultBean.setCode("0");
	      resultBean.setMsg(archived+" objects has archvied.");
	      return resultBean.toString();
	    }
	    catch(Throwable t){
	    	logger.error("archive:exception,"+t.getMessage(),t);
	    	resultBean.setCode("-2");
	    	resultBean.setMsg("archive:exception.");
	    	return resultBean.toString();
	    }
	  }
	
	/**
	 * In HTTP mode, a username in the session is enough to report the session as available. In
	 * local mode, SeasLocal.sessionAvailable must also return true.
	 */
	public String checkState()
	  { 
		ISeasServer seas=null;
		SeasResultBean resultBean = new SeasResultBean();
		HttpServletRequest req = XFireServletController.getRequest();
		if(req.getSession().getAttribute("seas_service_username")!=null) 
		  {
		    if(serviceMode==SEAS_HTTP_SERVICE){
		      resultBean.setCode("0");
		      resultBean.setMsg("session is available");
		    }else{
		      seas=createSeasServer();
		      if(seas.sessionAvailable())
		      {
		        resultBean.setCode("0");
			      resultBean.setMsg("session is available");
		      }else
		      {
		    	  resultBean.setCode("-1");
			      resultBean.setMsg("session is invalid");
		      }
		    }
		  }
		  else
		  {
		    resultBean.setCode("-1");
		    resultBean.setMsg("session is invalid");
		  }
		  return resultBean.toString();
		  
	}
	
	static Map str2map(String paramXml){
		if(paramXml==null||paramXml.length()==0)
			return null;
		Map paramMap=new HashMap();
		try{
			// DOCTYPE declarations are refused so no external entities get resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(new StringReader(paramXml));
			Element root = doc.getRootElement();
			List paramList=root.selectNodes("./parameter");
			for(int i=0;i<paramList.size();i++){
				 Element param=(Element)paramList.get(i);
				 String paramName=param.attributeValue("name");
				 String paramValue=param.attributeValue("value");
				 paramMap.put(paramName, paramValue);
			}
		}catch(Throwable t){
			logger.error("str2map:"+t.getMessage(),t);
			// Any parse or XPath failure is logged and rethrown with its message, so callers see a
			// single exception type.
			throw new IllegalArgumentException("str2map:"+t.getMessage());
		}
		return paramMap;
	}
	
	/**
	 * Builds a new server object on every call; in local mode it uses the request and response of
	 * the call in progress, so it only works inside a service invocation.
	 */
	private ISeasServer createSeasServer(){
		if(serviceMode==SEAS_LOCAL_SERVICE){
	    	HttpServletRequest req = XFireServletController.getRequest();
	        HttpServletResponse resp = XFireServletController.getResponse();
	    	return new SeasLocal(req,resp);
	    }
	    else
	      return new SeasHttp(hostName); 
	}
	
	/**
	 * Returns null when login has not stored a username in this session; otherwise it pairs that
	 * username with whatever password is stored, which may be null.
	 */
	private User getUser()
	{
	   User user = null;
	   String userName = null;
	   String password = null;
	      
	   HttpServletRequest req = XFireServletController.getRequest();
	   // getSession() creates an empty session when none exists, so the null case above is what
	   // reports a caller who never logged in.
	   HttpSession session = req.getSession();
	   if(session.getAttribute(SEASSERVICE_USERNAME_KEY)==null){
		   	logger.warn("query: failed login to "+hostName);
		      return user;	   	
	   } else {
	   userName = (String)session.getAttribute(SEASSERVICE_USERNAME_KEY);
	   password = (String)session.getAttribute(SEASSERVICE_PWS_KEY);
	   user = new User(userName,password);
	   return user;
	   }
	}
	/** 自定义用户类 存放userName  password
	 */
	private class User
	{
		/**
		 * Read directly by the enclosing class, which may access the private fields of its inner
		 * class.
		 */
		private String userName = null;
		private String password = null;
		public User(String userName,String password)
		{
			this.userName = userName;
			this.password = password;
		}
	}
	

	/**
	 * Follows the same steps as getTypes: it checks the session user, re-logs in when in HTTP
	 * mode, then passes every argument unchanged to ISeasServer.queryIndexSearch.
	 */
	public String queryIndexSearch(String objectId, String typeId, String keyword, String flag,
			int start, int recordNum) {
		ISeasServer seas=null;
		SeasResultBean resultBean = new SeasResultBean();
		try{	
	      User user = getUser();
		    if(user==null){
		    	logger.warn("getIndexSearchInfo:failed to login.");
		    	resultBean.setCode("-1");
		    	resultBean.setMsg("getIndexSearchInfo:failed to login.");
		    	return resultBean.toString();
		    }
		    seas=createSeasServer();
				if(serviceMode==SEAS_HTTP_SERVICE){		    
				  if(!seas.login(user.userName,user.password,serverId)){
				  	logger.warn("getIndexSearchInfo:failed to login.");
						resultBean.setCode("-1");
						resultBean.setMsg("getIndexSearchInfo:failed to login.");
						return resultBean.toString();
				  }
				}			
			resultBean.setCode("0");
			resultBean.setMsg("getTypes:success.");
			// If queryIndexSearch throws, the catch replaces the code and message already set with
			// "-2".
			resultBean.setContext(seas.queryIndexSearch(objectId,typeId,keyword,flag,start,recordNum));
			
			return resultBean.toString();
		  }
		  catch(Throwable t){
		  	logger.error("getIndexSearchInfo:exception",t);
		  	resultBean.setCode("-2");
		  	resultBean.setMsg("getIndexSearchInfo:exception");
		  	return resultBean.toString();
		  }
	}
}
