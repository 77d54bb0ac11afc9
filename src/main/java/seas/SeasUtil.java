/*
 * Wraps one SEAS server connection, reached either through an HTTP URL or through the current
 * servlet request and response, and exposes archiving, object lookup, querying, deletion, counting
 * and blob handling over it. The constructor picks the server implementation and builds one
 * Archive on top of it; every archive call first sets that Archive's params and then runs it, so
 * the two steps share state on the instance. Lookup, query and remove methods catch failures, log
 * them and return null or -1, while the blob and count methods let IOException reach the caller.
 * main is a command-line front end that reads its settings from system properties, logs in, then
 * runs one command.
 */
package seas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import seas.service.Archive;
import seas.service.IArchiveListenable;
import seas.service.IArchiveListener;
import seas.service.ISeasServer;
import seas.service.SeasHttp;
import seas.service.SeasLocal;

/**
 * The IArchiveListenable methods are passed straight to ar, so listeners registered here are held
 * by the same Archive that every archive call uses.
 */
public class SeasUtil implements IArchiveListenable {

  static Logger logger = Logger.getLogger(SeasUtil.class.getName());
  /**
   * The single connection every call goes through; it is set only in the constructors.
   */
  protected ISeasServer server;
  
  /**
   * Built over the same server; its params are overwritten at the start of each archive call.
   */
  protected Archive ar;
  /**
   * These flags go as the last argument of server.getQueryCount and choose which kind of count is
   * requested.
   */
  private final static String GETQUERYCOUNT_FLAG = "getQueryCount";
  private final static String GETCHILDRENCOUNT_FLAG = "getChildrenCount";
  private final static String GETINDEXCOUNT_FLAG = "getIndexCount";
  /**
   * 根据 seasUrl 构造一个 webservice 服务对象
   * @param seasUrl 指向 web 服务的url，如: http://127.0.0.1/seas7.0
   */
  public SeasUtil( String seasUrl){
    // Remote mode: calls are sent to the web service at seasUrl.
    server = new SeasHttp(seasUrl);
    ar = new Archive(server);
  }
  /**
   * 在 jsp 中使用时，在第一次执行时进行传入或者使用 init 参数来执行。
   * @param req
   * @param resp
   */
  public SeasUtil(HttpServletRequest req, HttpServletResponse resp) {
    // Local mode, bound to the servlet request and response given here.
    server = new SeasLocal(req, resp);
    ar = new Archive(server);
  }
  
  public boolean login(String userName, String password) {
    // The two-argument form always logs in against the server id "default".
    return server.login(userName, password, "default");
  }
  /**
   * 在同一个 content 中登录到不同账户
   * @param userName
   * @param password
   * @param serverId
   * @return
   */
  public boolean login(String userName, String password, String serverId) {
    return server.login(userName, password, serverId);
  }
  public int archiveXml(String objectXml) {
    // Params are cleared so that a map passed to an earlier archive call is not reused by this
    // parameterless one.
    ar.setParams(null);
    return ar.archiveXml(objectXml);
  }
  
  /**
   * 
   * @param objectXml 待归档的xml数据 
   * @param params 归档的参数
   * @return
   */
  public int archiveXml(String objectXml, Map params) {
    ar.setParams(params);
    return ar.archiveXml(objectXml);
  }
  /**
   * 归档xml流
   * @param xmlStream
   * @return
   */
  public int archiveXmlStream(InputStream xmlStream) {
    ar.setParams(null);
    return ar.archiveXmlStream(xmlStream);
  }
  /**
   * 归档xml流
   * @param xmlStream
   * @param params 私用参数
   * @return
   */
  public int archiveXmlStream(InputStream xmlStream,Map params) {
    ar.setParams(params);
    return ar.archiveXmlStream(xmlStream);
  }

