// Stand-in for the platform: sends actions to the client; the view logs each one.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);

    void setFieldProperty(String key, String property, Object value);
}
