package kd.sihc.soebs.business.infrastructure.client.impl;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;

/**
 * Asks the licence service of the HR base platform for the CVP licence group.
 */
public class OCRWrapperServiceImpl implements IOCRWrapperService {
    @Override
    public boolean checkCVPLicense() {
        return Boolean.TRUE.equals(HRMServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLicenseService", "checkCVPLicense"));
    }
}