  /**
   * 归档xml文件
   * @param fileName
   * @return
   */
  public int archiveFile(String fileName) {
    ar.setParams(null);
    return ar.archiveFile(fileName);
  }
  /**
   * 在指定了参数信息情况下进行归档处理
   * @param fileName 待归档的构造文件所在的路径
   * @param params 归档的参数
   * @return
   */
  public int archiveFile(String fileName,Map params){
    ar.setParams(params);
    return ar.archiveFile(fileName);
  }
  /**
   * 获取单个对象的 XML
   * @param objectId 对象id
   * @return
   */
  public String getObject(int objectId){
    // A single id goes through the comma-separated set path; 42 is sent as "42".
    return getObjects(String.valueOf(objectId));
  }
  /**
   * 获得一组对象
   * @param objectIdSet 以逗号间隔的对象 id 组成的字符串
   * @return
   */
  public String getObjects(String objectIdSet){
   try {
    return server.getObjects(objectIdSet);
    } catch (Throwable t) {
      // Any Throwable, runtime errors included, is logged and turned into null, so callers test
      // the result for null rather than catching.
      logger.error("getObjects: " + t.getMessage(), t);
      return null;
    }
  }
  
  public String getObjectType(int objectId){
    return getObjectTypes(String.valueOf(objectId));
  }
  public String getObjectTypes(String objectIdSet){
    try {
      return server.getObjectTypes(objectIdSet);
    } catch (Throwable t) {
         logger.error("getObjectTypes: " + t.getMessage(), t);
      return null;
    } 
  }

  /**
   * 获取对象的子对象
   * @param objectId 父对象id
   * @param typeId 子对象的数据类型 id
   * @param filterBy 查询条件
   * @param start 返回记录的开始位置
   * @param count 返回查询结果的个数
   * @return
   */
  public String getChildren(int objectId, int typeId, String filterBy, int start, int count){
    // The overloads without orderBy pass null for it; int ids are turned into strings and all of
    // them end in the six-argument form.
    return getChildren(String.valueOf(objectId),typeId, filterBy,null,start,count);
  }
  /**
   * 获取对象的子对象
   * @param objectId 父对象id 以逗号间隔的对象 id 组成的字符串
   * @param typeId 子对象的数据类型 id
   * @param filterBy 查询条件
   * @param start 返回记录的开始位置
   * @param count 返回查询结果的个数
   * @return
   */
  public String getChildren(String objectId, int typeId, String filterBy, int start, int count){
    return getChildren(objectId,typeId, filterBy,null,start,count);
  }
  
  public String getChildren(int objectId, int typeId, String filterBy, String orderBy, int start, int count){
    return getChildren(String.valueOf(objectId),typeId, filterBy,orderBy,start,count);
  }
  public String getChildren(String objectId, int typeId, String filterBy, String orderBy, int start, int count){
    try {
      return server.getChildren(objectId, typeId, filterBy, orderBy,start,count);
    } catch (Throwable t) {
      logger.error("getChildren: " + t.getMessage(), t);
      return null;
    }   
  }

  public String getRelations(int objectId){
    return getRelations(String.valueOf(objectId));
  }
  public String getRelations(String objectId){
    try {
      return server.getRelations(objectId);
    } catch (Throwable t) {
      logger.error("getRelations: " + t.getMessage(), t);
      return null;
    }    
  }
  /**
   * 执行对象的查询
   * @param objectTypeId 查询的类型 id
   * @param condition 查询条件
   * @return 查询结果的 id 列表xml 文档
   */
  public String query(int objectTypeId, String condition){
    // The short forms pass no orderBy and zero for both start and count, the same values the
    // command-line query uses.
    return query(String.valueOf(objectTypeId), condition, null, 0,0);
  }  
  /**
   * 在指定的库中进行查询
   * @param objectType 数据类型 id 或者 库名/类型名
   * @param condition 查询条件
   * @return
   */
  public String query(String objectType, String condition){
    return query(objectType, condition, null, 0,0);
  }  

