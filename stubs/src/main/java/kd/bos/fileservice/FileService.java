// Stand-in for the platform: a file store. Files are "bos_file" rows of the run's data:
// {"url": "/a/b.jpg", "content": "BASE64"}.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class FileService {
    public InputStream getInputStream(String url) {
        for (DynamicObject file : Run.store.select("bos_file", new QFilter[]{new QFilter("url", "=", url)}, null)) {
            return new ByteArrayInputStream(Base64.getDecoder().decode(file.getString("content")));
        }
        throw new IllegalArgumentException("no file " + url);
    }
}
