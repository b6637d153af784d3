/*
 * A single static call takes a form view and drops the cached structure-project id stored under
 * the key hrDataPermStructProjectId. It does nothing when that key is absent, so it can be called
 * before every data fetch.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * 列表取数前清除页面缓存里HR数据权限使用的组织结构方案（人员摘要卡片等子页面留下的额外参数），
 * 列表按自身的数据权限取数
 */
public final class CleanHrDataPermStructProjectId {
    public static final String DATA_PERM_STRUCT_PROJECT_ID = "hrDataPermStructProjectId";

    private CleanHrDataPermStructProjectId() {
    }

    public static void cleanDataPermStructProjectId(IFormView view) {
        if (view.getPageCache().get(DATA_PERM_STRUCT_PROJECT_ID) != null) {
            view.getPageCache().remove(DATA_PERM_STRUCT_PROJECT_ID);
        }
    }
}
