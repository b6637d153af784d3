/*
 * Validates rows of a multi-entry import, each carrying a "rserentity" JSON object, and writes a
 * message into the ImportLog for every problem found. Before looping it gathers data that depends
 * only on the current user: the app id and report org id from a distributed cache keyed by user
 * id, the admin orgs the user is authorized for, one permission check, the ids of employees that
 * already have research data, and the employee ids in the report org's scope. Each row then passes
 * through format checks on its employee number and dates, the private completeness helpers, and
 * lookups of the employee's status, duplicates, report scope and admin org. Most failed checks log
 * and `continue` to the next row. The completeness helpers and the two scope checks only log, so
 * one row can collect several messages.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher.validator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 后备干部数据权限校验
 */
public class PermissionValidator extends AbstractEntryValidateHandler {

    /**
     * The three services are resolved once through ServiceFactory when the class is initialized,
     * and they are shared by every instance and every call to validate.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService)ServiceFactory.getService(HRCSEmployeeDomainService.class);
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = (BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class);
    private static final ResearcherDomainService researcherDomainService = (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);
    private static final Log LOG = LogFactory.getLog(PermissionValidator.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Both cache reads use keys suffixed with the current user id, so they only see values
        // stored for this user; a missing app id key leaves appId null, and that null is passed on
        // unchanged to every later call.
        DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        long currUserId = RequestContext.get().getCurrUserId();
        String appId = (String)distributeSessionlessCache.get("CURRENT_APPID_" + currUserId);

        // Arguments for getUserAdminOrgsF7, in order: user id, app id, the "soebs_reportappr"
        // form, a fixed code string, the "adminorg" field and an empty parameter map.
        Object[] objectData = new Object[]{ RequestContext.get().getCurrUserId(), appId, "soebs_reportappr",
                "47150e89000000ac", "adminorg", new HashMap() };
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(objectData);
        LOG.info("ResPlanPermissionValidator.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        // This list is tested together with isHasAllOrgPerm in the last row check, so an empty
        // list still lets rows pass when the user holds all-org permission.
        List<Long> userAdminOrgIdList = ((AuthorizedOrgResult)authorizedAdminOrgs).getHasPermOrgs();

        //判断后备呈报的修改权限
        boolean permission = PermissionServiceHelper.checkPermission(currUserId, appId, "soebs_reportappr", "4715a0df000000ac");

        //获取已存在的调研数据
        List<Long> employees =researcherDomainService.getExistingEmployee();

        //导入数据中的工号
        List<String> employeeNums = list.stream().map(billNoObjz->{
             JSONObject rserdata = (JSONObject) billNoObjz.getData().get("rserentity");
             return String.valueOf(rserdata.get("empnumber"));
             }).collect(Collectors.toList());

        //当前账号权限范围内符合条件的人员id
        List<Long> hasPermissionEmployeeNumMap = Lists.newArrayListWithCapacity(0);
        if (!employeeNums.isEmpty()) {
            // The report org id is cached as a string and parsed with Long.parseLong; a
            // non-numeric value throws NumberFormatException and stops the whole validation.
            String reportId = (String)distributeSessionlessCache.get("REPORT_ORG_" + currUserId);
            if (!Objects.isNull(reportId)) {
                hasPermissionEmployeeNumMap = ((BakEmployeeApplicationService)(ServiceFactory.getService
                        (BakEmployeeApplicationService.class))).matchAuthorScopeEmployee(Long.parseLong(reportId), appId);
            }
        }

        for (EntryImptBillData item : list) {
            // Without the permission, each row gets only the PermissionValidator_1 message, and
            // all field and employee checks in the else branch are skipped.
            if (!permission) {
                importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                        ResManager.loadKDString("\u65e0\u540e\u5907\u5448\u62a5\u7684\u4fee\u6539\u6743\u9650\u3002", "PermissionValidator_1", "sihc_soebs_formplugin", new Object[0]));
            } else {
                JSONObject entityData = item.getData();
                JSONObject rsrentity = (JSONObject) entityData.get("rserentity");
                //工号
                String employeeNumber = rsrentity.getString("empnumber");
                // StringUtils.isEmpty treats both null and "" as missing, and the row stops here
                // with PermissionValidator_4.
                if (StringUtils.isEmpty(employeeNumber)) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u5de5\u53f7\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", "PermissionValidator_4", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                Object eStartDate = rsrentity.get("startdate");
                // Only presence is tested here; the format is tested by the parse just below.
                if (Objects.isNull(eStartDate)) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", "PermissionValidator_5", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                //用工开始日期
                java.util.Date workstartdate;
                try {
                    // The parsed date is needed later as the second key of queryEmployee. A
                    // ParseException logs PermissionValidator_3 and skips the row.
                    workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
                } catch (ParseException e) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u65f6\u95f4\u8f6c\u6362\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_3", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // The five optional date fields recomdate, appdate, remeettime, talkdate and
                // reviewdate are checked only when non-empty, against "yyyy-MM-dd HH:mm:ss". The
                // parsed value is discarded. The first field that fails logs
                // PermissionValidator_17 and skips the row, so later date fields of that row are
                // not reported.
                if (StringUtils.isNotEmpty(rsrentity.getString("recomdate")) ) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("recomdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeRowLog(item, importLog, ResManager.loadKDString("\u65e5\u671f\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_17", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }

                // Same pattern check for appdate, which reaches this point only if recomdate was
                // empty or valid.
                if (StringUtils.isNotEmpty(rsrentity.getString("appdate")) ) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("appdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeRowLog(item, importLog, ResManager.loadKDString("\u65e5\u671f\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_17", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }

                // remeettime passes this string check before checkMeetingTimeRequired reads it
                // again with getDate.
                if (StringUtils.isNotEmpty(rsrentity.getString("remeettime")) ) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("remeettime"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeRowLog(item, importLog, ResManager.loadKDString("\u65e5\u671f\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_17", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }

                // talkdate passes this string check before checkTalkOpinionRequired reads it again
                // with getDate.
                if (StringUtils.isNotEmpty(rsrentity.getString("talkdate")) ) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("talkdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeRowLog(item, importLog, ResManager.loadKDString("\u65e5\u671f\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_17", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }

                // reviewdate passes this string check before checkReviewOpinionRequired reads it
                // again with getDate.
                if (StringUtils.isNotEmpty(rsrentity.getString("reviewdate")) ) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("reviewdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeRowLog(item, importLog, ResManager.loadKDString("\u65e5\u671f\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "PermissionValidator_17", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }

                // The completeness helpers never skip the row. They run before the employee
                // lookup, so their messages appear even for rows whose employee is later not
                // found.
                checkTrainTargetRequired(importLog, item, rsrentity);
                checkRecomOrgTypeRequired(importLog, item, rsrentity);
                checkMeetingTimeRequired(importLog, item, rsrentity);
                checkTalkOpinionRequired(importLog, item, rsrentity);
                checkReviewOpinionRequired(importLog, item, rsrentity);
                checkResearchResultRequired(importLog, item, rsrentity);

                // The employee is matched by both number and start date, so a correct number
                // paired with the wrong start date still logs PermissionValidator_2.
                DynamicObject employee = service.queryEmployee(employeeNumber,workstartdate);
                if (HRObjectUtils.isEmpty(employee)) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\uff0c\u8bf7\u6838\u5bf9\u5de5\u53f7\u548c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u3002", "PermissionValidator_2", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // From here on the row is identified by employee id, which the following service
                // calls and list lookups all use.
                long employeeId = employee.getLong("id");
                //过滤离职人员
                if ( bakEmployeeApplicationService.filterEmployee(employeeId)) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\u6216\u5df2\u79bb\u804c\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "ResPlanPermissionValidator_10", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // A true result means the employee is already in an ongoing report, and the row
                // stops with PermissionValidator_6.
                Boolean inWay =  researcherDomainService.validateInWay(employeeId);
                if(inWay){
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u6b63\u5728\u5448\u62a5\u4e2d\uff0c\u8bf7\u79fb\u9664\u540e\u91cd\u65b0\u5bfc\u5165\u3002", "PermissionValidator_6", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // Because employees is not updated inside the loop, two rows for the same employee
                // in one file are each compared only with the data loaded before the loop.
                if(!employees.isEmpty() && employees.contains(employeeId)){
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u5df2\u5b58\u5728\u3002", "PermissionValidator_7", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                //判断是否属于呈报单位范围内
                if(hasPermissionEmployeeNumMap== null || !hasPermissionEmployeeNumMap.contains(employeeId)){
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u4e0d\u5c5e\u4e8e\u5448\u62a5\u5355\u4f4d\u8303\u56f4\u5185\uff0c\u8bf7\u6838\u5bf9\u4eba\u5458\u6570\u636e\u3002",
                                    "PermissionValidator_8", "sihc_soebs_formplugin", new Object[0]));
                }
                // The query takes a list holding only this employee's id. An empty or null result
                // logs ResPlanPermissionValidator_8 and skips the row; otherwise only the first
                // returned record is used.
                DynamicObject[] queryMainPosByEmployees=  SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(new Object[]{Long.valueOf(employeeId)}));
                if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                    //任职经历为空 录入异常
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u65e0\u6709\u6548\u4efb\u804c\u7ecf\u5386\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "ResPlanPermissionValidator_8", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                DynamicObject queryMainPosByEmployee = queryMainPosByEmployees[0];
                // Reads the admin org id from the main position record through the dotted property
                // path "adminorg.id".
                long adminOrgId = queryMainPosByEmployee.getLong("adminorg.id");
                //判断是否在行政组织权限范围内
                if (!userAdminOrgIdList.contains(adminOrgId) && !authorizedAdminOrgs.isHasAllOrgPerm()) {
                    importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(),
                            ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u4e0d\u5728\u6743\u9650\u8303\u56f4\u5185\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "ResPlanPermissionValidator_11", "sihc_soebs_formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Requires researchresult once any related field is filled: a groupleader object with an "id"
     * key, a non-empty groupmember array, groupopinion or rereportdesc. If every one of them is
     * empty, an empty result is accepted and nothing is logged.
     */
    private void checkResearchResultRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        String researchResult = rsrentity.getString("researchresult");
        if (StringUtils.isEmpty(researchResult)) {
            boolean hasData = false;
            // getJSONObject returns null when the key is absent; a present object counts only if
            // it has an "id" key, and containsKey is true even when that id's value is null.
            JSONObject groupleader = rsrentity.getJSONObject("groupleader");

           if (groupleader != null && groupleader.containsKey("id")) {
                hasData = true;
            }

            JSONArray groupmember = rsrentity.getJSONArray("groupmember");
            if (groupmember != null && groupmember.size() > 0) {
                hasData = true;
            }

            String groupopinion = rsrentity.getString("groupopinion");
            if (StringUtils.isNotEmpty(groupopinion)) {
                hasData = true;
            }

            String rereportdesc = rsrentity.getString("rereportdesc");
            if (StringUtils.isNotEmpty(rereportdesc)) {
                hasData = true;
            }

            if (hasData) {
                writeRowLog(item, importLog,ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u8c03\u7814\u7ed3\u8bba\u3002", "PermissionValidator_16", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Requires reviewopinion once reviewdate, a reviwer object with an "id" key, or
     * reviewillustrate is present, and then logs PermissionValidator_15. The key "reviwer" is read
     * exactly as spelled.
     */
    private void checkReviewOpinionRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        String reviewOpinion = rsrentity.getString("reviewopinion");
        if (StringUtils.isEmpty(reviewOpinion)) {
            boolean hasData = false;
            // fastjson's getDate converts the stored value to a Date, and validate has already
            // checked the string form of this field.
            Date reviewdate = rsrentity.getDate("reviewdate");
            if (reviewdate != null) {
                hasData = true;
            }

            JSONObject reviwer = rsrentity.getJSONObject("reviwer");
            if (reviwer != null && reviwer.containsKey("id")) {
                hasData = true;
            }

            String reviewillustrate = rsrentity.getString("reviewillustrate");
            if (StringUtils.isNotEmpty(reviewillustrate)) {
                hasData = true;
            }

            if (hasData) {
                writeRowLog(item, importLog,ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u7ed3\u8bba\u6027\u610f\u89c1\u3002", "PermissionValidator_15", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Requires talkopinion once talkdate, talklocation or talkillustrate is filled, and then logs
     * PermissionValidator_14; with all of them empty, nothing is logged.
     */
    private void checkTalkOpinionRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        String talkOpinion = rsrentity.getString("talkopinion");
        if (StringUtils.isEmpty(talkOpinion)) {
            boolean hasData = false;
            Date talkdate = rsrentity.getDate("talkdate");
            if (talkdate != null) {
                hasData = true;
            }

            String talkLocation = rsrentity.getString("talklocation");
            if (StringUtils.isNotEmpty(talkLocation)) {
                hasData = true;
            }

            String talkillustrate = rsrentity.getString("talkillustrate");
            if (StringUtils.isNotEmpty(talkillustrate)) {
                hasData = true;
            }

            if (hasData) {
                writeRowLog(item, importLog,ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u8c08\u8bdd\u7ed3\u8bba\u3002", "PermissionValidator_14", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Unlike the other helpers, this one has two required fields, remeettime and remeetconclusion,
     * and each counts as related data for the other. Example: a time with no conclusion sets
     * hasData and logs only PermissionValidator_13; a subject alone, with both empty, logs both
     * PermissionValidator_12 and PermissionValidator_13.
     */
    private void checkMeetingTimeRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        Date meetingTime = rsrentity.getDate("remeettime");
        String meetingConclusion = rsrentity.getString("remeetconclusion");
        // When both required fields are filled, the block is skipped and nothing is logged,
        // whatever the other meeting fields hold.
        if (meetingTime == null || StringUtils.isEmpty(meetingConclusion)) {
            boolean hasData = false;

            String remeetSubjcet = rsrentity.getString("remeetsubjcet");
            if (StringUtils.isNotEmpty(remeetSubjcet)) {
                hasData = true;
            }

            String remeetLocation = rsrentity.getString("remeetlocation");
            if (StringUtils.isNotEmpty(remeetLocation)) {
                hasData = true;
            }

            String remeetilluStrate = rsrentity.getString("remeetillustrate");
            if (StringUtils.isNotEmpty(remeetilluStrate)) {
                hasData = true;
            }

            if (meetingTime != null) {
                hasData = true;
            }

            if (StringUtils.isNotEmpty(meetingConclusion)) {
                hasData = true;
            }

            if (hasData) {
                if (meetingTime == null) {
                    writeRowLog(item, importLog, ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u4f1a\u8bae\u65e5\u671f\u3002", "PermissionValidator_12", "sihc_soebs_formplugin", new Object[0]));
                }

                if (StringUtils.isEmpty(meetingConclusion)) {
                    writeRowLog(item, importLog,ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u4f1a\u8bae\u7ed3\u8bba\u3002", "PermissionValidator_13", "sihc_soebs_formplugin", new Object[0]));
                }
            }

        }
    }

    /**
     * Requires recomorgtype once any recommendation detail is present, and then logs
     * PermissionValidator_11.
     */
    private void checkRecomOrgTypeRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        // Optional.ofNullable(...).orElse("") turns a null value into "", so the empty test below
        // covers both cases.
        String recommendOrgType = Optional.ofNullable(rsrentity.getString("recomorgtype")).orElse("");
        if (StringUtils.isEmpty(recommendOrgType)) { // 推荐单位类型 字段为空
            boolean hasData = false;
            JSONObject recommendOrgJson = rsrentity.getJSONObject("recomorg"); // 推荐单位基础资料
            // The recommending org counts if the recomorg object has an "id" key; only when it
            // does not is the free-text recomorgtext used as the fallback.
            if (recommendOrgJson != null && recommendOrgJson.containsKey("id")) {
                hasData = true;
            } else {
                String recommendOrgName = Optional.ofNullable(rsrentity.getString("recomorgtext")).orElse("");
                if (StringUtils.isNotEmpty(recommendOrgName)) {
                    hasData = true;
                }
            }

            // The recommender follows the same rule: the recomer object with an "id" key counts
            // first, and recomerout is the text fallback.
            JSONObject recommends = rsrentity.getJSONObject("recomer"); // 推荐人基础资料
            if (recommends != null && recommends.containsKey("id")) {
                hasData = true;
            } else {
                String recommendName = Optional.ofNullable(rsrentity.getString("recomerout")).orElse("");
                if (StringUtils.isNotEmpty(recommendName)) {
                    hasData = true;
                }
            }

            String recommendReason = Optional.ofNullable(rsrentity.getString("recomeva")).orElse("");
            if (StringUtils.isNotEmpty(recommendReason)) {
                hasData = true;
            }

            // recomdate, read here as a Date, also counts as a recommendation detail on its own.
            Date recommendDate = rsrentity.getDate("recomdate");
            if (recommendDate != null) {
                hasData = true;
            }

            if (hasData) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u63a8\u8350\u5355\u4f4d\u7c7b\u578b\u3002", "PermissionValidator_11", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Requires traintarget once a trainmeasure object with an "id" key or a non-empty traindesc is
     * present, and then logs PermissionValidator_10.
     */
    private void checkTrainTargetRequired(ImportLog importLog, EntryImptBillData item, JSONObject rsrentity) {
        JSONObject trainTargets = rsrentity.getJSONObject("traintarget"); // 培养目标
        // The target counts as missing when the object is absent or has no "id" key; an object
        // whose "id" key holds null still counts as present.
        if (trainTargets == null || !trainTargets.containsKey("id")) {
            boolean hasData = false;
            JSONObject trainMeasures = rsrentity.getJSONObject("trainmeasure");  // 培养措施
            if (trainMeasures != null && trainMeasures.containsKey("id")) {
                hasData = true;
            }
            String trainDesc = Optional.ofNullable(rsrentity.getString("traindesc")).orElse("");
            if (StringUtils.isNotEmpty(trainDesc)) {
                hasData = true;
            }
            if (hasData) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u57f9\u517b\u76ee\u6807\u3002", "PermissionValidator_10", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Writes the message against the row span from startIndex to endIndex of the item's sheet, in
     * the same way as the inline writeRowLog calls in validate.
     */
    private void writeRowLog(EntryImptBillData item, ImportLog importLog, String msg) {
        importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(), msg);
    }
}
