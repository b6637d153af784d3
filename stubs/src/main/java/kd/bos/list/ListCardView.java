// Stand-in for the platform: the card view of a list; its items are its columns; column settings are logged.
package kd.bos.list;

import com.alibaba.fastjson.JSON;

import kd.bos.form.container.Container;

public class ListCardView extends Container {
    public void setColumnProperty(String columnKey, String property, Object value) {
        // This stub only logs the setting, while the platform applies it to the card view.
        log("setColumnProperty " + columnKey + " " + property + "=" + JSON.toJSONString(value));
    }
}
