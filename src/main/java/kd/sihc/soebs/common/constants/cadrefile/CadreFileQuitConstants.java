package kd.sihc.soebs.common.constants.cadrefile;

/**
 * 干部退出常量
 */
public interface CadreFileQuitConstants {
}
