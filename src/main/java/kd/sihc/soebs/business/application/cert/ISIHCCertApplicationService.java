/*
 * Declares the licence checks run before an operation: one against the persons the operation
 * touches, one against the app's headcount, optionally counting persons about to be added. Each
 * check answers with a CertResDTO holding a flag, a result code and a message.
 */
package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * Checks the certificate (licence) of an app: for the persons an operation touches, or for the
 * number of persons the app already holds (plus those about to be added).
 */
public interface ISIHCCertApplicationService {
    CertResDTO<String> verifyCertByPid(String certNumber, String entityNumber, List<Long> pidList, String operateName);

    CertResDTO<String> verifyCertCount(String certNumber, String entityNumber);

    CertResDTO<String> verifyCertCount(String certNumber, String entityNumber, int addCount);
}
