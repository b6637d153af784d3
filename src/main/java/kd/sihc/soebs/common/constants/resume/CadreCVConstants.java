package kd.sihc.soebs.common.constants.resume;

/**
 * 干部简历表常量
 */
public interface CadreCVConstants {
    /** 干部简历表 */
    String SOEBS_CADRECV = "soebs_cadrecv";
    /** 简历预览（打印）页面 */
    String SOEBS_CADRESUMEPREVIEW = "soebs_cadresumepreview";
    /** 简历版本：1999版 */
    String VERSION_1999 = "0";
    /** 简历版本：2015版 */
    String VERSION_2015 = "1";
    /** 数据来源：系统带出 */
    String DATA_SOURCE_SYSTEM = "1";
    /** 数据来源：手工填写 */
    String DATA_SOURCE_MANUAL = "2";
}
