/*
 * Each operation key updates the selected to-dos. Except for ignore and donewcreatefiletodo, it
 * also changes the cadre files of the to-dos' persons. Those file changes reuse
 * CadreFileOpPlugin's transmit, quit and org and are saved first, and all to-dos are then saved
 * once after the switch. An unknown key, or ignore without a reason, returns before that save and
 * leaves the to-dos unsaved.
 */
package kd.sihc.soebs.opplugin.cadre;

import java.util.Arrays;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部待办（soebs_cadretodolist）的操作：转交档案（dotransmit）、忽略（ignore）、干部退出（cadrequit）、
 * 新增建档待办（donewcreatefiletodo）、创建干部档案（createfile）。待办操作状态：1 待处理，2 已处理，3 已忽略；没有忽略原因时不予忽略
 */
public class CadreTodoListOpPlugin extends AbstractOperationServicePlugIn {
    private static final HRBaseServiceHelper TODO_HELPER = new HRBaseServiceHelper("soebs_cadretodolist");
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] todos = e.getDataEntities();
        switch (e.getOperationKey()) {
            case "dotransmit":
                // The option CadreFileInfo maps a person id to a new org id, which is the shape
                // transmit expects.
                Map<Long, Long> newManageOrg = JSON.parseObject(getOption().getVariableValue("CadreFileInfo", "{}"),
                    new TypeReference<Map<Long, Long>>() {
                    });
                // Files are found through the to-dos' persons, so every current file of a listed
                // person is moved, not only one file per to-do.
                DynamicObject[] cadreFiles = currentCadreFiles(todos);
                CadreFileOpPlugin.transmit(cadreFiles, newManageOrg);
                CADRE_FILE_HELPER.save(cadreFiles);
                for (DynamicObject todo : todos) {
                    Long manageOrgId = newManageOrg.get(todo.getLong("employee.globalperson.id"));
                    // A to-do whose person has no entry gets its target org cleared but is still
                    // marked as handled.
                    todo.set("targetmanageorg", manageOrgId == null ? null : CadreFileOpPlugin.org(manageOrgId));
                    todo.set("operatestatus", "2");
                }
                break;
            case "ignore":
                // The reason is sent as a JSON string. The default text null parses to null, which
                // counts as no reason.
                String ignoreReason = JSON.parseObject(getOption().getVariableValue("ignoreinfo", "null"), String.class);
                if (HRStringUtils.isEmpty(ignoreReason)) {
                    Arrays.stream(todos).forEach(todo -> getOperationResult().getAllErrorOrValidateInfo().add(new OperateInfo(todo.getPkValue(),
                        ResManager.loadKDString("请填写忽略原因。", "CadreTodoListOpPlugin_0", "sihc-soebs-opplugin"))));
                    return;
                }
                for (DynamicObject todo : todos) {
                    todo.set("ignorereason", ignoreReason);
                    todo.set("operatestatus", "3");
                }
                break;
            case "cadrequit":
                DynamicObject[] quitFiles = currentCadreFiles(todos);
                JSONObject quitInfoMap = new JSONObject();
                for (DynamicObject cadreFile : quitFiles) {
                    // Each person's quit info comes in its own option, named by the person id. It
                    // is re-keyed by file id because quit looks entries up by file id.
                    String quitInfo = getOption().getVariableValue(String.valueOf(cadreFile.getLong("employee.globalperson.id")));
                    if (quitInfo != null) {
                        // Example: an option named 1001 that holds {"quittype": 5}, for a file
                        // with id 77, becomes the entry 77 → that object.
                        quitInfoMap.put(String.valueOf(cadreFile.getLong("id")), JSON.parseObject(quitInfo));
                    }
                }
                CadreFileOpPlugin.quit(quitFiles, quitInfoMap);
                CADRE_FILE_HELPER.save(quitFiles);
                // All to-dos are marked as handled, including those whose person had no current
                // file.
                Arrays.stream(todos).forEach(todo -> todo.set("operatestatus", "2"));
                break;
            case "createfile":
                // One new file is built per to-do, so two to-dos for the same person create two
                // files.
                CADRE_FILE_HELPER.save(Arrays.stream(todos).map(CadreTodoListOpPlugin::newCadreFile).toArray(DynamicObject[]::new));
                Arrays.stream(todos).forEach(todo -> todo.set("operatestatus", "2"));
                break;
            case "donewcreatefiletodo":
                for (DynamicObject todo : todos) {
                    // Resets the to-do to type 1 and pending, whatever its previous status was.
                    todo.set("todotype", "1");
                    todo.set("operatestatus", "1");
                }
                break;
            default:
                return;
        }
        TODO_HELPER.save(todos);
    }

    /**
     * 待办人员的新干部档案：在任（businessstatus 为 "1"）、当前版本、数据有效，取待办的人员、任职、管理权组织与组织
     */
    private static DynamicObject newCadreFile(DynamicObject todo) {
        DynamicObject cadreFile = CADRE_FILE_HELPER.generateEmptyDynamicObject();
        for (String field : new String[] {"employee", "assignment", "manageorg", "org"}) {
            // The references are copied from the to-do as they are.
            cadreFile.set(field, todo.get(field));
        }
        cadreFile.set("businessstatus", "1");
        cadreFile.set("iscurrentversion", "1");
        cadreFile.set("datastatus", "1");
        return cadreFile;
    }

    /**
     * 待办人员（同一自然人）的在任干部档案：当前版本、businessstatus 为 "1"
     */
    private static DynamicObject[] currentCadreFiles(DynamicObject[] todos) {
        return CADRE_FILE_HELPER.loadDynamicObjectArray(new QFilter[] {
            new QFilter("employee.globalperson.id", "in",
                Arrays.stream(todos).map(todo -> todo.getLong("employee.globalperson.id")).toArray()),
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }
}
