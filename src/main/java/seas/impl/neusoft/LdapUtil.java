/*
 * Keeps one JNDI directory context together with the environment that created it, runs subtree
 * searches against it and turns attribute values into strings. The context is either handed in,
 * with its environment read back so it can be rebuilt later, or opened by init from a given table
 * or from the ldap.properties resource. When a NamingException occurs, search uses the stored
 * environment to reconnect and retry once, swapping in the new context before the old one is
 * closed. The static get helpers flatten search results or attribute sets into comma-joined
 * values, and main is a console demo of one lookup.
 */
package seas.impl.neusoft;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

public final class LdapUtil {
	/**
	 * Without a leading slash, getResourceAsStream looks this name up relative to this class's
	 * package.
	 */
	public static String CONFIG_FILE = "ldap.properties";
	private static final Logger logger = Logger.getLogger(LdapUtil.class);
	
	/**
	 * Stays null until a constructor or init sets it; a search on a null context ends in the
	 * generic catch and returns null.
	 */
	protected DirContext ctx = null;
	protected Hashtable config = null;
	
	public LdapUtil(){
		
	}
	
	public LdapUtil(DirContext ctx){
		if (ctx == null){
			init(null);
			return;
		}
		this.ctx = ctx;
		try {
			// The environment is kept for reconnection. If reading it fails, config stays null and
			// a later reconnect passes null to InitialDirContext.
			this.config = ctx.getEnvironment();
		} catch (NamingException e) {
			logger.debug(e.getMessage(), e);
		}
	}
	
	public Enumeration search(String condition){
		SearchControls ctl = new SearchControls();
    	ctl.setSearchScope(SearchControls.SUBTREE_SCOPE);   
     
    	try {
			// The empty name searches from the context's own base entry, down the whole subtree.
			return ctx.search("", condition, ctl);
		} catch (NamingException ec ) {
			// connection lost (a CommunicationException, or "connection has been closed"): reconnect with the stored configuration and retry once
			try {
				if(logger.isInfoEnabled())
					logger.info(ec.getClass().getName() + " is catched, try reconnection it."); 
				// The new context is opened before the old one is closed, so a failed reconnect
				// leaves the old context in place. A second failure only yields null, with no
				// further retry.
				DirContext ctxNew = new InitialDirContext(config);
				if (ctxNew == null){ 
					logger.fatal("Fail to reconnection.");
	    			throw new RuntimeException("Fail to reconnection  LDAP server. "); 			
	    		}
				close();
				ctx = ctxNew;
				return ctx.search("", condition, ctl);
			} catch(Exception e){
				logger.error("Exception while search with: "+condition, e);
				return null;
			}
		} catch (Exception e) {
			 
			logger.error("Exception while search with: "+condition, e);
			return null;
		}
    	 
	}
	
	/**
	 * Public entry for the protected overloads: it dispatches on the runtime type, and any other
	 * type gives null.
	 */
	public static String get(Object obj, String attributeName){
		if (obj == null) return null;
		if (obj instanceof SearchResult ){
			return get((SearchResult)obj, attributeName);
		}
		
		if (obj instanceof Attributes ){
			return get((Attributes)obj, attributeName);
		}
		return null;
		
	}
	
	protected static String get(SearchResult sr, String attributeName){
		return get( sr.getAttributes(), attributeName);
	}
	
	/**
	 * Returns all values of the attribute joined with commas, or null if absent.
	 */
	protected static String get(Attributes attrs, String attributeName){
		try{
			Attribute attr = attrs.get(attributeName);
			if (attr == null) return null;
			Enumeration ea = attr.getAll();
			String res = null;
			while(ea != null && ea.hasMoreElements()){
				Object value = ea.nextElement();
				String sValue = null;
				// Binary values are decoded with the platform default charset.
				if (value instanceof byte[]) {
					sValue = new String((byte[]) value);
				}else{
					sValue = String.valueOf(value);
				}
				// Example: values "a", "b" and "c" give "a,b,c"; an attribute that is present but
				// has no values gives null.
				if ( res == null) {
					res = sValue;
				}else {
					res = res + ","+sValue;
				}
			}
			return res;
		}catch(Throwable e){
			logger.debug(e.getMessage(), e);
		}
		return null;
	}
	
	
	
	
	
	public void init(Hashtable config) {
		try {
			// A null config loads the properties file instead, and since Properties is a Hashtable
			// it is passed on as it is.
			if (config == null){
				Properties props = new Properties();
				InputStream istream = getClass().getResourceAsStream(CONFIG_FILE);
				if ( istream == null) throw new RuntimeException("no default properties file define for ldap.");
				try {
					props.load(istream);
				} finally {
					istream.close();
				}
				config = props;
			}
			ctx = new InitialDirContext(config);
			if (ctx == null){
				logger.fatal("Fail to initial LdapUtil.");
    			throw new RuntimeException("Fail to initial LdapUtil: "); 			
    		}
			// Stored only after the context has opened; any failure above is rethrown as a
			// RuntimeException.
			this.config = config;
			logger.debug("Connected.");
		} catch (Exception e) {
			logger.error("Exception while initialize LdapUtil", e);
			throw new RuntimeException("Fail to initial LdapUtil: "+e.getMessage(),e);
		}
	}

	/**
	 * Failures are only logged, and the field still refers to the closed context.
	 */
	public void close(){
		try{
			if (ctx !=null ) ctx.close();
		}catch(Throwable t){
			logger.warn("Exception while close DirContext:"+t.getMessage(), t);
		}
	}

	

	 public static void main(String[] args ) throws Exception{
		 LdapUtil inst = new LdapUtil();
		 inst.init(null);
		 Enumeration es = inst.search("uid=testuser");
		 while(es != null && es.hasMoreElements() ){
			 SearchResult sr = (SearchResult)es.nextElement();
			 logger.debug("ldapname:"+sr.getName());
			 logger.debug("pwd:"+(get(sr,"userPassword") != null ? "******" : null));
			 Enumeration eAtts = sr.getAttributes().getAll();
			 while( eAtts.hasMoreElements()){
				 Attribute att = (Attribute) eAtts.nextElement();
				 Enumeration eValue = att.getAll();
				 while(eValue != null && eValue.hasMoreElements()){
					 Object value = eValue.nextElement();
					 // userPassword values are masked in the output; other binary values are
					 // printed as text.
					 if ("userPassword".equalsIgnoreCase(att.getID())) {
						 logger.debug( att.getID() + ": ******" );
					 }else if (value instanceof byte[]) {
						 logger.debug( att.getID() + ": " + new String((byte[]) value) );
					 }else{
						 logger.debug( att.getID() + ": " + value );
					 }
				 }
					
			 }
		 }
	 }
	
}
