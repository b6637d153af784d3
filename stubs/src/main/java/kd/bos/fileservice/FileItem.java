// Stand-in for the platform: a file handed to the file storage (name, path, content).
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private final String fileName;
    private final String path;
    private final InputStream inputStream;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
