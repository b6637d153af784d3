package kd.sihc.soebs.business.mservice;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

/**
 * The OCR service of the person file app (hspm): reads certificates and detects faces in pictures.
 */
public final class IHspmOcrService {
    private static final IHspmOcrService INSTANCE = new IHspmOcrService();

    private IHspmOcrService() {
    }

    public static IHspmOcrService getInstance() {
        return INSTANCE;
    }

    /** Reads a certificate picture with the OCR template of this number; null when the service gives nothing. */
    public AlgoResultData distinguishOcrImage(String entityNumber, String templateNumber, String url) {
        return toResult(HRMServiceHelper.invokeHRMPService("hspm", "IHSPMOcrService", "distinguishOcrImage",
            entityNumber, templateNumber, url));
    }

    /** Detects the faces in a picture (data.face_number); null when the service gives nothing. */
    public AlgoResultData detectFaceImage(String url) {
        return toResult(HRMServiceHelper.invokeHRMPService("hspm", "IHSPMOcrService", "detectFaceImage", url));
    }

    private static AlgoResultData toResult(Object answer) {
        if (answer == null || answer instanceof AlgoResultData) {
            return (AlgoResultData) answer;
        }
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(answer), AlgoResultData.class);
    }
}
