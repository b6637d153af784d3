// Stand-in for the platform: hands out the file services; attachments and images share one storage here.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService FILE_SERVICE = new FileService();

    public static FileService getAttachmentFileService() {
        return FILE_SERVICE;
    }

    public static FileService getImageFileService() {
        return FILE_SERVICE;
    }
}
