// Stand-in for the platform: the editor of a date field.
package kd.bos.form.field;

import java.util.Date;

import host.Values;
import kd.bos.entity.property.DateProp;

public class DateEdit extends FieldEdit {
    private DateProp property;

    public DateProp getProperty() {
        if (property == null) {
            property = new DateProp(key);
        }
        return property;
    }

    /**
     * Both setters only log; the platform control bounds selectable dates.
     */
    public void setMaxDate(Date date) {
        log("setMaxDate " + Values.show(date));
    }

    public void setMinDate(Date date) {
        log("setMinDate " + Values.show(date));
    }
}
