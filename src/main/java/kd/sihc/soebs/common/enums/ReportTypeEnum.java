package kd.sihc.soebs.common.enums;

/**
 * The kinds of report whose display plans are kept in soebs_reportplan (its field "type").
 */
public enum ReportTypeEnum {
    /** 干部花名册 */
    CADRE("1"),
    /** 干部档案快照报表 */
    SNAPCADRE("2");

    private final String type;

    ReportTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
