/*
 * Forwards each OCR call by name to the remote hspm service. Both methods pass the remote
 * service's loosely typed map answer through one shared conversion into an AlgoResultData.
 */
package kd.sihc.soebs.business.mservice.impl;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.mservice.IHspmOcrService;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

/**
 * Invokes the OCR service of hspm; its answer is a map with errorCode, description and data.
 */
public class HspmOcrServiceImpl implements IHspmOcrService {
    @Override
    public AlgoResultData distinguishOcrImage(String entityId, String model, String url) {
        // The remote method is found by these name strings, so they must match the remote
        // service's names. The arguments go in the same order as this method's parameters.
        return toResult(HRMServiceHelper.invokeBizService("hr", "hspm", "IHspmOcrService", "distinguishOcrImage",
                entityId, model, url));
    }

    @Override
    public AlgoResultData detectFaceImage(String url) {
        return toResult(HRMServiceHelper.invokeBizService("hr", "hspm", "IHspmOcrService", "detectFaceImage", url));
    }

    @SuppressWarnings("unchecked")
    private static AlgoResultData toResult(Object answer) {
        // Any answer that is not a map, null included, becomes null, which is how callers see "no
        // answer".
        if (!(answer instanceof Map)) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) answer;
        AlgoResultData data = new AlgoResultData();
        // A missing errorCode reads as 0. A present errorCode must be a Number: an Integer or a
        // Long both work through intValue, so 3L gives 3.
        data.setErrorCode(map.get("errorCode") == null ? 0 : ((Number) map.get("errorCode")).intValue());
        data.setDescription((String) map.get("description"));
        // The data value is left untyped for the caller to read.
        data.setData(map.get("data"));
        return data;
    }
}
