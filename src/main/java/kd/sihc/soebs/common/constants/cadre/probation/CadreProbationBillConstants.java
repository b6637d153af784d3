package kd.sihc.soebs.common.constants.cadre.probation;

/**
 * Constants of the cadre probation bill (soebs_cadreprobation).
 */
public interface CadreProbationBillConstants {
}
