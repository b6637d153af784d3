// Stand-in for the platform: hears file uploads (no upload event is used here).
package kd.bos.form.control.events;

public interface UploadListener {
}