  public String query(int objectTypeId, String condition, String orderBy,int start, int count){
    return query(String.valueOf(objectTypeId), condition, orderBy, start, count);
  }
  /**
   * 
   * @param objectType
   * @param condition
   * @param orderBy
   * @param start
   * @param count
   * @return
   */
  public String query(String objectType, String condition, String orderBy,int start, int count){
     String targetType;
     try {
       // The type is normalised before sending: "12" stays "12", "lib/type" becomes "lib/type:",
       // and "lib/type:" is left unchanged. A null objectType throws inside the try, so the method
       // returns null.
       if(objectType.matches("[0-9]+")){  // 如果仅指定了类型 id ，
         targetType = objectType;
       } else 
       if(!objectType.endsWith(":"))
         targetType = objectType + ":";
       else
         targetType = objectType;
      return server.query(targetType, condition, orderBy, start, count);
    } catch (Throwable t) {
      logger.error("Exception to query" + objectType +" with " + condition + "with" + orderBy, t);
      return null;
    }
  }
  /**
  * 执行查询，返回列表，如查询失败，则返回 null
  * @see query(String objectType, String condition)
  * @return 
  */
  public List queryAsObjectList(String objectType, String condition){
   String objectXml = query(objectType, condition);
   // Both a null result and the literal text "null", in any case, count as failure and give null
   // rather than an empty list; only other text is handed to SeasObjectParser.
   if(objectXml != null && !"null".equalsIgnoreCase(objectXml)) {
     return SeasObjectParser.parse(objectXml);
   } else
     return null;
  }
  /**
   * 删除对象
   * @param objectId 对象的 id 
   * @return 删除失败则返回 -1
   */
  public int remove(int objectId){
    return remove(String.valueOf(objectId));
  }
  /**
   * Ids are joined with commas, so {3, 5, 8} becomes "3,5,8"; an empty array sends the empty
   * string.
   */
  public int remove(int[] objectId){
    StringBuffer sb = new StringBuffer();
    for(int i = 0;i<objectId.length; i++){
      if(i>0)
    	sb.append(",");
      sb.append(objectId[i]);
    }
    return remove(sb.toString());
  }
  public int remove(String objectId){
    try {
      // Only Exception is caught here, unlike the lookup methods that catch Throwable; -1 is the
      // failure value.
      return server.remove(objectId);
    } catch (Exception e) {
      logger.error("failed to delete object: " + objectId + "," + e.getMessage(), e);
      return -1;
    }    
  }
  /**
   * 验证对象是否存在
   * @param objectId
   */
  public void verify( String objectId) {
  }
  /**
   * 获取 blob处理后的文件所在的路径
   * @param blobId
   * @return
   */
  public String fetch(int blobId){
    try {
      // Returns the path of the file the server produced for this blob, or null after logging a
      // failure.
      return server.fetch(blobId);
    } catch (Exception e) {
      logger.error("failed to fetch blob: " + blobId, e);
      return null;
    } 
  }
  /**
   * 获取（或者转换）BLOB 到指定的文件中
   * @param blobId
   * @param targetFileName
   * @return
   */
  public String fetch(int blobId, String targetFileName) {
    // The file from fetch(blobId) is deleted when this method ends, whether or not the copy
    // worked; if the immediate delete fails it is queued with deleteOnExit. targetFileName is
    // returned only when copyTo succeeds.
    String fileName = fetch(blobId);
    try {
      if(fileName != null)
        if(copyTo(fileName, targetFileName)) {
          return targetFileName;
        } else
          return null;
      return null;
    } finally{
      if(fileName != null) {
        File f = new File(fileName);
        if(f.exists()) {
          if(!f.delete()) {
            f.deleteOnExit();
          }
        }
      }
    }
  }
  /**
   * The caller owns the returned stream and must close it; null means the fetch failed and was
   * logged.
   */
  public InputStream fetchAsStream(int blobId){
    try {
      return server.fetchAsStream(blobId);
    } catch (Exception e) {
      logger.error("failed to fetch blob: " + blobId, e);
      return null;
    } 
  }
  
