/*
 * Collects an ignore reason for a cadre to-do and, when the "ok" operation runs, sends the reason
 * and the "cadreFileId" parameter back to the parent page as "ignorereason" and "id", then closes
 * the form.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 任干部待办--忽略待办表单插件
 */
public final class CadreTodoIgnorePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok")) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
            map.put("ignorereason", this.getModel().getValue("ignorereason"));
            map.put("id", this.getView().getFormShowParameter().getCustomParam("cadreFileId"));
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

}
