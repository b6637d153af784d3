/*
 * Drives the list of soebs_bakcadrefile records, shaping its filters, columns, hyperlinks and the
 * forms opened after operations. The list has two modes, chosen by the "param" custom parameter.
 * With it, the organisation filter columns are dropped, the attanum column is hidden, and
 * setFilter narrows rows by creator and an exptipdate window. Without it, rows are limited to
 * businessstatus 1. Attachment counts are fetched once per page in beforePackageData and cached as
 * JSON in the page cache, which packageData then reads per row, so the former must run first.
 * Operations such as new, remove and pre_expiration open follow-up forms from afterDoOperation,
 * and closedCallBack refreshes the list whenever a callback returns.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 *
 * @Description 后备干部档案列表界面插件
 */
public final class BakCadreListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter, ListSelectCountCheck {
    private static final Log logger = LogFactory.getLog(BakCadreListPlugin.class);
    /**
     * Shared by beforePackageData, which counts attachments per page, and by the attanum
     * hyperlink, which shows a file's attachments; both pass the same type code "2".
     */
    private static final AttachmentService ATTACHMENT_SERVICE =
        ServiceFactory.getService(AttachmentService.class);
    private final BakResearchDomainService bakResearchDomainService = (BakResearchDomainService)ServiceFactory.getService(BakResearchDomainService.class);
    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);
    private final RemoveBakCadreFileService removeBakCadreFileService = ServiceFactory.getService(RemoveBakCadreFileService.class);
    /**
     * Page-cache key under which beforePackageData stores the id-to-attachment-count map as JSON,
     * for packageData to read back row by row.
     */
    private static final String CACHE_KEY_NUMBER = "number";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        ListShowParameter formShowParameter = (ListShowParameter)args.getFormShowParameter();
        // Overwrites the app id on the show parameter before the form opens; the cast assumes this
        // form is always shown as a list.
        formShowParameter.setAppId("soecadm");
    }
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Common filter columns are filtered by filterManager, which comes from the
        // ManageOrgFilter interface.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Only the management-org F7 lookups get extra parameters: the to-all-areas flag and a
        // JSON array holding one fixed structure project id.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // In "param" mode both organisation filter columns are collected first and removed
        // afterwards, so the list is never changed while forEach walks it.
        if (params.containsKey("param")) {
            List<FilterColumn> filterColumns = args.getCommonFilterColumns();
            List<FilterColumn> removeColumns = new ArrayList<>(2);
            filterColumns.forEach((filterColumn) -> {
                if ("manageorg.number".equals(filterColumn.getFieldName()) || "org.number".equals(filterColumn.getFieldName())) {
                    removeColumns.add(filterColumn);
                }

            });
            filterColumns.removeAll(removeColumns);
        }
        List<Long> orgIds;
        //获取管理部门过滤器
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            // This loop sees the list after any removal, so in "param" mode neither branch below
            // finds its column.
            String fieldName = commonFilterColumn.getFieldName();
            //管理部门字段为单选
            if (HRStringUtils.equals(fieldName, "manageorg.number")) {
                //修改管理部门默认为单选
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                // A management-org column with no combo items keeps whatever default it already
                // had.
                if (CollectionUtils.isEmpty(comboItems)) {
                    continue;
                }
                orgIds = new ArrayList<>();
                if(!org.apache.commons.collections4.CollectionUtils.isEmpty(comboItems)) {
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        // Each combo value must be a numeric org id; any other value makes
                        // Long.valueOf throw NumberFormatException and aborts filter init.
                        Long aLong = Long.valueOf(value);
                        orgIds.add(aLong);
                    }
                    // The default becomes the id of the first org the service returns for these
                    // ids, so one org is preselected. An empty result clears the default. For
                    // example, items 10 and 20 default to whichever comes first in the query
                    // result.
                    List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                    if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                    } else {
                        commonFilterColumn.setDefaultValue("");
                    }
                }
            } else if (HRStringUtils.equals(fieldName, "org.number")) {
                // The org filter always starts with no default value.
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Runs before the list's data provider is built, so whatever it changes on the view
        // applies to the first query.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        final String itemKey = evt.getOperationKey();
        // Only delhisversion, remove and pre_expiration go through the selection-count check; any
        // other button returns at once.
        if (!HRStringUtils.equals(itemKey, "delhisversion") && !HRStringUtils.equals(itemKey, "remove") && !HRStringUtils.equals(itemKey, "pre_expiration")) {
            return;
        }
        if ((!listSelectCountCheck(this.getView(), evt, this.getSelectedRows()))) {
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        // delhisversion refreshes the list even when its result is missing or failed, because this
        // check comes before the null test.
        if ("delhisversion".equals(operate.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Without a result nothing below runs, including the pre_expiration handling.
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            // A successful refresh or modify returns here, which also skips the remove,
            // viewcadrecv and pre_expiration branches.
            if ("refresh".equals(operate.getOperateKey()) || "modify".equals(operate.getOperateKey())) {
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent((style) -> {
                style.setShowType(ShowType.Modal);
            });
            // For new, the modal show type set above is replaced by a main tab in add-new mode.
            // The tblnew callback id is what closedCallBack matches to show the save notice.
            if ("new".equals(operate.getOperateKey())) {
                formShowParameter.setFormId("soebs_bakcadrefile");
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "tblnew"));
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                formShowParameter.setCaption(ResManager.loadKDString("新增后备干部档案", "BakCadreListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(formShowParameter);
            }
        }

        if ("remove".equals(operate.getOperateKey())) {
            List<Object> successPkIds = result.getSuccessPkIds();
            // If even one row was removed, the whole result is forced to success and its errors
            // and validation messages are cleared. A partial removal therefore still reaches the
            // follow-up form below, with only the ids that succeeded.
            if (successPkIds != null && successPkIds.size() > 0) {
                result.setSuccess(true);
                result.setAllErrorInfo(Collections.emptyList());
                result.setValidateResult(new ValidateResultCollection());
            }
            if(result.isSuccess()){
                // A configuration flag picks between the approval-flow form and the plain popup;
                // both get the succeeded ids and the same mode string "1".
                boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
                // 如果为true需要走审批流
                if (rembakApprovalStatus){
                    removeBakCadreFileService.showRemoveBakApp(this.getView(), result.getSuccessPkIds(), "1");
                } else {
                    removeBakCadreFileService.showRemoveBakPop(this.getView(), result.getSuccessPkIds(),"1");
                }
            }
        } else if("viewcadrecv".equals(operate.getOperateKey())){
            if(result.isSuccess()) {
                // The cast assumes the focused row's primary key is a Long. The handler gets the
                // focused row, not the selected rows.
                final long bakCadreFileId = (Long) this.getFocusRowPkId();
                BakCadreFileService.viewCadRecvHandler(this.getView(), bakCadreFileId);
            }

        }
        // Called for every operation that gets this far; the method itself acts only on
        // pre_expiration.
        handleExpirationOperation(afterDoOperationEventArgs);
    }

    private void handleExpirationOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (HRStringUtils.equals(operateKey,"pre_expiration")){
            // On failure, error messages are prefixed with the number and name of their files,
            // which are looked up from the current selection rather than from the result.
            if (result != null && !result.isSuccess()) {
                // 错误消息前拼接档案编号和名称
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                Object[] idArr = selectedRows.getPrimaryKeyValues();
                handleOperationResult(result, idArr);
            }
            // When nothing succeeded, no postpone form opens. When some rows succeeded, the
            // platform message is suppressed and the postpone form takes over.
            if (result == null || CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                return;
            }
            result.setShowMessage(false);
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent((style) -> {
                style.setShowType(ShowType.Modal);
            });
            formShowParameter.setFormId("soebs_putoffbakcadrefile");
            // The ids passed to the postpone form come only from the rows that succeeded.
            List<Long> bakCadreIds = new ArrayList<>(result.getSuccessPkIds().size());

            // Primary keys arrive as Object, so each goes through its string form to a Long; both
            // 1001L and "1001" become 1001L.
            result.getSuccessPkIds().forEach(pk->bakCadreIds.add(Long.valueOf(String.valueOf(pk))));
            formShowParameter.setCustomParam("id", bakCadreIds);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getPageCache().put("fast", "fast");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // A non-empty "param" string switches to the creator-and-window filter. Without it, only
        // rows with businessstatus 1 are listed.
        String param = (String)params.get("param");
        if (HRStringUtils.isNotEmpty(param)){
            Map<String, Object> paramMap = JSONObject.parseObject(param);
            Object creator = paramMap.get("creator");
            Object startTime = paramMap.get("startTime");
            Object endTime = paramMap.get("endTime");
            // The pattern uses hyphens in the time part, so startTime and endTime must read like
            // "... 08-30-00", not with colons. Both are read through toString, so both must be
            // present.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            try {
                Date start = simpleDateFormat.parse(startTime.toString());
                Date end = simpleDateFormat.parse(endTime.toString());
                // The window is half-open: an exptipdate equal to start is kept and one equal to
                // end is excluded, so back-to-back windows never share a row. All six conditions
                // are joined with and.
                QFilter creatorQFilter = new QFilter("exptipdate", ">=", start)
                    .and(new QFilter("exptipdate","<",end))
                    .and(new QFilter("creator.id","=",creator))
                    .and(new QFilter("businessstatus", "=", "1"))
                    .and(new QFilter("expstatus", "=", "2"))
                    .and(new QFilter("datastatus", "=", "1"));
                setFilterEvent.getQFilters().add(creatorQFilter);
            }catch (ParseException e){
                // A time that does not match the pattern is rethrown unchecked, so the list load
                // fails rather than showing unfiltered rows.
                throw new RuntimeException(e);
            }
        }else{
            setFilterEvent.addCustomQFilter(new QFilter("businessstatus", "=", "1"));
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String)params.get("param");
        IListColumn attanum = args.getListColumn("attanum");
        // Layouts without an attanum column skip this.
        if (Objects.isNull(attanum)) {
            return;
        }
        if (HRStringUtils.isNotEmpty(param)){
            // The attachment column is hidden in "param" mode and shown otherwise, following the
            // same switch as setFilter.
            attanum.setVisible(0);
        }else{
            attanum.setVisible(1);
        }
    }

    private void handleOperationResult(OperationResult operationResult, Object[] idArr){
        // Loads the files for all selected ids in one call and maps each id to a display label
        // built from its number and name.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        // Prefixes are added only when more than one row was selected.
        if(idArr.length>1){
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo)iOperateInfo;
                String message = operateInfo.getMessage();
                // An info with no primary key, or whose id is not in the map, keeps its message.
                // Otherwise a message "X" for file 5 becomes file 5's label, a full-width colon,
                // then "X".
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "："+ message);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every closed child form refreshes the list before the action id is checked, so new or
        // removed rows show up.
        this.getView().invokeOperation("refresh");
        String key = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("tblnew", key)) {
            //调用新增页面回调方法，显示保存成功信息
            if (HRStringUtils.equals("1", String.valueOf(closedCallBackEvent.getReturnData()))) {
                // Shown only when the returned data's string form is "1"; a null return becomes
                // "null" and shows nothing.
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "AddSingleBakCadrePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();

        // Each handled field cancels the default hyperlink behaviour, so only the custom form
        // opens.
        if(HRStringUtils.equals("employee_name",fieldName)){
            args.setCancel(true);
            // The cast to a primitive long below needs a focused row; a null key would throw when
            // unboxed.
            IListView listView = (IListView)getView();
            // 当前行id
            long fileId = (long)listView.getFocusRowPkId();
            String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_bakcadreviewinfo");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("fileId",fileId);
            showParameter.setCustomParam("entity",billFormId);
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            // Reads only the four fields the view form needs. requireNonNull turns a missing file
            // into an immediate exception rather than a later null dereference.
            DynamicObject bakCadreFileDO = hrBaseServiceHelper.queryOriginalOne("employee,empposorgrel,assignment,employee.name", fileId);
            Objects.requireNonNull(bakCadreFileDO);
            showParameter.setCustomParam("employee", bakCadreFileDO.getLong("employee"));
            showParameter.setCustomParam("empposorgrel", bakCadreFileDO.getLong("empposorgrel"));
            showParameter.setCustomParam("assignment", bakCadreFileDO.getLong("assignment"));
            // The employee's primary assignment is looked up separately and passed only when one
            // exists, so the view form can be opened without mainassignment.
            DynamicObject mainAssignmentDO = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(bakCadreFileDO.getLong("employee"), "id");
            if (mainAssignmentDO != null) {
                showParameter.setCustomParam("mainassignment", mainAssignmentDO.getLong("id"));
            }
            String name = bakCadreFileDO.getString("employee.name");
            String caption = ResManager.loadKDString("后备干部档案-%s", "BakCadreListPlugin_1", "sihc-soebs-formplugin", new Object[]{name});
            showParameter.setCaption(caption);
            // The page id joins this list's page id and the file id. For example, list page P and
            // file 42 give P42, so each file gets its own page id.
            showParameter.setPageId(this.getView().getPageId() + fileId);
            this.getView().showForm(showParameter);
        }
        if (HRStringUtils.equals("attanum", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) getView();
            // Opens the attachment panel for the focused file, with the same type code "2" used
            // when counting attachments.
            long fileId = (long) listView.getFocusRowPkId();
            // 附件
            ATTACHMENT_SERVICE.showAttParameter(listView, fileId, "2");
        }
        if (HRStringUtils.equals("removebakapply", fieldName)) {
            args.setCancel(true);
            IListView listView = (IListView) getView();
            long fileId = (long) listView.getFocusRowPkId();
            String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
            // The file's removebakappid links it to its removal application, which is then loaded
            // from soebs_removebakapply.
            long removebakappid = dynamicObject.getLong("removebakappid");
            HRBaseServiceHelper removebakapplyHelper = new HRBaseServiceHelper("soebs_removebakapply");
            DynamicObject removebakapply = removebakapplyHelper.queryOne(removebakappid);
            String billStatus = removebakapply.getString("billstatus");
            // When the bill status is A or G, only the application's creator may open it; anyone
            // else gets a tip and nothing opens. Any other status opens for every user.
            boolean ownStatus = "A".equals(billStatus)|| "G".equals(billStatus);
            if((ownStatus) && (UserServiceHelper.getCurrentUserId()!=removebakapply.getDynamicObject("creator").getLong("id"))) {
                getView().showTipNotification(ResManager.loadKDString("无后备干部退出申请的权限。", "BakCadreListPlugin_1", "sihc-soebs-formplugin", new Object[]{}));
                return;
            }
            BillShowParameter billShowParameter = new BaseShowParameter();
            billShowParameter.setStatus(OperationStatus.EDIT);
            billShowParameter.setFormId("soebs_removebakapply");
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The application id is appended to the list's page id, as is done for the file view
            // above.
            billShowParameter.setPageId(this.getView().getPageId() + removebakappid);
            billShowParameter.setPkId(removebakappid);
            this.getView().showForm(billShowParameter);
        }
    }


    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        DynamicObjectCollection collection = e.getPageData();
        Map<Long, Long> map = new HashMap<>();
        // Ids go to the attachment service as strings. An empty page returns here, leaving any
        // earlier cache entry in place.
        List<String> backCadreIdList = collection.stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
        if (backCadreIdList.isEmpty()){
            return;
        }

        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(backCadreIdList, "2");

        for (DynamicObject dyn : collection) {
            Long id = (Long) dyn.get("id");
            // Files with no attachments are missing from the service map and are stored with count
            // 0, so every row on the page has an entry.
            Long attachmentNum = Optional.ofNullable(attNumberMap.get(id)).orElse(0L);

            map.put(id, attachmentNum);
        }
        // The counts for the whole page are serialised once here, so packageData can format each
        // row without another service call.
        this.getPageCache().put(CACHE_KEY_NUMBER, JSONObject.toJSONString(map));
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only the attanum column is reformatted; other columns keep their packaged values.
        if (HRStringUtils.equals(fieldKey, "attanum")){
            String number = this.getPageCache().get(CACHE_KEY_NUMBER);
            // If beforePackageData has never stored counts, the cell is left as packaged.
            if (HRStringUtils.isEmpty(number)){
                return;
            }
            Map map = JSONObject.parseObject(number, Map.class);
            DynamicObject rowData = event.getRowData();
            long id = rowData.getLong("id");
            // The cell shows the localised attachment label, with this row's entry from the cached
            // map put in place of %s.
            event.setFormatValue(ResManager.loadKDString("附件%s",
                    "ResearcherDomainService_4", "sihc-soebs-business", new Object[]{map.get(id)}));
        }
    }

}
