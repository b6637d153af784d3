package kd.sihc.soebs.common.constants.cadre.hrview;

/**
 * Names of the file view configuration (soebs_fileviewconfig): its stored entries.
 */
public interface FileConfigConstants {
    /** The stored groups of a configuration. */
    String GROUP_ENTITY = "groupentity";

    /** The stored fields of a group. */
    String FIELD_ENTITY = "fieldentity";
}