  /**
   * 文件拷贝
   * 把 strSourceFileName 拷贝到 strDestFileName 文件处
   * @param strSourceFileName 源文件
   * @param strDestFileName 目标文件
   * @return boolean true成功 false失败
   */
  private boolean copyTo(String strSourceFileName, String strDestFileName) {
      File fileSource = new File(strSourceFileName);
      File fileDest = new File(strDestFileName);

      // Copy buffer size in bytes; each read moves at most this many.
      int BUFFER = 40960;

      // The source must be an existing regular file; a missing path or a directory makes the
      // method log and return false.
      if (fileSource.exists()&& fileSource.isFile()){   // 判断 原文件是否存在
          // An existing target is deleted first. Missing parent directories are created only when
          // the target does not exist, and a bare file name has a null parent, so no directory is
          // made for it.
          if (fileDest.exists()) {                         // 判断 目标文件 是否存在
              fileDest.delete();  // 删除已有的 目标文件
          } else
            if(fileDest.getParentFile() != null && !(fileDest.getParentFile().isDirectory() && fileDest.getParentFile().exists())){    // 如果 目标文件 所在目录不存在，则创建 目录
                if (!fileDest.getParentFile().mkdirs()) {          // 复制文件失败：创建目录失败
                    logger.error("错误: FileOperator.java copyTo函数,\n原因:目录文件夹不存，在创建目标文件夹时失败!");
                    return false;
                }
            }
          FileInputStream fileInput = null;
          FileOutputStream fileOutput = null;
          try {
              fileInput = new FileInputStream(strSourceFileName);
           fileOutput = new FileOutputStream(strDestFileName);
          int count = -1;
          long nWriteSize = 0;
          byte[] data = new byte[BUFFER];

          // Copies chunk by chunk until read returns -1, writing exactly the count each read
          // returned.
          while(-1 != ( count = fileInput.read(data, 0, BUFFER)) ) {
              fileOutput.write(data, 0, count);
              nWriteSize +=count;
          }

          // The streams are closed here on success and again in finally. The second close on a
          // stream that is already closed is covered by the ignored IOException.
          fileInput.close();
          fileOutput.close();
          if(logger.isDebugEnabled())
            logger.debug("\n拷贝文件成功!");
          return true;
          } catch (Exception e) {
          logger.error("Exception while copy " + strSourceFileName + " to " + strDestFileName, e);
            return false;
          } finally {
              // Close errors are swallowed so they cannot replace the true or false already
              // chosen.
              try {
                  if (fileInput != null) fileInput.close();
                  if (fileOutput != null) fileOutput.close();
              } catch (IOException e) {
              }
          }
      } else {
          logger.error("错误: FileOperator.java copyTo函数,\n原因: 源文件["+ strSourceFileName +"],不存在或是文件夹!");
          return false;
      }
  }

