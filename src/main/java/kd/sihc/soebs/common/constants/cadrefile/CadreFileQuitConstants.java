package kd.sihc.soebs.common.constants.cadrefile;

/**
 * Constants of the cadre file quit dialog (soebs_cadrequit).
 */
public interface CadreFileQuitConstants {
}
