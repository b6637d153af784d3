/*
 * Toggles the list's toolbar buttons after binding: with no rows only the generate button is
 * shown, otherwise only the adjust button is.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.form.IFormView;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hspm.common.constants.DynConfigConstants;

public final class FileManageLyEmpJobListPlugin extends HRDataBaseList implements ListRowClickListener, IDataModelListener, DynConfigConstants {
    // 按钮

    private static final String BTN_ADJUST = "btn_adjust";

    private static final String BTN_REFORMNEW = "btn_reformnew";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IFormView formView = this.getView();
        if (formView instanceof ListView) {
            // 判断当前列表是否有数据
            ListSelectedRowCollection currentListAllRowCollection =
                ((ListView)formView).getCurrentListAllRowCollection();
            // A null row collection counts as empty, so a list with no data offers generating
            // instead of adjusting.
            if (Objects.isNull(currentListAllRowCollection) || currentListAllRowCollection.isEmpty()) {
                // 数据为空,显示生成,隐藏调整
                this.getView().setVisible(Boolean.FALSE, BTN_ADJUST);
                this.getView().setVisible(Boolean.TRUE, BTN_REFORMNEW);
            } else {
                this.getView().setVisible(Boolean.FALSE, BTN_REFORMNEW);
                this.getView().setVisible(Boolean.TRUE, BTN_ADJUST);
            }
        }
    }
}
