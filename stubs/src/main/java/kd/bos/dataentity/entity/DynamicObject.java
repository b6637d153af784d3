// Stand-in for the platform: a property bag with no schema; a dotted name reads through nested objects.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Run;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** A reference read from data (holding at least id): missing properties come from its stored row. */
    private boolean reference;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Map<String, Object> values() {
        return values;
    }

    public void markReference() {
        reference = true;
    }

    public boolean isReference() {
        return reference;
    }

    /**
     * Reading a name the object does not hold gives null here. The platform's DynamicObject throws
     * when its type does not declare the property.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof Number) {
                // a reference set as a bare id: the object with that id
                DynamicObject ref = new DynamicObject(new DynamicObjectType(name.substring(0, dot)));
                ref.set("id", head);
                ref.markReference();
                head = ref;
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
            // a base-data field's id read as "field_id"
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (reference && values.get("id") != null) {
            DynamicObject row = Run.store.resolve(this);
            if (row != null && row != this) {
                return row.get(name);
            }
        }
        return null;
    }

    public Object get(int index) {
        return type.getProperties().size() > index ? get(type.getProperties().get(index).getName()) : null;
    }

    /**
     * Any name is accepted and added to the type as a new property. The platform's DynamicObject
     * throws when setting a property its type does not declare.
     */
    public void set(String name, Object value) {
        values.put(name, value);
        type.addProperty(name);
    }

    /** A base-data field "x" also has its id property "x_id". */
    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null
                || name.endsWith("_id") && containsProperty(name.substring(0, name.length() - 3));
    }

    /** The id; a main entity's object that has none yet (new data) has the pk 0. */
    public Object getPkValue() {
        Object pk = get("id");
        if (pk == null && type instanceof kd.bos.entity.MainEntityType) {
            return 0L;
        }
        return pk;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return host.Values.toDate(get(name));
    }

    /** A multilingual text: the value held, an empty text where none is. */
    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof java.util.Map && !(v instanceof ILocaleString)) {
            // a multilingual value set as a map of language -> text
            OrmLocaleValue locale = new OrmLocaleValue(null);
            ((java.util.Map<?, ?>) v).forEach((k, t) -> locale.put(String.valueOf(k), t == null ? null : String.valueOf(t)));
            return locale;
        }
        return v instanceof ILocaleString ? (ILocaleString) v : new OrmLocaleValue(v == null ? "" : v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            // a reference set as a bare id: the object with that id
            DynamicObject ref = new DynamicObject(new DynamicObjectType(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : name));
            ref.set("id", v);
            ref.markReference();
            return ref;
        }
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /**
     * A name the object lacks gets a new empty collection, stored under that name. The platform
     * throws for a property its type does not declare.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), this);
        set(name, rows);
        return rows;
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    @Override
    public String toString() {
        return host.Values.show(this);
    }
}
