package kd.sihc.soebs.business.domain.cadrecv;

import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * 简历展示配置
 */
public interface IViewConfService {
    /** 展示配置的各字段设置；无此配置时字段列表为空。 */
    ViewConfResDTO getViewConfById(Long viewConfId);
}