  /**
  * @args seas-command
  */
  public static void main(String[] args)throws Exception {
    // All settings come from -D system properties; only SEAS_USER is required.
    String seasUrl = System.getProperty("SEAS_URL");
    String seasUser = System.getProperty("SEAS_USER");
    String seasPwd = System.getProperty("SEAS_PWD");
    String seasServer = System.getProperty("SEAS_SERVER");
    // A missing or empty SEAS_URL falls back to the local default URL.
    if(seasUrl== null || seasUrl.length() == 0)
      seasUrl ="http://localhost/seas7.0";
    // SEAS_PWD is not checked and may be passed to login as null.
    if( seasUser == null || seasUser.length()==0) {
      println("SEAS_USER must be defined!");
      showUsage();
      return;
    }
    SeasUtil seas = new SeasUtil(seasUrl);
    // A non-empty SEAS_SERVER selects that server id for login; otherwise the "default" id is
    // used.
    if( seasServer != null && seasServer.length() != 0) {
      if(!seas.login(seasUser,seasPwd, seasServer)){
        println("failed to login seas");
        return;
      }
    } else
      if(!seas.login(seasUser,seasPwd)){
        println("failed to login seas");
        return;
     }
    println("Login " + seasUser + " to " + seasUrl + " ok.");
    // Commands run only after a successful login, so even a bare call without arguments logs in
    // before printing the usage.
    if( args == null || args.length == 0) {
      showUsage();
      return;      
    }
    String seasCmd = args[0];
    if("archive".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      // An optional third argument repeats the archive: "archive data.xml 3" archives the file
      // three times. A non-numeric count throws NumberFormatException out of main.
      int n= 1;
      if(args.length>2) {
        n = Integer.parseInt(args[2]);
      }
      HashMap params = new HashMap();
      // Every system property becomes an archive parameter, so extra -D options on the command
      // line reach the archive.
      params.putAll(System.getProperties());
      for(int i = 0 ; i< n; i++) {
        seas.archiveFile(args[1],params);
      }
    } else
    if("getchildren".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      // Children are requested with type id 0, no filter, no order, and zero start and count.
      println(seas.getChildren(args[1], 0, null,null,0,0));
    } else
    if("getobjects".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      println(seas.getObjects(args[1]));
    } else
    if("getrelations".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      println(seas.getRelations(args[1])); 
    } else
    if("gettypes".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      println(seas.getObjectTypes(args[1]));      
    } else
    if("query".equalsIgnoreCase(seasCmd)){
      if(args.length < 3) {
        showUsage();
        return;
      }
      println(seas.query(args[1], args[2]));      
    } else
    if("querylist".equalsIgnoreCase(seasCmd)){
      if(args.length < 3) {
        showUsage();
        return;
      }
      // On failure an empty line is printed; otherwise the result count, followed by the list when
      // it is not empty.
      List l = seas.queryAsObjectList(args[1], args[2]);
      if(l== null) {
        println("");
      } else {
        println("result count: " + l.size());
        if(l.size()>0) {          
          println(l.toString());
        } 
      }
    } else
    if("fetch".equalsIgnoreCase(seasCmd)){
      if(args.length < 2) {
        showUsage();
        return;
      }
      // Each remaining argument is parsed as a blob id and fetched. The resulting path is not
      // printed, and a non-numeric id throws out of main.
      for(int i =1; i< args.length; i++){
        seas.fetch(Integer.parseInt(args[i]));        
      }
    } else
    if("remove".equalsIgnoreCase(seasCmd)) {
      if(args.length < 2) {
        showUsage();
        return;
      }
      // Each argument is passed unchanged, so one argument may itself hold comma-separated ids.
      for(int i =1; i< args.length; i++) {
        seas.remove(args[i]);
      }
    } else {
      println("Invalid command: " + seasCmd);
      showUsage();
    }
  }
  static void print(String s) {
    System.out.print(s);
  }
  static void println(String s) {
    System.out.println(s);
  }
/**
 * Prints the command forms and the required properties; main calls it on every argument or
 * login-setting error.
 */
static void showUsage() {
  println("Usage:");
  println("    java seas.SeasUtil <command>");
  println("Supported command:");
  println("    archive      <data_file_path>");
  println("    getchildren  <objectid>");
  println("    getobjects   <objectid>[,<objectid>...]");  
  println("    getrelations <objectid>");
  println("    gettypes     <objectid>[,[objectid]...]");
  println("    query        <data_type_id> <condition>");
  println("    query        <lib_name>/<data_type_name> <condition>");
  println("    fetch        <blob_id> [<blob_id> ...]");
  println("    remove       <object_id> [<object_id> ...]");
  println("Note: In order to execute SEAS command,following must be defined:");
  println("    SEAS_URL  host string for seas host,port,& webapp. default: http://localhost/seas7.0");
  println("    SEAS_USER user account to login SEAS Server");
  println("    SEAS_PWD  user password to login SEAS Server");
  println("Examples:");
  println("    java -DSEAS_USER=manager -DSEAS_PWD=xxx seas.SEASUtil archive c:/data.xml");
  println("    java -DSEAS_USER=manager -DSEAS_PWD=xxx seas.SEASUtil query 文档档案/案卷 \"%档号%='2005-1-001'\"");  
}

