package kd.sihc.soebs.common.constants.cadrefile;

/**
 * Constants of the cadre file transfer dialog (soebs_cadrefile_transmit).
 */
public interface CadreFileTransmitConstants {
}
