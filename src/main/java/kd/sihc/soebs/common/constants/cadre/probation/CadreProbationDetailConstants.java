package kd.sihc.soebs.common.constants.cadre.probation;

/**
 * Constants of the cadre probation detail page.
 */
public interface CadreProbationDetailConstants {
}
