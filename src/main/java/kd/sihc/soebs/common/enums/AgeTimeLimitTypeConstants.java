/*
 * Maps each age-limit code of the approval form to the age at which the limit is reached;
 * getByCode turns a stored code back into its constant.
 */
package kd.sihc.soebs.common.enums;

/**
 * The age-limit types of the approval form (its field agelimittype): the age, in full years, at which a
 * cadre reaches the limit.
 */
public enum AgeTimeLimitTypeConstants {
    SIXTY("1", 60),
    FIFTY_FIVE("2", 55),
    FIFTY("3", 50);

    private final String code;
    private final int age;

    AgeTimeLimitTypeConstants(String code, int age) {
        this.code = code;
        this.age = age;
    }

    public String getCode() {
        return code;
    }

    public int getAge() {
        return age;
    }

    /** The type of a code, null for none. */
    public static AgeTimeLimitTypeConstants getByCode(String code) {
        for (AgeTimeLimitTypeConstants type : values()) {
            // equals is called on the constant's code, so a null code matches nothing and gives
            // null instead of throwing; for example "2" gives FIFTY_FIVE, whose getAge is 55.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
