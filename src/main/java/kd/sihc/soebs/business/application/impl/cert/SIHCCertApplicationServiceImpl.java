/*
 * Implements the licence checks by calling ICertVerifyService of hrcs through HRMServiceHelper,
 * passing the arguments as varargs, and converts each returned map with toRes. The two-argument
 * count check delegates to the three-argument one with nothing to add, so both reach the same
 * remote method.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * Asks the licence service of the HR platform and hands its answer on: a map with "success",
 * "result" (a HRCertPromptInfoTypeEnum name) and "message". No answer gives null.
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {
    @Override
    public CertResDTO<String> verifyCertByPid(String certNumber, String entityNumber, List<Long> pidList, String operateName) {
        return toRes(HRMServiceHelper.invokeHRMPService("hrcs", "ICertVerifyService", "verifyCertByPid", certNumber,
            entityNumber, pidList, operateName));
    }

    @Override
    public CertResDTO<String> verifyCertCount(String certNumber, String entityNumber) {
        // With zero persons added, only the headcount already held is checked.
        return verifyCertCount(certNumber, entityNumber, 0);
    }

    @Override
    public CertResDTO<String> verifyCertCount(String certNumber, String entityNumber, int addCount) {
        return toRes(HRMServiceHelper.invokeHRMPService("hrcs", "ICertVerifyService", "verifyCertCount", certNumber,
            entityNumber, addCount));
    }

    /**
     * The answer is cast to a map without a check, so an answer of another shape fails with
     * ClassCastException. A missing key gives a null field, because map.get returns null for it.
     */
    @SuppressWarnings("unchecked")
    private static CertResDTO<String> toRes(Object answer) {
        if (answer == null) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) answer;
        return new CertResDTO<>((Boolean) map.get("success"), (String) map.get("result"), (String) map.get("message"));
    }
}
