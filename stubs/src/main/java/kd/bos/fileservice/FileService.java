// Stand-in for the platform: the file storage. A stored file is a row of the run's "file" entity,
// {"path": "/prt/font/fs.ttf", "content": "<base64 of the bytes>"}.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class FileService {
    private static DynamicObject file(String path) {
        return Run.store.select("file", new QFilter[]{new QFilter("path", "=", path)}, null).stream().findFirst().orElse(null);
    }

    public boolean exists(String path) {
        return file(path) != null;
    }

    public InputStream getInputStream(String path) {
        DynamicObject file = file(path);
        if (file == null) {
            throw new IllegalArgumentException("no file " + path);
        }
        return new ByteArrayInputStream(Base64.getDecoder().decode(file.getString("content")));
    }

    public long getFileSize(String path) {
        DynamicObject file = file(path);
        if (file == null) {
            throw new IllegalArgumentException("no file " + path);
        }
        return Base64.getDecoder().decode(file.getString("content")).length;
    }

    /** Stores the file as a "file" row (content Base64) and returns its path. */
    public String upload(FileItem item) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = item.getInputStream().read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            DynamicObject row = new DynamicObject(Run.store.type("file"));
            row.set("path", item.getPath());
            row.set("content", Base64.getEncoder().encodeToString(out.toByteArray()));
            Run.store.save(row);
            return item.getPath();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
