/*
 * Reads a resume display configuration from soebs_viewconf and copies each field entry row (field
 * number, visibility, display name, required flag) into a response DTO.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * 简历展示配置：soebs_viewconf 的字段分录（fieldnumber 字段标识、visable 可见、viewname 显示名称、mustinput 必录）。
 */
public class ViewConfServiceImpl implements IViewConfService {
    private static final HRBaseServiceHelper VIEW_CONF_HELPER = new HRBaseServiceHelper("soebs_viewconf");

    @Override
    public ViewConfResDTO getViewConfById(Long viewConfId) {
        ViewConfResDTO viewConf = new ViewConfResDTO();
        // A null id and a missing record both return the empty DTO, never null.
        DynamicObject conf = viewConfId == null ? null : VIEW_CONF_HELPER.loadSingle(viewConfId);
        if (conf == null) {
            return viewConf;
        }
        for (DynamicObject field : conf.getDynamicObjectCollection("entryentity")) {
            // Rows are added in entry order to the DTO's own list, which must already exist when
            // the DTO is created.
            viewConf.getViewConfFieldValList().add(new ViewConfFieldVal(field.getString("fieldnumber"),
                    field.getBoolean("visable"), field.getString("viewname"), field.getBoolean("mustinput")));
        }
        return viewConf;
    }
}
