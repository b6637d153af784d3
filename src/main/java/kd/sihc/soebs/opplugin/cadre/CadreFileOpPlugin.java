/*
 * Within the transaction, the operation key chooses transmit or quit to change the loaded files in
 * memory, and one save at the end writes them. transmit, quit and org are package-visible and are
 * reused by CadreTodoListOpPlugin, which loads the files itself and saves them after calling these
 * methods.
 */
package kd.sihc.soebs.opplugin.cadre;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 在任干部档案（soebs_cadrefile）的转交（dotransmit）与退出（doquit）操作
 */
public class CadreFileOpPlugin extends AbstractOperationServicePlugIn {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] cadreFiles = e.getDataEntities();
        if ("dotransmit".equals(e.getOperationKey())) {
            transmit(cadreFiles, JSON.parseObject(getOption().getVariableValue("newManageOrg", "{}"), new TypeReference<Map<Long, Long>>() {
            }));
        }
        if ("doquit".equals(e.getOperationKey())) {
            quit(cadreFiles, JSON.parseObject(getOption().getVariableValue("quitInfoMap", "{}")));
        }
        // The save runs for every operation key, including one that changed nothing.
        CADRE_FILE_HELPER.save(cadreFiles);
    }

    /**
     * 档案转交给新的干部管理权组织：newManageOrg 为“自然人 id → 管理权组织 id”
     */
    static void transmit(DynamicObject[] cadreFiles, Map<Long, Long> newManageOrg) {
        for (DynamicObject cadreFile : cadreFiles) {
            // Example: the map {1001: 2002} moves a file whose person id is 1001 to org 2002.
            // Files of persons missing from the map keep their current org.
            Long manageOrgId = newManageOrg.get(cadreFile.getLong("employee.globalperson.id"));
            if (manageOrgId != null) {
                cadreFile.set("manageorg", org(manageOrgId));
            }
        }
    }

    /**
     * 干部退出：档案失效（businessstatus 为 "0"），记下结束日期、退出方式与原因；quitInfoMap 为“档案 id → 退出信息”
     */
    static void quit(DynamicObject[] cadreFiles, JSONObject quitInfoMap) {
        for (DynamicObject cadreFile : cadreFiles) {
            // Keys are file ids written as text, since JSON object keys are strings.
            JSONObject quitInfo = quitInfoMap.getJSONObject(String.valueOf(cadreFile.getLong("id")));
            // Every file is deactivated, including one that has no entry in the map.
            cadreFile.set("businessstatus", "0");
            if (quitInfo != null) {
                // enddate is overwritten only when it is sent. quittype and quitreason are always
                // set from the entry, so a value missing from it becomes null.
                if (quitInfo.containsKey("enddate")) {
                    cadreFile.set("enddate", quitInfo.getDate("enddate"));
                }
                cadreFile.set("quittype", quitInfo.getLong("quittype") == null ? null : quitType(quitInfo.getLong("quittype")));
                cadreFile.set("quitreason", quitInfo.getString("quitreason"));
            }
        }
    }

    static DynamicObject org(long orgId) {
        // A new object that holds just the id is used as the reference value, instead of loading
        // the org.
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("haos_adminorghr");
        org.set("id", orgId);
        return org;
    }

    private static DynamicObject quitType(long quitTypeId) {
        DynamicObject quitType = BusinessDataServiceHelper.newDynamicObject("soebs_quittype");
        quitType.set("id", quitTypeId);
        return quitType;
    }
}
