/*
 * List plugin for soebs_docbackpic records with three independent handlers. A click on the number
 * link opens that record read-only in a modal window, or shows a tip when the record no longer
 * exists. The list is sorted newest first by createtime. Delete, enable or disable on more than
 * 200 selected rows is cancelled with a tip, and opString is the only state the handlers share.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.Arrays;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 公文背景图维护列表插件
 *  */
public final class DocBgPicListPlugin extends HRDataBaseList {
    /**
     * Operation keys that the 200-row limit in beforeDoOperation applies to; any other key passes
     * unchecked.
     */
    private final static List<String> opString = Arrays.asList("delete", "enable", "disable");

    /**
     * 单据超链接点击事件监听方法
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //取消默认跳转
        IListView listview = (IListView) this.getView();
        long docBgPicId = (long) listview.getFocusRowPkId();
        String fieldKey = args.getHyperLinkClickEvent().getFieldName();
        // The default link navigation is cancelled for every field, so a link on any field other
        // than number does nothing here.
        args.setCancel(true);
        if (HRStringUtils.equals("number", fieldKey)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_docbackpic");
            // The record is checked before opening because it may have been deleted after the list
            // was loaded.
            if (serviceHelper.isExists(docBgPicId)) {
                BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setPkId(docBgPicId);
                showParameter.setFormId("soebs_docbackpic");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(showParameter);
            } else {
                getView().showTipNotification(ResManager.loadKDString("您要读取的公文背景图数据在系统中不存在，可能已经被删除。",
                        "DocBgPicListPlugin_0", "sihc-soebs-formplugin",
                        new Object[0]));
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (opString.contains(operateKey)) {
            // A selection of 201 rows cancels the operation, while exactly 200 rows proceed.
            if (args.getListSelectedData().size() > 200) {
                this.getView().showTipNotification("最多可选择200条数据执行。");
                args.setCancel(true);
            }
        }
    }
}
