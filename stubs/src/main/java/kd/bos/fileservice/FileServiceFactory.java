// Stand-in for the platform: the file stores.
package kd.bos.fileservice;

public class FileServiceFactory {
    public static FileService getImageFileService() {
        return new FileService();
    }
}
