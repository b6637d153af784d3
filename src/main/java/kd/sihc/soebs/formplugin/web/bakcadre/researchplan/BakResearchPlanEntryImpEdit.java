/*
 * Customizes the multi-entry import for the replanempentry entry, which holds the plan's
 * employees. When the template header is built, it adds two required columns, employee number and
 * start date. Before validation, it installs ResPlanPermissionValidator over the rows already in
 * the entry. Before backfill, it resolves each imported row to an employee id and a main position
 * id and writes both into the row. Rows whose date does not parse, whose employee is not found,
 * whose employee is already in the entry, or who have no main position are dropped. The remaining
 * hooks are empty.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterParseBillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.bakcadre.researchplan.validator.ResPlanPermissionValidator;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 计划信息导入插件
 *
 */
public class BakResearchPlanEntryImpEdit extends HRDataBaseEdit implements HREntryImportPlugin {

    /**
     * Static employee service shared by all instances; beforeBackFillData uses it to look up an
     * employee by number and start date.
     */
    private static final HRCSEmployeeDomainService service = ServiceFactory.getService(HRCSEmployeeDomainService.class);

    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        LinkedHashMap<String, List<KeyValue>> headerWriterFormats = args.getHeaderWriterFormats();
        //新增根据工号、入职日期新增人员
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        // Both columns share this one format object, so both are marked required.
        fieldHeaderWriterFormat.setMustInput(true);
        List<KeyValue> keyValues = new ArrayList<>(2);
        // The last constructor argument (0, then 1) sets the column order; the keys "empnumber"
        // and "startdate" are the names beforeBackFillData reads from each row.
        KeyValue keyValue = new KeyValue("empnumber", ResManager.loadKDString("*工号", "BakResearchPlanEntryImpEdit_0",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 0);
        KeyValue keyValue2 = new KeyValue("startdate", ResManager.loadKDString("*入职日期", "BakResearchPlanEntryImpEdit_1",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 1);
        keyValues.add(keyValue);
        keyValues.add(keyValue2);
        // put replaces any column list already registered for this entry key.
        headerWriterFormats.put("replanempentry", keyValues);
    }

    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    public void afterInitContext(AfterInitContextArgs args) {
    }

    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    public void afterParseBillData(AfterParseBillDataEventArgs args) {
    }

    public void beforeValidate(BeforeValidateEventArgs args) {
    }

    /**
     * The validator receives the entry rows present before the import, not the imported rows.
     */
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // 拿到分录数据
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("replanempentry");
        // 使用自定义的校验器，入参分录数据
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new ResPlanPermissionValidator(entryEntity));
    }

    public void afterValidate(AfterValidateEventArgs args) {
    }

    /**
     * Filters and enriches the parsed rows in place through the iterator, so removed rows are
     * never backfilled into the entry.
     */
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        List<EntryImptBillData> rowDatas = args.getRowData();
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("replanempentry");
        // An empty list is the default, so the duplicate check below works when the entry has no
        // rows.
        List<Long> collect = Lists.newArrayListWithCapacity(0);
        if (!HRObjectUtils.isEmpty(entryEntity) && !entryEntity.isEmpty()) {
            // Collects the employee ids already in the entry. For example, if it holds 101 and
            // 102, an imported row resolving to 102 is removed, while one resolving to 103 with a
            // main position continues.
            collect = entryEntity.stream().map(entry -> entry.getLong("impemployee.id"))
                    .collect(Collectors.toCollection(() -> (Lists.newArrayListWithCapacity(0))));
        }
        Iterator<EntryImptBillData> iterator = rowDatas.iterator();
        while (iterator.hasNext()) {
            EntryImptBillData next = iterator.next();
            JSONObject entityData = next.getData();
            JSONObject rsrentity = (JSONObject) entityData.get("replanempentry");
            // String.valueOf turns a missing cell into the text "null" rather than failing here.
            String employeeNumber = String.valueOf(rsrentity.get("empnumber"));
            Object eStartDate = rsrentity.get("startdate");
            Date workstartdate;
            try {
                // An unparseable start date drops the row silently instead of reporting an error.
                workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
            } catch (ParseException e) {
                iterator.remove();
                continue;
            }
            // The employee must match both the number and the parsed start date; no match removes
            // the row.
            DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
            if (HRObjectUtils.isEmpty(employee)) {
                iterator.remove();
                continue;
            }
            long employeeId = employee.getLong("id");
            // The primitive id is boxed for contains, which compares by value.
            if (collect.contains(employeeId)) {
                iterator.remove();
                continue;
            }
            // Only the first main position returned is used for the row.
            DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
            if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                iterator.remove();
                continue;
            }

            //赋值人员的数据，用于回写
            JSONObject jsonEmployee = new JSONObject();
            jsonEmployee.put("id", employee.getLong("id"));
            JSONObject jsonEmpposorgrel = new JSONObject();
            jsonEmpposorgrel.put("id", queryMainPosByEmployees[0].getLong("id"));
            rsrentity.put("impemployee", jsonEmployee);
            rsrentity.put("impemppg", jsonEmpposorgrel);
        }
        //刷新分录数据
        args.getFormView().updateView("replanempentry");
    }

    public void afterBackFillData(AfterBackFillDataEventArgs args) {
    }
}
