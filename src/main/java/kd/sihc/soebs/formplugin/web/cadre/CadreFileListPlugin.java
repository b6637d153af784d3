/*
 * Customises the in-office cadre file list: it limits rows to current, valid records whose
 * business status is "1", sorts them, and sets up filters. Outside lookup (F7) mode it also
 * applies a manage-org filter and default filter values, and it limits org pickers to one
 * structure project. Clicking the employee name, or the viewcadrecv operation, opens a detail or
 * CV tab only after status, permission, certificate and manage-org checks. The transmit operation
 * opens a modal form, and closedCallBack handles its result. donothing_approvals builds Person
 * objects for a download, export_from_list_hr is gated by a certificate check, and beforeWriteData
 * trims one merged column in exported rows.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>干部档案list</p>
 */
public final class CadreFileListPlugin extends AbstractListPlugin
    implements ItemClickListener, ListSelectCountCheck, ManageOrgCommonFilter, HRExportPlugin {
    private static final Log logger = LogFactory.getLog(CadreFileListPlugin.class);

    /**
     * The domain and application services are looked up once, when the class loads, and are shared
     * by every instance of the plugin.
     */
    private static final CadreCVDomainService cadreCVDomainService = (CadreCVDomainService) ServiceFactory.getService(CadreCVDomainServiceImpl.class);
    private static final CadreCVDataService cadreCVDataService = (CadreCVDataService) ServiceFactory.getService(CadreCVDataService.class);

    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = (AppEdiRecQueryService) ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);

    /**
     * Extension point proxy used by the donothing_approvals branch, so registered plugins can
     * replace the generated Person list.
     */
    private static final PluginProxy<IPersonInfoExtPlugin> personProxy = PluginProxy.create(IPersonInfoExtPlugin.class, "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin");

    private static final String MERGE_INITBATCH_TAG = "hric$subTaskInitBatchMap";

    private static final String INITBATCH_TAG = "initbatch";

    private static final String INIT_ENTITYNUMBER_DEPEMP = "hrpi_onboardempexp_init";

    private static final String INIT_ENTITYNUMBER_QUITDEPEMP = "hrpi_quitempexp_init";

    /**
     * Field key of the cadre file business status. Across this class, "1" is treated as an
     * in-office cadre and CADRE_FILE_FAILURE as a failed file.
     */
    private static final String CADREFILESTATUS = "businessstatus";

    /* *在任干部档案状态为 -1：失败 * */
    public static final String CADRE_FILE_FAILURE = "-1";

    /**
     * Certificate service shared by verifyCert, verifyCertNoTip and the count check in
     * closedCallBack.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService)ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);



    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        // Lets the interface default run first; the rest only rewrites cell values in place.
        HRExportPlugin.super.beforeWriteData(args);
        List<KeyValue> fieldCaptions = args.getFieldCaptions();
        // index ends on the position of the "mergelistcolumnap" caption; an export without this
        // column has nothing to trim.
        int index=0;
        for(;index<fieldCaptions.size(); index++){
            if(HRStringUtils.equals(fieldCaptions.get(index).key,"mergelistcolumnap")){
                break;
            }
        }
        // The loop leaves index equal to the caption count when no caption matches, so the export
        // is left untouched.
        if(index == fieldCaptions.size()){
            return;
        }
        List<List<Object>> listDataRows = args.getListDataRows();
        // A cell that contains the localized reminder marker keeps only the text before it. For
        // example, "NAME" followed by the marker becomes "NAME". A null cell becomes the string
        // "null" and is left as is.
        for(List<Object> listDataRow : listDataRows){
            Object data = listDataRow.get(index);
            String value = String.valueOf(data);
            if(value.contains(ResManager.loadKDString("查看处分期提醒","CadreFileListPlugin_23","sihc-soebs-formplugin", new Object[0]))){
                String[] split = value.split(ResManager.loadKDString("查看处分期提醒","CadreFileListPlugin_23","sihc-soebs-formplugin", new Object[0]));
                String name = split[0];
                listDataRow.set(index,name);
            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // The manage-org filter is applied only in the normal list, not when the list is opened as
        // a lookup picker.
        boolean isF7 = isF7();
        if(!isF7){
            filterManager(args);
        }
    }

    /**
     * Returns true only when the view is a list view shown through a ListShowParameter with its
     * lookup flag set; any other view or parameter type gives false.
     */
    private boolean isF7() {
        boolean isF7 = false;
        if(getView() instanceof IListView) {
            IListView view = (IListView)getView();
            FormShowParameter showParameter = view.getFormShowParameter();
            if(showParameter instanceof ListShowParameter){
                isF7 = ((ListShowParameter)showParameter).isLookUp();
            }
        }
        return isF7;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // For manage-org fields the picker is limited to a single structure project. The id list
        // is serialized as a JSON array, e.g. [1040].
        if("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)){
            Map<String, Object> customParams = args.getCustomParams();
            // 按管理域拉过滤
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);//干部档案管理域
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        // Admin-org fields get the same all-areas flag, but with their own single structure
        // project id.
        if("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)){
            Map<String, Object> customParams = args.getCustomParams();
            // 按管理域拉过滤
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args){
        // In lookup mode no default filter values are set.
        if(isF7()){
            return;
        }

        for(FilterColumn commonFilterColumn:args.getCommonFilterColumns()){
            String fieldName = commonFilterColumn.getFieldName();
            // Defaults the manage-org filter to its first combo item when the column has any
            // items.
            if (HRStringUtils.equals(fieldName, "manageorg.name")) {
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)commonFilterColumn).getComboItems();
                if(!CollectionUtils.isEmpty(comboItems)){
                    commonFilterColumn.setDefaultValue(comboItems.get(0).getValue());
                }
            }
        }

        // The page cache flag makes the org.name reset below happen once per page. After it runs,
        // "first" is "false" and later inits return here. The flag is written only if an org.name
        // column exists.
        String isFirst = this.getPageCache().get("first");
        if( isFirst != null && HRStringUtils.equals(isFirst,"false")) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            // 配置默认值，对应字段名称
            if (HRStringUtils.equals(fieldName, "org.name")) {
                // 默认值
                filterColumn.setDefaultValue("");
                this.getPageCache().put("first","false");
                return;
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The data-permission structure project id on this view is cleared before the data
        // provider is built, so the list query is not narrowed by it.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(getView());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Rows are ordered by rule sort number, then user sort number. They are limited to
        // current-version rows with datastatus "1", and a custom filter hides any row whose
        // business status is not "1", e.g. failed files with "-1".
        super.setFilter(setFilterEvent);

        // 修改排序
        setFilterEvent.setOrderBy("rulesortnum asc,usersortnum asc");

        // 修改过滤条件
        List<QFilter> filter = this.getCustomFilter(this.getView());
        setFilterEvent.getQFilters().addAll(filter);

        // 过滤掉失败的数据
        setFilterEvent.addCustomQFilter(new QFilter(CADREFILESTATUS, QCP.equals, "1"));

    }

    /**
     * Builds a new list on each call holding two equality filters: iscurrentversion = "1" and
     * datastatus = "1".
     */
    private List<QFilter> getCustomFilter(IFormView formView) {
        List<QFilter> qFilterList = new ArrayList<>();
        QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dFilter = new QFilter("datastatus", QCP.equals, "1");
        qFilterList.add(qFilter);
        qFilterList.add(dFilter);

        return qFilterList;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only the employee_name link is handled; every other link keeps the default behaviour.
        String fieldName = args.getHyperLinkClickEvent().getFieldName();

        if (!HRStringUtils.equals("employee_name", fieldName)) {
            return;
        }
        // 取消事件
        args.setCancel(true);

        IListView listView = (IListView)this.getView();
        // 获取焦点行
        long fileId = (long)listView.getFocusRowPkId();
        // 获取列表实体
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        // 获取选中行对应对象
        DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
        // 验证是否在任干部
        if(Objects.nonNull(dynamicObject) && !HRStringUtils.equals(dynamicObject.getString(CADREFILESTATUS), "1")){
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。","CadreFileListPlugin_13","sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // 干部档案查询权限
        boolean specificPerm = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
            "11", this.getView().getFormShowParameter().getCheckRightAppId(),
            "soebs_cadrefile", "47150e89000000ac");
        if (!specificPerm) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“在任干部档案”的“查询”权限，请联系管理员。", "CadreFileListPlugin_26", "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // 手动验证数据处理
        Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
        if (!result.get(fileId)){
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。","CadreFileListPlugin_13","sihc-soebs-formplugin", new Object[0]));
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soebs_cadrefileinfo_tool");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("fileId", fileId);
        showParameter.setCustomParam("entity", billFormId);
        // 查询必要字段
        DynamicObject cadreFileDO = hrBaseServiceHelper.queryOriginalOne("employee,assignment,employee.name", fileId);
        // Throws a NullPointerException if the file cannot be read back by id.
        Objects.requireNonNull(cadreFileDO);
        showParameter.setCustomParam("employee",cadreFileDO.getLong("employee"));
        showParameter.setCustomParam("assignment",cadreFileDO.getLong("assignment"));
        // 查询当前人员主任职
        DynamicObject mainAssignment = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(
            cadreFileDO.getLong("employee"),"id");
        if(mainAssignment != null){
            showParameter.setCustomParam("mainassignment",
                mainAssignment.getLong("id"));
        }
        // 标题
        String name = cadreFileDO.getString("employee.name");
        String caption = ResManager.loadKDString("在任干部档案-%s", "CadreFileListPlugin_25", "sihc-soebs-formplugin", new Object[] {name});
        showParameter.setCaption(caption);
        // 页面id
        showParameter.setPageId(this.getView().getPageId() + fileId);
        this.getView().showForm(showParameter);

    }

    /**
     * Calls the hrcs data permission service remotely (matchDataRule). It passes the current user,
     * the app id, the soebs_cadrefile entity, a permission item id, an id-in filter over the given
     * ids and an empty parameter map, and casts the result to a per-id Boolean map.
     */
    public Map<Long, Boolean> validateManageOrg(List<Object> cadreFileIdList) {
        // 当前控件数据范围appId
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        // 干部档案管理域过滤范围
        return (Map<Long, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
            new Object[] {RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                new QFilter[] {new QFilter("id", QCP.in, cadreFileIdList)}, Maps.newHashMapWithExpectedSize(1)});
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // Freezes the head-portrait and name columns in the normal list, skipping any of them that
        // is not among the list columns. Lookup mode keeps the default layout.
        if(!showParameter.isLookUp()){
            List<String> fixedColumnList = new ArrayList<>();
            fixedColumnList.add("employee.headsculpture");
            fixedColumnList.add("employee.name");
            List<IListColumn> listColumns = args.getListColumns();
            List<String> collect = listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());
            fixedColumnList.stream().filter(collect::contains)
                    .forEach(column->args.getListColumn(column).setFixed(true));
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        // For transmit, the modal opens only if at least one primary key succeeded, and the
        // default result message is suppressed. The close callback action id equals the form id,
        // which closedCallBack matches on.
        if(HRStringUtils.equals(operateKey, "transmit")){
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if(CollectionUtils.isNotEmpty(successPkIds)){
                operationResult.setShowMessage(false);
                // 打开提交转交页面
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_cadrefile_transmit");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // 设置初始化数据
                showParameter.setCustomParam("cadreFileId",this.getSelectedRows().getPrimaryKeyValues());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_cadrefile_transmit");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }
        // Builds the appointment approval download for the selected files. Selections above 200
        // rows stop with a tip.
        if(HRStringUtils.equals(operateKey, "donothing_approvals") && operationResult.isSuccess()) {
            HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
            List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(16);
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();

            if (selectedRows.size() > 200) {
                this.getView().showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "LimitExecutionNumberPlugin_1", "sihc-soebs-formplugin", 200));
                return;
            }

            Object[] pkIds = selectedRows.getPrimaryKeyValues();
            List<Long> pkIdList = Arrays.stream(pkIds).map(pkId -> Long.parseLong(pkId.toString())).collect(Collectors.toList());
            // Files that already have appointment editing records (queried with "0") are built
            // from those records, after their real-time fields are refreshed. Their ids are then
            // removed from pkIdList, so only the remaining files are built from the cadre file
            // itself. For example, selecting files 1, 2 and 3 where only 2 has a record gives a
            // record-based Person for 2 and file-based Persons for 1 and 3.
            DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecByCadId(pkIdList, "0");
            List<Person> perAllObject = new ArrayList<>(appEdiDyn.length);
            if(appEdiDyn.length > 0){
                // 刷新实时字段
                APP_EDI_FORM_SERVICE.setRealTimeField(appEdiDyn);
                List<DynamicObject> appEdiDynList = Arrays.stream(appEdiDyn).collect(Collectors.toList());
                List<Person> people = AppointEdiFormHelper.genPersonObjectByDyn(appEdiDynList, "2");
                perAllObject.addAll(people);
                // 将cadreFileIdList里已导入的cadreFileId移除
                List<Long> appEdiIds = Arrays.stream(appEdiDyn).map(appEdi -> appEdi.getLong("cadrefileid.id")).collect(Collectors.toList());
                pkIdList.removeAll(appEdiIds);
            }

            // pkIdLists holds the full selection again, because pkIdList may have been reduced
            // above. The certificate check covers every selected file, and a failure ends the
            // branch before any download.
            List<Long> pkIdLists = Arrays.stream(pkIds).map(pkId -> Long.parseLong(pkId.toString())).collect(Collectors.toList());
            if(!verifyCert(cadreFileHelper.loadDynamicObjectArray(pkIdLists.toArray())
                    ,ResManager.loadKDString("导出任免审批表lrmx","CadreFileListPlugin_21","sihc-soebs-formplugin", new Object[0]))){
                return;
            }
            DynamicObject[] dynamicObjects = cadreFileHelper.loadDynamicObjectArray(pkIdList.toArray());
            if (dynamicObjects.length > 0) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                    // Each map carries the global person id, the employee id and resource "0" for
                    // AppointEditorHelper.getPersonObject.
                    map.put("globalpersonid", dynamicObject.getLong("employee.globalperson.id"));
                    map.put("employeeid", dynamicObject.getLong("employee.id"));
                    map.put("resource", "0");
                    personList.add(map);
                }
            List<Person> personObject = AppointEditorHelper.getPersonObject(personList);
                if (personObject.size() > 0) {
                    perAllObject.addAll(personObject);
                }
            }
            List<Person> finalPersonObject = perAllObject;
            // Registered extension plugins may replace the list. The first returned list is used
            // when there is one; otherwise the combined list is kept.
            List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(finalPersonObject));
            if(CollectionUtils.isNotEmpty(genPersonList)){
                perAllObject =genPersonList.get(0);
            }
            // Nothing is downloaded when no Person was produced.
            if (perAllObject.size() > 0) {
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(perAllObject);
                this.getView().download(downLoadUrl);
            }
        }
        // The CV opens after the operation. beforeDoOperation has already cancelled it for files
        // whose status is the failure value.
        if(operateKey.equals("viewcadrecv")){
            openCadreCV();
        }
    }

    /**
     * Maps each global person id to an employee id, keeping the first on duplicates. For example,
     * two files of global person 7 with employees 10 and 11 give {7:10}. A successful result of
     * WARNING or EXCEED shows a prompt but still returns true. An unsuccessful result shows a
     * prompt and returns false. A null result returns true with no prompt.
     */
    private  boolean verifyCert(DynamicObject[] dynamicObjects,String operateName) {
        Map<Long, Long> globalPersonIdAndEmployeeIdMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("employee.globalperson.id"), dy->dy.getLong("employee.id"),(v1, v2) -> v1));
        List<Long> pidList = new ArrayList<>(globalPersonIdAndEmployeeIdMap.keySet()).stream().distinct().collect(Collectors.toList());
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD","soebs_cadrefile",pidList,operateName);
        logger.info("CadreFileListPlugin.verifyCert operate:{},result:{}", operateName,certResDTO);
        if(certResDTO!=null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            if(HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")){
                FormShowParameter  showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO,operateName, globalPersonIdAndEmployeeIdMap);
                this.getView().showForm(showParameter);
            }
        }
        if(certResDTO!=null && !certResDTO.getSuccess()){
            FormShowParameter  showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO,operateName, globalPersonIdAndEmployeeIdMap);
            this.getView().showForm(showParameter);
            return false;
        }
        return true;
    }

    /**
     * Builds the same id map and verifies the same way as verifyCert. It prompts only when the
     * result is unsuccessful and returns false then; WARNING and EXCEED results pass silently.
     */
    private boolean verifyCertNoTip(DynamicObject[] dynamicObjects,String operateName) {
        Map<Long, Long> globalPersonIdAndEmployeeIdMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("employee.globalperson.id"), dy->dy.getLong("employee.id"),(v1, v2) -> v1));
        List<Long> pidList = new ArrayList<>(globalPersonIdAndEmployeeIdMap.keySet()).stream().distinct().collect(Collectors.toList());
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile",pidList,operateName);
        logger.info("CadreFileListPlugin.verifyCert pid:{},operate:{},result", pidList, operateName,certResDTO);
        if(certResDTO!=null && !certResDTO.getSuccess()){
            FormShowParameter  showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO,operateName, globalPersonIdAndEmployeeIdMap);
            this.getView().showForm(showParameter);
            return false;
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the transmit modal's callback is handled. A null return value means the modal
        // closed without a result, so nothing further happens.
        if(HRStringUtils.equals(actionId, "soebs_cadrefile_transmit")){
            OperationResult operationResult = (OperationResult)closedCallBackEvent.getReturnData();
            if(Objects.isNull(operationResult)){
                return;
            }
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile")
                .loadDynamicObjectArray(this.getSelectedRows().getPrimaryKeyValues());
            // Looks up a number and name text per file id, used to label error messages when
            // several files were transmitted.
            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);

            int allSelectRows = this.getSelectedRows().size();
            // With more than one selected row, each error or validation message that has a primary
            // key gets its file's label prefixed, e.g. "F001-NAME：original message". With a single
            // row, messages are left unprefixed.
            if(allSelectRows > 1){
                for(IOperateInfo iOperateInfo:operationResult.getAllErrorOrValidateInfo()){
                    OperateInfo operateInfo = (OperateInfo)iOperateInfo;
                    String message = operateInfo.getMessage();
                    // 加工操作报错消息内容
                    String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                    if(HRStringUtils.isNotEmpty(appendMsg)){
                        operateInfo.setMessage(appendMsg + "："+ message);
                    }
                }
            }
            // On success a notification is shown, and then the certificate count is checked for
            // the app and entity. A WARNING or EXCEED result opens a count prompt.
            if(operationResult.isSuccess()){
                this.getView().showSuccessNotification(ResManager.loadKDString("转交成功。","CadreFileListPlugin_3","sihc-soebs-formplugin", new Object[0]));
                CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile");
                if(certResDTO!=null) {
                    String result = certResDTO.getResult();
                    if(HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")){
                        FormShowParameter showParameter =CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                        this.getView().showForm(showParameter);
                    }
                }
            }else{
                this.getView().showOperationResult(operationResult, ResManager.loadKDString("转交档案","CadreFileListPlugin_2","sihc-soebs-formplugin", new Object[0]));
            }
            // The list is refreshed whether transmit succeeded or not, so changed rows show their
            // new state.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        if(HRStringUtils.equals(operate.getOperateKey(), "transmit")){
            // Transmit is checked against the selection-count rules of ListSelectCountCheck.
            listSelectCountCheck(this.getView(),args,this.getSelectedRows());
        }
        // donothing_approvals is cancelled with a tip when more than 100 rows are selected.
        if(HRStringUtils.equals(operate.getOperateKey(), "donothing_approvals") && args.getListSelectedData().size() > 100){
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择100条数据执行。","CadreFileListPlugin_14","sihc-soebs-formplugin", new Object[0]));
            // 取消操作
            args.setCancel(true);
        }
        if(operate.getOperateKey().equals("viewcadrecv")){
            checkOutCadreCv(args);
        }
        // Export checks certificates for the selected rows or, when nothing is selected, for every
        // row of the current list query. The all-rows query reads from index 0 for the full bill
        // data count.
        if(HRStringUtils.equals(operate.getOperateKey(), "export_from_list_hr")){
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues;
            if(CollectionUtils.isEmpty(selectedRows)){
                BillList list = (BillList)this.getControl("billlistap");
                QueryResult queryResult = list.queryBatchData(true, 0, list.queryBillDataCount());
                DynamicObjectCollection collection = queryResult.getCollection();
                // An empty query result leaves the export uncancelled and skips the certificate
                // check.
                if(kd.bos.orm.util.CollectionUtils.isEmpty(collection)){
                    return;
                }
                primaryKeyValues = collection.stream().map(dy->dy.getLong("id")).toArray();
            }else{
                // 获取选中行对应对象
                primaryKeyValues = selectedRows.getPrimaryKeyValues();
            }

            if(ArrayUtils.isEmpty(primaryKeyValues)){
                return;
            }

            logger.info("CadreFileListPlugin.export_from_list_hr pkCount:{},pk:{}",primaryKeyValues.length,primaryKeyValues);
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);

            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(primaryKeyValues);
            // A null operation name is passed as an empty string. A failed certificate check
            // cancels the export.
            if(!verifyCert(dynamicObjects,operate.getOperateName() == null ? "":operate.getOperateName().getLocaleValue())){
                args.setCancel(true);
            }

        }

    }

    /**
     * Empty override: packaged row data is not modified.
     */
    @Override
    public void packageData(PackageDataEvent packageDataEvent) {

    }

    /**
     * Cancels viewcadrecv with an error when the focused file is missing or its status is the
     * failure value.
     */
    private void checkOutCadreCv(BeforeDoOperationEventArgs args){
        if(isCadreFilefailure()){
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。","CadreFileListPlugin_13","sihc-soebs-formplugin", new Object[0]));
        }
    }

    /**
     * The checks run in order: certificate (prompting only on failure), business status "1", then
     * the manage-org data rule. Each failure stops the method.
     */
    private void openCadreCV() {
        IListView listView = (IListView)this.getView();
        // 获取焦点行

        Long fileId = (Long)listView.getFocusRowPkId();

        // 获取列表实体
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);

        DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
        if(!verifyCertNoTip(new DynamicObject[]{dynamicObject} ,ResManager.loadKDString("查看干部履历","CadreFileListPlugin_22","sihc-soebs-formplugin", new Object[0]))){
            return;
        }
        // 验证是否在任干部
        if(Objects.nonNull(dynamicObject) && !HRStringUtils.equals(dynamicObject.getString(CADREFILESTATUS), "1")){
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。","CadreFileListPlugin_13","sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // 手动验证数据处理
        Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
        if (!result.get(fileId)){
            this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。","CadreFileListPlugin_13","sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // 生成数据
        cadreCVDataService.saveOrUpdateCadreCV(fileId);

        // 根据档案id获取干部履历数据
        DynamicObject cadreCVDy = cadreCVDomainService.getCadreCVByCadreFileId(fileId);
        if(cadreCVDy == null){
            return;
        }
        // 打开干部履历form参数
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPkId(cadreCVDy.getLong("id"));
        baseShowParameter.setFormId("soebs_cadrecv");
        // 打开风格
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 档案标题
        baseShowParameter.setCaption(String.format(ResManager.loadKDString("干部履历-%s", "CadreFileListPlugin_17", "sihc-soebs-formplugin",new Object[0]),cadreCVDy.getString("fullname")));
        // 只读状态
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // 输入此tabId后f7返回列表后将占时此tab,防止tab数量增加
        baseShowParameter.setPageId(PageUtils.getPageId(cadreCVDy.getString("id")
                ,"soebs", "soebs_cadrecv", this.getView().getFormShowParameter().getRootPageId()));
        // 打开干部履历form
        this.getView().showForm(baseShowParameter);
    }

    /**
     * A record that cannot be loaded is treated as the failure status "-1". Only exactly "-1"
     * counts as failure: status "1" gives false, and so would any other value.
     */
    private boolean isCadreFilefailure(){
        IListView listView = (IListView)this.getView();
        // 获取焦点行
        Long fileId = (Long)listView.getFocusRowPkId();
        // 获取列表实体
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        // 获取选中行对应对象
        DynamicObject cadreFileDy = hrBaseServiceHelper.loadSingle(fileId);
        // 验证是否在任干部
        String businessstatus = Optional.ofNullable(cadreFileDy).map(dy -> dy.getString(CADREFILESTATUS)).orElse(CADRE_FILE_FAILURE);
        return CADRE_FILE_FAILURE.equals(businessstatus);
    }



}
