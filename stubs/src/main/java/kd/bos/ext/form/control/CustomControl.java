// Stand-in for the platform: a custom client control that shows the data it is sent.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) {
        log("setData " + JSON.toJSONString(data));
    }
}
