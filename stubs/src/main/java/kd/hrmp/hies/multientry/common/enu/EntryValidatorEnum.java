// Stand-in for the platform: the kinds of validators of an entry import.
package kd.hrmp.hies.multientry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
