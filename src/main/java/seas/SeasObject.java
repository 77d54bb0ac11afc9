/*
 * Holds one record as a map from lower-cased field names to values, with optional field metadata,
 * child records and a type name and id. Typed getters read values through safeGet, then convert or
 * parse them, and return 0, 0.0 or null when a value is absent or does not convert. When there is
 * no exact key, safeGet matches the requested name against the suffixes of the metadata field
 * names, then of their display names, and caches each match in aliases. setFields clears that
 * cache, because each cached alias depends on the current field list.
 */
package seas;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SeasObject implements Serializable {
    private static final long serialVersionUID = 1;
    String objectType = null;
    int objectTypeId = 0;

    /**
     * Describes one field: its storage key (fieldName), an optional display name (name), a
     * normalized type, and limits, order and flags, all kept as plain values.
     */
    public static class Field implements Serializable {

        protected static final long serialVersionUID = 1L;

        protected String name = null;

        protected String fieldName = null;

        /**
         * New fields are nullable unless setNullable changes it.
         */
        protected boolean bNull = true;

        protected boolean bInternal = false;


        protected String defaultValue = "";


        protected int id = 0;

        protected int size = 0;

        protected int order = 0;

        protected String maxValue = "";

        protected String minValue = "";


        protected String description = "";


        protected String type = "string";

        public Field() {

        }

        public Field(String fieldName) {
            this.fieldName = fieldName;
        }

        public Field(String fieldName, String dataType) {
            this.fieldName = fieldName;
            this.setType(dataType);
        }

        public Field(String fieldName, String name, String dataType) {
            this.fieldName = fieldName;
            this.name = name;
            this.setType(dataType);
        }

        public String getDefaultValue() {
            return (defaultValue);
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }


        public String getDescription() {
            return (description);
        }

        public void setDescription(String description) {
            this.description = description;
        }


        public int getId() {
            return (id);
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMaxValue() {
            return (maxValue);
        }

        public void setMaxValue(String maxValue) {
            this.maxValue = maxValue;
        }

        public void setMinValue(String minValue) {
            this.minValue = minValue;
        }

        public void setSize(int size) {
            this.size = size;
        }


        public String getMinValue() {
            return (minValue);
        }

        public int getSize() {
            return (size);
        }


        public String getName() {
            return (this.name);
        }

        public String getFieldName() {
            return (this.fieldName);
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getType() {
            return type;
        }

        /**
         * Folds many type spellings into five names, ignoring case: "Integer" becomes "int",
         * "NUMBER" becomes "float", "datetime" becomes "timestamp", "file" becomes "blob", and
         * null or any unknown word such as "varchar" becomes "string".
         */
        public void setType(String dataType) {
            String s = (dataType == null ? "string" : dataType.toLowerCase());

            if (s.equals("int") || s.equals("integer")) {
                this.type = "int";
            } else if (s.equals("float") || s.equals("real") || s.equals("double") || s.equals("number")) {
                this.type = "float";
            } else if (s.equals("time") || s.equals("date") || s.equals("datetime") || s.equals("timestamp")) {
                this.type = "timestamp";
            } else if (s.equals("blob") || s.equals("file")) {
                this.type = "blob";
            } else    //default
            {
                this.type = "string";
            }
        }


        public boolean isNullable() {
            return bNull;
        }

        public void setNullable(boolean bNull) {
            this.bNull = bNull;
        }


        public int getOrder() {
            return (order);
        }

        public void setOrder(int order) {
            this.order = order;
        }


        public boolean isInternal() {
            return bInternal;
        }

        public void setInternal(boolean bInternal) {
            this.bInternal = bInternal;
        }

    }

    /**
     * Values are keyed by lower-cased names, so setString("Price", x) and getString("PRICE") use
     * the same entry "price".
     */
    protected HashMap values = new HashMap();

    /**
     * fields stays null until setFields or getFields runs, and safeGet skips its suffix search
     * while it is null. aliases maps a requested name to the matched key and is created on the
     * first suffix match.
     */
    protected List fields = null;
    protected HashMap aliases = null;
    protected List children = null;

    /**
     * These formatters are shared by all instances, so getDate locks each one while parsing,
     * because SimpleDateFormat instances are not thread-safe.
     */
    protected static SimpleDateFormat ldf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Without explicit metadata, builds a field list with one bare Field per current value key.
     * The list is built once, so keys added later do not appear in it.
     */
    public List getFields() {

        if (fields == null) {
            String[] fieldNames = (String[]) values.keySet().toArray(new String[0]);

            fields = new ArrayList();
            for (int i = 0; i < fieldNames.length; i++) {
                fields.add(new Field(fieldNames[i]));
            }
        }

        return fields;
    }


    public float getFloat(String name) {
        Object value = safeGet(convertString(name));

        if (value == null) {
            return 0.0f;
        }

        // A stored Float is returned as is. Other values are parsed from their text, so an Integer
        // 5 gives 5.0 and the text "abc" gives 0.0.
        if (value instanceof Float) {
            return (Float) value;
        }

        try {
            return Float.parseFloat(value.toString());
        } catch (Throwable t) {
            return 0.0f;
        }
    }

    public float getFloat(Field item) {
        if (item == null) {
            return 0.0f;
        }

        return getFloat(item.getFieldName());
    }

    public int getInteger(String name) {
        Object value = safeGet(convertString(name));

        if (value == null) {
            return 0;
        }

        // A Float 2.5 is not an Integer, and its text "2.5" fails parseInt, so the result is 0.
        if (value instanceof Integer) {
            return (Integer) value;
        }

        try {
            return Integer.parseInt(value.toString());
        } catch (Throwable t) {
            return 0;
        }
    }

    public int getInteger(Field item) {
        if (item == null) {
            return 0;
        }

        return getInteger(item.getFieldName());
    }

    public Date getDate(String name) {
        Object value = safeGet(convertString(name));

        if (value == null) {
            return null;
        }

        if (value instanceof Date) {
            return (Date) value;
        }

        // A Long is read as milliseconds since the epoch.
        if (value instanceof Long) {
            return new Date(((Long) value).longValue());
        }

        if (value instanceof String) {
            try {
                String svalue = (String) value;

                // A 10-character string is parsed with the "yyyy-MM-dd" pattern, and any other
                // length with the pattern that includes time. A parse failure returns null.
                if (svalue.length() == 10) {
                    synchronized (sdf) {
                        return sdf.parse(svalue);
                    }
                } else {
                    synchronized (ldf) {
                        return ldf.parse(svalue);
                    }
                }
            } catch (Throwable t) {
                return null;
            }
        }

        return null;
    }

    public Date getDate(Field item) {
        if (item == null) {
            return null;
        }

        return getDate(item.getFieldName());
    }

    public String getString(String name) {
        Object value = safeGet(convertString(name));

        if (value == null) {
            return null;
        }

        if (value instanceof String) {
            return (String) value;
        }

        return value.toString();
    }

    public String getString(Field item) {
        if (item == null) {
            return null;
        }

        return getString(item.getFieldName());
    }

    /**
     * Looks up a name that the caller has already lower-cased, returning null for a null or empty
     * name.
     */
    protected Object safeGet(String fieldName) {
        if (fieldName == null || fieldName.length() == 0) {
            return null;
        }

        Object value = values.get(fieldName);

        // A key that is present but holds null falls through to the alias search, the same as a
        // missing key.
        if (value != null) {
            return value;
        }

        String alias = null;

        if (aliases != null) {
            alias = (String) aliases.get(fieldName);

            // A cached alias is returned even if its value is now null, so the suffix search is
            // not repeated.
            if (alias != null) {
                return values.get(alias);
            }
        }

        if (this.fields == null) {
            return null;
        }

        // A dotted request such as "t.price" matches a field whose lower-cased fieldName it ends
        // with, like "price". A plain request such as "price" matches a field whose fieldName ends
        // with it, like "t.price". The first field in list order wins.
        if (fieldName.indexOf('.') > 0) {
            for (int i = 0; i < this.fields.size(); i++) {
                Field field = (Field) this.fields.get(i);

                if (fieldName.endsWith(field.getFieldName().toLowerCase())) {
                    alias = field.getFieldName().toLowerCase();
                    break;
                }
            }
        } else {
            for (int i = 0; i < this.fields.size(); i++) {
                Field field = (Field) this.fields.get(i);

                if (field.getFieldName().toLowerCase().endsWith(fieldName)) {
                    alias = field.getFieldName().toLowerCase();
                    break;
                }
            }
        }

        // Only when no fieldName matches are display names tried, with the same suffix rule. A
        // match still maps to that field's fieldName, which is the storage key.
        if (alias == null) {
            if (fieldName.indexOf('.') > 0) {
                for (int i = 0; i < this.fields.size(); i++) {
                    Field field = (Field) this.fields.get(i);

                    if (field.getName() != null && fieldName.endsWith(field.getName().toLowerCase())) {
                        alias = field.getFieldName().toLowerCase();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.fields.size(); i++) {
                    Field field = (Field) this.fields.get(i);

                    if (field.getName() != null && field.getName().toLowerCase().endsWith(fieldName)) {
                        alias = field.getFieldName().toLowerCase();
                        break;
                    }
                }
            }
        }

        // Caches the match so that later lookups of the same name skip the scan.
        if (alias != null) {
            if (aliases == null) {
                aliases = new HashMap();
            }

            aliases.put(fieldName, alias);
            return values.get(alias);
        }

        return value;
    }

    //setXXX
    public void setFields(List aFields) {
        this.fields = aFields;

        // Cached aliases point at keys found in the previous field list, so they are dropped when
        // the list changes.
        if (aliases != null) {
            aliases.clear();
        }
    }

    public void setFloat(String name, float value) {
        this.values.put(convertString(name), new Float(value));
    }

    public void setFloat(Field item, float value) {
        setFloat(item.getFieldName(), value);
    }

    public void setInteger(String name, int value) {
        this.values.put(convertString(name), new Integer(value));
    }

    /**
     * Has the same effect as setInteger(String, int). It calls item.getFieldName() directly, so a
     * null item throws.
     */
    public void setInteger(Field item, int value) {
        this.values.put(convertString(item.getFieldName()), new Integer(value));
    }

    public void setDate(String name, Date value) {
        this.values.put(convertString(name), value);
    }

    public void setDate(Field item, Date value) {
        setDate(item.getFieldName(), value);
    }

    public void setString(String name, String value) {
        this.values.put(convertString(name), value);
    }

    public void setString(Field item, String value) {
        setString(item.getFieldName(), value);
    }

    /**
     * Goes through safeGet, so a name reachable only by a suffix alias counts as not null.
     */
    public boolean isNull(String name) {
        if (safeGet(convertString(name)) == null) {
            return true;
        }

        return false;
    }

    public boolean isNull(Field item) {
        return isNull(item.getFieldName());
    }

    /**
     * Removes only the exact lower-cased key. A value reached through an alias is left in place.
     */
    public void setNull(String name) {
        this.values.remove(convertString(name));
    }

    public void setNull(Field item) {
        setNull(item.getFieldName());
    }

    /**
     * Lower-cases a name with the default locale and passes null through, so safeGet receives null
     * and returns null.
     */
    private static String convertString(String str) {
        if (str == null) {
            return null;
        } else {
            return str.toLowerCase();
        }
    }

    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public int getObjectTypeId() {
        return objectTypeId;
    }

    public void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public String toString() {
        return this.values.toString();
    }
}
