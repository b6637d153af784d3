// Stand-in for the platform: the editor of a date range; its start and end fields come from the
// form's metadata ({"daterange": {"KEY": ["startfield", "endfield"]}}).
package kd.bos.form.field;

import java.util.Date;

import host.Values;
import kd.bos.mvc.form.FormView;

public class DateRangeEdit extends FieldEdit {
    public void setMaxDate(Date date) {
        log("setMaxDate " + Values.show(date));
    }

    public String getStartDateFieldKey() {
        return ((FormView) view).getMeta().json().getJSONObject("daterange").getJSONArray(key).getString(0);
    }

    public String getEndDateFieldKey() {
        return ((FormView) view).getMeta().json().getJSONObject("daterange").getJSONArray(key).getString(1);
    }
}
