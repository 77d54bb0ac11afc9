/*
 * Loads the organisation query settings once, when the class is first initialised, and serves them
 * by key. The static block runs init, which reads the XML from SeasDBOrg.CONFIG_PATH when that is
 * set and otherwise from the org.xml resource beside this class. init stores the root's unitrootid
 * in SeasDBOrg.UNIT_ROOT_ID and parses each matching org element into a SeasOrgBean. The other
 * static helpers close JDBC objects and render field aliases and literal values for the SQL built
 * in SeasOrgBean.
 */
package seas.impl.seas;

import com.neusoft.seas.core.object.objecttype.CDataType;
import com.neusoft.seas.core.persistence.CDBHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SeasOrgUtil
{
    private static Logger logger = Logger.getLogger( SeasOrgUtil.class);
    /**
     * Declared above the static block so the map already exists when init fills it, since static
     * initialisers run in textual order.
     */
    private static HashMap  orgBeans = new HashMap();

    private SeasOrgUtil()
    {
    }
    static
    {
        init();
    }

    /**
    *
    * 初始化方法.<br>
    * <p>
    * 读取配置文件中相关配置信息，并保存在map对象中
    * </p>
    */
    private static void init()
    {
        try
        {
            SAXReader saxReader = new SAXReader();
            Document doc = null;
            if(    SeasDBOrg.CONFIG_PATH != null
                && SeasDBOrg.CONFIG_PATH.length() > 0 ) //如果直接指定配置文件路径，则按指定路径读取
            {
                FileInputStream in = new FileInputStream( SeasDBOrg.CONFIG_PATH);
                try
                {
                    doc = saxReader.read( in);
                }
                finally
                {
                    // Closing in finally releases the file even when parsing throws.
                    in.close();
                }
            }
            else //默认用seas.jar中自带的配置文件
            {
                doc = saxReader.read( SeasOrgUtil.class.getResourceAsStream( "org.xml"));
            }
            Element root = doc.getRootElement();
            
            SeasDBOrg.UNIT_ROOT_ID = root.attributeValue( "unitrootid");

            String types[] = { "unit", "role", "person"};
            String key = "";
            SeasOrgBean orgBean = null;
            Element el = null;
            // Keys tried are the three base types plus each pair with j >= i: unit_unit,
            // unit_role, unit_person, role_role, role_person, person_person; reversed pairs such
            // as role_unit are never looked up.
            for( int i = 0 ; i < types.length; i++ )
            {
                key = types[ i];
                // Only the first org child with this key is used; a missing one is skipped.
                el = (Element)root.selectSingleNode( "./org[@key='" + key + "']");
                if( el != null )
                {
                    orgBean = new SeasOrgBean();
                    orgBean.parse( el);
                    orgBeans.put( key, orgBean);
                }
                // 组合类型的配置，如 unit_role
                for( int j = i; j < types.length; j ++ )
                {
                    key = types[ i] + "_" + types[ j];
                    el = (Element)root.selectSingleNode( "./org[@key='" + key + "']");
                    if( el != null )
                    {
                        orgBean = new SeasOrgBean();
                        orgBean.parse( el);
                        orgBeans.put( key, orgBean);
                    }
                }
            }
        }
        catch(IOException fe)
        {
            // The error is only logged, so getOrgBean returns null for keys that were not loaded.
            logger.error("OrgResource init Exception",fe);
        }
        catch(DocumentException de)
        {
            logger.error("OrgResource init Exception",de);
        }
    }
    /**
     * 根据key取得SeasOrgBean对象
     * @param key : 主类型 或 主类型+"_"+子类型
     * @return SeasOrgBean
     */
    public static SeasOrgBean getOrgBean( String key)
    {
        if( orgBeans.containsKey( key) )
        {
            return (SeasOrgBean)orgBeans.get( key);
        }
        return null;
    }

    /**
     *
     * 关闭JDBC基本对象方法，包括连接，查询，结果集，内部包含感觉错误处理.<br>
     * <p>
     * 关闭JDBC基本对象方法，包括连接，查询，结果集，内部包含感觉错误处理
     * </p>
     * @param obj 关闭对象的参数
     */
    public static void close(Object obj)
    {
        // Other object types are ignored, and any exception from close is discarded.
        if(obj == null)
        {
            return;
        }

        try
        {
            if(obj instanceof Connection)
            {
                ((Connection)obj).close();
            }
            else if(obj instanceof Statement)
            {
                ((Statement)obj).close();
            }
            else if(obj instanceof ResultSet)
            {
                ((ResultSet)obj).close();
            }
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Gives "name as key", e.g. NAME as title, or an empty string for null.
     */
    public static String getFieldSQLAlias( SeasFieldBean fb)
    {
        String as = "";
        if( fb != null )
        {
            as = fb.getName() + " as " + fb.getKey();
        }
        return as;
    }
    public static String getFieldSQLString( SeasFieldBean fb, String v)
    {
        // The lowercased field type becomes the CDataType alias; the resulting type and the raw
        // value go to CDBHelper.getSQLString, whose text is returned unchanged.
        CDBHelper cdb = new CDBHelper();
        CDataType cdt = new CDataType();
        cdt.setAlias( fb.getType().toLowerCase() );
        return cdb.getSQLString( cdt.get(), v);
    }
}
