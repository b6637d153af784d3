package kd.sihc.soebs.business.infrastructure.client;

import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The OCR of the computer-vision platform (CVP) and its licence.
 */
public interface IOCRWrapperService {
    static IOCRWrapperService getInstance() {
        return ServiceFactory.getService(IOCRWrapperService.class);
    }

    /**
     * Whether the CVP licence group is granted, so that OCR may run.
     */
    boolean checkCVPLicense();
}
