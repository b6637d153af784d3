// Stand-in for the platform: the page cache of a view holding objects as JSON; a map reads back
// with its nested objects as LinkedHashMaps and lists as ArrayLists.
package kd.hr.hbp.common.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        return Map.class.isAssignableFrom(type) ? (T) plain(JSON.parse(text, Feature.OrderedField)) : JSON.parseObject(text, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }

    private static Object plain(Object json) {
        if (json instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) json).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (json instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) json).forEach(v -> list.add(plain(v)));
            return list;
        }
        return json;
    }
}
