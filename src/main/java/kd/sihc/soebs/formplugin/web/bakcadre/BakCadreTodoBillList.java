/*
 * Serves the reserve-cadre to-do list: it limits the organisation pickers, hides rows of one
 * operation status, and turns the pre_remove and pre_ignore operations into follow-up dialogs.
 * Once either operation succeeds for some rows, pre_remove hands the succeeded ids to
 * RemoveBakCadreFileService. That service shows either the approval form or the pop-up, chosen by
 * BakParamConfigService. pre_ignore instead opens the soebs_bakcadretodoignore modal with the
 * selected rows still in operation status "1". When an operation fails, error messages are
 * prefixed with each row's number and name. A click on the removal-application link opens the
 * linked soebs_removebakapply bill for editing, subject to a creator check.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

public final class BakCadreTodoBillList extends HRCoreBaseBillList implements ListSelectCountCheck, BakCadreTodoListConstants {

    private final RemoveBakCadreFileService removeBakCadreFileService;
    private final BakParamConfigService bakParamConfigService;

    public BakCadreTodoBillList() {
        // Both services come from ServiceFactory when the plugin is built, and only
        // afterDoOperation uses them.
        this.removeBakCadreFileService = (RemoveBakCadreFileService) ServiceFactory.getService(RemoveBakCadreFileService.class);
        this.bakParamConfigService = (BakParamConfigService) ServiceFactory.getService(BakParamConfigService.class);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // The management-organisation and administrative-organisation pickers each get the
        // all-areas flag and one structure project id, a different id per picker; other F7 fields
        // keep the parent's parameters.
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        if ("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // The first common filter column named operatestatus, if present, defaults to status "1",
        // the same status filterSelectRow requires for rows sent to the ignore dialog.
        args.getCommonFilterColumns().stream().filter(filterColumn -> HRStringUtils.equals(filterColumn.getFieldName(), "operatestatus"))
                .findFirst().ifPresent(filterColumn -> filterColumn.setDefaultValue("1"));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This filter is added on every filter pass, so rows with operation status "4" never
        // appear, whatever is chosen in the filter panel.
        e.addCustomQFilter(new QFilter("operatestatus", "!=", "4"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (HRStringUtils.equals(operate.getOperateKey(), "pre_remove") || HRStringUtils.equals(operate.getOperateKey(), "pre_ignore")) {
            // For the two pre-operations, the check receives the event args together with the
            // currently selected rows.
            boolean checkResult = listSelectCountCheck(this.getView(), args, this.getSelectedRows());
            if (checkResult) {
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        //当操作失败时，替换错误信息为名称
        if (operationResult != null && !operationResult.isSuccess()) {
            // Failure handling runs before the success branch. A partly failed batch therefore has
            // its errors rewritten and still opens the follow-up dialog for the rows that
            // succeeded.
            handleOperationResult(operationResult, this.getSelectedRows().getPrimaryKeyValues());
        }
        if (operationResult != null && !CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
            // The platform's result message is turned off whenever at least one row succeeded.
            operationResult.setShowMessage(false);
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            if (HRStringUtils.equals(operateKey, "pre_remove")) {
                // The configured approval flag chooses the path: true goes to showRemoveBakApp and
                // false to showRemoveBakPop. Both receive the succeeded ids and the same mode
                // argument.
                boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
                if (rembakApprovalStatus) {
                    removeBakCadreFileService.showRemoveBakApp(this.getView(), operationResult.getSuccessPkIds(), "2");
                } else {
                    removeBakCadreFileService.showRemoveBakPop(this.getView(), operationResult.getSuccessPkIds(), "2");
                }
            }
            if (HRStringUtils.equals(operateKey, "pre_ignore")) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_bakcadretodoignore");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The dialog gets ids re-read from the current selection by filterSelectRow, not
                // the succeeded ids, so only selected rows still in status "1" are passed.
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_bakcadretodoignore");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("removebakapply", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            long fileId = (long)listView.getFocusRowPkId();
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            // The clicked to-do row holds the id of its removal application in removebakappid.
            // That id loads the soebs_removebakapply bill, whose billstatus and creator decide
            // access.
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
            long removebakappid = dynamicObject.getLong("removebakappid");
            HRBaseServiceHelper removebakapplyHelper = new HRBaseServiceHelper("soebs_removebakapply");
            DynamicObject removebakapply = removebakapplyHelper.queryOne(removebakappid);
            String billStatus = removebakapply.getString("billstatus");
            // For status A or G, the current user id is compared with the creator's id, and a
            // mismatch shows a tip and returns before any form opens. Other statuses skip the
            // comparison.
            boolean ownStatus = "A".equals(billStatus) || "G".equals(billStatus);
            //状态为A、G的单据只有创建者本人能编辑
            if (ownStatus && UserServiceHelper.getCurrentUserId() != removebakapply.getDynamicObject("creator").getLong("id")) {
                this.getView().showTipNotification(ResManager.loadKDString("无后备干部退出申请的权限。","BakCadreListPlugin_1","sihc-soebs-formplugin"));
                return;
            }
            // The bill opens in edit status on a main tab whose page id joins the list's page id
            // with the application id; for example, "abc" and 7 give "abc7".
            BillShowParameter billShowParameter = new BaseShowParameter();
            billShowParameter.setStatus(OperationStatus.EDIT);
            billShowParameter.setFormId("soebs_removebakapply");
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setPageId(this.getView().getPageId() + removebakappid);
            billShowParameter.setPkId(removebakappid);
            this.getView().showForm(billShowParameter);
        }
    }

    /**
     * 操作结果过滤器 当为多条数据时，需要替换前缀的id为number+name
     */
    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // Rows are loaded from soebs_bakcadretodolist by the given ids and mapped from id to
        // display text by NumberNameConvertUtils. The map is built even for one id, though it is
        // only read for more.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        // With a single id, messages are left as they are. With several, each message whose row id
        // is in the map gets that row's text in front; for example, id 101 mapped to T with
        // message "locked" becomes "T：locked".
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // The pk value is turned into a string and parsed as a long to match the map keys.
                // A null pk or an id missing from the map leaves the message unchanged.
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }

    /**
     * 获取选中的允许一键忽略的行
     */
    private Object[] filterSelectRow() {
        // Queries only the id field of soebs_bakcadretodolist rows that are both in the current
        // selection and in operation status "1", and returns their ids as Long values in an Object
        // array. No matching rows give an empty array.
        return Arrays.stream(HRBaseServiceHelper.create("soebs_bakcadretodolist").query("id", new QFilter[]{
                new QFilter("id", "in", Arrays.asList(getSelectedRows().getPrimaryKeyValues())),
                new QFilter("operatestatus", "=", "1")})).map(dy -> dy.getLong("id")).toArray();
    }
}
