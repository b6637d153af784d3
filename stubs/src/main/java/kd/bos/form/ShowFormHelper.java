// Stand-in for the platform: builds the show parameter of a pick list (F7) over a bill's rows.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(multiSelect);
        return parameter;
    }
}
