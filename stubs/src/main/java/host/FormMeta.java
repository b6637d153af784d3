// Stand-in for the platform's form metadata: read from forms/FORM_ID.json on the class path when a
// form has one ({"entity": "...", "controls": {"key": "Html"}, "entries": {"entryentity": ["field"]},
// "basedata": {"field": "entity"}, "columns": ["key"], "operationColumns": ["key"], "defaults": {"field": value}}).
// With "closed": true the form holds only the listed controls: another key has no control (null),
// unless a plug-in supplies one in onGetControl.
// "subentries": {"subentry": "entry"}: a sub-entry, whose rows sit under the current row of its entry;
// "operationItems": {"column": ["item"]}: the items of a list's operation column.
// "basedataById": true: a "basedata" field set with a bare id holds a reference to that row;
// "filterColumns": {"field": [choice values]}: the common columns of a list's filter bar (a base-data field's
// column offers the rows of its entity that the list's plug-ins let through, not listed values).
// "listFilter": [["field", "cp", value]]: the conditions a bill form's list always has.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.Control;

public class FormMeta {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.bos.report."};
    private final String formId;
    private final JSONObject json;

    public FormMeta(String formId) {
        this.formId = formId;
        JSONObject read = new JSONObject();
        try (InputStream in = FormMeta.class.getResourceAsStream("/forms/" + formId + ".json")) {
            if (in != null) {
                read = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        json = read;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The entity whose rows the form edits: the form id unless the metadata names another. */
    public String entity() {
        return json.getString("entity") == null ? formId : json.getString("entity");
    }

    /** The entry that holds a field, where the metadata names it. */
    public String entryOf(String field) {
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                if (entries.getJSONArray(entry).contains(field)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The entity a base-data field refers to ("basedata": {"field": "entity"}), else the field's name. */
    public String basedataOf(String field) {
        JSONObject basedata = json.getJSONObject("basedata");
        return basedata == null || basedata.getString(field) == null ? field : basedata.getString(field);
    }

    /** The JSON array under a key of the metadata (empty where there is none). */
    public com.alibaba.fastjson.JSONArray array(String key) {
        com.alibaba.fastjson.JSONArray array = json.getJSONArray(key);
        return array == null ? new com.alibaba.fastjson.JSONArray() : array;
    }

    /** Whether a field holds a multilingual text ("locale": ["field"]). */
    public boolean isLocale(String field) {
        return array("locale").contains(field);
    }

    /** The columns of a list form: its field columns ("columns": ["key"]), then its operation columns
     * ("operationColumns": ["key"]), each key with true for an operation column. */
    public Map<String, Boolean> columns() {
        Map<String, Boolean> columns = new java.util.LinkedHashMap<>();
        for (String kind : new String[]{"columns", "operationColumns"}) {
            com.alibaba.fastjson.JSONArray keys = json.getJSONArray(kind);
            if (keys != null) {
                keys.forEach(key -> columns.put((String) key, "operationColumns".equals(kind)));
            }
        }
        return columns;
    }

    /** The default values of new data: "defaults": {"field": value}. */
    public Map<String, Object> defaults() {
        JSONObject defaults = json.getJSONObject("defaults");
        if (Run.models.containsKey(formId)) {
            Map<String, Object> merged = new java.util.LinkedHashMap<>(defaults == null ? Collections.emptyMap() : defaults);
            merged.putAll(Run.models.get(formId));
            return merged;
        }
        return defaults == null ? Collections.emptyMap() : defaults;
    }

    /** The kind of form ("type": "base" for a base-data form), else null. */
    public String type() {
        return json.getString("type");
    }

    /** The form's metadata as read (empty when the form has none). */
    public JSONObject json() {
        return json;
    }

    public List<String> entries() {
        JSONObject entries = json.getJSONObject("entries");
        return entries == null ? Collections.emptyList() : new java.util.ArrayList<>(entries.keySet());
    }

    /** A new control of the type the metadata gives the key (a plain Control where it gives none). */
    public Control newControl(String key) {
        Map<String, Object> controls = json.getJSONObject("controls");
        String type = controls == null ? null : (String) controls.get(key);
        if (type == null && json.getBooleanValue("closed")) {
            return null;
        }
        if (type == null) {
            return new Control();
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(type.contains(".") ? type : pkg + type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // try the next package
            }
        }
        throw new IllegalStateException("form " + formId + ": unknown control type " + type);
    }

    /** The parent entry of a sub-entry ("subentries": {"subentry": "entry"}), else null. */
    public String parentEntryOf(String entry) {
        JSONObject subentries = json.getJSONObject("subentries");
        return subentries == null ? null : subentries.getString(entry);
    }
}
