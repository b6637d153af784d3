// Stand-in for the platform: a text in several languages (language -> text); the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT, value);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
