/*
 * Drives the cadre appointment approval form list: it scopes the list's filters, pins key columns,
 * exports selected records, imports cadres and opens record details. The filter hooks set the
 * manage-org F7 parameters and default values, and a page-cache flag makes the org filter clear
 * only on the first open. After an operation, the export branches load the selected rows through
 * getSelectData, turn them into Person objects, let the extension point replace them, and download
 * the generated file. The import button opens a modal whose close callback creates the cadre in
 * its own transaction. A person-name hyperlink opens the detail tab only after checking function,
 * data-rule and org permission.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormCheckLicenseHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;
import kd.sihc.soebs.formplugin.web.cadre.ManageOrgCommonFilter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 任职审批表(干部)
 */
public final class AppEdiFormListPlugin extends AbstractListPlugin implements AppEdiFormConstants, ManageOrgCommonFilter {

    /**
     * Fills real-time fields on selected records before export, and builds a Person from the
     * uploaded file url in the import callback.
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    /**
     * Creates the cadre record from the Person built in the import callback.
     */
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);

    /**
     * Supplies the admin orgs used for the manage-org default, the selected records for export and
     * the clicked record for drill-down.
     */
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);

    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);

    /**
     * Extension point for the Person lists. When callReplace returns any result, the first list
     * replaces the generated persons; otherwise the helper's list is used unchanged.
     */
    private static final PluginProxy<IPersonInfoExtPlugin> personProxy = PluginProxy.create(IPersonInfoExtPlugin.class,
            "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin");

    private static final Log LOG = LogFactory.getLog(AppEdiFormListPlugin.class);

    /**
     * Reloads the clicked row under the permission filters, so a row the user can no longer see
     * comes back empty.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");

    /**
     * 此处做任职审批表 数据权限过滤处理
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        this.filterManager(args);
    }

    /**
     * 对控制组织过滤
     *
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both the name and id keys of the manageorg field get the same parameters, whichever key
        // the filter column uses.
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();

            // Both values are strings: the flag is the text "true" and the id list is JSON text
            // such as [1040].
            customParams.put("struct_project_is_to_all_areas", "true");
            // 结构项目ID固定为 1040
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    /**
     * 设置管理组织及组织过滤的默认值
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // For the manage-org column, the default is the first admin org found for the combo
        // values. For example, values "100" and "200" give orgIds [100, 200], and the default
        // becomes the id of the first returned row, or "" if the query finds nothing.
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "manageorg.name")) {
                List<?> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                if (!CollectionUtils.isEmpty(comboItems)) {
                    // 组织ID
                    List<Long> orgIds = new ArrayList<>();
                    // 在当前项目中存在的管理组织
                    if (CollectionUtils.isNotEmpty((List<ComboItem>) comboItems)) {
                        for (ComboItem tmp : (List<ComboItem>) comboItems) {
                            String value = tmp.getValue();
                            // A combo value that is not numeric throws NumberFormatException here.
                            Long orgId = Long.valueOf(value);
                            orgIds.add(orgId);
                        }

                        // 查询当前项目存在的管理组织 所对应的行政组织
                        List<DynamicObject> dynamicObjects = APP_EDI_REC_QUERY_SERVICE.queryAdminOrgByIds(orgIds);
                        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
                            commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                        } else {
                            commonFilterColumn.setDefaultValue("");
                        }
                    }

                }
            }
        }
        // 只在第一次打开页面的时候将组织过滤置空
        String isFirst = this.getPageCache().get("first");
        if (isFirst != null && HRStringUtils.equals(isFirst, "false")) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "org.name")) {
                filterColumn.setDefaultValue("");
                this.getPageCache().put("first", "false");
                return;
            }
        }

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Runs on each list data load, after the parent's provider setup.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    /**
     * 设置固定列
     * @param args 参数
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // picturefield and username are pinned only if they are among the current list columns, so
        // getListColumn is never asked for a key that is absent.
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("picturefield");
        fixedColumnList.add("username");

        List<IListColumn> listColumns = args.getListColumns();
        List<String> collect = listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());

        fixedColumnList.stream().filter(collect::contains)
            .forEach(column -> args.getListColumn(column).setFixed(true));
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // Only a list opened with formId soebs_appediform gets the newest-first order; other
        // callers keep the default order.
        String formId = (String)this.getView().getFormShowParameter().getCustomParam("formId");


        if ("soebs_appediform".equals(formId)) {

            setFilterEvent.setOrderBy("createtime desc");
        }
    }

    /**
     * 任职审批表(干部)查询列表 行内按钮操作
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // The operation source is needed only for its operate name, which is passed to the license
        // check.
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        // exportlrmx、exportword 存在成功数据时，视为操作成功并清空错误信息
        if (("exportlrmx".equals(operateKey) || "exportword".equals(operateKey)) && operationResult.getSuccessPkIds() != null && operationResult.getSuccessPkIds().size() > 0) {
            args.getOperationResult().setSuccess(true);
            args.getOperationResult().setAllErrorInfo(Collections.emptyList());
            args.getOperationResult().setValidateResult(new ValidateResultCollection());
        }
        // List export flow: load the selected rows, then run the license check and field
        // completion depending on the "resource" parameter, convert to Person, apply the extension
        // point, build the URL and download.
        if ("exportlrmxlist".equals(operateKey) && operationResult.isSuccess()) {
            // 获取选中数据
            DynamicObject[] objects = getSelectData();
            if (HRArrayUtils.isNotEmpty(objects)) {
                // 获取数据来源
                String resource = (String)this.getView().getFormShowParameter().getCustomParam("resource");
                // A resource of "1" skips the license check, and "2" skips setRealTimeField. Any
                // other value, including null, runs both.
                if (!HRStringUtils.equals(resource, "1")) {
                    // 校验授权信息
                    boolean checkResult = AppEdiFormCheckLicenseHelper.doCheckLicense(this.getView(), objects, abstractOperate.getOperateName().getLocaleValue());
                    if(!checkResult){
                        // A failed license check stops here, before any file is generated.
                        return;
                    }
                }
                if (!HRStringUtils.equals("2", resource)) {
                    // 补全字段信息
                    APP_EDI_FORM_SERVICE.setRealTimeField(objects);
                }
                // 参数类型转换
                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Arrays.asList(objects), "2");
                // Each Person carries the list's resource, so template generation receives the
                // same source value as this list.
                personList.forEach(person -> person.setResource(resource));
                // 业务扩展点处理对象
                final List<Person> finalPersonList = personList;
                List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(finalPersonList));
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personList = genPersonList.get(0);
                }
                // 下载模板
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personList);
                // 下载文件
                if (HRStringUtils.isNotEmpty(downLoadUrl)) {
                    this.getView().download(downLoadUrl);
                }
            }
        } else if ("exportwordlist".equals(operateKey) && operationResult.isSuccess()) {
            // 导出word
            // 获取选中数据
            DynamicObject[] objects = getSelectData();
            if (HRArrayUtils.isNotEmpty(objects)) {
                // 补全字段信息
                APP_EDI_FORM_SERVICE.setRealTimeField(objects);
                // 参数类型转换
                List<Person> personList = AppointEdiFormHelper.genPersonObjectByDyn(Arrays.asList(objects), "3");
                // 业务扩展点处理对象
                final List<Person> finalPersonList = personList;
                List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(finalPersonList));
                if (CollectionUtils.isNotEmpty(genPersonList)) {
                    personList = genPersonList.get(0);
                }
                // 下载模板
                String wordUrl = AppointEditorHelper.appointEditorWordUrl(personList);


                // 返回word下载地址
                if (HRStringUtils.isNotEmpty(wordUrl)) {
                    this.getView().download(wordUrl);
                }
            }
        } else if ("import".equals(operateKey) && operationResult.isSuccess()) {   // 导入干部信息
            // The actionId "closeCallBack_import" routes the modal's close back to closedCallBack.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("soebs_importappedibox");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, "closeCallBack_import"));
            this.getView().showForm(parameter);
        }
    }

    /**
     * 弹出界面关闭后回调
     * 导入干部信息
     *
     * @param evt
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Opens a transaction separate from the caller's. Any exception marks it for rollback, is
        // logged, and is rethrown wrapped in a RuntimeException.
        try (TXHandle txHandle = TX.requiresNew("AppEdiFormListClosedCallBack")) {
            try {
                // 导入干部基本信息窗口
                if (!"closeCallBack_import".equals(evt.getActionId())) {
                    return;
                }
                // The import dialog returns a map read for the keys "url", "personnum" and
                // "username".
                Map<String, Object> attachmentDataList = (Map<String, Object>) evt.getReturnData();
                LOG.info("AppEdiFormListPlugin.closedCallBack attachmentDataList:{}", attachmentDataList);
                if (Objects.isNull(attachmentDataList)) {
                    return;
                }
                // An empty map is treated the same as null: nothing is created.
                if (0 == attachmentDataList.size()) {
                    return;
                }
                // 根据图片链接获取干部相关信息
                Person person = APP_EDI_FORM_SERVICE.buildPersonObj((String)attachmentDataList.get("url"));
                // String.valueOf turns a missing personnum into the text "null".
                person.setGongHao(String.valueOf(attachmentDataList.get("personnum")));
                // The avatar URL reuses the photo value that buildPersonObj produced from the
                // file.
                person.setTouXiangUrl(person.getZhaoPian());
                // 创建干部动态对象
                APP_EDI_FORM_DOMAIN_SERVICE.buildDynObj(person, String.valueOf(attachmentDataList.get("username")));
                // Refreshes after creation so the new cadre appears in the list.
                getView().invokeOperation("refresh");
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("AppEdiFormListPlugin.closedCallBack.exception.error:", ex);
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 列表点击人员下钻详情
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Drill-down applies only when the list was opened with formId soebs_appediform; other
        // hosts keep their own handling.
        String formId = (String)this.getView().getFormShowParameter().getCustomParam("formId");
        if (!"soebs_appediform".equals(formId)) {
            return;
        }
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("cadrefileid_person_name", fieldName)) {
            // Cancels the default hyperlink handling, so only the custom tab opens.
            args.setCancel(true);
            // 获取当前选中的行数据id
            ListSelectedRow currentSelectedRowInfo = ((IListView)this.getView()).getCurrentSelectedRowInfo();
            Object pkId = currentSelectedRowInfo.getPrimaryKeyValue();
            // 权限校验
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), this.getView().getFormShowParameter().getCheckRightAppId(),
                    "soebs_appediform", "47150e89000000ac");
            if (!isPerm) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("无“干部档案审批表”的“查询”权限，请联系管理员。", "AppEdiRecordMenuPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // 数据权限
            QFilter permissionQFilter = getPermissionQFilter("soebs_appediform");
            // 行政组织权限
            QFilter userHasPermOrgS = getUserHasPermOrg("soebs_appediform", "org");
            // id过滤
            QFilter qFilter = new QFilter("id", "=", pkId);
            // 获取任职审批表动态对象，用来获取联动操作的人员信息
            DynamicObject appEdiDyn =
                    HELPER.loadDynamicObject(new QFilter[] {qFilter, permissionQFilter, userHasPermOrgS});
            if (ObjectUtils.isEmpty(appEdiDyn)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormListPlugin_4", "sihc-soebs-business", new Object[0]));
                return;
            }

            // A second query reads the person's name, which is passed to the detail form.
            DynamicObject appEdiRec = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(pkId);

            BaseShowParameter pageFormShowParameter = new BaseShowParameter();
            pageFormShowParameter.setFormId("soebs_appediform");
            pageFormShowParameter.setPkId(pkId);
            // The page id is built from the pk, the app, the form and the root page id.
            pageFormShowParameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs",
                    "soebs_appediform", this.getView().getFormShowParameter().getRootPageId()));
            pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            pageFormShowParameter.setCustomParam("fileId", pkId);// 当前干部id
            pageFormShowParameter.setCustomParam("username", appEdiRec.getString("cadrefileid.person.name"));// 当前干部姓名
            // Tells the detail form which entry opened it.
            pageFormShowParameter.setCustomParam("page_resource", "2");// 来源字段
            this.getView().showForm(pageFormShowParameter);

        }
    }

    /**
     * 获取当前操作人的权限
     *
     * @return QFilter
     */
    public QFilter getPermissionQFilter(String formId) {
        // Arguments in order: user id, app id, form id, permission item and an empty map. The
        // remote getDataRule result is cast to QFilter.
        Object[] params = {RequestContext.get().getCurrUserId(), this.getView().getFormShowParameter().getCheckRightAppId(),
                formId, "47150e89000000ac", Collections.emptyMap()};
        // 获取当前登录人的数据权限过滤条件
        return (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
    }

    /**
     * 获取当前人员有权限的组织
     *
     * @param formId
     * @param propKey
     * @return QFilter
     */
    public QFilter getUserHasPermOrg(String formId, String propKey) {
        // All-org permission returns null, meaning no org restriction. Otherwise the result is
        // propKey in the permitted org ids, e.g. org in [10, 20].
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25", appId,
                formId, "47150e89000000ac");
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }

    private DynamicObject[] getSelectData() {
        // Each selected primary key is parsed from its string form to a Long, so a non-numeric key
        // throws NumberFormatException.
        List<Long> pkIds = getSelectedRows().stream()
                .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        DynamicObject[] objects = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecArr(pkIds);
        return objects;
    }
}
