// Stand-in for the platform: the valid rows of an entry import are about to be written into the entry.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;

import kd.bos.form.IFormView;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeBackFillDataEventArgs extends ImportEventArgs {
    private final List<EntryImptBillData> rowData;

    public BeforeBackFillDataEventArgs(IFormView formView, List<EntryImptBillData> rowData) {
        super(formView);
        this.rowData = rowData;
    }

    public List<EntryImptBillData> getRowData() {
        return rowData;
    }
}
