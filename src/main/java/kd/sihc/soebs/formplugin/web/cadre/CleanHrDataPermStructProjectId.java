package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * The org-structure project that a filter F7 of a list chose (fast filter, struct_project_ids)
 * must not narrow the list's HR data permission: it is cleared before the list reads its data.
 */
public final class CleanHrDataPermStructProjectId {
    private CleanHrDataPermStructProjectId() {
    }

    public static void cleanDataPermStructProjectId(IFormView view) {
        view.getPageCache().remove("fastFilterStructProjectId");
        view.getFormShowParameter().getCustomParams().remove("struct_project_ids");
    }
}
