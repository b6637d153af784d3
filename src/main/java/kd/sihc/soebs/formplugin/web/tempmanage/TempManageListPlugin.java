/*
 * List plugin for soebs_temmanage template records. It narrows the usescene.name filter column to
 * business scenes 1010 and 1020 with template type 1, and sorts the list newest first by
 * createtime. It cancels delete, enable or disable on more than 200 selected rows. A click on the
 * name link opens the record read-only in a new main tab. In lookup mode the viewlogap operation
 * column is dropped before the columns are created.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * @description <按模板类型过滤>
 *  */
public final class TempManageListPlugin extends HRDataBaseList {
    private final static TempManageQueryService tempManageQueryService = (TempManageQueryService) ServiceFactory
            .getService(TempManageQueryService.class);

    /**
     * Operation keys that are subject to the 200-row limit in beforeDoOperation.
     */
    private final static List<String> opString = Arrays.asList("delete", "enable", "disable");

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        FilterColumn source = (FilterColumn) args.getSource();
        String fieldName = source.getFieldName();
        // Only the usescene.name filter column gets the extra condition; other columns keep their
        // default candidates.
        if ("usescene.name".equals(fieldName)) {
            List<QFilter> qFilters = args.getQFilters();
            //使用场景只保留业务场景1010、1020且模板类型为1的数据
            QFilter qFilter = new QFilter("busscen", "in", ImmutableList.of(1010L, 1020L));
            qFilter.and("tpltype","=","1");
            // The condition is appended to the list the event already holds, so the existing
            // filters still apply alongside it.
            qFilters.add(qFilter);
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
            // A selection of 201 rows is cancelled with a tip, while 200 rows proceed.
            if (args.getListSelectedData().size() > 200) {
                this.getView().showTipNotification("最多可选择200条数据执行。");
                args.setCancel(true);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The parent handler runs first; the cancel that follows suppresses the default navigation
        // only for name links.
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "name")) {
            Long temManageId = (Long) this.getFocusRowPkId();
            args.setCancel(true);
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId("soebs_temmanage");
            formShowParameter.setPkId(temManageId);
            // PageUtils derives the page ID from the record ID, the app and form keys and the
            // current root page ID.
            formShowParameter.setPageId(PageUtils.getPageId(temManageId.toString(),"soebs","soebs_temmanage",this.getView().getFormShowParameter().getRootPageId()));
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * @Description 查找模式下在创建列前移除viewlogap操作列。
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        boolean lookUp = lsp.isLookUp();
        List<IListColumn> listColumns = args.getListColumns();
        // In normal list mode every column is kept.
        if (lookUp){
            // An iterator is used so that columns can be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<IListColumn> iterator = listColumns.iterator();
            while (iterator.hasNext()) {
                IListColumn next = iterator.next();
                if (next instanceof ListOperationColumn) {
                    String operationKey = ((ListOperationColumn) next).getKey();
                    if ("viewlogap".equals(operationKey)) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
