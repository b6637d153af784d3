// Stand-in for the platform: a text in several languages; one language here.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
