// Stand-in for the platform: whether a custom import validator runs before or after the platform's.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
