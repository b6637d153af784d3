// Stand-in for the platform: opens a list of a bill's rows.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean showApproved;
    private boolean showUsed;
    private Object[] selectedRows;

    /** A list opens in the platform's list form unless another is set. */
    public ListShowParameter() {
        setFormId("bos_list");
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The rows the list opens with selected (their pks). */
    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** A list's page id exists before the list is shown, so an embedding form can keep it: asked for
     * before the list is shown, one is given; once shown without one, the opened view gives it. */
    @Override
    public String getPageId() {
        if (super.getPageId() == null && getParentPageId() == null) {
            setPageId(getFormId() + "-page" + (host.Run.views.size() + 1));
        }
        return super.getPageId();
    }
}
