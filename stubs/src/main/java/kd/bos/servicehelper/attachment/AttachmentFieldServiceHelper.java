// Stand-in for the platform: moves an uploaded temporary file into the file service.
package kd.bos.servicehelper.attachment;

public class AttachmentFieldServiceHelper {
    /** The file-service path the temporary file is kept under. */
    public static String saveTempToFileService(String tempUrl, Object pkId, String name) {
        // tempUrl is ignored and no file is moved; the platform copies the temporary file into the
        // file service.
        return "/attachment/" + pkId + "/" + name;
    }
}
