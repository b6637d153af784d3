// Stand-in for the platform: a tip shown at a field.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {
    public enum FieldTipsLevel { Warning }

    public enum FieldTipsTypes { backCard }

    private final String fieldKey;
    private final String content;
    private boolean success;
    private DeleteRule deleteRule;

    /**
     * Level and type are ignored in this stub; the platform's tip keeps both.
     */
    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String content) {
        this.fieldKey = fieldKey;
        this.content = content;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }
}
