/*
 * Holds a resume view configuration as a list of field settings.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历展示配置：各字段的展示设置。
 */
public class ViewConfResDTO {
    private final List<ViewConfFieldVal> viewConfFieldValList = new ArrayList<>();

    /**
     * Returns the live list, so callers fill it by adding to it.
     */
    public List<ViewConfFieldVal> getViewConfFieldValList() {
        return viewConfFieldValList;
    }
}
