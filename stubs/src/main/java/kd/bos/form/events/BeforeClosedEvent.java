// Stand-in for the platform: fired before a form closes.
package kd.bos.form.events;

public class BeforeClosedEvent extends CancelEventArgs {
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    private boolean skipNoField;

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }
}
