package seas.ws;

/**
 * Mis Service.
 * <br><br>您通过这个类提供的接口进行seas的一些基本操作,其中包括查询，建档等一些东西。
 * <br><br>username 和password 用来登录seas.以下接口都需要注意一点的是需要登录状态下才可执行相应操作
 */
public interface SeasService{
  
  /**
   * @param message
   * @return message
   * 传入什么返回什么，测试服务是否正常。
   */
  public String echo(String message);
  
  /**
   * login Seas;
   * @param username the user name for Seas login
   * @param password the password of user name
   * @return result xml string, code "0" if login success, otherwise code "-1"
   * 登录Seas
   */
  public String login(String username,String password);
  /**
   * @return String xml : objects,list all lib.
   * <br><br><pre>e.g.:<br>
   * &lt;objects&gt;&lt;lib id="" name=""/&gt;.....
   *  &lt;/objects&gt;
   * </pre>
   * 得到Seas中所有个案库的列表
   */
  public String listLib();  
  /**
   * @param objectType use ":" split parent objectType and child objectType. e.g.
   * <br><br>
   * objectType="1:11:", by this condition list all lib's related objectTypes.
   * <br>
   * objectType="2:22:3:", by this condition list one object all related objects.
   * <br><b>objectType=""</b> : list all object.
   * @return String xml. The format is: &lt;objects&gt;&lt;object type="" name=""/&gt;
   * &lt;/objects&gt;
   * <br><br>e.g.:
   * <br>objectType = "1:11:",would returned<br>
   * <br> <pre>
   * &lt;objects&gt;
   * &lt;object id="11" name="order"/&gt;
   * &lt;/objects&gt;
   * </pre>
   * 查询并返回Seas中的数据库结构
   */
  public String getTypes(String objectType);
  /**
   * @param objectType e.g. objectType="11" 
   * <br><br>
   * @param condition e.g. <br>condition="caseid like '%abc%' order by creator"
   * <br>'%' means any string or none, seas will auto add this,developer don't need add this.
   * <br><br>
   * @return String xml. &lt;objects&gt;&lt;object&gt;....list
   * <br><br><b>record found</b><br><pre>
   * &lt;objects&gt;
   * &lt;object id="" caseid="aaa" ....../&gt;
   * &lt;object id="" caseid="aac" ....../&gt;
   * &lt;object &gt;....list.
   * &lt;/objects&gt;
   * </pre>
   * <br><br><b>No record fond</b><br><pre>
   * if no record fond,it will return:
   * &lt;count&gt;0&lt;/count&gt;
   * </pre>
   * note:if the objects in result is a non-blob file,the count attibute will be returned ,the else this value will be 0;
   * 根据条件查询Seas数据库个案记录
   */
  public String query(String objectType, String condition, int start, int recordNum);
  
  /**
   * @param objectType e.g. objectType="11" 
   * <br><br>
   * @param condition e.g. <br>condition="caseid like '%abc%' order by creator"
   * <br>'%' means any string or none, seas will auto add this,developer don't need add this.
   * <br><br>
   * @return String xml. list of matched objects.
   * &lt;objects&gt;&lt;object&gt;....list
   * <br><br><b>record found</b><br><pre>
   * &lt;objects&gt;
   * &lt;object id="" caseid="aaa" ....../&gt;
   * &lt;object id="" caseid="aac" ....../&gt;
   * &lt;object &gt;....list.
   * &lt;/objects&gt;
   * </pre>
   * <br><br><b>No record fond</b><br><pre>
   * if no record fond,it will return:
   * &lt;count&gt;0&lt;/count&gt;
   * </pre>
   * note:if the objects in result is a non-blob file,the count attibute will be returned ,the else this value will be 0;
   */
  public String query(String objectType, String condition,String orderBy, int start, int recordNum);
  
  /**
   * @param xml e.g. &lt;object id='' relation=''&gt;field:value;filed:value.....&lt;/object&gt;
   * <br>Id Of value will auto increase,of course, of you appoint id value, seas will use 
   * your appoint value.
   * @param parameters e.g. 
   * <br>&lt;parameters&gt;&lt;parameter name="" value="abc.txt"/&gt;&lt;/parameters&gt;
   * <br>
   * [key]:the name of blob field e.g. filed="abc.txt" the key is filed, and value is 
   * abc.txt, seas will look for abc.txt under the scan dir;
   * [type]:include "archive", this means these blob files only archive.
   * [type]:include "bufile",this means, first record will copy to server,and backup the record, and archive all records.
   * [partial]:include "true" or "false", this will make a difference when [type]="bufile" and you just 
   * want to update some records.
   * <br>
   * the upload attribute:
   * use the upload's value as the alfresco file name. only effect archive upload method;
   * <br>
   * the parameters relation include seas scan dir.
   * <br>
   * <b>note</b>:
   * <br>
   * [key]:may be include '\' or '/', seas will extract the file name as the alfresco file name.
   * [key]:is the blob path relative to scan dir, may be include subDir.
   * @return String xml. includes code:[0 for success, -1 for login failure, -2 for exception],
   * msg:prompting.
   * 建档
   */
  public String archive(String xml, String parameters);
  /**
   * Check state of session(valid or invalid) 
   * @return some xml string.you will know the session state.
   * 查看服务状态是否启动正常或登陆状态是否有效
   */
  public String checkState();
  /**
   * @param indexId			搜索类型
   * @param typeId 			指定typeId 或 "HQL" 以 HQL 模式查询
   * @param keyword			搜索内容(or HQL)
   * @param flag			搜索标志
   * @param start			开始位置
   * @param recordNum		记录条数
   */
  public String queryIndexSearch(String indexId,String typeId,String keyword,String flag,int start, int recordNum);
}
