/*
 * Checks the rows of people added to a research task before the import saves them. Each row first
 * goes through ResPlanPermissionValidator.checkEmployeeRow with this form's field names, the
 * task's existing employees and the AddPersonValidator message-key prefix. A passing row must then
 * belong to the set of employees of the research unit, which the import plug-in puts in the shared
 * cache under a key built from the current user id.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.LocalCacheUtils;
import kd.sihc.soebs.formplugin.web.bakcadre.researchplan.validator.ResPlanPermissionValidator;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 调研任务补充人员校验
 */
public class AddPersonValidator extends AbstractEntryValidateHandler {

    /**
     * Fetched once when the class loads and used to list the employees within the research unit.
     */
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = ServiceFactory.getService(BakEmployeeApplicationService.class);

    /**
     * The employees already in the task: planned and added.
     */
    private final List<Long> employees;

    /**
     * The caller's list is kept as given; rows of this import are never added to it, so it
     * reflects only who was in the task before.
     */
    public AddPersonValidator(List<Long> employees) {
        this.employees = employees;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Runs in the BEFORE stage, like the plan validator.
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        // With no rows the cache is not read.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        //调研单位，由导入插件按当前用户缓存
        Object adminOrgId = LocalCacheUtils.createCache().get("ResearcherEntryImportEdit_" + RequestContext.get().getCurrUserId());
        //调研单位及其下级组织内的人员
        List<Long> unitEmployees = adminOrgId == null ? Lists.newArrayListWithCapacity(0)
                : bakEmployeeApplicationService.matchAuthorScopeEmployee((Long) adminOrgId, null);

        // The unit's employee list is built once before this loop; when the cache holds no unit it
        // is empty, so every row that passes checkEmployeeRow then gets the out-of-range message.
        for (EntryImptBillData item : list) {
            // The row's values sit under the addpersonentity key.
            JSONObject addpersonentity = (JSONObject) item.getData().get("addpersonentity");
            // The prefix makes failure messages use the AddPersonValidator_n resource keys, and
            // the start date is read from addworkstartdate.
            DynamicObject[] queryMainPosByEmployees = ResPlanPermissionValidator.checkEmployeeRow(item, importLog,
                addpersonentity, "addnumberimport", "addworkstartdate", employees, "AddPersonValidator");
            // null means checkEmployeeRow has already written the row's message.
            if (queryMainPosByEmployees == null) {
                continue;
            }
            // The employee id is read back from the first main post, and membership is judged by
            // person rather than by admin org as in the plan validator.
            long employeeId = queryMainPosByEmployees[0].getLong("employee.id");
            //判断是否属于调研单位范围内
            if (!unitEmployees.contains(employeeId)) {
                // Written when the person is outside the unit's employees; checking goes on with
                // the next row.
                writeRowLog(item, importLog, ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u4e0d\u5728\u6743\u9650\u8303\u56f4\u5185\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "AddPersonValidator_11", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * An instance copy of the plan validator's private helper, tying the message to the item's
     * sheet and row range.
     */
    private void writeRowLog(EntryImptBillData item, ImportLog importLog, String msg) {
        importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(), msg);
    }
}
