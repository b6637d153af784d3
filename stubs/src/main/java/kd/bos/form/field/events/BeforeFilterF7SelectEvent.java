// Stand-in for the platform: fired before the F7 of a list's filter field opens; its custom params go to the F7.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

public class BeforeFilterF7SelectEvent extends EventObject {
    private final String fieldName;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
