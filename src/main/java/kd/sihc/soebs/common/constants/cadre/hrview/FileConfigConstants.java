package kd.sihc.soebs.common.constants.cadre.hrview;

/**
 * Constants of the file view configuration (soebs_fileviewconfig) that its pages share; the
 * configuration page takes them in by implementing it.
 */
public interface FileConfigConstants {
}
