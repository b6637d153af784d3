/*
 * Builds the modal parameters of the certificate check notice, either for a check on persons or
 * for a check on the number of persons. Both paths share notice, which sets the form id, the modal
 * style and the top message. The person path also looks up employee names for certMsgPersons.
 */
package kd.sihc.soebs.business.util;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * Builds the certificate-check notice (soebs_certverifynotice): its top message ("certMsgTop")
 * and the names of the persons concerned ("certMsgPersons").
 */
public final class CertPromptUtil {
    private static final String NOTICE_FORM = "soebs_certverifynotice";

    private CertPromptUtil() {
    }

    /** The notice of a check on persons; pidEmployeeIdMap maps each person id to an employee id. */
    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<String> certResDTO, String operateName,
            Map<Long, Long> pidEmployeeIdMap) {
        // The DTO's own message wins. Without one, the result type picks the standard text.
        String message = certResDTO.getMessage() == null ? countMessage(certResDTO.getResult()) : certResDTO.getMessage();
        // The operation name comes first, separated from the message by a full-width colon.
        FormShowParameter parameter = notice(operateName + "：" + message);
        // Only the map values, the employee ids, are queried; the person-id keys are ignored.
        // Names are joined with "、" in the order the rows come back.
        String names = Arrays.stream(new HRBaseServiceHelper("hrpi_employee").query("name",
                new QFilter("id", "in", pidEmployeeIdMap.values()).toArray()))
            .map(employee -> employee.getString("name")).collect(Collectors.joining("、"));
        parameter.setCustomParam("certMsgPersons", names);
        return parameter;
    }

    /** The notice of a check on the number of persons, by its result type. */
    public static FormShowParameter getCertCountFormShowParameter(String result) {
        return notice(countMessage(result));
    }

    private static String countMessage(String result) {
        // Result types are compared by enum name. WARNING gives the "quota nearly used up" text
        // and EXCEED the "quota exceeded" text. Anything else, null included, gives the generic
        // "check failed" text.
        if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(result)) {
            return ResManager.loadKDString("许可人数即将用完。", "CertPromptUtil_0", "sihc-soebs-business");
        }
        if (HRCertPromptInfoTypeEnum.EXCEED.getName().equals(result)) {
            return ResManager.loadKDString("许可人数已超出。", "CertPromptUtil_1", "sihc-soebs-business");
        }
        return ResManager.loadKDString("许可校验未通过。", "CertPromptUtil_2", "sihc-soebs-business");
    }

    private static FormShowParameter notice(String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(NOTICE_FORM);
        // The notice opens as a modal dialog.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("certMsgTop", message);
        return parameter;
    }
}
