package kd.sihc.soebs.formplugin.web.bakcadre.researchtask.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.LocalCacheUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 调研任务补充人员校验
 */
public class AddPersonValidator extends AbstractEntryValidateHandler {

    private static final HRCSEmployeeDomainService service = ServiceFactory.getService(HRCSEmployeeDomainService.class);
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = ServiceFactory.getService(BakEmployeeApplicationService.class);

    /**
     * The employees already in the task: planned and added.
     */
    private final List<Long> employees;

    public AddPersonValidator(List<Long> employees) {
        this.employees = employees;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        //调研单位，由导入插件按当前用户缓存
        Object adminOrgId = LocalCacheUtils.createCache().get("ResearcherEntryImportEdit_" + RequestContext.get().getCurrUserId());
        //调研单位及其下级组织内的人员
        List<Long> unitEmployees = adminOrgId == null ? Lists.newArrayListWithCapacity(0)
                : bakEmployeeApplicationService.matchAuthorScopeEmployee((Long) adminOrgId, null);

        for (EntryImptBillData item : list) {
            JSONObject addpersonentity = (JSONObject) item.getData().get("addpersonentity");
            //工号
            String employeeNumber = addpersonentity.getString("addnumberimport");
            if (StringUtils.isEmpty(employeeNumber)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u5de5\u53f7\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", "AddPersonValidator_4", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            Object eStartDate = addpersonentity.get("addworkstartdate");
            if (Objects.isNull(eStartDate)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u672a\u8bc6\u522b\u5230\u201c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u201d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\u3002", "AddPersonValidator_5", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            //用工开始日期
            Date workstartdate;
            try {
                workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
            } catch (ParseException e) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u65f6\u95f4\u8f6c\u6362\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u65e5\u671f\u683c\u5f0f\u3002", "AddPersonValidator_3", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
            if (HRObjectUtils.isEmpty(employee)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\uff0c\u8bf7\u6838\u5bf9\u5de5\u53f7\u548c\u7528\u5de5\u5f00\u59cb\u65e5\u671f\u3002", "AddPersonValidator_2", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            long employeeId = employee.getLong("id");
            //过滤离职人员
            if (bakEmployeeApplicationService.filterEmployee(employeeId)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u4eba\u5458\u4e0d\u5b58\u5728\u6216\u5df2\u79bb\u804c\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "AddPersonValidator_10", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            if (employees.contains(employeeId)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u5df2\u5b58\u5728\u3002", "AddPersonValidator_7", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
            if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                //任职经历为空 录入异常
                writeRowLog(item, importLog, ResManager.loadKDString("\u65e0\u6709\u6548\u4efb\u804c\u7ecf\u5386\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "AddPersonValidator_8", "sihc_soebs_formplugin", new Object[0]));
                continue;
            }
            //判断是否属于调研单位范围内
            if (!unitEmployees.contains(employeeId)) {
                writeRowLog(item, importLog, ResManager.loadKDString("\u8c03\u7814\u4eba\u5458\u4e0d\u5728\u6743\u9650\u8303\u56f4\u5185\uff0c\u8bf7\u6838\u5b9e\u6570\u636e\u3002", "AddPersonValidator_11", "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    private void writeRowLog(EntryImptBillData item, ImportLog importLog, String msg) {
        importLog.writeRowLog(item.getSheetName(), item.getStartIndex(), item.getEndIndex(), msg);
    }
}
