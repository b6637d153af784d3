/*
 * Lists the places a researcher form can be opened from, each with its param text.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * Where a researcher form was opened from (custom param "resourceType").
 */
public enum ResourceType {
    /** Adding a researcher on a report bill. */
    REPORT_APPR_ADD("0"),
    /** Entering a recommendation. */
    RECOMMENDATION("1"),
    /** The detail of a researcher of a research plan's task. */
    SURVER_PLAN_TASK_DET("2");

    /**
     * Compare the custom param's text with key; the field is public and final.
     */
    public final String key;

    ResourceType(String key) {
        this.key = key;
    }
}