 public void addArchiveListener(IArchiveListener listener) {
    ar.addArchiveListener(listener);
  }
public void notifyListeners(String objXML) {
    ar.notifyListeners(objXML);
  }
public void removeAllArchiveListener() {
    ar.removeAllArchiveListener();
  }
  public void removeArchiveListener(IArchiveListener listener) {
    ar.removeArchiveListener(listener);
  }
/**
 * 上传BLOB资源
 * @param filePath 文件路径
 * @return 上传文件主键ID
 * @throws IOException
 */
  public int uploadBlob(String filePath)
  throws IOException
  {
  // A null or empty path returns 0 without contacting the server.
  if ((filePath == null) || (filePath.length() == 0)){
    return 0;
  }
  return this.server.upload(filePath);
  }
/**
 * 上传BLOB资源
 * @param filePath
 * @param blobId
 * @return 上传文件主键ID
 * @throws IOException
 */
  public int uploadBlob(String filePath, int blobId)
  throws IOException
  {
    if ((filePath == null) || (filePath.length() == 0) || (blobId <= 0)){
      return 0;
    } 
    // The blob id is sent as small XML: blobId 7 gives "<blob><blobId>7</blobId></blob>". A null
    // or empty path, or a blobId of zero or less, returns 0 before this.
    StringBuffer bf = new StringBuffer();
    bf.append("<blob><blobId>");
    bf.append(blobId).append("</blobId>");
    bf.append("</blob>");
    return this.server.upload(filePath, bf.toString());
  }
/**
 * 上传BLOB资源
 * @param filePath 文件路径
 * @param blobInfo blob资源关联信息
 * @return 上传文件主键ID
 * @throws IOException
 */
  public int uploadBlob(String filePath, String blobInfo)
  throws IOException
  {
  // Unlike the other upload forms, this one does not check filePath before calling the server.
  return this.server.upload(filePath, blobInfo);
  }
/**
 * 调用service.processBlob
 * @param blobIds::多个blobIds以“,”分割
 * @return main blobId
 * @throws IOException
 */
  public int mergeTifs(String blobIds)
  throws IOException
  {
  if ((blobIds == null) || (blobIds.length() == 0)){
    return 0;
  }
  // The ids are sent to the server with CMD_TIFS_PDF and no extra parameters; the reply may be a
  // comma-separated list of ids.
  String ids = this.server.processBlob(blobIds, ISeasServer.CMD_TIFS_PDF, null);
  if ((ids == null) || (ids.length() == 0)){
    return 0;
  }
  int blobId = 0;
  int p = ids.indexOf(",");
  // Only the first id is kept: "15,16,17" gives 15. A reply that starts with a comma is not cut,
  // fails to parse, and leaves 0.
  if (p > 0){
    ids = ids.substring(0, p);
  }
  try
  {
    blobId = Integer.parseInt(ids);
  }
  catch (NumberFormatException e)
  {
  }
  return blobId;
  }
/**
 * 更新BlobInfo
 * @param blobId blob主键Id
 * @param info 需要更新的info
 * @return -1 更新失败
 * @throws IOException
 */
  public int updateBlobInfo(int blobId, String info)
    throws IOException
    {
    // The new info travels under the key "blobinfo". A null or empty reply, or one that is not an
    // integer, gives -1.
    Map m = new HashMap();
    m.put("blobinfo", info);
    String result = this.server.processBlob(String.valueOf(blobId), ISeasServer.CMD_UPDATE_BLOBINFO, m);
    if ((result == null) || (result.length() == 0)){
    return -1;
    }
    int rst = -1;
    try
    {
      rst = Integer.parseInt(result);
    }
    catch (NumberFormatException e)
    {
    }
    return rst;
    }
  /**
   * 增加关系
   * @param set 主键
   * @param item 主键
   * @param type 
   * @return
   * @throws IOException
   */
  public int addBlobRelation(int set, int item, int type)
  throws IOException
  {
  // The relation is added by sending the operation name "insert" along with both blob keys and the
  // type.
  return this.server.updateBlobRelation(set, item, type, "insert");
  }
  /**
   * 根据给定的 item blob 主键，获取采用给定类型关联关系的 blob 主键
   * @param item blob主键
   * @param relationType 该 blob 处理的关联关系定义
   * @return
   * @throws IOException
   */
  public String getBlobSets(int item, int relationType)
  throws IOException
  {
  return this.server.getBlobSets(item, relationType);
  }
  /**
   * 根据一个给定的 blob 主键，取关联类型的设置，获得该 blob 所关联的 blob 主键
   * @param set blob主键
   * @param relationType 该 blob 处理的关联类型
   * @return
   * @throws IOException
   */
  public String getBlobItems(int set, int relationType)
  throws IOException
  {
  return this.server.getBlobItems(set, relationType);
  }
/**
 * 转换文件类型
 * @param fileId 原始文件主键
 * @param type 文件转换类型
 * @param flag 是否生成新的blob记录
 * @return 则默认返回原始文件主键,如果flag =true 则返回新生成的blobid
 * @throws IOException
 */
    public int transformFileType(int fileId, int type, boolean flag)
    throws IOException
    {
	      int iResult = 0;
	      // fileId 0 returns 0 at once. Type 0 skips the server call, leaves ids null, and so also
	      // returns 0.
	      if (fileId == 0) {
	        return iResult;
	      }
	      Map paraMap = new HashMap();
	      // The flag is sent as the string "true" or "false" under "newIDFlag".
	      paraMap.put("newIDFlag", String.valueOf(flag));
	      String ids = null;
	      if (type != 0){
	        ids = this.server.processBlob(String.valueOf(fileId), type, paraMap);
	      }
	      if ((ids == null) || (ids.length() == 0)){
	        return iResult;
	      }
	      // With flag set, the first id in the reply is returned ("31,32" gives 31, unparsable
	      // text gives 0). Without it, fileId is returned once the server gave any non-empty
	      // reply.
	      if (flag)
	      {
	        int pdfId = 0;
	        int p = ids.indexOf(",");
	        if (p > 0){
	          ids = ids.substring(0, p);
	        }
	        try
	        {
	          pdfId = Integer.parseInt(ids);
	         } catch (NumberFormatException e) {pdfId = 0;}
	        iResult = pdfId;
	      }
	      else{
	        iResult = fileId;
	      }
	      return iResult;
     }
    /**
     * 获取Blob资源关联信息
     * @param blobids
     * @return 
     * @throws IOException
     */
  public String getBlobInfo(String blobids)
  throws IOException
  {
  return this.server.getBlobInfo(blobids);
  }
  /**
   * 上传BLOB资源(只生成BLOB信息，文件不入库)
   * @param filePath
   * @return
   * @throws IOException
   */
  public int uploadBlobByPath(String filePath) throws IOException
  {
    if ((filePath == null) || (filePath.length() == 0)){
      return 0;
    }
    // LOCAL_MODE with empty blob info; the empty-path check returns 0 first, as in uploadBlob.
    return this.server.upload(filePath, "",ISeasServer.LOCAL_MODE);
  }
  /**
   * 上传BLOB资源(只生成BLOB信息，文件不入库)
   * @param filePath
   * @param blobInfo
   * @return
   * @throws IOException
   */
  public int uploadBlobByPath(String filePath, String blobInfo)
  throws IOException
  {
  // No path check here; the values go to the server as given.
  return this.server.upload(filePath, blobInfo,ISeasServer.LOCAL_MODE);
  }
  
