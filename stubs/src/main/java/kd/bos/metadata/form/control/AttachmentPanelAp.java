// Stand-in for the platform: the metadata of an attachment panel.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<Object> {
}
