/*
 * Describes each report type of a display plan by its stored code, field-group name and query
 * entity; STATUS_CACHE, built once when the class loads, turns a stored type back into its
 * constant.
 */
package kd.sihc.soebs.common.enums;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Report types of the display plans ("type" of soebs_reportplan): the name of the main entity's
 * field group and the query entity the report reads. A type with no query page of its own takes
 * the one its opener passes.
 */
public enum ReportTypeEnum {
    /** 干部台账 */
    CADRE("1", "基本信息", "soebs_cadrefilereportquery"),
    /** 干部台账快照 */
    SNAPCADRE("2", "基本信息", "soebs_cadrefilesnapreportquery"),
    /** 报表快捷访问 */
    REPORTRAPIDACCESS("3", "基本信息", "");

    /** type -> report type */
    public static final Map<String, ReportTypeEnum> STATUS_CACHE = Arrays.stream(values())
            .collect(Collectors.toMap(ReportTypeEnum::getType, Function.identity()));

    /**
     * Must stay unique: Collectors.toMap throws IllegalStateException on a duplicate key, which
     * would make the class fail to initialise.
     */
    private final String type;
    private final String mainName;
    /**
     * Empty for REPORTRAPIDACCESS, so callers must test for an empty text as well as for null.
     */
    private final String queryPage;

    ReportTypeEnum(String type, String mainName, String queryPage) {
        this.type = type;
        this.mainName = mainName;
        this.queryPage = queryPage;
    }

    public String getType() {
        return type;
    }

    public String getMainName() {
        return mainName;
    }

    public String getQueryPage() {
        return queryPage;
    }
}
