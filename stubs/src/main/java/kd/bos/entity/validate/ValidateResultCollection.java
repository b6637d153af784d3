// Stand-in for the platform: the validation results of an operation.
package kd.bos.entity.validate;

public class ValidateResultCollection {
}
