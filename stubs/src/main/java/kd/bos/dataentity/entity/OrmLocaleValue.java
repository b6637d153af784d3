// Stand-in for the platform: the value of a multilingual field; one language here.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
    }
}
