/*
 * Backs the form for a bill that takes reserve cadres out of the reserve pool. It fills the entry
 * grid with cadre files, either from record ids passed in by a cadre list (resourceType "1") or by
 * a to-do pool (resourceType "2"). Rows can also come from a modal picker and be edited through a
 * batch-setting dialog. When the bill's approval flag is off, "savedata" copies the header values
 * into every row and runs a logical removal operation before the bill is saved. Two page-cache
 * keys and a confirm callback let a change of management org either clear the rows or be rolled
 * back without prompting again.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soehrr.common.internal.enums.CusExceptionEnum;
import kd.sihc.soebs.business.application.external.ManageOrgExternalService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 后备干部退出表单插件
 */
public final class BakRemoveApprovalEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(BakRemoveApprovalEdit.class);

    /**
     * 变更管理权组织确认回调
     */
    public static final String CHANGE_MANAGE_ORG_CALL_BACK = "CHANGE_MANAGE_ORG_CALL_BACK";
    /**
     * 回退管理权组织时的标记缓存
     */
    private static final String ROLLBACK_MANAGE_ORG_CACHE = "ROLLBACK_MANAGE_ORG_CACHE";
    /**
     * 变更前管理权组织的值
     */
    private static final String MANAGE_ORG_OLD_VALUE_CACHE = "MANAGE_ORG_OLD_VALUE_CACHE";

    /**
     * Reads the global parameter that turns approval of reserve removal on or off; it is asked
     * again on each new bill and before each save or submit.
     */
    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Loads cadre file records by id when the form is opened from the cadre list.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    /**
     * Writes this bill's own entity; used only on the "savedata" path once the logical removal has
     * run.
     */
    private static final HRBaseServiceHelper REMOVE_BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_removebakapply");

    /**
     * Shows the pool tips when save or submit is blocked because the approval parameter is off.
     */
    private final RemoveBakCadreFileService removeBakCadreFileService = ServiceFactory.getService(RemoveBakCadreFileService.class);

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Entry hyperlinks drive hyperLinkClick, which opens a cadre's file view when "bakname" is
        // clicked.
        final EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        // The management org and exit type lookups both use this class's beforeF7Select, so they
        // get the same struct-project parameters.
        final BasedataEdit manageorg = this.getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);
        final BasedataEdit exittype = this.getView().getControl("exittype");
        exittype.addBeforeF7SelectListener(this);
        // With batch fill off, one exit type pick sets only the current row, not every selected
        // row.
        exittype.setF7BatchFill(false);
    }

    @Override
    public void beforeBindData(final EventObject event) {
        super.beforeBindData(event);
        // When the bill records that approval is off, the required marks move from the entry
        // fields to the header "p" fields, which beforeDoOperation later copies into every row on
        // "savedata".
        final Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
        if (!rembakapproval) {
            this.setMustInputByApp();
        }
        // For bills with status "C", packageData drops the link on "bakname", so the cadre names
        // in the grid can no longer be clicked.
        final String billstatus = this.getModel().getValue("billstatus").toString();
        if ("C".equals(billstatus)) {
            final EntryGrid entryGrid = this.getControl("entryentity");
            entryGrid.addPackageDataListener(this::packageData);
        }
        // "otherflex" is shown only when the form was not opened with a "businessKey" parameter
        // and the bill reports a workflow; afterDoOperation repeats this check after save or
        // submit.
        final Boolean isExistsWorkflow = (Boolean) this.getModel().getValue("isexistsworkflow");
        final String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        if (bizKey == null && isExistsWorkflow) {
            this.getView().setVisible(Boolean.TRUE, "otherflex");
        } else {
            this.getView().setVisible(Boolean.FALSE, "otherflex");
        }
    }

    /**
     * Adds "bakname" to the no-link keys of each packaged grid row, which turns off its hyperlink
     * rendering.
     */
    private void packageData(final PackageDataEvent event) {
        event.getNoLinkKey().add("bakname");
    }

    private void setMustInputByApp() {
        // Entry-level required marks are turned off and the header fields pappsituation,
        // pbakexitdate and pexittype become required instead, because in this mode one header
        // value applies to all rows.
        final EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.setMustInput("appsituation", false);
        entryGrid.setMustInput("bakexitdate", false);
        entryGrid.setMustInput("exittype", false);
        final BasedataEdit org = this.getView().getControl("org");
        org.setMustInput(false);
        final BasedataEdit manageorg = this.getView().getControl("manageorg");
        manageorg.setMustInput(false);
        final ComboEdit pappsituation = this.getView().getControl("pappsituation");
        pappsituation.setMustInput(Boolean.TRUE);
        final DateTimeEdit pbakexitdate = this.getView().getControl("pbakexitdate");
        pbakexitdate.setMustInput(Boolean.TRUE);
        final BasedataEdit pexittype = this.getView().getControl("pexittype");
        pexittype.setMustInput(Boolean.TRUE);
    }

    /**
     * 初始化场景信息
     */
    private void initSceneInfo() {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // "1" means the caller passed cadre file ids, and "2" means it passed to-do pool ids; with
        // any other value the grid stays empty.
        final String sourceType = (String) formShowParameter.getCustomParam("resourceType");
        // 来源是干部列表
        if (HRStringUtils.isNotEmpty(sourceType) && sourceType.equals("1")) {
            this.getView().setVisible(Boolean.FALSE, "baktodoflexpanelap");
            final List<Object> bakcadreIDs = (List<Object>) formShowParameter.getCustomParam("ids");
            // The ids come straight from the "ids" custom parameter and are matched against cadre
            // file ids.
            final DynamicObject[] dynamicObjects = BakRemoveApprovalEdit.BAKCADREFILE_HELPER.loadDynamicObjectArray(
                    new QFilter("id", "in", bakcadreIDs).toArray());
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                return;
            }
            // An empty map is passed because list-sourced rows have no to-do records to take
            // appointment info or quit type from.
            this.setValueData(bakcadreIDs, dynamicObjects, sourceType, new HashMap<>(8));
        } else if (HRStringUtils.isNotEmpty(sourceType) && sourceType.equals("2")) {
            // 来源是待办池
            this.getView().setVisible(Boolean.FALSE, "bakcadreflexpanelap");
            // Only to-do rows with operatestatus "1" are returned, so the ids of other rows are
            // ignored here.
            final DynamicObject[] entryDOArrFromDB = this.getEntryDOArrFromDB();
            if (entryDOArrFromDB == null || entryDOArrFromDB.length == 0) {
                return;
            }
            // Rows are grouped by quit type id; e.g. three rows that all have quit type 5 give one
            // group, so 5 becomes the header exit type, while two different ids leave the header
            // empty.
            Map<Long, List<DynamicObject>> quitTypeMap = Arrays.stream(entryDOArrFromDB)
                    .collect(Collectors.groupingBy(dy -> dy.getLong(PropUtils.getIdDot("quittype"))));
            if (quitTypeMap.size() == 1) {
                Set<Long> quitTypeSet = quitTypeMap.keySet();
                quitTypeSet.stream().findAny().ifPresent(quitType -> this.getModel().setValue("pexittype", quitType));
            }

            // Same rule for appointment info: the header pappsituation is filled only when every
            // to-do row carries the same value.
            Map<String, List<DynamicObject>> appointInfoMap = Arrays.stream(entryDOArrFromDB)
                    .collect(Collectors.groupingBy(dy -> dy.getString("appointinfo")));
            if (appointInfoMap.size() == 1) {
                Set<String> appointInfoSet = appointInfoMap.keySet();
                appointInfoSet.stream().findAny().ifPresent(quitType -> this.getModel().setValue("pappsituation", quitType));
            }

            // To-do rows point at people, so the matching cadre files are found by global person
            // id, limited to the current version with business status "1".
            final DynamicObject[] bakCadreFileDOArr =
                    HRBaseServiceHelper.create("soebs_bakcadrefile")
                            .loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in",
                                    Arrays.stream(entryDOArrFromDB)
                                            .map(dynamicObject -> dynamicObject.getLong("employee.globalperson.id"))
                                            .collect(Collectors.toList())),
                                    new QFilter("iscurrentversion", "=", "1"),
                                    new QFilter("businessstatus", "=", "1")});
            // 查不到生效的后备数据
            if (bakCadreFileDOArr == null || bakCadreFileDOArr.length == 0) {
                return;
            }
            final List<Object> ids = Arrays.stream(bakCadreFileDOArr).map(dynamicObject -> dynamicObject.get("id"))
                    .collect(Collectors.toList());
            // Keyed by global person id so that setValueData can link each file back to its to-do
            // row; if two to-do rows share a person, the first one is kept.
            final Map<Long, DynamicObject> waitBakCadMap = Arrays.stream(entryDOArrFromDB)
                    .collect(Collectors.toMap(dy -> dy.getLong("employee.globalperson.id"), Function.identity(),
                    (v1, v2) -> v1));
            // The ids of the loaded files, not the to-do ids, are passed, because setValueData
            // looks up training periods by cadre file id.
            this.setValueData(ids, bakCadreFileDOArr, sourceType, waitBakCadMap);
        }
    }

    private void setValueData(final List<Object> bakcadreIDs, final DynamicObject[] dynamicObjects, final String sourceType,
            final Map<Long, DynamicObject> waitBakCadMap) {
        // The management org is set before any row exists, so the propertyChanged to
        // changedManageOrg path sees an empty entry and shows no confirm prompt; the first file's
        // org is used for the whole bill.
        this.getModel().setValue("manageorg", dynamicObjects[0].getDynamicObject("manageorg"));
        // 获取后备人员现有的培养目标和培养信息
        final DynamicObject[] bakCadrePeroidsFromFiles = BakCadrePeroidService.getBakCadrePeroidsFromFiles(bakcadreIDs);
        // Maps each training period to its cadre file id; if a file has several periods, the first
        // one returned is kept.
        final Map<Long, DynamicObject> bakCadrePeroids = Arrays.stream(bakCadrePeroidsFromFiles).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.getLong("bakcadre"), dynamicObject -> dynamicObject,
                        (k1, k2) -> k1));

        // All rows are created first, so index i of the loop below matches the file at
        // dynamicObjects[i].
        this.getModel().batchCreateNewEntryRow("entryentity", dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            this.getModel().setValue("bakcadre", dynamicObjects[i], i);
            final DynamicObject waitBakCad = waitBakCadMap.get(dynamicObjects[i].getLong("employee.globalperson.id"));
            // Only to-do-sourced rows with a matching to-do record get appointment info and exit
            // type copied from that record.
            if ("2".equals(sourceType) && waitBakCad != null) {
                this.getModel().setValue("appsituation", waitBakCad.getString("appointinfo"),
                        i);
                this.getModel().setValue("exittype", waitBakCad.getDynamicObject("quittype"), i);
            }
            // The training-target collection is read from the live data entity, so the values
            // added below go straight into row i.
            if (bakCadrePeroids.get(dynamicObjects[i].getLong("id")) != null) {// 获取原有培养目标
                final DynamicObjectCollection traintargetCollection = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity").get(i).getDynamicObjectCollection("traintarget");
                // 获取原有培养信息，并赋值培养结果和培训方向
                final DynamicObjectCollection dynamicObjectCollection = bakCadrePeroids.get(dynamicObjects[i].getLong("id"))
                        .getDynamicObjectCollection("traininfo");
                if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                    // The appointment situation comes from training only for list-sourced rows
                    // with exactly one training record; to-do rows already got it from their to-do
                    // record.
                    if (dynamicObjectCollection.size() == 1 && "1".equals(sourceType)) {// 如果只有一条培养信息
                        this.getModel().setValue("appsituation",
                                dynamicObjectCollection.get(0).getString("trainresult"), i);
                    }
                    // 循环培养目标，把培训方向加到培养目标中
                    for (final DynamicObject traininfoObject : dynamicObjectCollection) {
                        // Each training record adds one value to the multi-select training target
                        // through its "fbasedataid" slot, so three training records give three
                        // targets.
                        final DynamicObject traintarget = traintargetCollection.addNew();
                        traintarget.set("fbasedataid",
                                traininfoObject.getDynamicObject("traintarget"));
                    }
                }
            }
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // The parameter is read again for each new bill: if it is off, the bill's flag is stored
        // as false (which beforeBindData and beforeDoOperation later act on); if it is on, a
        // default management org is tried.
        final boolean rembakApprovalStatus = this.bakParamConfigService.getRembakApprovalStatus();
        if (!rembakApprovalStatus) {
            this.getModel().setValue("rembakapproval", rembakApprovalStatus);
        } else {
            this.setManageOrg();
        }
        // Runs after setManageOrg, so the first cadre file's org overwrites any default org.
        this.initSceneInfo();
        // The id is assigned now because the removal operations in beforeDoOperation pass it as
        // "removebakappid" before saveOne writes the bill in afterDoOperation.
        this.getModel().setValue("id", ID.genLongId());
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 点击新增后，弹窗选择干部返回的数据
        if ("customadd".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            List<Long> bakfileIds = (List<Long>) returnData;
            if (!HRObjectUtils.isEmpty(returnData)) {
                final TableValueSetter bakCadreTVS = new TableValueSetter();
                bakfileIds = this.checkFillUnitsSize(bakfileIds);
                for (final Long entry : bakfileIds) {
                    bakCadreTVS.addField("bakcadre", entry);
                }
                final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // One row is created for each TableValueSetter entry, in the order the ids were
                // added, with only "bakcadre" set.
                model.batchCreateNewEntryRow("entryentity", bakCadreTVS);
                final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                final DynamicObject[] bakCadrePeroidsFromFiles = BakCadrePeroidService.getBakCadrePeroidsFromFiles(
                        bakfileIds.stream().map(item -> item).collect(Collectors.toList()));
                final Map<Long, DynamicObject> bakCadrePeroids = Arrays.stream(bakCadrePeroidsFromFiles).collect(
                        Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("bakcadre"),
                                dynamicObject1 -> dynamicObject1, (newDyn, oldDyn) -> newDyn));
                // Every row is scanned, but only the newly added ones can match, because ids
                // already in the grid were filtered out and are not in the periods map; unlike
                // setValueData, this fills the appointment situation from one training record
                // whatever the source type.
                for (final DynamicObject dynamicObject : entryEntity) {
                    if (bakCadrePeroids.get(dynamicObject.getDynamicObject("bakcadre").getLong("id")) !=
                            null) {// 获取原有培养目标
                        final DynamicObjectCollection traintargetCollection = dynamicObject.getDynamicObjectCollection(
                                "traintarget");
                        // 获取原有培养信息，并赋值培养结果和培训方向
                        final DynamicObjectCollection dynamicObjectCollection = bakCadrePeroids.get(
                                dynamicObject.getDynamicObject("bakcadre").getLong("id")).getDynamicObjectCollection("traininfo");
                        if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                            if (dynamicObjectCollection.size() == 1) {// 如果只有一条培养信息
                                dynamicObject.set("appsituation",
                                        dynamicObjectCollection.get(0).getString("trainresult"));
                            }
                            // 循环培养目标，把培训方向加到培养目标中
                            for (final DynamicObject traininfoObject : dynamicObjectCollection) {
                                final DynamicObject traintarget = traintargetCollection.addNew();
                                traintarget.set("fbasedataid", traininfoObject.getDynamicObject("traintarget"));
                            }
                        }
                    }
                }
                // Row values were set on the entity objects directly and not through setValue, so
                // the view is refreshed to show them.
                this.getView().updateView();
            }
            int total = this.getModel().getEntryEntity("entryentity").size();
            // The "advconbaritemap1" control is hidden when the grid holds exactly 1000 rows, the
            // cap that checkFillUnitsSize enforces, and shown again at any other count.
            if (total == 1000) {
                this.getView().setVisible(false, "advconbaritemap1");
            } else {
                this.getView().setVisible(true, "advconbaritemap1");
            }
        }
        // The batch-setting dialog returns a map; each non-null value overwrites that field on
        // every selected row, and "reason" is applied only when its text is not empty.
        if ("batchsetting".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!HRObjectUtils.isEmpty(returnData)) {
                Map<String, Object> returnMap = (Map<String, Object>) returnData;
                final EntryGrid entryGrid = this.getView().getControl("entryentity");
                int[] selectRows = entryGrid.getSelectRows();
                for (int selectRow : selectRows) {
                    if (returnMap.get("appsituation") != null) {
                        this.getModel().setValue("appsituation",
                                returnMap.get("appsituation"), selectRow);
                    }
                    if (returnMap.get("bakexitdate") != null) {
                        this.getModel().setValue("bakexitdate",
                                returnMap.get("bakexitdate"), selectRow);
                    }
                    if (returnMap.get("exittype") != null) {
                        this.getModel().setValue("exittype",
                                returnMap.get("exittype"), selectRow);
                    }
                    if (HRStringUtils.isNotEmpty(returnMap.get("reason").toString())) {
                        this.getModel().setValue("reason",
                                returnMap.get("reason"), selectRow);
                    }
                }
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only the management org field is handled here; all other property changes go only to the
        // parent class.
        final String name = args.getProperty().getName();
        // 如果管理权组织发生变化，需要给用户提示（当且仅当所选的后备干部信息不为空的时候才给出提示）
        if ("manageorg".equals(name)) {
            this.changedManageOrg(args);
        }
    }

    /**
     * 管理权组织发生变化时确认是否清空之前已经选择的数据
     */
    private void changedManageOrg(PropertyChangedArgs args) {
        // The old org id is cached (with "0" when there was none) so that confirmCallBack can put
        // it back if the user cancels. The rollback flag marks the change made by that restore,
        // which then passes without a prompt and clears the flag.
        Object oldValue = args.getChangeSet()[0].getOldValue();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        String rollbackAdminOrg = this.getPageCache().get(ROLLBACK_MANAGE_ORG_CACHE);
        if (!entryentity.isEmpty() && rollbackAdminOrg == null) {
            String orgId = oldValue != null ? ((DynamicObject) oldValue).getString("id") : "0";
            this.getPageCache().put(MANAGE_ORG_OLD_VALUE_CACHE, orgId);
            this.getView().showConfirm(ResManager.loadKDString("干部管理权组织发生变化，将清除已添加的退出后备人员信息，是否继续操作？",
                            "BakRemoveApprovalPlugin_0", "sihc-soebs-business"), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(CHANGE_MANAGE_ORG_CALL_BACK));
        }
        // The flag is used up by exactly one restore, so the next real change asks for
        // confirmation again.
        if (rollbackAdminOrg != null) {
            this.getPageCache().remove(ROLLBACK_MANAGE_ORG_CACHE);
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both lookups get the struct-project id 1040 as a serialized one-element list, marked as
        // valid for all areas; the same id goes into the page cache for fast filtering.
        final FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
        parameter.setCustomParam("struct_project_is_to_all_areas", "true");
        final List<Long> ids = Collections.singletonList(1040L);
        parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
        this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
    }

    @Override
    public void hyperLinkClick(final HyperLinkClickEvent evt) {
        final String fieldName = evt.getFieldName();
        // The row index of the click selects the entry, and its cadre file id both sets the target
        // record and makes the page id unique.
        if ("bakname".equals(fieldName)) {
            final DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            final long fileId = dynamicObjectCollection.get(evt.getRowIndex())
                    .getDynamicObject("bakcadre").getLong("id");
            final FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_bakcadreviewinfo");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("fileId", fileId);
            showParameter.setCustomParam("entity", "soebs_bakcadrefile");
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_bakcadrefile");
            // Only employee, position relation, assignment and employee name are loaded;
            // requireNonNull makes a missing file throw instead of opening a form that has no ids.
            DynamicObject bakCadreFileDO = hrBaseServiceHelper.queryOriginalOne("employee,empposorgrel,assignment,employee.name", fileId);
            Objects.requireNonNull(bakCadreFileDO);
            showParameter.setCustomParam("employee", bakCadreFileDO.getLong("employee"));
            showParameter.setCustomParam("empposorgrel", bakCadreFileDO.getLong("empposorgrel"));
            showParameter.setCustomParam("assignment", bakCadreFileDO.getLong("assignment"));

            String name = bakCadreFileDO.getString("employee.name");
            String caption = ResManager.loadKDString("后备干部档案-%s", "BakCadreListPlugin_1", "sihc-soebs-formplugin", name);
            showParameter.setCaption(caption);
            // The page id joins the current page id with the file id, so each cadre file gets its
            // own tab id within this page.
            showParameter.setPageId(this.getView().getPageId() + fileId);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        final String key = formOperate.getOperateKey();
        // The bill's approval flag is read once here and decides the "savedata" branch further
        // down.
        final Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
        if ("save".equals(key) || "submiteffect".equals(key) || "submit".equals(key)) {
            // The global parameter is checked again at save time, so bills created while approval
            // was on are still blocked if it has since been turned off.
            final boolean rembakApprovalStatus = this.bakParamConfigService.getRembakApprovalStatus();
            // 未开启后备退出审批参数时拦截并提示
            if (!rembakApprovalStatus) {
                this.removeBakCadreFileService.showPoolTips(this.getView(), this);
                args.setCancel(true);
                return;
            }

            final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Cadre names from every row are joined with ";" into the header field "rembakname".
            String nameStrs = entryEntity.stream()
                    .map(dynamicObject1 -> dynamicObject1.getDynamicObject("bakcadre").getString("employee.name"))
                    .collect(Collectors.joining(";"));
            // 如果退出人员名字超过了2000，去掉后面......
            if (nameStrs.length() > 2000) {
                // For example, 2500 characters of names become the first 1997 characters plus
                // "...", 2000 characters in total.
                nameStrs = nameStrs.substring(0, 1997) + "...";
            }
            this.getModel().setValue("rembakname", nameStrs);
        }
        // This branch runs only on bills created with approval off, and it runs before the save
        // that afterDoOperation does.
        if ("savedata".equals(key) && !rembakapproval) {
            // 1.将基础页签的数据全部给过去表体中
            final DynamicObjectCollection dynamicObjectCollection =
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                // The header values overwrite every row's values, because in this mode only the
                // header fields are required.
                dynamicObject.set("appsituation", this.getModel().getValue("pappsituation"));
                dynamicObject.set("bakexitdate", this.getModel().getValue("pbakexitdate"));
                dynamicObject.set("exittype", this.getModel().getValue("pexittype"));
            }
            // 2.执行逻辑删除干部
            final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            final String sourceType = (String) formShowParameter.getCustomParam("resourceType");
            // 来源是干部列表
            if (HRStringUtils.isNotEmpty(sourceType) && "1".equals(sourceType)) {
                removeBakCadreByBakList(args);
            } else if (HRStringUtils.isNotEmpty(sourceType) && "2".equals(sourceType)) {
                removeBakCadreByTodoList(args);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult opResult = eventArgs.getOperationResult();
        // Deleting rows can take the grid below 1000 again, so the control's visibility is worked
        // out again with the same exact-1000 rule as in closedCallBack.
        if (eventArgs.getOperateKey().equals("deleteentry")) {
            int total = this.getModel().getEntryEntity("entryentity").size();
            if (total == 1000) {
                this.getView().setVisible(false, "advconbaritemap1");
            } else {
                this.getView().setVisible(true, "advconbaritemap1");
            }
        }
        if (null != opResult && opResult.isSuccess()) {
            if (eventArgs.getOperateKey().equals("customadd")) {
                // The picker is opened only when the current user may query both the cadre file
                // entity and the to-do pool entity under the same permission item; without either
                // one, an error is shown instead.
                final long currUserId = RequestContext.get().getCurrUserId();
                final String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
                final boolean cadrePermission = PermissionServiceHelper.checkPermission(currUserId, checkRightAppId, "soebs_bakcadrefile", "47150e89000000ac");
                final boolean todoPermission =
                        PermissionServiceHelper.checkPermission(currUserId, checkRightAppId, "soebs_bakcadretodolist", "47150e89000000ac");
                if (!cadrePermission || !todoPermission) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“后备干部档案”或“后备变动待办池”的“查询”权限，请联系管理员。",
                            "BakRemoveApprovalPlugin_3", "sihc-soebs-formplugin"));
                    return;
                }
                this.opSelectBak();
            }
            // Batch setting needs at least one selected row, and the dialog's result is later
            // applied only to the rows selected when it closes.
            if (eventArgs.getOperateKey().equals("batchsetting")) {
                final EntryGrid entryGrid = this.getView().getControl("entryentity");
                int[] selectRows = entryGrid.getSelectRows();
                if (selectRows.length == 0) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BakRemoveApprovalPlugin_1", "sihc-soebs-formplugin"));
                } else {
                    this.openBatchSetting();
                }
            }
            // After save or submit, the display rules from beforeBindData are applied again,
            // because the bill status may have changed, and then the form is refreshed.
            if (eventArgs.getOperateKey().equals("save") || eventArgs.getOperateKey().equals("submiteffect") ||
                    eventArgs.getOperateKey().equals("submit")) {
                final String billstatus = this.getModel().getValue("billstatus").toString();
                if ("C".equals(billstatus)) {
                    final EntryGrid entryGrid = this.getControl("entryentity");
                    entryGrid.addPackageDataListener(this::packageData);
                }
                final Boolean isExistsWorkflow = (Boolean) this.getModel().getValue("isexistsworkflow");
                final String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
                if (bizKey == null && isExistsWorkflow) {
                    this.getView().setVisible(Boolean.TRUE, "otherflex");
                } else {
                    this.getView().setVisible(Boolean.FALSE, "otherflex");
                }
                this.getView().invokeOperation("refresh");
            }
            final Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
            if (eventArgs.getOperateKey().equals("savedata") && !rembakapproval) {
                // saveOne writes the whole bill, rows included; an empty return value is treated
                // as a failed save and shown as an error, and the parent view is refreshed
                // whatever the outcome.
                final Object o = BakRemoveApprovalEdit.REMOVE_BAKCADREFILE_HELPER.saveOne(this.getModel().getDataEntity(true));
                final boolean success = HRObjectUtils.isEmpty(o);
                if (success) {
                    this.getView().showErrorNotification(CusExceptionEnum.SAVE_ERROR.getName());
                }
                this.getView().getParentView().invokeOperation("refresh");
                // sendFormAction pushes the parent's refresh to the client, as this dialog's own
                // response would not carry it.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * 表单中操作，单据类型为裸单，且是干部列表的弹窗发起（逻辑删除）
     */
    private void removeBakCadreByBakList(BeforeDoOperationEventArgs args) {
        // The header values are used, and beforeDoOperation has already copied them into the rows;
        // all are passed to the "deletebakcadre" operation as option variables.
        String reason = this.getModel().getDataEntity().getString("preason");
        DynamicObject exitType = this.getModel().getDataEntity().getDynamicObject("pexittype");
        String appsituation = this.getModel().getDataEntity().getString("pappsituation");
        Date exitDate = this.getModel().getDataEntity().getDate("pbakexitdate");
        // 获取单据id传给逻辑删除接口
        Long removebakappid = this.getModel().getDataEntity().getLong("id");
        DynamicObjectCollection bakCadreColl =
                this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        List<DynamicObject> bakCadreList = new ArrayList<>(bakCadreColl.size());
        bakCadreColl.forEach(entity -> {
            // Rows without a cadre are skipped, so the array holds only the rows that have a cadre
            // file.
            if (entity.getDynamicObject("bakcadre") != null) {
                bakCadreList.add(entity.getDynamicObject("bakcadre"));
            }
        });
        DynamicObject[] rvBakCadres = new DynamicObject[bakCadreList.size()];
        bakCadreList.toArray(rvBakCadres);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
        // The exit type object is passed as a Base64-serialized string, unlike the to-do path,
        // which passes only its id.
        operateOption.setVariableValue("exittype", SerializationUtils.serializeToBase64(exitType));
        operateOption.setVariableValue("appsituation", appsituation);
        operateOption.setVariableValue("reason", reason);
        operateOption.setVariableValue("removebakappid", String.valueOf(removebakappid));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // format throws when pbakexitdate is null, so the required mark set in setMustInputByApp
        // has to hold.
        String dateString = sdf.format(exitDate);
        operateOption.setVariableValue("bakexitdate", dateString);
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("deletebakcadre", "soebs_bakcadrefile", rvBakCadres, operateOption);
        // 删除失败需要给出提示
        if (!operationResult.isSuccess()) {
            // 展示提示消息，并且关闭当前form
            this.getView().getParentView().showOperationResult(operationResult);
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            args.setCancel(true);
        }
    }

    /**
     * 表单中操作，单据类型为裸单，且是待办池的弹窗发起（逻辑删除）
     */
    private void removeBakCadreByTodoList(BeforeDoOperationEventArgs args) {
        String reason = this.getModel().getDataEntity().getString("preason");
        // This path gets the id of the header exit type and throws if pexittype is empty.
        String exitTypeId = this.getModel().getDataEntity().getDynamicObject("pexittype").getString("id");
        String appsituation = this.getModel().getDataEntity().getString("pappsituation");
        Date exitDate = this.getModel().getDataEntity().getDate("pbakexitdate");
        // 获取单据id传给逻辑删除接口
        Long removebakappid = this.getModel().getDataEntity().getLong("id");
        OperateOption option = OperateOption.create();
        option.setVariableValue("reason", reason);
        option.setVariableValue("exitTypeId", exitTypeId);
        option.setVariableValue("appsituation", appsituation);
        option.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(exitDate);
        option.setVariableValue("bakexitdate", dateString);
        option.setVariableValue("removebakappid", String.valueOf(removebakappid));
        // The operation runs on the to-do record ids taken from the form parameter, not on the
        // cadre files in the grid.
        OperationResult operationResult =
                OperationServiceHelper.executeOperate("remove", "soebs_bakcadretodolist", this.getIdArr(), option);
        if (!operationResult.isSuccess()) {
            // The error messages are reworded before they are shown, so the dialog that follows
            // names the record each message belongs to.
            this.handleOperationResult(operationResult, this.getIdArr());
        }
        if (!operationResult.isSuccess()) {
            this.getView().getParentView().showOperationResult(operationResult,
                    ResManager.loadKDString("后备退出", "BakCadreTodoRemovePlugin_0", "sihc-soebs-formplugin"));
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            args.setCancel(true);
        }
    }

    /* 处理结果 */
    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        // The to-do records are loaded again by id to build a map from id to a display label that
        // NumberNameConvertUtils derives from them.
        DynamicObject[] dynamicObjects =
                HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        // Only batches of more than one record are reworded; a single error needs no label, e.g.
        // ids [7, 9] with an error on 9 become "label-of-9：message".
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // Messages with no primary key, or with an id that has no label, keep their text.
                String appendMsg = operateInfo.getPkValue() == null ? null : numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent event) {
        super.beforeClosed(event);
        // With approval off, the unsaved-change check on close is skipped, so closing after a
        // completed savedata does not ask whether to save.
        event.setSkipNoField(true);
        final Boolean rembakapproval = (Boolean) this.getModel().getValue("rembakapproval");
        if (!rembakapproval) {
            event.setCheckDataChange(false);
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // This handles the confirm prompt opened by changedManageOrg; "Yes" deletes every entry
        // row, and "Cancel" restores the cached old org.
        final String callbackId = messageBoxClosedEvent.getCallBackId();
        if (CHANGE_MANAGE_ORG_CALL_BACK.equals(callbackId)) {
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                // 当管理权组织发生变化时候，如果是点击【是】，则清空之前选择的所有数据
                this.getModel().deleteEntryData("entryentity");
            } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
                // The flag has to be put in the cache before setValue, because setValue fires
                // propertyChanged at once and changedManageOrg must see the flag in order to skip
                // the prompt.
                this.getPageCache().put(ROLLBACK_MANAGE_ORG_CACHE, "rollBack");
                this.getModel().setValue("manageorg",
                        this.getPageCache().get(MANAGE_ORG_OLD_VALUE_CACHE));
                // 当管理权组织发生变化时候，如果是点击【否】，则还原管理权组织的值，这里的两个缓存则是为了在还原的时候不再弹出确认提示
            }
        }
    }

    /**
     * 后备退出-选择后备
     */
    private void opSelectBak() {
        final FormShowParameter showParameter = new FormShowParameter();
        // The picker is limited to the bill's current management org, and its result comes back to
        // closedCallBack under the action id "customadd".
        showParameter.setFormId("soebs_selectbak");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "customadd"));
        showParameter.setCustomParam("manageorg", this.getModel().getDataEntity(true).getLong("manageorg.id"));
        this.getView().showForm(showParameter);
    }

    /**
     * 去掉已选择的后备干部，并把分录总数限制在1000条以内，超出部分丢弃并提示
     * “最多可选择1000条数据。”
     */
    private List<Long> checkFillUnitsSize(List<Long> bakfileIds) {
        // The ids already in the grid are collected so that the newly picked ids can be filtered
        // against them.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        List<Long> selectedIds = entryEntity.stream().map(item -> item.getLong("bakcadre.id")).collect(Collectors.toList());
        // 防止选择重复数据
        bakfileIds = bakfileIds.stream().filter(item -> !selectedIds.contains(item)).collect(Collectors.toList());
        int total = bakfileIds.size() + selectedIds.size();
        if (total > 1000) {
            List<Long> needRemoveIds = new ArrayList<>(16);
            // E.g. 990 rows in the grid and 20 new ids give a total of 1010; the last 10 new ids
            // are dropped, 10 are kept, and the tip is shown.
            int needRemoveTotal = total - 1000;
            for (int i = bakfileIds.size() - needRemoveTotal; i < bakfileIds.size(); i++) {
                needRemoveIds.add(bakfileIds.get(i));
            }
            bakfileIds.removeAll(needRemoveIds);
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择1000条数据。", "BakRemoveApprovalPlugin_2", "sihc-soebs-formplugin"));
        }
        return bakfileIds;
    }

    /**
     * 弹出批量调整页面
     */
    private void openBatchSetting() {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_batchsetting");
        // The dialog opens as a modal in add-new mode, and its values are applied to the selected
        // rows in closedCallBack under "batchsetting".
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "batchsetting"));
        this.getView().showForm(formShowParameter);
    }

    public DynamicObject[] getEntryDOArrFromDB() {
        // With no ids passed, an empty array is returned without a query; otherwise only the
        // matching to-do records with operatestatus "1" are loaded, with just the fields
        // initSceneInfo uses.
        final Object[] idArr = this.getIdArr();
        if (idArr.length == 0) {
            return new DynamicObject[0];
        }
        return Arrays.stream(HRBaseServiceHelper.create("soebs_bakcadretodolist")
                        .load("id,appointinfo,quittype,employee",
                                new QFilter[]{new QFilter("id", "in", Arrays.asList(idArr)),
                                        new QFilter("operatestatus", "=", "1")}))
                .toArray(DynamicObject[]::new);
    }

    private Object[] getIdArr() {
        final FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The "ids" parameter is read as a fastjson JSONArray; null or empty gives an empty array,
        // which callers use to skip queries.
        final JSONArray idArr = (JSONArray) showParameter.getCustomParam("ids");
        if (CollectionUtils.isEmpty(idArr)) {
            return new Object[0];
        }
        return idArr.toArray();
    }

    /**
     * 默认管理权组织
     */
    private void setManageOrg() {
        // An org that is already set is kept; otherwise the user's authorized orgs are looked up
        // through the "soebs_researchplan" entity under the current app.
        Object manageorg = this.getModel().getValue("manageorg");
        if (!HRObjectUtils.isEmpty(manageorg)) {
            return;
        }
        AuthorizedOrgTeamResult result = ManageOrgExternalService.getOrg("soebs_researchplan",
                this.getView().getFormShowParameter().getCheckRightAppId());
        // A user with rights to all orgs, or no result at all, gets no default, because no single
        // org can be picked.
        if (result == null || result.isHasAllOrgPerm()) {
            return;
        }
        Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
        // Only the org list under key 1040 of the permission map is used; a default is set only
        // when exactly one org object comes back for it.
        List<Long> orgIds = permOrgTeamMap.get(1040L);
        DynamicObject[] dynamicObjects =
                ServiceFactory.getService(BakEmployeeApplicationService.class).getManageorgObjects(orgIds);
        // 如果只有一个组织，则直接赋值
        if (dynamicObjects == null || dynamicObjects.length != 1) {
            return;
        }
        this.getModel().setValue("manageorg", dynamicObjects[0]);
    }
}
