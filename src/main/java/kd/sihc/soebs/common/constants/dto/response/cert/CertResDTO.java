/*
 * Holds one check answer in three final fields that only the constructor sets; result is generic,
 * so each caller picks its type.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

/**
 * The answer of a certificate (licence) check: whether it passed, its result type
 * (HRCertPromptInfoTypeEnum's name) and the licence service's message.
 */
public class CertResDTO<T> {
    private final Boolean success;
    private final T result;
    private final String message;

    /**
     * Any argument may be null. success is a Boolean, so test it with Boolean.TRUE.equals.
     */
    public CertResDTO(Boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CertResDTO{success=" + success + ", result=" + result + ", message=" + message + "}";
    }
}
