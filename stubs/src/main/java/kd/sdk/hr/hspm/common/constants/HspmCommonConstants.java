// Stand-in for the platform: constants of the person file (the base-data id of "other school").
package kd.sdk.hr.hspm.common.constants;

public interface HspmCommonConstants {
    Long OTHER_SCHOOL_BOID = 1099L;
}
