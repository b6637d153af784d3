/*
 * Verifies the certificate licence for the persons on approval forms before an operation.
 * doCheckLicense maps each form's global person to its employee and sends the person ids to the
 * certificate service. On an outright refusal or a missing answer it shows the prompt form and
 * returns false. A warning or exceeded answer shows the same prompt but lets the operation
 * continue.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * The licence check of the approval-form exports: the persons of the forms are checked against
 * the app's certificate; a refusal is shown to the user in the certificate notice.
 */
public final class AppEdiFormCheckLicenseHelper {
    private static final String CERT_NUMBER = "358CTM781OMD";
    /**
     * Obtained once when the class loads and shared by every call.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory
            .getService(SIHCCertApplicationServiceImpl.class);

    private AppEdiFormCheckLicenseHelper() {
    }

    /**
     * Checks the licence for the persons (employee.globalperson) of these forms. A refusal, or no
     * answer, shows the notice and gives false; a warning shows the notice and gives true.
     */
    public static boolean doCheckLicense(IFormView view, DynamicObject[] forms, String operateName) {
        // Keyed by global person id: forms for the same person collapse to one entry, the merge
        // keeping the first form's employee id, so each person is checked once.
        Map<Long, Long> pidEmployeeIdMap = Arrays.stream(forms).collect(Collectors.toMap(
            form -> form.getLong("employee.globalperson.id"), form -> form.getLong("employee.id"), (a, b) -> a));
        List<Long> pidList = new ArrayList<>(pidEmployeeIdMap.keySet());
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid(CERT_NUMBER, "soebs_appediform", pidList,
            operateName);
        if (certResDTO == null || !Boolean.TRUE.equals(certResDTO.getSuccess())) {
            // A null answer is replaced by a failed FORBIDDEN response, so the prompt always has a
            // result to show.
            view.showForm(CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO == null
                ? new CertResDTO<>(Boolean.FALSE, HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), null) : certResDTO,
                operateName, pidEmployeeIdMap));
            return false;
        }
        // A successful answer can still carry WARNING or EXCEED; both show the prompt and still
        // return true.
        if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(certResDTO.getResult())
                || HRCertPromptInfoTypeEnum.EXCEED.getName().equals(certResDTO.getResult())) {
            view.showForm(CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, pidEmployeeIdMap));
        }
        return true;
    }
}
