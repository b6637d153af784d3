// Stand-in for the platform: a date field's editor.
package kd.bos.form.field;

import java.util.Date;

import host.Values;

public class DateEdit extends FieldEdit {
    public void setMinDate(Date date) {
        log("setMinDate " + Values.show(date));
    }

    public void setMaxDate(Date date) {
        log("setMaxDate " + Values.show(date));
    }
}
