package kd.sihc.soebs.business.domain.appointeditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import kd.bos.fileservice.FileServiceFactory;

/**
 * Helpers of the appointment/removal approval form editor.
 */
public final class AppointEditorHelper {
    private AppointEditorHelper() {
    }

    /**
     * The image stored at a url, Base64-encoded.
     */
    public static String getImgBase64Str(String url) {
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
