/*
 * Customises the import of the "addpersonentity" entry of a research task. Before the template is
 * written, the entry's header is replaced by two required columns: a number and a start date.
 * Before validation, the form's admin org id is cached under the current user id, and a custom
 * AddPersonValidator is registered with the employee ids already on the form. Before back-fill,
 * each imported row is resolved to an employee and its main position, and rows that cannot be
 * resolved, or whose employee is already on the form, are dropped. getInPlanAndAddPersonEmployeeId
 * supplies the existing ids to both the validator step and the back-fill step.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.context.RequestContext;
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
import kd.sihc.soebs.common.util.LocalCacheUtils;
import kd.sihc.soebs.formplugin.web.bakcadre.researchtask.validator.AddPersonValidator;

import org.apache.commons.lang3.ArrayUtils;

/**
 *
 * 功用描述：调研任务待添加人员分录导入
 */
public class AddPersonEntryImportEdit extends HRDataBaseEdit implements HREntryImportPlugin {
    /**
     * One static service instance is shared by every plugin instance; it resolves a number plus
     * start date to an employee record.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService) ServiceFactory.getService(HRCSEmployeeDomainService.class);

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        LinkedHashMap<String, List<KeyValue>> headerWriterFormats = args.getHeaderWriterFormats();
        //清理已存在的字段，保留第一个字段
        boolean replaceColumns = headerWriterFormats != null && headerWriterFormats.get("addpersonentity") != null && headerWriterFormats.get("addpersonentity").size() > 1;
        if(replaceColumns){
            // Clearing a subList view removes every element after index 0 from the map's own list,
            // in place.
            headerWriterFormats.get("addpersonentity").subList(1, headerWriterFormats.get("addpersonentity").size()).clear();
        }

        //设置为必录
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        // The same format object, marked required, is attached to both new columns.
        fieldHeaderWriterFormat.setMustInput(true);

        KeyValue keyValueNumber = new KeyValue("addnumberimport", ResManager.loadKDString("*工号", "BakResearchPlanEntryImpEdit_0", "sihc_soebs_formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 0);
        KeyValue keyValueStartDate = new KeyValue("addworkstartdate", ResManager.loadKDString("*入职日期", "BakResearchPlanEntryImpEdit_1", "sihc_soebs_formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 1);
        List<KeyValue> keyValues = new ArrayList<>(2);
        keyValues.add(keyValueNumber);
        keyValues.add(keyValueStartDate);

        if(replaceColumns){
            // put swaps the entry's whole column list for the two-column list built above.
            headerWriterFormats.put("addpersonentity", keyValues);
        }
    }

    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {

    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        
    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs args) {
        
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {

    }

    /**
     * 自定义校验
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args){
        // The cache key combines a fixed prefix with the user id, so user 1001 stores its org
        // under "ResearcherEntryImportEdit_1001".
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject adminOrg = (DynamicObject)args.getDataModel().getValue("adminorg");
        // adminorg must be filled on the form; if it is null, getLong throws a
        // NullPointerException.
        long adminOrgId = adminOrg.getLong("id");

        LocalCacheUtils.createCache().put("ResearcherEntryImportEdit_" + currUserId, adminOrgId);

        DynamicObjectCollection inplanentity = args.getDataModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addpersonentity = args.getDataModel().getEntryEntity("addpersonentity");

        List<Long> employee = getInPlanAndAddPersonEmployeeId(inplanentity, addpersonentity);
        // The validator gets the ids of employees already in either entry so it can check imported
        // rows against them.
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new AddPersonValidator(employee));
    }

    @Override
    public void afterValidate(AfterValidateEventArgs args) {

    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        List<EntryImptBillData> rowDatas = args.getRowData();

        DynamicObjectCollection inPlanPersonData = args.getDataModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addpersonentityData = args.getDataModel().getEntryEntity("addpersonentity");

        // These ids are computed once, before the loop, and are not extended inside it, so each
        // row is only checked against rows that were already on the form.
        List<Long> collect = getInPlanAndAddPersonEmployeeId(inPlanPersonData, addpersonentityData);

        // An explicit Iterator lets rows be removed during the loop without a
        // ConcurrentModificationException; removal shrinks the list held by args.
        for(Iterator<EntryImptBillData> iterator = rowDatas.iterator(); iterator.hasNext();){
            EntryImptBillData next = iterator.next();
            JSONObject data = next.getData();
            JSONObject addpersonentity = (JSONObject) data.get("addpersonentity");
            // String.valueOf turns a missing number into the text "null", not a null reference.
            String eNumber = String.valueOf(addpersonentity.get("addnumberimport"));
            Object eStartDate = addpersonentity.get("addworkstartdate");
            Date workstartdate;

            try {
                workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
            } catch (ParseException e) {
                // A row whose start date cannot be parsed is dropped silently, with no error
                // message.
                iterator.remove();
                continue;
            }

            // The employee is looked up by number and start date together; a row whose pair
            // matches nothing is dropped.
            DynamicObject employee = service.queryEmployee(eNumber, workstartdate);
            if(HRObjectUtils.isEmpty(employee)){
                iterator.remove();
                continue;
            }

            //去除重复人员
            long employeeId = employee.getLong("id");
            if(collect.contains(employeeId)){
                iterator.remove();
                continue;
            }

            //查询主任职信息
            DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
            // Only employees with at least one main-position record are kept; the first record
            // supplies company, department, position and job.
            if(ArrayUtils.isEmpty(queryMainPosByEmployees)){
                iterator.remove();
                continue;
            }

            // Each reference is written as a JSON object with only an id, the shape the row data
            // uses for these fields.
            JSONObject employeeJson = new JSONObject();
            employeeJson.put("id", employeeId);

            JSONObject companyJson = new JSONObject();
            companyJson.put("id", queryMainPosByEmployees[0].get("company.id"));

            JSONObject departJson = new JSONObject();
            departJson.put("id", queryMainPosByEmployees[0].get("adminorg.id"));

            JSONObject positionJson = new JSONObject();
            positionJson.put("id", queryMainPosByEmployees[0].get("position.id"));

            JSONObject jobJson = new JSONObject();
            jobJson.put("id", queryMainPosByEmployees[0].get("job.id"));

            // These puts change the JSONObject held inside the row itself, so the resolved values
            // travel with the row into back-fill.
            addpersonentity.put("addemployee" , employeeJson);
            addpersonentity.put("addcompany" , companyJson);
            addpersonentity.put("adddepart" , departJson);
            addpersonentity.put("addposition" , positionJson);
            addpersonentity.put("addjob" , jobJson);

        }

        //更新视图
        args.getFormView().updateView("addpersonentity");
    }

    /**
     * Concatenates the employee ids of the in-plan entry and the add-person entry; a null or empty
     * collection adds nothing, ids that HRObjectUtils.isEmpty treats as empty are skipped, and
     * duplicates are kept.
     */
    private List<Long> getInPlanAndAddPersonEmployeeId(DynamicObjectCollection inplan, DynamicObjectCollection addPerson){
        List<Long> collect = Lists.newArrayListWithCapacity(0);

        if(!HRObjectUtils.isEmpty(inplan) && !inplan.isEmpty()){
            for(DynamicObject inPlanPersonDatum : inplan){
                if(!HRObjectUtils.isEmpty(inPlanPersonDatum.getLong("inplanemployee_id"))){
                    collect.add(inPlanPersonDatum.getLong("inplanemployee_id"));
                }
            }
        }

        if(!HRObjectUtils.isEmpty(addPerson) && !addPerson.isEmpty()){
            for(DynamicObject addpersonentityDatum : addPerson){
                if(!HRObjectUtils.isEmpty(addpersonentityDatum.getLong("addemployee_id"))){
                    collect.add(addpersonentityDatum.getLong("addemployee_id"));
                }
            }
        }

        return collect;
    }
}
