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

    /** The show parameter of a bill's list (F7 when isLookUp), in the given show type (its number). */
    public static ListShowParameter createShowListForm(String billFormId, boolean isShowUsed, int f7Style, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(isLookUp ? "bos_listf7" : "bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(isLookUp);
        parameter.setShowUsed(isShowUsed);
        return parameter;
    }
}
