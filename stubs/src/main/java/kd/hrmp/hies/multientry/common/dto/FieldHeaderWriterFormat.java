// Stand-in for the platform: how an import template writes a column header.
package kd.hrmp.hies.multientry.common.dto;

public class FieldHeaderWriterFormat {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
