package kd.sihc.soebs.common.constants.approvalform;

/**
 * Constants of the appointment/removal approval form.
 */
public interface AppEdiFormConstants {
}
