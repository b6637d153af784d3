/*
 * Drives an HR form for keeping one employee job record, filling and locking the job-dependent
 * fields from the chosen job and narrowing every lookup list. For a record being added,
 * beforeBindData fills company and admin org from the primary position relation and the job from
 * the most recent job relation, then runs jobRelationInfo to fill the job's schemes, sequence,
 * family, class, grade, level and class long name. propertyChanged runs the same cascade when the
 * job changes, and clears dependent fields when the using organization or a scheme changes.
 * beforeF7Select limits the job and scheme lookups by using organization and the grade and level
 * lookups by the job's allowed range. All writes go through setValueIfExist, so the form may lack
 * any of the optional fields.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IAssignmentAttApplicationService;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;
import kd.sdk.hr.hspm.common.constants.DynConfigConstants;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sihc.soebs.common.constants.cadre.hrview.JobService;
import kd.sihc.soebs.common.enums.ExecuteTimingEnum;

/**
 * 员工任职信息维护编辑plugin
 */
public final class FileManageLyEmpJobPlugin extends AbstractFormPlugin
        implements ListRowClickListener, IDataModelListener, DynConfigConstants, BeforeF7SelectListener {

    /**
     * Records failed grade and level range calls and the ranges used to filter lookups.
     */
    private static final Log LOGGER = LogFactory.getLog(FileManageLyEmpJobPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // Each of the seven keys below must exist as a base-data control on the form, because the
        // control returned by getControl is used without a null check.
        super.registerListener(e);
        // 岗位
        BasedataEdit jobEdit = this.getControl("job");
        jobEdit.addBeforeF7SelectListener(this);
        // 岗位基准
        BasedataEdit jobScmEdit = this.getControl("jobscm");
        jobScmEdit.addBeforeF7SelectListener(this);
        // 职级基准
        BasedataEdit jobLevelEdit = this.getControl("joblevelscm");
        jobLevelEdit.addBeforeF7SelectListener(this);
        // 职等基准
        BasedataEdit jobGradeEdit = this.getControl("jobgradescm");
        jobGradeEdit.addBeforeF7SelectListener(this);
        // 职级
        BasedataEdit jobLevel = this.getControl("joblevel");
        jobLevel.addBeforeF7SelectListener(this);
        // 职等
        BasedataEdit jobGrade = this.getControl("jobgrade");
        jobGrade.addBeforeF7SelectListener(this);
        // 使用组织
        BasedataEdit buEdit = this.getControl("hrbu");
        buEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The end date picker is capped at the timeline's maximum effective end date; a form
        // without an enddate control skips this.
        DateEdit endDate = getControl("enddate");
        if (endDate != null) {
            endDate.setMaxDate(TimeLineServiceUtil.getMaxEffEndDate());
        }

        // The status requested by the caller decides the branch below, whatever status the view
        // already has.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The view is switched to VIEW only when VIEW is requested. The branch below tests the status
        // requested in the show parameter, so a new record takes the defaulting path.
        if (OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
            getView().setStatus(OperationStatus.VIEW);
        }
        // Any requested status other than EDIT or VIEW, such as adding a record, goes down the
        // defaulting path.
        if (!OperationStatus.EDIT.equals(formShowParameter.getStatus()) && !OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
            //新增
            //公司行政组织 && 默认主任职信息
            setRedundancyField();
            IAssignmentAttApplicationService assignmentAttApplicationService = IAssignmentAttApplicationService.getInstance();
            // 获取最近一条任职记录的信息赋值给当前任职记录
            DynamicObject recentlyDy = assignmentAttApplicationService.queryCurrentEmpjobrel(getAssigmentId(), "job");
            if (!HRObjectUtils.isEmpty(recentlyDy)) {
                copyRecentDyInfo(recentlyDy);
            }

            // BEFOREBINDDATA timing keeps an existing jobscm when the job has no single scheme,
            // and clears nothing when no job was copied.
            jobRelationInfo(ExecuteTimingEnum.BEFOREBINDDATA);
            //使用组织不为空时岗位可编辑
            changeEditStatus("job");
            //职级基准 & 职等基准 不为空时职级 & 职等可编辑
            setEditWhenJoblevelscmAndJobgradescm();
        } else {
            //编辑或查看
            //拼接岗位类长名称
            setJobClassLongName();
        }
        // Values written while defaulting would otherwise leave the model marked as changed before
        // the user has touched it.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object opKey = formShowParameter.getCustomParams().get("opKey");
        // The "modify" operation locks every field except description, so only the description can
        // be edited.
        if (!Objects.isNull(opKey) && "modify".equals(opKey)) {
            Set<String> keySet = this.getModel().getDataEntityType().getAllFields().keySet();
            keySet.forEach(key -> {
                if ("description".equals(key)) {
                    this.getView().setEnable(Boolean.TRUE, key);
                } else {
                    this.getView().setEnable(Boolean.FALSE, key);
                }
            });
        }

        // The hierarchy is this form, then the list view that opened it, then the cadre info view;
        // a missing parent at either level ends the method with the status left as it is.
        IFormView listView = this.getView().getParentView();
        if (listView == null) {
            return;
        }
        IFormView cadreInfoView = listView.getParentView();
        if (cadreInfoView == null) {
            return;
        }
        //识别父页面是否只有查看 底下子tab页 不可操作
        String entity = (String) cadreInfoView.getModel().getValue("entity");
        //干部档案  干部档案快照 干部档案bak表 干部档案bak快照 查看 不能删除
        if (HRStringUtils.equals(entity, "soebs_cadrefile")
                || HRStringUtils.equals(entity, "soebs_cadrefilesnap")
                || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")
                || HRStringUtils.equals(entity, "soebs_bakcadrefiles")) {
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();
        //岗位变化时联动带出岗位相关信息
        if ("job".equals(key)) {
            // PROPERTYCHANGE timing means clearing the job also clears every job-derived field,
            // and an unclear jobscm is wiped.
            jobRelationInfo(ExecuteTimingEnum.PROPERTYCHANGE);
        } else if ("hrbu".equals(key)) {//使用组织变化时清空岗位 职级基准 职等基准
            // A job or scheme picked under the old using organization may not belong to the new
            // one, so all three are cleared; they become editable only when the new using
            // organization is not empty.
            this.setValueIfExist("job", null);
            this.setValueIfExist("joblevelscm", null);
            this.setValueIfExist("jobgradescm", null);
            this.changeEditStatus("job", "joblevelscm", "jobgradescm");

        } else if ("joblevelscm".equals(key) || "jobgradescm".equals(key)) {
            // Editability of level and grade follows whether their scheme is set, and only the
            // value under the changed scheme is cleared, since an earlier pick may not belong to
            // the new scheme.
            setEditWhenJoblevelscmAndJobgradescm();
            if ("joblevelscm".equals(key)) {
                this.setValueIfExist("joblevel", null);
            }
            if ("jobgradescm".equals(key)) {
                this.setValueIfExist("jobgrade", null);
            }
        }
    }

    /**
     * Each check is skipped when the form has no such scheme property, leaving that field's
     * enablement as it is.
     */
    private void setEditWhenJoblevelscmAndJobgradescm() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        //职级基准 & 职等基准 不为空时职级 & 职等可编辑
        if (PropertyHelper.existProperty(dynamicObject, "joblevelscm")) {
            DynamicObject joblevelscm = dynamicObject.getDynamicObject("joblevelscm");
            boolean isEditable = !HRObjectUtils.isEmpty(joblevelscm);
            getView().setEnable(isEditable, "joblevel");
        }
        if (PropertyHelper.existProperty(dynamicObject, "jobgradescm")) {
            DynamicObject jobgradescm = dynamicObject.getDynamicObject("jobgradescm");
            boolean isEditable = !HRObjectUtils.isEmpty(jobgradescm);
            getView().setEnable(isEditable, "jobgrade");

        }

    }


    private void copyRecentDyInfo(DynamicObject recentlyDy) {
        // A relation without a job copies nothing, so hrbu is never filled on its own.
        DynamicObject jobDy = recentlyDy.getDynamicObject("job");
        if (!HRObjectUtils.isEmpty(jobDy)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The using organization is set to the organization that created the job, and it is
            // written before the job because the hrbu change handler clears the job.
            if (PropertyHelper.existProperty(dataEntity, "hrbu")) {
                //使用组织
                setValueIfExist("hrbu", jobDy.getDynamicObject("createorg"));
            }
            //岗位
            if (PropertyHelper.existProperty(dataEntity, "job")) {
                setValueIfExist("job", jobDy);
            }
        }
    }

    /**
     * Used when the form opens for edit or view, where the stored job is not run through
     * jobRelationInfo; only the class long name is refreshed.
     */
    private void setJobClassLongName() {
        DynamicObject dy = this.getModel().getDataEntity();
        //岗位字段不存在直接return
        if (!isFieldExist("job") || Objects.isNull(dy.getDynamicObject("job"))) {
            return;
        }
        //拼接岗位类长名称
        Long jobId = dy.getLong("job.id");
        Date jobBsed = dy.getDate("job.bsed");
        if (jobId != 0) {
            List<Long> jobIds = new ArrayList<>();
            jobIds.add(jobId);
            //查询岗位类长名称
            Map<Long, String> invokeSelectJobClassResultMap = invokeSelectJobClass(jobIds, jobBsed);
            // Writes the name mapped to this job id, or null when the service returns no entries.
            this.setValueIfExist("jobclasslongname", CollectionUtils.isEmpty(invokeSelectJobClassResultMap) ? null : invokeSelectJobClassResultMap.get(jobId));
        }
    }



    /**
     * Fills or clears every job-derived field; the timing argument decides whether an empty job or
     * a job without a single scheme clears values (PROPERTYCHANGE) or leaves them
     * (BEFOREBINDDATA).
     */
    private void jobRelationInfo(ExecuteTimingEnum executeTimingEnum) {
        DynamicObject dy = this.getModel().getDataEntity();
        //岗位字段不存在直接return
        if (!isFieldExist("job")) {
            return;
        }
        DynamicObject jobDy = dy.getDynamicObject("job");
        if (HRObjectUtils.isEmpty(jobDy)) {
            if (executeTimingEnum == ExecuteTimingEnum.PROPERTYCHANGE) {
                //岗位被清空时清空岗位关联字段
                this.setValueIfExist("jobgradescm", null);
                this.setValueIfExist("joblevelscm", null);
                // With both schemes cleared, changeEditStatus makes them editable again whenever a
                // using organization is set.
                this.changeEditStatus("jobgradescm", "joblevelscm");
                this.setValueIfExist("jobscm", null);
                this.setValueIfExist("jobseq", null);
                this.setValueIfExist("jobfamily", null);
                this.setValueIfExist("jobclass", null);
            }
        } else {

            long jobId = jobDy.getLong("id");
            //查询岗位历史信息
            HrApiResponse invokeResult = invokeSelectJobHisinfo(Collections.singletonList(jobId));


            //带出职级基准 & 职等基准 为空时其字段可编辑
            if (null != invokeResult
                    && invokeResult.getCode().equals(EnumResponseCode.SUCCESS.getCode())
                    && !CollectionUtils.isEmpty((Collection<?>) invokeResult.getData())) {
                List<Map<String, Object>> data = (List<Map<String, Object>>) invokeResult.getData();
                Map<String, Object> jobInfo = data.get(0);
                // Both keys must be present as Long values in the first entry, because they are
                // cast to long; a value of 0 or below means the job has no fixed scheme.
                long jobGradeScmId = (long) jobInfo.get("jobgradescmid");
                long jobLevelScmId = (long) jobInfo.get("joblevelscmid");
                // A scheme the job fixes is set and locked; when the job fixes none, the field is
                // cleared and unlocked so the user can choose one. For example, jobgradescmid 12
                // with joblevelscmid 0 locks the grade scheme at 12 and leaves the level scheme
                // open.
                if (jobGradeScmId > 0) {
                    this.setValueIfExist("jobgradescm", jobGradeScmId);
                    this.getView().setEnable(Boolean.FALSE, "jobgradescm");
                } else {
                    this.setValueIfExist("jobgradescm", null);
                    this.getView().setEnable(Boolean.TRUE, "jobgradescm");

                }

                if (jobLevelScmId > 0) {
                    this.setValueIfExist("joblevelscm", jobLevelScmId);
                    this.getView().setEnable(Boolean.FALSE, "joblevelscm");
                } else {
                    this.setValueIfExist("joblevelscm", null);
                    this.getView().setEnable(Boolean.TRUE, "joblevelscm");
                }
            } else {
                // A failed or empty response clears both schemes but leaves their enablement as it
                // was.
                this.setValueIfExist("jobgradescm", null);
                this.setValueIfExist("joblevelscm", null);
            }

            //岗位关联 岗位基准
            if (null != jobDy.get("jobscm")
                    && jobDy.getDynamicObjectCollection("jobscm").size() == 1) {
                this.setValueIfExist("jobscm", jobDy.getDynamicObjectCollection("jobscm").get(0).get("fbasedataid"));
            } else if (executeTimingEnum == ExecuteTimingEnum.PROPERTYCHANGE) {
                this.setValueIfExist("jobscm", null);
            }
            //岗位序列
            this.setValueIfExist("jobseq", jobDy.getDynamicObject("jobseq"));
            //岗位族
            this.setValueIfExist("jobfamily", jobDy.getDynamicObject("jobfamily"));
            //岗位类
            this.setValueIfExist("jobclass", jobDy.getDynamicObject("jobclass"));
            //根据岗位获取职等范围
            List<Long> jobGradeIds = getJobGradeIds();
            //如果只存在一个 则自动赋值
            if (!CollectionUtils.isEmpty(jobGradeIds) && jobGradeIds.size() == 1) {
                this.setValueIfExist("jobgrade", jobGradeIds.get(0));
            } else {
                this.setValueIfExist("jobgrade", null);
            }
            //根据岗位获取职级范围
            List<Long> jobLevelIds = getJobLevelIds();
            //如果只存在一个 则自动赋值
            if (!CollectionUtils.isEmpty(jobLevelIds) && jobLevelIds.size() == 1) {
                this.setValueIfExist("joblevel", jobLevelIds.get(0));
            } else {
                this.setValueIfExist("joblevel", null);
            }

            //拼接岗位类长名称
            List<Long> jobIds = new ArrayList<>();
            jobIds.add(jobId);
            //查询岗位类长名称
            Map<Long, String> invokeSelectJobClassResultMap = invokeSelectJobClass(jobIds, jobDy.getDate("bsed"));
            this.setValueIfExist("jobclasslongname", CollectionUtils.isEmpty(invokeSelectJobClassResultMap) ? null : invokeSelectJobClassResultMap.get(jobId));

        }
    }


    /**
     * Returns job id to class long name for the given jobs at date bsed; callers treat an empty
     * map as no name.
     */
    private Map<Long, String> invokeSelectJobClass(List<Long> boids, Date bsed) {
        JobService jobService = JobService.getInstance();
        return jobService.querySelectJobClass(boids, bsed);
    }

    /**
     * 获取岗位职级范围
     * @return 职级id
     */
    private  List<Long> getJobLevelIds() {
        DynamicObject job = (DynamicObject) this.getValueIfExist("job");
        // 存放jobLevelId数组
        List<Long> jobLevelIdList = new ArrayList<>();
        if (job != null) {
            List<Long> boids = Collections.singletonList(job.getLong("id"));
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService", "getJobLevelRangeByJobId", new Object[]{boids, new Date()});
            // The response is a map holding code, ErrMsg and data, and data is a list of maps that
            // each hold a jobLevelRange list of maps keyed by jobLevelId.
            Integer code = (Integer) result.get("code");
            String errMsg = (String) result.get("ErrMsg");
            if (code != 200) {
                LOGGER.error(String.format("EmpJobRelEditPlugin#beforeF7Select IHBJMJobLevelGradeService.getJobLevelRangeByJobId error!, msg: %s", errMsg));
            } else {
                List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
                for (Map<String, Object> dataMap : data) {
                    // 岗位中包含的职级列表
                    List<Map<String, Object>> jobLevelRange = (List<Map<String, Object>>) dataMap.get("jobLevelRange");

                    for (Map<String, Object> jobLevelRangeMap : jobLevelRange) {
                        Long jobLevelId = (Long) jobLevelRangeMap.get("jobLevelId");
                        jobLevelIdList.add(jobLevelId);
                    }
                }
            }
        }
        return jobLevelIdList;
    }

    /**
     * Returns null both for a missing property and for an empty value, so callers handle both
     * cases alike.
     */
    private Object getValueIfExist(String key) {
        if (PropertyHelper.existProperty(this.getModel().getDataEntity(), key)) {
            return this.getModel().getValue(key);
        }
        return null;
    }


    /**
     * The returned response carries a list of maps as data, read by jobRelationInfo through the
     * jobgradescmid and joblevelscmid keys.
     */
    public HrApiResponse invokeSelectJobHisinfo(List<Long> jobIds) {
        JobService jobService = JobService.getInstance();
        return jobService.queryJobHisinfo(jobIds);
    }


    /**
     * Enables the given fields only when a using organization is chosen; a form without hrbu
     * leaves them as they are.
     */
    private void changeEditStatus(String... fields) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        if (PropertyHelper.existProperty(dynamicObject, "hrbu")) {
            DynamicObject hrBuDy = dynamicObject.getDynamicObject("hrbu");
            boolean isEditable = !HRObjectUtils.isEmpty(hrBuDy);
            getView().setEnable(isEditable, fields);
        }
    }


    /**
     * 获取岗位职等范围
     */
    private List<Long> getJobGradeIds() {
        DynamicObject job = (DynamicObject) this.getValueIfExist("job");
        // 存放jobGradeId数组
        List<Long> jobGradeIdList = new ArrayList<>();
        if (job != null) {
            List<Long> boids = Collections.singletonList(job.getLong("id"));
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService", "getJobGradeRangeByJobId", new Object[]{boids, new Date()});
            Integer code = (Integer) result.get("code");
            String errMsg = (String) result.get("ErrMsg");
            if (code != 200) {
                LOGGER.error(String.format("EmpJobRelEditPlugin#beforeF7Select IHBJMJobLevelGradeService.getJobGradeRangeByJobId error!, msg: %s", errMsg));
            } else {
                List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
                for (Map<String, Object> dataMap : data) {
                    // 岗位中包含的职等列表
                    List<Map<String, Object>> jobGradeRange = (List<Map<String, Object>>) dataMap.get("jobGradeRange");

                    for (Map<String, Object> jobGradeRangeMap : jobGradeRange) {
                        Long jobGradeId = (Long) jobGradeRangeMap.get("jobGradeId");
                        jobGradeIdList.add(jobGradeId);
                    }
                }
            }
        }
        return jobGradeIdList;
    }

    /**
     * 公司、行政组织 -> 取主任职记录的默认值
     */
    private void setRedundancyField() {
        // Skipped entirely when the form has neither company nor admin org, so no assignment id is
        // needed in that case.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        if (PropertyHelper.existProperty(dynamicObject, "company") || PropertyHelper.existProperty(dynamicObject, "adminorg")) {
            IEmpPosOrgRelApplicationService empPosOrgRelApplicationService = IEmpPosOrgRelApplicationService.getInstance();
            // 查询主任职记录
            DynamicObject primaryEmpposorgrel = empPosOrgRelApplicationService.queryPrimaryEmpPosOrgRel(getAssigmentId(), "id,company,adminorg");
            if (primaryEmpposorgrel != null) {
                if (PropertyHelper.existProperty(dynamicObject, "company")) {
                    this.setValueIfExist("company", primaryEmpposorgrel.get("company"));
                }
                if (PropertyHelper.existProperty(dynamicObject, "adminorg")) {
                    this.setValueIfExist("adminorg", primaryEmpposorgrel.get("adminorg"));
                }
            }
        }
    }

    private boolean isFieldExist(String key) {
        // Checks the entity type's field map, unlike getValueIfExist, which checks the bound data
        // entity.
        return this.getModel().getDataEntityType().getAllFields().containsKey(key);
    }

    /**
     * Missing keys are skipped without error, which lets the same cascade run on forms with
     * different field sets.
     */
    private void setValueIfExist(String key, Object value) {
        if (this.getModel().getDataEntityType().getAllFields().containsKey(key)) {
            this.getModel().setValue(key, value);
        }
    }


    private Long getAssigmentId() {
        // Reads the assignment custom param as a Long; a missing, empty or zero value is logged
        // and raises a localized business exception, ending the event that asked for it.
        Long assigmentId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("assignment"));
        if (assigmentId == null || assigmentId == 0) {
            LOGGER.error("assigmentId is null");
            throw new KDBizException(ResManager.loadKDString("数据异常", "EmpJobRelEditPlugin_0", "hr-hspm-formplugin", new Object[0]));
        }
        return assigmentId;
    }

    /**
     * 岗位、职级基准、职等基准：按使用组织过滤
     * 职级、职等：按岗位的职级/职等范围过滤
     * 使用组织：重置orgFunc & orgViewSchemeNumber参数
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Builds at most one filter for the lookup being opened and appends it to the list's
        // existing filters at the end; every other key opens an unfiltered list.
        BasedataEdit basedataEdit = (BasedataEdit)beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();
        QFilter qFilter = null;
        // 岗位、职级基准、职等基准
        if ("job".equals(key) || "joblevelscm".equals(key) || "jobgradescm".equals(key)) {
            DynamicObject hrBuDy = (DynamicObject) this.getValueIfExist("hrbu");
            // Without a using organization no filter is added, so the job and scheme lists are not
            // narrowed.
            if (hrBuDy != null) {
                // The base-data filter is computed for the lookup's own bill form id and the
                // chosen using organization's id.
                String billFormId = ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).getBillFormId();
                qFilter =  BaseDataServiceHelper.getBaseDataFilter(billFormId, hrBuDy.getLong("id"));
            }
        }

        // 职级
        if ("joblevel".equals(key)) {
            // 根据岗位获取职级范围
            List<Long> jobLevelIdList = getJobLevelIds();
            LOGGER.info("FileManageLyEmpJobPlugin#beforeF7Select, jobLevelIdList: {}", jobLevelIdList);
            // The job's level range wins; the level scheme filter applies only when the job gives
            // no range, and with neither the list is not narrowed.
            if (!jobLevelIdList.isEmpty()) {
                qFilter = new QFilter("id", "in", jobLevelIdList);
            } else {
                // 如果岗位范围为空，则按照所选职级基准进行过滤
                DynamicObject joblevelscm = (DynamicObject) this.getValueIfExist("joblevelscm");
                if (joblevelscm != null) {
                    qFilter = new QFilter("joblevelscm", "=", joblevelscm.getLong("id"));
                }
            }
        }

        // 职等
        if ("jobgrade".equals(key)) {
            // 根据岗位获取职等范围
            List<Long> jobGradeIdList = getJobGradeIds();
            LOGGER.info("FileManageLyEmpJobPlugin#beforeF7Select, jobGradeIdList: {}", jobGradeIdList);
            // Grade filtering follows the same order as level: the job's grade range first, then
            // the chosen grade scheme.
            if (!jobGradeIdList.isEmpty()) {
                qFilter = new QFilter("id", "in", jobGradeIdList);
            } else {
                // 如果岗位范围为空，则按照所选职等基准进行过滤
                DynamicObject jobgradescm = (DynamicObject) this.getValueIfExist("jobgradescm");
                if (jobgradescm != null) {
                    qFilter = new QFilter("jobgradescm", "=", jobgradescm.getLong("id"));
                }
            }
        }


        // 使用组织的orgFunc & orgViewSchemeNumber参数重置
        if ("hrbu".equals(key)) {
            MainEntityType dataEntityType = this.getView().getModel().getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            // The same parameter values are set once for each organization property on this form,
            // so the last run leaves the same result as the first.
            properties.forEach(entityProperty -> {
                if (!(entityProperty instanceof OrgProp)) {
                    return;
                }
                // 从任职的实体中获取使用组织的orgFunc,orgViewSchemeNumber
                MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("hrpi_empjobrel");
                DataEntityPropertyCollection empJobRelProperties = mainEntityType.getProperties();
                // These two values stay in use only when the job relation entity has no hrbu
                // property; otherwise that property's org function and view scheme number replace
                // them.
                String org_func = "21";
                String org_view_scheme_id = "21";
                if (empJobRelProperties.containsKey("hrbu")) {
                    OrgProp orgProp = (OrgProp) empJobRelProperties.get("hrbu");
                    org_func = orgProp.getOrgFunc();
                    org_view_scheme_id = orgProp.getOrgViewScheme().getNumber();
                }
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("orgFuncId", org_func);
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("orgViewSchemeNumber", org_view_scheme_id);
            });
        }

        // The lookup is expected to open a list, because its show parameter is cast to
        // ListShowParameter for the filter list.
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilterList = listShowParameter.getListFilterParameter().getQFilters();
        if (qFilter != null) {
            qFilterList.add(qFilter);
        }

    }


}
