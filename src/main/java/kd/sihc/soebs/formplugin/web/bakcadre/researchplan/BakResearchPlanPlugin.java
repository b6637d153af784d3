/*
 * Edits a research plan made of unit rows (replanentry), each holding its own researcher rows
 * (replanentity). The unit tree is built by hand through list pickers or, in import mode, rebuilt
 * at save time from a flat imported list (replanempentry). Toolbar operations in afterDoOperation
 * open pickers, and closedCallBack applies their results under the same action ids ("addorg",
 * "addrser", "delorg"). A delete that would drop researchers is held for a confirm dialog that
 * confirmCallBack finishes; for batch deletes, the org ids travel between the two events through
 * the page cache key "cache_batchdelorg". Other handlers keep the start and end date pickers
 * bounded by each other, toggle panels from the isimport and baksurvey flags, and after a
 * successful save open the plan's detail form in a new tab.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Serves as the form plugin and as the F7 pre-select listener for the manageorg, groupmember and
 * beloworg fields. It keeps no instance fields, so all data shared between events lives in the
 * model or the page cache.
 */
public final class BakResearchPlanPlugin extends AbstractFormPlugin implements RowClickEventListener, BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(BakResearchPlanPlugin.class);

    /**
     * The service handles are static, obtained once per class, and shared by every open form.
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(ResearcherDomainService.class);

    /**
     * Bound to the soebs_researchplan entity; the openedit branch uses it to re-read the stored
     * filestatus and to run the data-rule query.
     */
    private static final HRBaseServiceHelper researchplan = new HRBaseServiceHelper("soebs_researchplan");

    private static final BakResearchDomainService BAK_RESEARCH_DOMAIN_SERVICE = ServiceFactory.getService(BakResearchDomainService.class);

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // One plugin instance listens on all three pickers, and beforeF7Select tells them apart by
        // property name. The groupmember field has no branch there, so its picker opens with
        // default parameters.
        super.registerListener(eventObject);
        BasedataEdit manageorg = (BasedataEdit) this.getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        BasedataEdit groupleader = (BasedataEdit) this.getView().getControl("groupmember");
        groupleader.addBeforeF7SelectListener(this);
        BasedataEdit beloworg = (BasedataEdit) this.getView().getControl("beloworg");
        beloworg.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BAK_RESEARCH_DOMAIN_SERVICE.sortReplanEntry(this.getView());
        // The two researcher panels exclude each other: manual mode shows flex_rserentity and
        // import mode shows flex_imprserentity. deleteData repeats the same toggle when the flag
        // is changed.
        Boolean isimport = (Boolean) this.getModel().getValue("isimport");
        this.getView().setVisible(!isimport, "flex_rserentity");
        this.getView().setVisible(isimport, "flex_imprserentity");
        // 日期处理
        dateHandle();
        // When baksurvey is false, this also blanks the three research-format fields while the
        // form is being bound.
        showResearchformat();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only a new plan gets a default management org and initial unit rows; a plan opened for
        // editing keeps its stored values.
        if (OperationStatus.ADDNEW.equals(status)) {
            this.setManageOrg();
            BAK_RESEARCH_DOMAIN_SERVICE.initBelowOrg(this.getView());
        }
    }


    /**
     * Only the manageorg and beloworg pickers are adjusted. Opening manageorg stores the structure
     * project id in the page cache under fastFilterStructProjectId, and opening beloworg removes
     * that key, so a value left by an earlier manageorg picker does not carry over to the beloworg
     * list.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("manageorg".equals(propertyName)) {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            // 管理组织限定结构项目1040
            parameter.setCustomParam("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            // The ids are sent serialized as a JSON array, while the page cache entry above holds
            // the same id as a plain string.
            parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
        } else if ("beloworg".equals(propertyName)) {
            this.getView().getPageCache().remove("fastFilterStructProjectId");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Each check is a separate if, so exactly the branch for the changed property runs. The
        // date branches read only the first entry of the change set as the new value.
        String propName = args.getProperty().getName();
        if ("beloworg".equals(propName)) {
            BAK_RESEARCH_DOMAIN_SERVICE.changedBelowOrg(this.getView(), args);
        }
        if ("isimport".equals(propName)) {
            // Switching between manual and import mode discards both the unit tree and the
            // imported list, so nothing from the other mode is kept.
            deleteData();
        }
        if ("restartdate".equals(propName)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            startDateHandle(newValue);
        }
        if ("reenddate".equals(propName)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            endDateHandle(newValue);
        }
        if ("baksurvey".equals(propName)) {
            showResearchformat();
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 默认选中组织第一行
        EntryGrid entryGrid = this.getControl("replanentry");
        // Making row 0 current gives the addrser picker and the deleteorg check a unit to work on
        // as soon as the form appears.
        entryGrid.selectRows(0);
    }

    /**
     * 1.组织下有调研人员时，先确认后删除。
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // A deleteorg on a unit that still has researchers is cancelled here and turned into a
        // confirm dialog. A unit without researchers is deleted by the standard operation without
        // asking. Only the first selected row is checked.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("deleteorg".equals(operateKey)) {
            DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            EntryGrid entryGrid = this.getControl("replanentry");
            int[] selectRows = entryGrid.getSelectRows();
            // With no row selected, nothing is cancelled and the operation continues unchanged.
            if (!HRObjectUtils.isEmpty(selectRows) && ArrayUtils.isNotEmpty(selectRows)) {
                DynamicObjectCollection rser = orgs.get(selectRows[0]).getDynamicObjectCollection("replanentity");
                if (rser != null && rser.size() > 0) {
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteorg", this);
                    this.getView().showConfirm(String.format(ResManager.loadKDString("“%s”下存在调研人员，删除后无法恢复，请谨慎操作。", "BakResearchPlanPlugin_2", "sihc-soebs-formplugin", new Object[]{})
                            , orgs.get(selectRows[0]).getDynamicObject("adminorg").getString("name"))
                            , MessageBoxOptions.OKCancel, confirmCallBackListener);
                    // Cancelling stops the standard delete; the row is removed later only by the
                    // "deleteorg" branch of confirmCallBack when the user answers Yes.
                    args.setCancel(true);
                }
            }
        }
        // This runs before the save executes, so the rebuilt unit tree and the operator and time
        // stamps are part of what gets saved.
        if ("save".equals(operateKey)) {
            // 导入数据处理。
            this.dataHandle();
        }
    }

    /**
     * 1.保存成功后打开调研方案
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // The picker operations only open lists. Their selections come back in closedCallBack
        // under the matching action ids.
        if ("addorg".equals(operateKey)) {
            this.openAdmainOrgF7();
        }
        if ("delorg".equals(operateKey)) {
            this.openAdmainOrgF74Del(Collections.emptyList());
        }
        if ("addrser".equals(operateKey)) {
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
            // Researchers always sit under a unit row, so the employee picker is refused while the
            // plan has no units.
            if (orgEntity != null && orgEntity.size() > 0) {
                this.openHrpiEmployeeF7();
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写调研单位。", "BakResearchPlanPlugin_3", "sihc-soebs-formplugin", new Object[]{}));
            }
        }
        // The detail page id joins the plan's primary key with the global session id, so reopening
        // the same plan in one session targets the same page id. The savePlanStatus parameter is
        // always true here because the branch requires a successful result. This form then closes.
        if ("save".equals(operateKey) && result.isSuccess()) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("soebs_researchplandef");
            formShowParameter.setPageId("soebs_researchplandef" + this.getModel().getDataEntity().getPkValue() + RequestContext.get().getGlobalSessionId());
            formShowParameter.setCaption(ResManager.loadKDString("调研方案-", "BakResearchPlanPlugin_4", "sihc-soebs-formplugin", new Object[]{}) + this.getModel().getValue("name"));
            formShowParameter.setCustomParam("id", this.getModel().getDataEntity().getPkValue());
            formShowParameter.setCustomParam("savePlanStatus", result.isSuccess());
            this.getView().showForm(formShowParameter);
            this.getView().close();
        }
        if ("openedit".equals(operateKey)) {
            // Edit goes ahead only if the stored filestatus is still "0". Any other value means
            // the record changed since it was loaded, and a tip is shown instead.
            Long planId =  (Long)this.getModel().getDataEntity().getLong("id");
            DynamicObject planDyn = researchplan.queryOne("filestatus",planId);
            if (!HRStringUtils.equals("0",planDyn.getString("filestatus"))){
                this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。","AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
            String permissionItemId = formOperate.getPermissionItemId();
            // When a data rule applies, the plan must be among the ids that rule returns, or the
            // method returns without any message. A null rule means no restriction.
            QFilter planQfilter = AuthorityExternalService.getDataRule("soebs_researchplan", getView().getFormShowParameter().getCheckRightAppId(), permissionItemId, null);
            LOGGER.info("BakResearchPlanPlugin afterDoOperation openedit planQfilter {}", planQfilter);
            if (planQfilter != null){
                // Every plan id the rule allows is loaded and then searched for this plan, so the
                // work grows with the number of permitted plans.
                DynamicObject[] objects = researchplan.query("id",new QFilter[]{planQfilter});
                List<Long> planIds = Arrays.stream(objects).map(object -> (Long)object.getLong("id")).collect(Collectors.toList());
                LOGGER.info("BakResearchPlanPlugin afterDoOperation openedit planIds {}", planIds);
                if (!planIds.contains(planId)) {
                    return;
                }
            }
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("soebs_researchplan");
            baseShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
            baseShowParameter.setStatus(OperationStatus.EDIT);
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(baseShowParameter);
            // The plan reopens in EDIT status in a new tab. The parent view is closed, and its
            // actions are then pushed with sendFormAction because the close was issued on a view
            // other than the current one.
            getView().getParentView().close();
            getView().sendFormAction(getView().getParentView());
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The limit counts existing unit rows plus picked ones, and an oversized pick is rejected
        // as a whole. With 995 rows, picking 6 gives 1001 and adds nothing, while picking 5 gives
        // exactly 1000 and is accepted.
        if ("addorg".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!HRObjectUtils.isEmpty(returnData)) {
                int orgEntrySize = this.getModel().getEntryEntity("replanentry").size();
                ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) returnData;
                if (orgEntrySize + rowCollection.size() > 1000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多支持1000个行政组织。", "BakResearchPlanPlugin_7", "sihc-soebs-formplugin", new Object[]{}));
                    return;
                }
                TableValueSetter orgTVS = new TableValueSetter();
                ((ListSelectedRowCollection) returnData).forEach(entry -> orgTVS.addField("adminorg", entry));
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("replanentry", orgTVS);
            }
            // 默认选中最新新增行政组织行
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            EntryGrid entryGrid = this.getControl("replanentry");
            entryGrid.selectRows(dynamicObjectCollection.size() - 1);
        }

        // The 1000 limit here counts researchers across every unit in the plan, not only the
        // selected unit.
        if ("addrser".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!HRObjectUtils.isEmpty(returnData)) {
                int rserEntrySize = this.getAllData().size();
                ListSelectedRowCollection rowCollection = (ListSelectedRowCollection) returnData;
                if (rserEntrySize + rowCollection.size() > 1000) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多支持1000个调研人员。", "BakResearchPlanPlugin_8", "sihc-soebs-formplugin", new Object[]{}));
                    return;
                }
                List<Object> employees = rowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                // Each picked employee is mapped to the id of their main position relation. If an
                // employee has several such rows, the first is kept. An employee with no match
                // gets a null empposorgrel.
                DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(employees);
                Map<Long, Long> mainPosMap = Arrays.stream(empposRels).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), dynamicObject -> dynamicObject.getLong("id"), (k1, k2) -> k1));
                TableValueSetter researcherTVS = new TableValueSetter();
                rowCollection.forEach(entry -> {
                    researcherTVS.addField("employee", entry);
                    researcherTVS.addField("empposorgrel", mainPosMap.get(entry.getPrimaryKeyValue()));
                    // persource "0" is the same value dataHandle writes for researchers built from
                    // imported rows.
                    researcherTVS.addField("persource", "0");
                });
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.batchCreateNewEntryRow("replanentity", researcherTVS);
            }
        }
        // The picked ids are stored in the page cache because the confirm dialog answers in a
        // later request, and confirmCallBack reads them back from there. Units that still have
        // researchers are gathered by name. If there are any, one confirm lists them all, joined
        // with "、". Otherwise the matching rows are deleted straight away.
        if ("delorg".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection returnDataList = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnDataList)) {
                return;
            }
            List<Long> pendDelOrgIds = returnDataList.stream().map(returnDate -> (Long) returnDate.getPrimaryKeyValue()).collect(Collectors.toList());
            this.getView().getPageCache().put("cache_batchdelorg", JSON.toJSONString(pendDelOrgIds));
            DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
            Map<Long, DynamicObject> orgMaps = orgs.stream().collect(Collectors.toMap(item -> item.getLong("adminorg.id"), item -> item));
            List<String> hasPerOrg = new ArrayList<>(pendDelOrgIds.size());
            for (Long delOrgId : pendDelOrgIds) {
                DynamicObjectCollection rser = orgMaps.get(delOrgId).getDynamicObjectCollection("replanentity");
                if (rser != null && rser.size() > 0) {
                    hasPerOrg.add(orgMaps.get(delOrgId).getString("adminorg.name"));
                }
            }
            if (hasPerOrg.size() > 0) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delorg", this);
                this.getView().showConfirm(String.format(ResManager.loadKDString("“%s”下存在调研人员，删除后无法恢复，请谨慎操作。", "BakResearchPlanPlugin_2", "sihc-soebs-formplugin", new Object[]{})
                                , String.join("、", hasPerOrg))
                        , MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                List<Integer> selectedRow = new ArrayList<>(orgs.size());
                // The rows' adminorg.id is read as a string, so the picked ids are turned into
                // strings before the contains test.
                List<String> pendDelOrgIdStrs = pendDelOrgIds.stream().map(String::valueOf).collect(Collectors.toList());
                int len = orgs.size();
                for (int index = 0; index < len; index++) {
                    if (pendDelOrgIdStrs.contains(orgs.get(index).getString("adminorg.id"))) {
                        selectedRow.add(index);
                    }
                }
                // The row indexes are gathered in ascending order and deleted in a single call, so
                // earlier deletions cannot shift the later indexes.
                this.getModel().deleteEntryRows("replanentry", selectedRow.stream().mapToInt(Integer::intValue).toArray());
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("deleteorg".equals(messageBoxClosedEvent.getCallBackId())) {
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                EntryGrid entryGrid = this.getControl("replanentry");
                int[] selectRows = entryGrid.getSelectRows();
                // The selection is read again at confirm time, and on Yes the first selected row
                // is deleted.
                this.getModel().deleteEntryRow("replanentry", selectRows[0]);
            }
        }else if ("CHANGE_BELOW_ORG_CALL_BACK".equals(messageBoxClosedEvent.getCallBackId())) {
            // The answer to the beloworg change prompt is handled entirely by the domain service.
            BAK_RESEARCH_DOMAIN_SERVICE.callBackClearAdminOrg(this.getView(),messageBoxClosedEvent);
        }else if ("delorg".equals(messageBoxClosedEvent.getCallBackId())) {
            // fastjson parses the cached array without an element type, so small ids come back as
            // Integer and large ones as Long. Converting each to a string makes the comparison
            // with the rows' string ids work either way.
            List<Object> pendDelOrgIds = (List<Object>) JSON.parseObject(this.getView().getPageCache().get("cache_batchdelorg"), List.class);
            List<String> pendDelOrgIdStrs = pendDelOrgIds.stream().map(String::valueOf).collect(Collectors.toList());
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                DynamicObjectCollection orgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
                List<Integer> selectedRow = new ArrayList<>(orgs.size());
                int len = orgs.size();
                for (int index = 0; index < len; index++) {
                    if (pendDelOrgIdStrs.contains(orgs.get(index).getString("adminorg.id"))) {
                        selectedRow.add(index);
                    }
                }
                this.getModel().deleteEntryRows("replanentry", selectedRow.stream().mapToInt(Integer::intValue).toArray());
            } else {
                // On cancel, the removal picker reopens with the same units preselected, so the
                // user can narrow the choice instead of starting over.
                this.openAdmainOrgF74Del(pendDelOrgIds);
            }
        }
    }

    /**
     * 1.删除调研单位-分录数据
     * 2.删除导入调研人员-隐藏字段分录数据 / 调研人员-分录
     */
    private void deleteData() {
        // The panel toggle is repeated here because this runs on a change of the flag, after
        // beforeBindData has already set visibility.
        Boolean isimport = (Boolean) this.getModel().getValue("isimport");
        this.getView().setVisible(!isimport, "flex_rserentity");
        this.getView().setVisible(isimport, "flex_imprserentity");
        this.getModel().deleteEntryData("replanentry");
        this.getModel().deleteEntryData("replanempentry");
        // Unit rows are seeded again only when returning to manual mode. Import mode starts with
        // no units until dataHandle builds them at save time.
        if(!isimport){
            BAK_RESEARCH_DOMAIN_SERVICE.initAdminOrg(this.getView());
        }
    }

    /**
     * 1.管理组织带出
     */
    private void setManageOrg() {
        // An existing management org is never overwritten.
        Object manageorg = this.getModel().getValue("manageorg");
        if (!HRObjectUtils.isEmpty(manageorg)) {
            return;
        }
        AuthorizedOrgTeamResult result = ManageOrgExternalService.getOrg("soebs_researchplan", this.getView().getFormShowParameter().getCheckRightAppId());
        // The field is filled only when the user lacks all-org permission and exactly one
        // management-org object comes back for their orgs under key 1040. Zero or several results
        // leave the field for the user to choose.
        if (result != null && !result.isHasAllOrgPerm()) {
            Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
            List<Long> orgIds = permOrgTeamMap.get(1040L);
            BakEmployeeApplicationService bakEmployeeAppService = ServiceFactory.getService(BakEmployeeApplicationService.class);
            DynamicObject[] dynamicObjects = bakEmployeeAppService.getManageorgObjects(orgIds);
            if (dynamicObjects != null && dynamicObjects.length == 1) {
                this.getModel().setValue("manageorg", dynamicObjects[0]);
            }
        }
    }

    /**
     * 调研形式显隐
     */
    private void showResearchformat() {
        // Both branches pass the flag to setVisible. When it is false, the three research-format
        // values are also cleared, so values in the hidden panel are not saved.
        Boolean baksurvey = (Boolean) this.getModel().getValue("baksurvey");
        if (baksurvey) {
            this.getView().setVisible(baksurvey, "flexpanelap2", "researchformat");
        } else {
            this.getView().setVisible(baksurvey, "flexpanelap2", "researchformat");
            this.getModel().setValue("researchmeet", null);
            this.getModel().setValue("researchtalk", null);
            this.getModel().setValue("personfilereview", null);
        }
    }

    /**
     * 保存时将导入调研人员数据转换为调研单位+调研人员
     */
    private void dataHandle() {
        // Manual mode skips the rebuild, but both modes receive the operator and time stamps at
        // the end.
        Boolean isimport = (Boolean) this.getModel().getValue("isimport");
        if (isimport) {
            this.getModel().deleteEntryData("replanentry");
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanempentry");
            // Imported rows are grouped by the company id of each person's impemppg. One replanentry
            // row is made per company, and researchers are keyed by employee. The same employee
            // twice under one company makes toMap throw. groupingBy gives a HashMap here, so
            // company row order does not follow import order.
            Map<Long, Map<DynamicObject, DynamicObject>> scopePersonMap = dynamicObjectCollection.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getDynamicObject("impemppg").getLong("company.id"), Collectors.toMap(dynamicObject -> dynamicObject.getDynamicObject("impemployee"), dynamicObject -> dynamicObject.getDynamicObject("impemppg"))));
            // The unit entry was emptied first, so each new unit row lands at parentRowIndex 0, 1,
            // 2 in turn, and its adminorg is set from the company id. For example, company A with
            // two people and company B with one give row 0 with children 0 and 1, then row 1 with
            // child 0.
            int parentRowIndex = 0;
            for (Map.Entry<Long, Map<DynamicObject, DynamicObject>> parentEntry : scopePersonMap.entrySet()) {
                this.getModel().createNewEntryRow("replanentry");
                Long key = parentEntry.getKey();
                Map<DynamicObject, DynamicObject> value = parentEntry.getValue();
                int rowIndex = 0;
                this.getModel().setValue("adminorg", key, parentRowIndex);
                EntryGrid entryGrid = this.getControl("replanentry");
                // Each unit row is selected before its researcher rows are created, and values are
                // then written with explicit child and parent indexes.
                entryGrid.selectRows(parentRowIndex);
                for (Map.Entry<DynamicObject, DynamicObject> entry : value.entrySet()) {
                    this.getModel().createNewEntryRow("replanentity");
                    this.getModel().setValue("employee", entry.getKey(), rowIndex, parentRowIndex);
                    this.getModel().setValue("empposorgrel", entry.getValue(), rowIndex, parentRowIndex);
                    this.getModel().setValue("persource", "0", rowIndex, parentRowIndex);
                    rowIndex++;
                }
                parentRowIndex++;
            }
        }
        // Every save refreshes these two stamps.
        this.getModel().setValue("operatetime", new Date());
        this.getModel().setValue("operator", RequestContext.get().getCurrUserId());
    }

    /**
     * 1.打开调研单位F7
     */
    private void openAdmainOrgF7() {
        // Opens a multi-select admin-org list. It shows orgs that are the current version, have
        // status C and are enabled, and it leaves out orgs already used as units. Its result
        // returns as "addorg".
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghrf7", true);
        showListForm.setFormId("bos_listf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("调研单位", "BakResearchPlanPlugin_0", "sihc-soebs-formplugin", new Object[]{});
        showListForm.setCaption(title);
        showListForm.setCloseCallBack(new CloseCallBack(this, "addorg"));
        //已选择调研单位排除。
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
        List<Long> orgEntityIds = new ArrayList<>(orgEntity.size());
        orgEntity.forEach(entity -> orgEntityIds.add(entity.getLong("adminorg.id")));
        //仅显示当前版本、已审核、已启用且有权限的行政组织
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(), getView().getFormShowParameter().getFormId(), "47150e89000000ac", "adminorg", new HashMap<String, Long>()};
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOGGER.info("BakResearchPlanPlugin.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();

        QFilter qFilterForStatus = new QFilter("iscurrentversion", "=", "1").and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"));
        // When the permission list is empty, no id restriction is added and the status conditions
        // alone decide which orgs appear.
        if (!userAdminOrgIdList.isEmpty()) {
            qFilterForStatus.and("id", "in", userAdminOrgIdList);
        }
        // Units already in the plan are excluded so the same org cannot be added twice.
        if (orgEntityIds.size() > 0) {
            QFilter qFilter = new QFilter("id", "not in", orgEntityIds);
            showListForm.getListFilterParameter().setFilter(qFilterForStatus.and(qFilter));
        } else {
            showListForm.getListFilterParameter().setFilter(qFilterForStatus);
        }
        this.getView().showForm(showListForm);
    }

    /**
     * 1.选择调研单位，再浏览
     * 2.已有数据排除
     * 3.数据权限
     */
    private void openHrpiEmployeeF7() {
        // Opens a multi-select employee list for the selected unit. The list excludes people
        // already in the plan and people held by in-process approvals, and its result returns as
        // "addrser".
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true);
        showListForm.setFormId("hrpi_employeequerylistf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "name");
        showListForm.setCustomParam("numberKey", "empnumber");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addrser"));
        List<Long> researcherEmployeeIds = this.getAllData();
        // 调研人员在途审批排除。
        Set<Long> allInWayEmployees  = RESEARCHER_DOMAINSERVICE.getAllInWayEmployees();
        // The exclusion list is the plan's researchers plus the in-process employees. An employee
        // in both appears twice, which does not change the not-in filter.
        researcherEmployeeIds.addAll(allInWayEmployees);
        EntryGrid entryGrid = this.getControl("replanentry");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows != null && selectRows.length > 0) {
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
            DynamicObject orgDyn = orgEntity.get(selectRows[0]).getDynamicObject("adminorg");
            BakEmployeeApplicationService bakEmployeeApplicationService = ServiceFactory.getService(BakEmployeeApplicationService.class);
            // The rule covers the unit including its subordinate orgs. A null rule means there is
            // no one to pick, so a tip is shown and no picker opens.
            QFilter matchDataRule = bakEmployeeApplicationService.matchDataRuleForIncludesub((Long) orgDyn.getPkValue());
            if(matchDataRule == null){
                this.getView().showTipNotification(ResManager.loadKDString("当前调研单位下无人员，请先添加人员。", "BakResearchPlanPlugin_5", "sihc-soebs-formplugin", new Object[]{}));
                return;
            }
            if (researcherEmployeeIds.size() > 0) {
                QFilter qFilter = new QFilter("id", "not in", researcherEmployeeIds);
                showListForm.getListFilterParameter().setFilter(qFilter.and(matchDataRule));
            } else {
                showListForm.getListFilterParameter().setFilter(matchDataRule);
            }
            this.getView().showForm(showListForm);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择调研单位。", "BakResearchPlanPlugin_6", "sihc-soebs-formplugin", new Object[]{}));
        }
    }

    /**
     * 1.获取所有已选择数据
     */
    private List<Long> getAllData() {
        // Flattens every unit's researchers into one list of employee ids, keeping duplicates. It
        // feeds both the 1000-researcher limit and the picker's exclusion list.
        DynamicObjectCollection orgEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
        return orgEntry.stream().flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("replanentity").stream()).map(dynamicObject -> dynamicObject.getLong("employee.id")).collect(Collectors.toList());
    }

    /**
     * 1.日期初始化
     */
    private void dateHandle() {
        // Applies the initial cross-limits from the loaded values. The two change handlers below
        // keep the limits in step afterwards.
        Date startDate = this.getModel().getDataEntity(true).getDate("restartdate");
        Date endDate = this.getModel().getDataEntity(true).getDate("reenddate");
        //两种情况:如果已填写开始时间，结束时间不能选择小于开始时间。
        if (Objects.nonNull(startDate)) {
            DateEdit endDateEdit = this.getControl("reenddate");
            endDateEdit.setMinDate(startDate);
        }
        //如果已填写结束时间，开始时间不能选择大于结束时间
        if (Objects.nonNull(endDate)) {
            DateEdit startDateEdit = this.getControl("restartdate");
            startDateEdit.setMaxDate(endDate);
        }


    }

    /**
     * 1.结束日期变动
     */
    private void endDateHandle(Object endDate) {
        DateEdit startDateEdit = this.getControl("restartdate");
        // Clearing the end date lifts the start picker's upper limit back to the system maximum
        // date.
        if (Objects.nonNull(endDate)) {
            startDateEdit.setMaxDate((Date) endDate);
        } else {
            startDateEdit.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        }
    }

    /**
     * 1.开始日期变动
     */
    private void startDateHandle(Object startDate) {
        DateEdit endDateEdit = this.getControl("reenddate");
        // Clearing the start date resets the end picker's lower limit to 1900-01-01, which stands
        // as the open bound.
        if (Objects.nonNull(startDate)) {
            endDateEdit.setMinDate((Date) startDate);
        } else {
            Date date = DateUtils.parseDate("1900-01-01", "yyyy-MM-dd");
            endDateEdit.setMinDate(date);
        }
    }

    /**
     * 打开移除调研单位F7
     * @param orgSelectIds 默认选中的行政组织
     */
    private void openAdmainOrgF74Del(List<Object> orgSelectIds) {
        // Opens the same admin-org list as openAdmainOrgF7, but limited to units already in the
        // plan, with the given ids preselected, and its result returns as "delorg". The delorg
        // operation passes an empty list, and confirmCallBack passes the cached ids after a
        // cancel.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("haos_adminorghrf7", true);
        showListForm.setFormId("bos_listf7");
        showListForm.setShowApproved(false);
        showListForm.setShowUsed(true);
        String title = ResManager.loadKDString("调研单位", "BakResearchPlanPlugin_0", "sihc-soebs-formplugin", new Object[]{});
        showListForm.setCaption(title);
        showListForm.setCloseCallBack(new CloseCallBack(this, "delorg"));
        //已选择调研单位。
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("replanentry");
        List<Long> orgEntityIds = new ArrayList<>(orgEntity.size());
        orgEntity.forEach(entity -> orgEntityIds.add(entity.getLong("adminorg.id")));
        //仅显示当前版本、已审核、已启用且有权限的行政组织
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(), getView().getFormShowParameter().getFormId(), "47150e89000000ac", "adminorg", new HashMap<String, Long>()};
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOGGER.info("BakResearchPlanPlugin.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        QFilter qFilterForStatus = new QFilter("iscurrentversion", "=", "1").and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"));
        if (!userAdminOrgIdList.isEmpty()) {
            qFilterForStatus.and("id", "in", userAdminOrgIdList);
        }
        // With no units in the plan there is nothing to remove, so a tip is shown instead of a
        // picker.
        if (orgEntityIds.size() > 0) {
            QFilter qFilter = new QFilter("id", "in", orgEntityIds);
            showListForm.getListFilterParameter().setFilter(qFilterForStatus.and(qFilter));
            if (CollectionUtils.isNotEmpty(orgSelectIds)) {
                showListForm.setSelectedRows(orgSelectIds.toArray());
            }
            this.getView().showForm(showListForm);
        } else {
            this.getView().showTipNotification("当前无可移除的调研单位。");
        }

    }


}