  /**
   * 上传BLOB资源(只生成BLOB信息，文件不入库)
   * @param filePath
   * @param blobId
   * @return
   * @throws IOException
   */
  public int uploadBlobByPath(String filePath, int blobId)
  throws IOException{
    if ((filePath == null) || (filePath.length() == 0) || (blobId <= 0)){
      return 0;
    }
    StringBuffer bf = new StringBuffer();
    bf.append("<blob><blobId>");
    bf.append(blobId).append("</blobId>");
    bf.append("</blob>");
    // Same blob XML as uploadBlob(String, int), sent with LOCAL_MODE.
    return this.server.upload(filePath, bf.toString(),ISeasServer.LOCAL_MODE);
  }

  /**
   * 支持查询全文
   * @param objectId
   * @param typeId
   * @param keyword
   * @param flag
   * @param start
   * @param count
   * @return
   * @throws IOException
   */
  public String queryIndexSearch(String objectId, String typeId, String keyword,
          String flag, int start, int count) throws IOException {
        // Passes all arguments straight to the server; an IOException from it reaches the caller.
        return this.server.queryIndexSearch(objectId, typeId, keyword, flag,
                start, count);
    }
  
  public int getQueryCount(String objectType, String filterBy) throws IOException{
    String targetType;
    // Same type normalisation as query, but an error is thrown to the caller instead of being
    // logged, and the object id is sent as the empty string.
    if(objectType.matches("[0-9]+")){  // 如果仅指定了类型 id ，
      targetType = objectType;
    } else 
    if(!objectType.endsWith(":"))
      targetType = objectType + ":";
    else
      targetType = objectType;
    return this.server.getQueryCount("",targetType,filterBy,GETQUERYCOUNT_FLAG);
  }
  
  public int getChildrenCount(String objectId,String typeId, String filterBy) throws IOException{
    // Unlike getQueryCount, typeId is sent as given, without any normalisation.
    return this.server.getQueryCount(objectId,typeId,filterBy,GETCHILDRENCOUNT_FLAG);
  }
  
  public int getIndexSearchCount(String objectId,String typeId, String filterBy) throws IOException{
    return this.server.getQueryCount(objectId,typeId,filterBy,GETINDEXCOUNT_FLAG);
  }
  
  public boolean sessionAvailable(){
    // Asks the server whether its current session can still be used, for example to decide whether
    // login must be called again.
    return this.server.sessionAvailable();
  }
}
