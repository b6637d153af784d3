package kd.sihc.soebs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * The parameters of the person file app (hpfs) that the cadre files follow.
 */
public final class HpfsParamUtil {
    private HpfsParamUtil() {
    }

    /** Whether OCR of certificates and avatars is switched on (parameter isopenocr; off when unset). */
    public static boolean isOpenOcr() {
        Object open = SystemParamServiceHelper.getAppParameter("hpfs", RequestContext.get().getOrgId(), "isopenocr");
        return Boolean.TRUE.equals(open) || "true".equals(String.valueOf(open));
    }
}
