/*
 * Lists the anchor panels of the cadre resume form, each with its panel key and a display name
 * translated through the resource manager.
 */
package kd.sihc.soebs.common.enums.resume;

import kd.bos.dataentity.resource.ResManager;

/**
 * 干部简历表的分组面板（锚点）：面板标识与名称，按页面从上到下的顺序。
 */
public enum FlexViewFormEnum {
    BASE_INFO("mainbase_flex", "基本信息", "FlexViewFormEnum_0"),
    EDUCATION("mainedu_flex", "学习简历", "FlexViewFormEnum_1"),
    WORK_EXPERIENCE("mainwork_flex", "工作经历", "FlexViewFormEnum_2"),
    ELECTION("mainelect_flex", "选举情况", "FlexViewFormEnum_3"),
    SPOUSE("mainspouse_flex", "配偶基本情况", "FlexViewFormEnum_4"),
    FAMILY_MEMBER("mainfamily_flex", "主要家庭成员", "FlexViewFormEnum_5"),
    SOCIAL_RELATION("mainsr_flex", "社会关系情况", "FlexViewFormEnum_6");

    private final String flexKey;
    private final String flexName;
    private final String resKey;

    FlexViewFormEnum(String flexKey, String flexName, String resKey) {
        this.flexKey = flexKey;
        this.flexName = flexName;
        this.resKey = resKey;
    }

    public String getFlexKey() {
        // The key of the panel on the form, used to find the control.
        return flexKey;
    }

    public String getFlexName() {
        // flexName is only the default text; ResManager looks resKey up in the sihc-soebs-common
        // resources for the current language on every call, so changing resKey loses its
        // translations.
        return ResManager.loadKDString(flexName, resKey, "sihc-soebs-common", new Object[0]);
    }
}
