// Stand-in for the platform: an embedded form; its ref form, entity, show type, name and visibility
// come from its layout item ("bos_formmeta"). showForm asks the plug-ins, then shows it in its own key.
package kd.bos.form.control.embedform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.FormView;

public class EmbedForm extends kd.bos.form.control.Control {
    private DynamicObject row() {
        FormMetadata layout = FormMetadata.of(view.getFormShowParameter().getFormId());
        ControlAp<?> ap = layout == null ? null : layout.find(key);
        return ap == null ? new DynamicObject() : ap.getRow();
    }

    public String getRefFormNumber() {
        return row().getString("refformnumber");
    }

    public String getRefEntityNumber() {
        return row().getString("refentitynumber");
    }

    /** "list" for a list, otherwise a bill or form. */
    public String getShowType() {
        return row().getString("showtype");
    }

    public LocaleString getName() {
        return new LocaleString(row().getString("name") == null ? "" : row().getString("name"));
    }

    public boolean isInvisible() {
        return row().getBoolean("invisible");
    }

    public void showForm() {
        FormShowParameter parameter;
        if ("list".equals(getShowType())) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("bos_list");
            list.setBillFormId(getRefFormNumber());
            parameter = list;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(getRefFormNumber());
        }
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(key);
        BeforeShowEmbedFormEvent e = new BeforeShowEmbedFormEvent(this, parameter);
        ((FormView) view).getPlugins().stream().filter(EmbedFormListener.class::isInstance)
                .forEach(p -> ((EmbedFormListener) p).beforeShowEmbedForm(e));
        if (e.isCancel()) {
            log("embed cancelled");
            return;
        }
        view.showForm(parameter);
    }
}
