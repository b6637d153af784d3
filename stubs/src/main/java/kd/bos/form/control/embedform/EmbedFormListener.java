// Stand-in for the platform: hears an embedded form about to be shown.
package kd.bos.form.control.embedform;

public interface EmbedFormListener {
    void beforeShowEmbedForm(BeforeShowEmbedFormEvent event);
}
