// Stand-in for the platform: fired before the F7 list of a filter grid's base-data field opens.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.CancelEventArgs;
import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends CancelEventArgs {
    private final String fieldName;
    private final List<QFilter> qfilters = new ArrayList<>();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private String refEntityId;

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }
}
