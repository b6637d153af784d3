// Stand-in for the platform: ids of the credential types of the HR person file, and of "other school".
package kd.sdk.hr.hspm.common.constants;

public interface HspmCommonConstants {
    Long NUMBER_1010_ID = 1010L;
    Long NUMBER_1020_ID = 1020L;
    Long NUMBER_1080_ID = 1080L;
    Long NUMBER_1110_ID = 1110L;
    Long NUMBER_1120_ID = 1120L;
    Long NUMBER_1130_ID = 1130L;
    Long NUMBER_1140_ID = 1140L;
    Long OTHER_SCHOOL_BOID = 1099L;
}
