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

    /** Stores the file as a "file" row (the store's changes show its path and size); returns its path. */
    public String upload(FileItem item) {
        byte[] content;
        try {
            content = readAll(item.getInputStream());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        DynamicObject file = file(item.getPath());
        if (file == null) {
            file = new DynamicObject(Run.store.type("file"));
            file.set("path", item.getPath());
            Run.store.rows("file").add(file);
        }
        file.set("content", Base64.getEncoder().encodeToString(content));
        Run.store.changes().add("save file " + item.getPath() + " (" + content.length + " bytes)");
        return item.getPath();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
