// Stand-in for the platform: the page cache of a page given by its id (the open view's own cache).
package kd.bos.mvc.cache;

import host.Run;
import kd.bos.mvc.form.FormView;

public class PageCache {
    private final String pageId;

    public PageCache(String pageId, boolean cacheThread) {
        this.pageId = pageId;
    }

    public void put(String key, String value) {
        for (FormView view : Run.views) {
            if (view.getPageId().equals(pageId)) {
                view.getPageCache().put(key, value);
            }
        }
    }
}
