/*
 * Checks the researcher rows being imported into a research plan before the import saves them.
 * validate fetches the orgs the current user is authorised for once, collects the employees the
 * plan already has, and sends each row through checkEmployeeRow, which stops at the first failed
 * check, writes its message to the row and gives null. A row that passes is also checked against
 * the user's admin org rights. checkEmployeeRow is public and static because the research-task
 * import reuses it with its own fields and message-key prefix, so both validators depend on the
 * same check order.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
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
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 调研方案导入人员数据权限校验
 */
public class ResPlanPermissionValidator extends AbstractEntryValidateHandler {

    /**
     * Static, so the static checkEmployeeRow can use it; it is fetched once when the class loads.
     */
    private static final HRCSEmployeeDomainService service = ServiceFactory.getService(HRCSEmployeeDomainService.class);
    /**
     * Also static and shared with checkEmployeeRow, which uses it to turn away employees it
     * filters out.
     */
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = ServiceFactory.getService(BakEmployeeApplicationService.class);

    /**
     * The plan's researcher rows as they stand before the import.
     */
    private final DynamicObjectCollection entryEntity;

    /**
     * May be null or empty; validate treats both as "no existing researchers".
     */
    public ResPlanPermissionValidator(DynamicObjectCollection entryEntity) {
        this.entryEntity = entryEntity;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // BEFORE places this check ahead of the import's other validation.
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        // With no rows there is nothing to check, and the authorised orgs are not fetched.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Built once per validate call, so the authorised orgs are looked up once for all rows
        // rather than per row.
        Object[] objectData = new Object[]{RequestContext.get().getCurrUserId(), null, "soebs_researchplan",
                "47150e89000000ac", "adminorg", new HashMap()};
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(objectData);
        // Kept as a list; a user with the right to all orgs may have ids missing here, which is
        // why the all-org flag is tested separately below.
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();

        //方案中已存在的人员
        List<Long> employees = Lists.newArrayListWithCapacity(0);
        // Read once before the loop; people added by rows of this same import are not added to the
        // list.
        if (!HRObjectUtils.isEmpty(entryEntity) && !entryEntity.isEmpty()) {
            // impemployee.id is the employee of each existing row; boxed as Long, matching the
            // boxed employee ids checkEmployeeRow compares.
            employees = entryEntity.stream().map(entry -> entry.getLong("impemployee.id")).collect(Collectors.toList());
        }

        for (EntryImptBillData item : list) {
            // The row's values sit under the replanempentry key, and the field names passed next
            // must match that object's keys.
            JSONObject replanempentry = (JSONObject) item.getData().get("replanempentry");
            DynamicObject[] queryMainPosByEmployees = checkEmployeeRow(item, importLog, replanempentry, "empnumber",
                "startdate", employees, "ResPlanPermissionValidator");
            // null means a message has already been written for the row, so it gets no second
            // message from the org check.
            if (queryMainPosByEmployees == null) {
                continue;
            }
            // Only the first main post is used, so the org of that post alone decides whether the
            // row is in range.
            long adminOrgId = queryMainPosByEmployees[0].getLong("adminorg.id");
            //判断是否在行政组织权限范围内
            if (!userAdminOrgIdList.contains(adminOrgId) && !authorizedAdminOrgs.isHasAllOrgPerm()) {
                // Written only when the org is not in the list and the user lacks the all-org
                // right; the message is added and the loop moves on, since this method does not
                // stop other rows.
                writeRowLog(item, importLog, ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u4e0d\u5728\u6743\u9650\u8303\u56f4\u5185\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "ResPlanPermissionValidator_11", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * The checks every imported person row takes: the employee number and the start date are given and
     * the date reads, the employee exists, has not left, is not among the existing employees yet and has a
     * main post. A failed check writes its message (resource key KEYPREFIX_n) to the row and gives null;
     * else the employee's main posts.
     */
    public static DynamicObject[] checkEmployeeRow(EntryImptBillData item, ImportLog importLog, JSONObject row,
            String numberField, String startDateField, List<Long> existing, String keyPrefix) {
        //工号
        String employeeNumber = row.getString(numberField);
        // StringUtils.isEmpty covers both null and "", so a blank cell fails here before the date
        // is looked at.
        if (StringUtils.isEmpty(employeeNumber)) {
            writeRowLog(item, importLog, ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u5de5\u53f7\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", keyPrefix + "_4", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // Any type is accepted; only a missing value fails here, and the conversion below decides
        // whether the value reads as a date.
        Object eStartDate = row.get(startDateField);
        if (Objects.isNull(eStartDate)) {
            writeRowLog(item, importLog, ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", keyPrefix + "_5", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        //用工开始日期
        Date workstartdate;
        try {
            // String.valueOf turns whatever the import gave into text before parsing, so a value
            // that is not a date text ends in the ParseException branch.
            workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
        } catch (ParseException e) {
            writeRowLog(item, importLog, ResManager.loadKDString("\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u65f6\u95f4\u8f6c\u6362\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", keyPrefix + "_3", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // The lookup uses both the number and the start date, so a right number with the wrong
        // date is reported as an unknown person.
        DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
        if (HRObjectUtils.isEmpty(employee)) {
            writeRowLog(item, importLog, ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\uff0c\u8bf7\u6838\u5bf9\u5de5\u53f7\u548c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u3002", keyPrefix + "_2", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // Later checks use the id rather than the number, so the existing-list test compares
        // primary keys.
        long employeeId = employee.getLong("id");
        //过滤离职人员
        if (bakEmployeeApplicationService.filterEmployee(employeeId)) {
            // A true result from filterEmployee means the person is excluded and the row stops
            // here.
            writeRowLog(item, importLog, ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\u6216\u5df2\u79bb\u804c\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", keyPrefix + "_10", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // employeeId is boxed to Long for contains, which compares values, so an id already in the
        // list rejects the row.
        if (existing.contains(employeeId)) {
            writeRowLog(item, importLog, ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u5df2\u5b58\u5728\u3002", keyPrefix + "_7", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // Asks for the main posts of this one employee only; callers use element 0 of the result.
        DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
        if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
            //任职经历为空 录入异常
            writeRowLog(item, importLog, ResManager.loadKDString("\u65e0\u6709\u6548\u4efb\u804c\u7ecf\u5386\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", keyPrefix + "_8", "sihc_soebs_formplugin", new Object[0]));
            return null;
        }
        // Non-null and non-empty when reached, so callers can read index 0 without a check.
        return queryMainPosByEmployees;
    }

    /**
     * Static so the static checkEmployeeRow can use it; the message is tied to the item's sheet
     * and its start-to-end row range.
     */
    private static void writeRowLog(EntryImptBillData item, ImportLog importLog, String msg) {
        importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(), msg);
    }
}
