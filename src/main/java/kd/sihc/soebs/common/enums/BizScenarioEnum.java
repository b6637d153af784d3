/*
 * Lists the Word template scenarios, each tied to the text code stored in the template's
 * bizscenario field.
 */
package kd.sihc.soebs.common.enums;

/**
 * Business scenarios of a Word template; the type is the value of the template's bizscenario field.
 */
public enum BizScenarioEnum {
    CADRE_RESUME_99("1"),
    APPOINTMENT_APPROVAL("2"),
    APPOINTMENT_RECORD("3"),
    PUBLIC_NOTICE("4"),
    ISSUE_DOCUMENT("5"),
    STD_FORM("6"),
    STD_EVAL("7");

    /**
     * The stored code; only getType exposes it, and nothing maps a code back to its constant.
     */
    private final String type;

    BizScenarioEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
