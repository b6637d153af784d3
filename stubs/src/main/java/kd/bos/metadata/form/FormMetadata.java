// Stand-in for the platform: a form's design metadata.
package kd.bos.metadata.form;

public class FormMetadata {
}
