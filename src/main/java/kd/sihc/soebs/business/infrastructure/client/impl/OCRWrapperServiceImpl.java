/*
 * Answers the licence question by asking the cert application service to verify the count for
 * group CVP and hspm_ocr, then turns its response into a boolean.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * Asks the licence service about the OCR platform's licence group ("CVP").
 */
public class OCRWrapperServiceImpl implements IOCRWrapperService {
    @Override
    public boolean checkCVPLicense() {
        ISIHCCertApplicationService certService = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
        CertResDTO<String> res = certService.verifyCertCount("CVP", "hspm_ocr");
        // A null response, or a success flag that is null or false, counts as no licence.
        return res != null && Boolean.TRUE.equals(res.getSuccess());
    }
}
