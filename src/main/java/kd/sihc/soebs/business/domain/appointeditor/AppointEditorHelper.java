package kd.sihc.soebs.business.domain.appointeditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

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

    /**
     * The persons of param maps (employeeid) as AppointEdiFormHelper builds them.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        return AppointEdiFormHelper.getPersonObject(personParams);
    }

    /**
     * Writes the persons' approval form as an LRMX file (XML) to the file storage and gives its url.
     */
    public static String appointEditorUrl(List<Person> persons) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Persons>\n");
        for (Person person : persons) {
            xml.append("  <Person><XingMing>").append(text(person.getXingMing())).append("</XingMing><XingBie>")
                .append(text(person.getXingBie())).append("</XingBie><ChuShengNianYue>")
                .append(text(person.getChuShengNianYue())).append("</ChuShengNianYue><XianRenZhiWu>")
                .append(text(person.getXianRenZhiWu())).append("</XianRenZhiWu><NiRenZhiWu>")
                .append(text(person.getNiRenZhiWu())).append("</NiRenZhiWu><NiMianZhiWu>")
                .append(text(person.getNiMianZhiWu())).append("</NiMianZhiWu></Person>\n");
        }
        xml.append("</Persons>\n");
        return store("lrmx", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the persons' approval form as a Word file (docx) to the file storage and gives its url;
     * empty when it cannot be written.
     */
    public static String appointEditorWordUrl(List<Person> persons) {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (Person person : persons) {
                doc.createParagraph().createRun().setText(String.join(" ", text(person.getXingMing()),
                    text(person.getXingBie()), text(person.getChuShengNianYue()), text(person.getXianRenZhiWu()),
                    text(person.getNiRenZhiWu()), text(person.getNiMianZhiWu())));
            }
            doc.write(out);
            return store("docx", out.toByteArray());
        } catch (IOException e) {
            return "";
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Keeps the bytes as a stored file ("file" row: path, base64 content) and gives its path. */
    private static String store(String extension, byte[] bytes) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("file");
        DynamicObject file = files.generateEmptyDynamicObject();
        String path = "/soebs/appointeditor/" + ID.genLongId() + "." + extension;
        file.set("path", path);
        file.set("content", Base64.getEncoder().encodeToString(bytes));
        files.save(file);
        return path;
    }
}
