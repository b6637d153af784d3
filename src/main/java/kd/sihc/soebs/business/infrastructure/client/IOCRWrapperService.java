/*
 * Contract for the OCR platform's licence check, resolved through ServiceFactory by getInstance.
 */
package kd.sihc.soebs.business.infrastructure.client;

import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The OCR platform (CVP) as this app uses it.
 */
public interface IOCRWrapperService {
    /**
     * Resolved through ServiceFactory by this interface type.
     */
    static IOCRWrapperService getInstance() {
        return ServiceFactory.getService(IOCRWrapperService.class);
    }

    /** Whether the licence of the OCR platform lets this app use it. */
    boolean checkCVPLicense();
}
