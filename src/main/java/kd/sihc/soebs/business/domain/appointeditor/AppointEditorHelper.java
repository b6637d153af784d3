package kd.sihc.soebs.business.domain.appointeditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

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
     * The persons of these param maps (globalpersonid, employeeid, resource), as AppointEdiFormHelper builds them.
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personParams) {
        return AppointEdiFormHelper.getPersonObject(personParams);
    }

    /**
     * Writes the persons into one appointment/removal approval form file (.lrmx, XML: one Person element
     * per person, one child element per filled field) in the attachment storage and returns its url.
     */
    public static String appointEditorUrl(List<Person> persons) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Persons>\n");
        for (Person person : persons) {
            xml.append("<Person>");
            field(xml, "XingMing", person.getXingMing());
            field(xml, "XingBie", person.getXingBie());
            field(xml, "ChuShengNianYue", person.getChuShengNianYue());
            field(xml, "ShenFenZheng", person.getShenFenZheng());
            field(xml, "JianKangZhuangKuang", person.getJianKangZhuangKuang());
            field(xml, "XianRenZhiWu", person.getXianRenZhiWu());
            field(xml, "NiRenZhiWu", person.getNiRenZhiWu());
            field(xml, "NiMianZhiWu", person.getNiMianZhiWu());
            field(xml, "JianLi", person.getJianLi());
            xml.append("</Person>\n");
        }
        xml.append("</Persons>\n");
        String name = (persons.size() == 1 ? persons.get(0).getXingMing() : "appointeditor") + ".lrmx";
        String path = "/soebs/appointeditor/" + ID.genLongId() + "/" + name;
        return FileServiceFactory.getAttachmentFileService().upload(
            new FileItem(name, path, new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static void field(StringBuilder xml, String tag, String value) {
        if (value != null && !value.isEmpty()) {
            xml.append('<').append(tag).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(tag).append('>');
        }
    }
}
