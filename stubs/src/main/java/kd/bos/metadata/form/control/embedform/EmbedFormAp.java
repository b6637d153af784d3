// Stand-in for the platform: the layout item of an embedded form.
package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp<Object> {
    public EmbedShowParam getShowParam() {
        return row.getString("refformnumber") == null ? null : new EmbedShowParam(row);
    }

    /** The form an embedded form item shows. */
    public static class EmbedShowParam {
        private final kd.bos.dataentity.entity.DynamicObject row;

        EmbedShowParam(kd.bos.dataentity.entity.DynamicObject row) {
            this.row = row;
        }

        public String getRefFormNumber() {
            return row.getString("refformnumber");
        }

        public String getRefEntityNumber() {
            return row.getString("refentitynumber");
        }
    }
}
