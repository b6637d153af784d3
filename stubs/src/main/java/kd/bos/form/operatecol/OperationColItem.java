// Stand-in for the platform: one item (link) of a list's operation column.
package kd.bos.form.operatecol;

public class OperationColItem {
    private final String operationKey;
    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return operationKey + (visible ? "" : "(hidden)");
    }
}
