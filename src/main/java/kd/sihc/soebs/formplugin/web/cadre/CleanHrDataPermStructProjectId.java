package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * An org F7 opened from a form caches the structure project it was scoped to
 * (fastFilterStructProjectId); before a list reads its data that scope is dropped, so the list's
 * data permission is not narrowed to it.
 */
public final class CleanHrDataPermStructProjectId {
    public static final String FAST_FILTER_STRUCT_PROJECT_ID = "fastFilterStructProjectId";

    private CleanHrDataPermStructProjectId() {
    }

    public static void cleanDataPermStructProjectId(IFormView view) {
        view.getPageCache().remove(FAST_FILTER_STRUCT_PROJECT_ID);
    }
}
