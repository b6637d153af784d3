// Stand-in for the platform: a query condition, evaluated in memory on the store's rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private final String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Renames the property in place. */
    public void __setProperty(String property) {
        this.property = property;
    }

    /** Replaces the compared value in place. */
    public void __setValue(Object value) {
        this.value = value;
    }

    /** The and/or conditions joined to this one, and theirs too when recursive. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> out = new ArrayList<>();
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            out.add(new QFilterNest(filter));
            if (recursive) {
                out.addAll(filter.getNests(true));
            }
        }
        return out;
    }

    /** The condition as text, as it is handed to another page. */
    public String toSerializedString() {
        return toString();
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** True when the row passes every filter (a null array or entry passes). */
    public static boolean test(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Evaluates this condition, then its and/or nests from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if ("1".equals(property)) {
            return matches(1);
        }
        for (Object v : values(row, property)) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return Values.same(v, value);
            case "!=":
            case "<>":
                return !Values.same(v, value);
            case ">":
                return v != null && Values.compare(v, value) > 0;
            case ">=":
                return v != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && Values.compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && like(v);
            case "not like":
                return v == null || !like(v);
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("QFilter: unknown compare " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object item : Values.items(value)) {
            if (Values.same(v, item)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object v) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(Values.show(v)).matches();
    }

    /** The values at a dotted path; an entry on the way gives one value per row. */
    public static List<Object> values(Object obj, String path) {
        List<Object> out = new ArrayList<>();
        if (obj instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) obj) {
                out.addAll(values(row, path));
            }
            return out;
        }
        DynamicObject row = (DynamicObject) obj;
        int dot = path.indexOf('.');
        if (row.values().containsKey(path) || dot < 0) {
            out.add(row.get(path));
            return out;
        }
        Object head = row.get(path.substring(0, dot));
        if (head instanceof DynamicObject || head instanceof DynamicObjectCollection) {
            out.addAll(values(head, path.substring(dot + 1)));
        } else {
            out.add(null);
        }
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + (value == null && cp.startsWith("is") ? "" : " " + Values.show(value)));
        for (Object[] nest : nests) {
            s.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return s.toString();
    }

    /** A condition joined to another one. */
    public static class QFilterNest {
        private final QFilter filter;

        public QFilterNest(QFilter filter) {
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
