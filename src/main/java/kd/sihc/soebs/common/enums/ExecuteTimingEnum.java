/*
 * Names the two moments at which shared form logic can run.
 */
package kd.sihc.soebs.common.enums;

/**
 * When form logic runs: while the form binds its data, or when a property changes.
 */
public enum ExecuteTimingEnum {
    BEFOREBINDDATA,
    PROPERTYCHANGE
}
