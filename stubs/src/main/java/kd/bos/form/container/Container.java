// Stand-in for the platform: a container control; its items are the controls the metadata puts in it
// ("containers": {"container": ["key", ...]}).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Container extends Control {
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        com.alibaba.fastjson.JSONObject all = ((FormView) view).getMeta().json().getJSONObject("containers");
        if (all != null && all.getJSONArray(key) != null) {
            for (Object item : all.getJSONArray(key)) {
                items.add(view.getControl((String) item));
            }
        }
        return items;
    }
}
