// Stand-in for the platform: receives the uploads and removals of an attachment panel.
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent evt) {
    }

    default void upload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
