/*
 * Declares the OCR calls made to the person file app, template reading of a page image and face
 * detection, each answered as an AlgoResultData. Callers reach the implementation through
 * getInstance and do not construct it.
 */
package kd.sihc.soebs.business.mservice;

import kd.sihc.soebs.business.mservice.impl.HspmOcrServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

/**
 * The OCR service of the person file app (hspm).
 */
public interface IHspmOcrService {
    /**
     * ServiceFactory keeps one instance per requested class, so every call returns the same
     * HspmOcrServiceImpl.
     */
    static IHspmOcrService getInstance() {
        return ServiceFactory.getService(HspmOcrServiceImpl.class);
    }

    /** Reads the image at url with the OCR template model (OPM-...) for a page of entity entityId; null when no answer. */
    AlgoResultData distinguishOcrImage(String entityId, String model, String url);

    /** Detects the faces in the image at url (data.face_number); null when no answer. */
    AlgoResultData detectFaceImage(String url);
}
