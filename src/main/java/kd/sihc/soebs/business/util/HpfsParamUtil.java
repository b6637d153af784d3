/*
 * Reads the app switch for certificate OCR from the cached app parameters.
 */
package kd.sihc.soebs.business.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Parameters of the person file app (hpfs).
 */
public final class HpfsParamUtil {
    private HpfsParamUtil() {
    }

    /** Whether OCR reading of certificates is switched on (app parameter "isopenocr" of hpfs). */
    public static boolean isOpenOcr() {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache("hpfs", "isopenocr");
        // Accepts Boolean true or the texts "true" and "1"; anything else, null included, gives
        // false.
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }
}
