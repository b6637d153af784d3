/*
 * Builds page ids from fixed parts, so the same data always gets the same page id.
 */
package kd.sihc.soebs.common.util;

/**
 * 页面工具类
 */
public final class PageUtils {

    private PageUtils() {
    }

    /**
     * 生成页面标识：同一根页面下，同一应用、同一表单的同一条数据总是得到同一个页面标识，
     * 再次打开时定位到已打开的页签。
     *
     * @param id         数据主键
     * @param appId      应用标识
     * @param formId     表单标识
     * @param rootPageId 根页面标识
     * @return 页面标识
     */
    public static String getPageId(String id, String appId, String formId, String rootPageId) {
        // For example id "100", app "soebs", form "f" and root "r" give "r_soebs_f_100"; a null
        // part appears as "null".
        return rootPageId + "_" + appId + "_" + formId + "_" + id;
    }
}
