// Stand-in for the platform: the editor of a date field.
package kd.bos.form.field;

import java.util.Date;

import host.Values;

public class DateEdit extends FieldEdit {
    public void setMaxDate(Date maxDate) {
        log("setMaxDate " + Values.show(maxDate));
    }
}
