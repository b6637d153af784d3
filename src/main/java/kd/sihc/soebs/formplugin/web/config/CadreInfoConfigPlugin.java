/*
 * Before the parameter bill opens, fetches the stored configuration record from
 * CadreInfoParamConfigService. When a record exists, its primary key is set on the show parameter
 * so that record loads; otherwise the show parameter is left as given.
 */
package kd.sihc.soebs.formplugin.web.config;

import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.config.CadreInfoParamConfigService;

/**
 * 参数配置
 *
 */
public final class CadreInfoConfigPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BillShowParameter billShowParameter = (BillShowParameter)evt.getFormShowParameter();
        /** 获取信息配置单 **/
        DynamicObject configDyn = CadreInfoParamConfigService.getInstance().getConfigDyn();
        if (Objects.nonNull(configDyn)) {
            billShowParameter.setPkId(configDyn.getPkValue());
        }
    }

}
