// Stand-in for the platform: value conversions shared by the store, filters and the host.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Values {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");

    private Values() {
    }

    /** Parses a value written on the command line: JSON where it parses, else the text itself. */
    public static Object parse(String text) {
        try {
            return fromJson(JSON.parse(text), "value");
        } catch (RuntimeException e) {
            return fromJson(text, "value");
        }
    }

    /** JSON (from a data file or the command line) to the values a DynamicObject holds. */
    public static Object fromJson(Object json, String key) {
        if (json instanceof JSONObject) {
            DynamicObject ref = toObject((JSONObject) json, new DynamicObjectType(key));
            ref.markReference();
            return ref;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            if (!array.isEmpty() && array.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), null);
                for (Object item : array) {
                    rows.add(toObject((JSONObject) item, rows.getDynamicObjectType()));
                }
                return rows;
            }
            List<Object> list = new ArrayList<>();
            for (Object item : array) {
                list.add(fromJson(item, key));
            }
            return list;
        }
        if (json instanceof String && DATE.matcher((String) json).matches()) {
            return toDate(json);
        }
        return json;
    }

    public static DynamicObject toObject(JSONObject json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = fromJson(e.getValue(), e.getKey());
            // an empty array of an entry that the form's metadata names is an empty entry collection
            if (v instanceof List && ((List<?>) v).isEmpty() && new FormMeta(type.getName()).entries().contains(e.getKey())) {
                v = new DynamicObjectCollection(new DynamicObjectType(e.getKey()), null);
            }
            obj.set(e.getKey(), "id".equals(e.getKey()) && v instanceof Number ? (Object) ((Number) v).longValue() : v);
        }
        return obj;
    }

    public static DynamicObject copy(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            copy.set(e.getKey(), copyValue(e.getValue(), copy));
        }
        if (source.isReference()) {
            copy.markReference();
        }
        return copy;
    }

    private static Object copyValue(Object v, DynamicObject parent) {
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            rows.forEach(row -> copy.add(copy(row)));
            return copy;
        }
        return v;
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            // the text a Date gives (Date.toString), as code that read a date as text sets it back
            try {
                return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US).parse(s);
            } catch (ParseException notADate) {
                return null;
            }
        }
    }

    /** The value a filter or sort compares: a referenced object counts as its id. */
    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    public static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    /** Compares numbers by value, dates by time, anything else as text; null sorts first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    /** The items of a collection or an array; a single value stands alone. */
    public static List<Object> items(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
                list.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    /** Short text of a value for the printed log: a referenced object shows as #id. */
    public static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            if (obj.isReference()) {
                return "#" + obj.getPkValue();
            }
            StringJoiner j = new StringJoiner(", ", "{", "}");
            obj.values().forEach((k, x) -> j.add(k + "=" + show(x)));
            return j.toString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v).replace(" 00:00:00", "");
        }
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) v).forEach((k, x) -> j.add(k + "=" + show(x)));
            return j.toString();
        }
        if (v instanceof Collection || v != null && v.getClass().isArray()) {
            StringJoiner j = new StringJoiner(", ", "[", "]");
            items(v).forEach(x -> j.add(show(x)));
            return j.toString();
        }
        return String.valueOf(v);
    }
}
