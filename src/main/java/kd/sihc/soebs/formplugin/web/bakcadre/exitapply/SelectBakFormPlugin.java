/*
 * Lets a user pick backup cadres from two embedded lookup lists and returns matching file ids to
 * the opening form. A listbox with two items switches which of two container panels is visible.
 * afterBindData opens soebs_bakselectlist in flexbaklistcontainr and soebs_baktodoselect in
 * flextodolistcontainr, recording each list's page id as a custom parameter of this form. When the
 * btnok operation completes, afterDoOperation uses those stored page ids to reach both list views
 * and turns their selected rows into employee ids. It then looks up effective backup cadre files
 * for those employees, returns their ids and closes.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.exitapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;

/**
 * @Description:后备干部选人页面插件
 */
public final class SelectBakFormPlugin extends AbstractFormPlugin implements ListboxClickListener {


    /**
     * 注册事件
     *
     * @param eventObject eventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // Clicks on this listbox's items are routed to listboxClick below.
        Listbox box = (Listbox) this.getView().getControl("listboxap");
        //给查询条件Listbox加上监听
        box.addListboxClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        // key_one shows the backup cadre list and key_two the pending list, as handled in
        // listboxClick.
        ListboxItem listBoxItemOne = new ListboxItem("key_one", "全部");
        ListboxItem listBoxItemTwo = new ListboxItem("key_two", "待退出");
        List<ListboxItem> itemList = new ArrayList<>(3);
        itemList.add(listBoxItemOne);
        itemList.add(listBoxItemTwo);
        Listbox box = (Listbox) this.getView().getControl("listboxap");
        box.addItems(itemList);
        box.activeItem("key_one");
        // Besides activating and clicking the item on the control, the handler is invoked directly
        // with a locally built event so visibility is set at once; listboxClick reads only the
        // item id, not the first constructor argument.
        box.listboxClick("key_one");
        ListboxEvent listboxEvent = new ListboxEvent("1", "key_one");
        listboxClick(listboxEvent);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both lists are opened every time data is bound, and visibility is then reset to the
        // first list, matching key_one as the active item.
        showBakSelectList();
        showBakTodoSelect();

        this.getView().setVisible(true, "flexbaklistcontainr");
        this.getView().setVisible(false, "flextodolistcontainr");
    }

    /**
     * 监听
     *
     * @param listboxEvent listboxEvent
     */
    public void listboxClick(ListboxEvent listboxEvent) {
        // Any item id other than the two known keys leaves visibility unchanged.
        String key = listboxEvent.getItemId();
        if (key.equals("key_one")) {
            this.getView().setVisible(true, "flexbaklistcontainr");
            this.getView().setVisible(false, "flextodolistcontainr");
        } else if (key.equals("key_two")) {
            this.getView().setVisible(false, "flexbaklistcontainr");
            this.getView().setVisible(true, "flextodolistcontainr");
        }
    }

    /**
     * 后备干部档案选人
     */
    private void showBakSelectList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list's page id is stored as a custom parameter keyed by the list form id and the
        // show parameter is re-cached, because afterDoOperation reads it back in a later request
        // to find this list view.
        this.getView().getFormShowParameter().setCustomParam("soebs_bakselectlist", listShowParameter.getPageId());
        this.getView().cacheFormShowParameter();
        listShowParameter.setLookUp(true);
        listShowParameter.setBillFormId("soebs_bakselectlist");
        // InContainer with this target key embeds the list in the flex panel rather than opening a
        // separate window.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flexbaklistcontainr");
        //查询过程中带入条件管理组织、业务状态、退出日期为空、当前版本
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // The managing organization comes from this form's own manageorg custom parameter; the
        // remaining filters keep business status 1, an empty exit date and current version 1.
        qFilters.add(new QFilter("manageorg", "=", this.getView().getFormShowParameter().getCustomParam("manageorg")));
        qFilters.add(new QFilter("businessstatus", "=", "1"));
        qFilters.add(new QFilter("bakexitdate", "=", null));
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 后备干部待选人选人
     */
    private void showBakTodoSelect() {
        ListShowParameter listShowParameter = new ListShowParameter();
        this.getView().getFormShowParameter().setCustomParam("soebs_baktodoselect", listShowParameter.getPageId());
        this.getView().cacheFormShowParameter();
        listShowParameter.setLookUp(true);
        listShowParameter.setBillFormId("soebs_baktodoselect");
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flextodolistcontainr");
        //查询过程中带入条件管理组织、待处理
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        qFilters.add(new QFilter("manageorg", "=", this.getView().getFormShowParameter().getCustomParam("manageorg")));
        // Only rows with operatestatus 1 in the caller's manageorg are listed.
        qFilters.add(new QFilter("operatestatus", "=", "1"));
        listShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(listShowParameter);
    }

    /**
     * afterDoOperation
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the btnok operation gathers a result; other operations do nothing more here.
        if ("btnok".equals(afterDoOperationEventArgs.getOperateKey())) {
            ListView bakSelectList = (ListView) this.getView().getView((String) this.getView().getFormShowParameter().getCustomParam("soebs_bakselectlist"));
            ListSelectedRowCollection bakIdColl = bakSelectList.getSelectedRows();
            // 后备人员ID
            List<Long> bakIds = bakIdColl.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
            // Selected rows of the first list are backup cadre file ids; they are loaded with id
            // and employee only to map each to its employee id.
            DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,employee", bakIds);
            // 员工ID
            List<Long> employeeIds = Arrays.stream(bakcadres).map(item -> item.getLong("employee.id")).collect(Collectors.toList());

            // The pending list is read the same way, its selected primary keys resolving to
            // pending items that are then mapped to employees.
            ListView bakTodoList = (ListView) this.getView().getView((String) this.getView().getFormShowParameter().getCustomParam("soebs_baktodoselect"));
            ListSelectedRowCollection bakTodoIdColl = bakTodoList.getSelectedRows();
            // 后备干部待选人TodoID
            List<Long> bakTodoIds = bakTodoIdColl.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject[] bakTodos = BakCadreTodoListDomainService.getInstance().queryByIds("id,employee", bakTodoIds);
            List<Long> todoEmployeeIds = Arrays.stream(bakTodos).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
            // Employee ids from both lists are merged without removing duplicates, so an employee
            // chosen in both lists appears twice in the query input.
            employeeIds.addAll(todoEmployeeIds);
            DynamicObject[] bakcadrefile = BakCadreFileService.queryEffectBakCadreFileByPerson(employeeIds);
            List<Long> empIds = Arrays.stream(bakcadrefile).map(item -> item.getLong("id")).collect(Collectors.toList());

            // The parent receives the id field of each effective file found for those employees,
            // not the employee ids themselves.
            this.getView().returnDataToParent(empIds);
            this.getView().close();
        }
    }
}
