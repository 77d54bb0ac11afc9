/*
 * Describes one configured organisation query: a table, a fixed extra condition and a map of
 * SeasFieldBean objects keyed by their own key. parse fills these from an XML element, and
 * getQuerySQL turns them into a select statement whose columns are each field's name aliased to
 * its key. The two-argument getQuerySQL builds an equality filter on one field and passes it to
 * the one-argument form, which joins it with the configured condition.
 */
package seas.impl.seas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class SeasOrgBean
{
	private String key = null;
	private String table =null;
	private String condition = null;
	/**
	 * parse adds to this map without clearing it, so parsing twice keeps the earlier entries.
	 */
	private HashMap fields = new HashMap();
	/**
	 * @return Returns the condition.
	 */
	public String getCondition() {
		return condition;
	}
	/**
	 * @param condition The condition to set.
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
	/**
	 * @return Returns the fields.
	 */
	public HashMap getFields() {
		return fields;
	}
	/**
	 * @param fields The fields to set.
	 */
	public void setFields(HashMap fields) {
		this.fields = fields;
	}
	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return Returns the table.
	 */
	public String getTable() {
		return table;
	}
	/**
	 * @param table The table to set.
	 */
	public void setTable(String table) {
		this.table = table;
	}
	
    /**
     * Returns null when no field with this key has been parsed.
     */
    public SeasFieldBean findFieldBean( String key)
    {
        if( fields.containsKey( key) )
        {
            return (SeasFieldBean)fields.get( key);
        }
        return null;
    }
	/**
	 * 根据node信息设置收集设置信息
	 * @param el
	 */
    public void parse( Element el)
    {
        // A null element leaves every setting untouched.
        if( el != null)
        {
            // dom4j gives null for a missing attribute, which getQuerySQL treats like an empty
            // table or condition.
            key = el.attributeValue( "key");
            table = el.attributeValue( "table");
            condition = el.attributeValue( "condition");
            List list = el.selectNodes( "field");
            Iterator iter = list.iterator();
            SeasFieldBean fieldBean = null;
            while( iter.hasNext())
            {
                fieldBean = new SeasFieldBean();
                fieldBean.parse( (Element)iter.next());
                // A later field with the same key replaces the earlier one.
                fields.put( fieldBean.getKey(), fieldBean);
            }
        }
    }
    /**
     * 得到查询数据的sql语句
     * @return
     */
    public String getQuerySQL( String key, String value)
    {
        String where = null;
        // An unknown key leaves where null, so the query is filtered only by the configured
        // condition, if any.
        SeasFieldBean fb = (SeasFieldBean)fields.get( key);
        if( fb != null)
        {
            where = fb.getName() + " = " + SeasOrgUtil.getFieldSQLString( fb, value);
            // For a string field, an empty or null value also matches NULL columns, e.g. field
            // NAME with value "" gives (NAME = … or NAME is null).
            if(    fb.getType().equalsIgnoreCase( "string")
                && (    value == null
                     || value.length() == 0 ) )
            {
                where = "(" + where + " or " + fb.getName() + " is null)";
            }
        }
        return getQuerySQL( where);
    }
    public String getQuerySQL( String where)
    {
        String sql = null;
        // Returns null when no table or no fields are configured.
        if(    table != null
            && table.length() > 0
            && fields != null
            && fields.size() > 0 )
        {
            sql = "select";
            // Column order follows HashMap iteration, not the order of the field elements.
            Iterator iter = fields.keySet().iterator();
            while( iter.hasNext() )
            {
                // The bare "select" marks the first column, which gets a space instead of a
                // leading comma.
                if( sql.equals( "select") )
                {
                    sql += " " + SeasOrgUtil.getFieldSQLAlias( (SeasFieldBean)fields.get( iter.next()));
                }
                else
                {
                    sql += "," + SeasOrgUtil.getFieldSQLAlias( (SeasFieldBean)fields.get( iter.next()));
                }
            }
            sql += " from " + table;
            // With where a = 1 and condition b > 0 this gives where a = 1 and b > 0; with no
            // filter only where b > 0 is added.
            if(    where != null
                && where.length() > 0 )
            {
                sql += " where " + where;
                if(    condition != null
                    && condition.length() > 0 )
                {
                    sql += " and " + condition;    
                }
            }
            else if(    condition != null
                && condition.length() > 0 )
            {
                sql += " where " + condition;
            }
        }
        return sql;
    }
}
