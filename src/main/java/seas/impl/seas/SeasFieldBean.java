package seas.impl.seas;

import org.dom4j.Element;

/**
 * A mapped column of org.xml: &lt;field key="id" name="UNIT_ID" type="string"/&gt;.
 * key is the name the code asks for (and the column alias), name the table column,
 * type a data type alias (string, int, ...).
 */
public class SeasFieldBean
{
    private String key = null;
    private String name = null;
    private String type = null;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads key, name and type (string when absent) of a field element.
     * @param el the field element
     */
    public void parse( Element el)
    {
        key = el.attributeValue( "key");
        name = el.attributeValue( "name");
        // A missing type attribute reads as string. A missing key or name stays null, so code that
        // uses them must handle null.
        type = el.attributeValue( "type", "string");
    }
}
