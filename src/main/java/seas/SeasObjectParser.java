/*
 * Turns XML into SeasObject records. The string overload parses the document and passes each
 * object element directly under the root to the Element overload. That overload builds a record
 * from the element's attributes and property children and recurses into nested object elements.
 * parseField and parseInt read field metadata, turning missing or non-numeric numbers into
 * defaults.
 */
package seas;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SeasObjectParser {
    static Logger logger = Logger.getLogger(SeasObjectParser.class);

    /**
     * Returns null when the XML cannot be read, and an empty list when the root has no direct
     * object children.
     */
    public static List parse(String objectXml) {
        Document doc = null;

        try {
            // external entities and DTDs are not loaded
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = reader.read(new StringReader(objectXml));
        } catch (Throwable t) {
            logger.error("Exception while parse XML:" + objectXml, t);
            return null;
        }

        List objList = new ArrayList();

        Element root = doc.getRootElement();

        // Only objects directly under the root become list entries. Deeper objects are reached
        // through the recursion as children.
        List xmlList = root.selectNodes("./object");

        if (xmlList != null && xmlList.size() > 0) {
            for (int i = 0; i < xmlList.size(); i++) {
                objList.add(parse((Element) xmlList.get(i)));
            }

            return objList;
        } else {
            return objList;
        }
    }

    public static SeasObject parse(Element objectXml) {
        SeasObject obj = new SeasObject();

        obj.setObjectTypeId(parseInt(objectXml.attributeValue("typeId")));
        obj.setObjectType(objectXml.attributeValue("type"));

        List fields = new ArrayList();

        // The list is attached before it is filled, so the record sees every field added below.
        obj.setFields(fields);

        List xmlFields = objectXml.selectNodes("./property");

        for (int i = 0; i < xmlFields.size(); i++) {
            Element xmlField = (Element) xmlFields.get(i);
            SeasObject.Field field = parseField(xmlField);

            fields.add(field);

            // Stores each property's value as a string under its lower-cased fieldName. A missing
            // value attribute stores null.
            obj.setString(field, xmlField.attributeValue("value"));
        }

        List childrenXml = objectXml.selectNodes("./object");

        // children stays null on the record when there are no nested objects.
        if (childrenXml != null && childrenXml.size() > 0) {
            List children = new ArrayList();

            for (int i = 0; i < childrenXml.size(); i++) {
                Element child = (Element) childrenXml.get(i);

                children.add(parse(child));
            }

            obj.setChildren(children);
            return obj;
        } else {
            return obj;
        }
    }


    protected static SeasObject.Field parseField(Element fieldXml) {
        SeasObject.Field field = new SeasObject.Field();

        field.setFieldName(fieldXml.attributeValue("fieldName"));
        field.setName(fieldXml.attributeValue("name"));
        field.setType(fieldXml.attributeValue("type"));
        field.setDefaultValue(fieldXml.attributeValue("defaultValue"));


        field.setMinValue(fieldXml.attributeValue("minValue"));
        field.setMaxValue(fieldXml.attributeValue("maxValue"));

        field.setDescription(fieldXml.attributeValue("description"));

        field.setId(parseInt(fieldXml.attributeValue("id")));
        field.setSize(parseInt(fieldXml.attributeValue("size")));
        field.setOrder(parseInt(fieldXml.attributeValue("order")));

        // Any integer other than 0 counts as true, so "1" or "-1" gives true, while "true", "yes"
        // or a missing attribute gives 0 and so false.
        field.setNullable(parseInt(fieldXml.attributeValue("nullable")) != 0);
        field.setInternal(parseInt(fieldXml.attributeValue("internal")) != 0);

        return field;
    }

    protected static int parseInt(String str) {
        return parseInt(str, 0);
    }

    /**
     * Takes the first run of digits, with an optional leading minus sign, found anywhere in the
     * string.
     */
    protected static int parseInt(String str, int defaultValue) {
        if (str == null || str.length() == 0) {
            return defaultValue;
        }

        try {
            // The pattern is compiled again on every call. "px12" gives 12, "3.7" gives 3 and "-5"
            // gives -5, while "abc" has no digits and returns the default.
            Pattern p = Pattern.compile("[^\\-0-9]*([\\-]?[0-9]+).*");
            Matcher m = p.matcher(str);

            if (m.find() == false) {
                return defaultValue;
            } else {
                return Integer.parseInt(m.group(1));
            }
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
