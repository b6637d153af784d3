// Stand-in for the platform: the validation results of an operation.
package kd.bos.entity.validate;

public class ValidateResultCollection {
    private final java.util.List<ValidateResult> validateErrors = new java.util.ArrayList<>();

    public java.util.List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
