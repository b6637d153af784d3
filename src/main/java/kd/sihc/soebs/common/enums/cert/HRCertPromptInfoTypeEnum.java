/*
 * Lists the four outcomes of a certificate check, from silent pass to refusal.
 */
package kd.sihc.soebs.common.enums.cert;

/**
 * Result types of a certificate check: NORMAL passes silently, WARNING and EXCEED pass with a
 * prompt, FORBIDDEN refuses.
 */
public enum HRCertPromptInfoTypeEnum {
    NORMAL, WARNING, EXCEED, FORBIDDEN;

    public String getName() {
        // Gives the constant's own name, for example "WARNING", so a stored name can be read back
        // with valueOf.
        return name();
    }
}
