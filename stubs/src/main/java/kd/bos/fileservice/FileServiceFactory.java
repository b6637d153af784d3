// Stand-in for the platform: hands out the file services.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
