package seas.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.dom4j.Element;

/**
 * Seasserver
 * 
 */
public interface ISeasServer {

  /**
   * 前缀+路径模式 
   */
  int FILE_MODE = 1;
  /**
   * 本地模式
   */
  int LOCAL_MODE = 2;
  /**
   * 远程模式
   */
  int REMOTE_MODE = 3;
  /**
   * 关系插入
   */
  String RELATION_INSERT="insert";
  /**
   * 关系修改节点
   */
  String RELATION_UPDATEITEM="updateitem";
  /**
   * 关系修改集合
   */
  String RELATION_UPDATESET="undateset";
  /**
   * These are command codes for processBlob's cmdType, together with CMD_UPDATE_BLOBINFO. Callers
   * pass only the number, so the values 1 to 5 must stay distinct. FILE_MODE, LOCAL_MODE and
   * REMOTE_MODE reuse 1 to 3, so a mode value must not be passed as a cmdType.
   */
  int CMD_TIF_PNG=1;
  int CMD_TIF_PDF=2;
  int CMD_TIFS_PDF=3;
  int CMD_PDF_PDFS=4;
  /**
   * 更新补充blob信息 ，如width、heigh等
   */
  int CMD_UPDATE_BLOBINFO=5;
  /**
   * return an empty string if no such object exists.
   * return one <object> element if the object exists.
   * return more than one <object> element if the object's
   * one to one relation and one to many relations exists.
   * 
   * fetch an object by its identity(integer)
   * this method supports CMD of blob files   
   * 获得对象的xml表示，
   */
 
  String fetch(int blobId) throws IOException;
    
  /**
   * This is the stream counterpart of fetch(int) for the same blobId. The caller owns the returned
   * stream and must close it once it has finished reading.
   */
  InputStream fetchAsStream(int blobId) throws IOException;

  /**
   * 获得子对象
   */
  String getChildren(String objectId, int typeId, String filterBy, String orderBy, int start, int count)
    throws IOException;
  
  /**
   * possible return:<objects><object></object></object>.
   * 获得对象, 这里也需要测一下blob文件的问题
   */
  String getObjects(String objectIdSet) throws IOException;

  /**
   * 取一个或一组对象的树结构,object的relation必须已定义。
   * @param type identity of the object type of the T.O. or "all in onelevel"
   * that means get all objects which are children of T.O.
   * 搜索符合条件的所有object，返回xml结构的树形表示，即<objects><object></object></objects>
   * 实际上是先查找到父再查找子 递归的过程，可能是非常耗时的。所以设计为兼容性的。
   */
  String query(String objectType, String condition, String
    orderBy, int start, int count)
    throws IOException;

  /**
   * 搜索符合条件的所有object，返回xml结构的树形表示，即<objects><object></object></objects>
   * 获得与之关联的对象信息
   */
  String getRelations(String objectId) throws IOException;

  /**
   * 删除与之有关联关系的对象
   */
  int remove(String objectId)
    throws IOException;

  /**
   * 插入，更新，删除
   */
  int save(String container,Element element) throws IOException;
  

  /**
   * send object info to service.
   * @return the number of objects saved.
   * 把要保存对象的object信息保存在本地作一个号
   */
  int upload(String filePath) throws IOException;

  /**
   * [FILE_MODE]upload file to service.
   * [LOCAL_MODE]example: D:\dev\seasI\src\seas\service\seas.log
   * @return the number of object saved.
   */
  int upload(String filePath,String blobInfo)
    throws IOException;
  
  /**
   * [FILE_MODE]upload file to service.
   * [LOCAL_MODE]example: D:\dev\seasI\src\seas\service\seas.log
   * @param mode 上传方式1,按文件上传2,按流上传,3不上传
   * @return the number of objects saved
   * 上传文件
   */
  int upload(String filePath,String blobInfo,int mode) 
  	throws IOException;
  
  /**
   * process blob data
   */
  String processBlob(String blobIds,int cmdType,Map params) throws IOException;
  /**
   * @return result
   * insert blob to target object
   */
  int updateBlobRelation(int set,int item,int type,String operation) throws IOException;
  /**
   * @param  relationType 0:return indexs in target successfully   1:return indexs in targetId faile
   * return the indexs in blobSet
   */
  String getBlobSets(int item,int relationType) throws IOException;
  
  /**
   * return the indexs in blobSet
   */
  String getBlobItems(int set,int relationType)throws IOException;
  /**
   * @param  blobIds in string form
   * return blobinfo,width ,high,page etc
   */

  String getBlobInfo(String blobIds) throws IOException;
  /**
   * return the relation document including the attribute(key,subjectid,srctype) 
   */
  String getObjectTypes(String objectIdSet) throws IOException;
  
  /**
   * return the result to indexsearch checking
   */
   String queryIndexSearch(String objectId,String typeId,String keyword,String flag,int start, int count)  throws IOException;
 
    /**
     * return the result to indexsearch checking as a integer
     */
    
     int getQueryCount(String objectId,String typeId,String filterBy,String flag) throws IOException;
   
  /**
   * 登录
   */
  boolean login(String username, String passwd, String server);
  
  /**
   * 判断session是否有效
   * @return true 有效,false 无效
   */
  boolean sessionAvailable();

}
