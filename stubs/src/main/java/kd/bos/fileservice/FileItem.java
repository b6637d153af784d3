// Stand-in for the platform: a file to store (its name, the path to store it under, its bytes).
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private final String fileName;
    private final String path;
    private final InputStream inStream;

    public FileItem(String fileName, String path, InputStream inStream) {
        this.fileName = fileName;
        this.path = path;
        this.inStream = inStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInStream() {
        return inStream;
    }
}
