// Stand-in for the platform: a date-time field's control.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
}
