/*
 * Writes approval forms as LRMX XML or Word files and stores them through the attachment file
 * service. Both writers take a person's fields from one ordered map and the family columns from
 * MEMBER_FIELDS. Each file is named after its person by fileName, and the collected bytes go to
 * store, which uploads a single file as it is or several as one zip. setPersonInfoToDO works the
 * other way, refreshing stored forms from live HR data.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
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
        // try-with-resources closes the stream; read errors become IllegalStateException.
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes.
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
     * The fields of a person in LRMX order: element name, then the label the Word file shows.
     */
    private static Map<String, String[]> fields(Person person) {
        // Each array holds the Word label at index 0 and the value at index 1. The LinkedHashMap's
        // insertion order fixes both the LRMX element order and the order of the Word table's
        // rows.
        Map<String, String[]> fields = new LinkedHashMap<>(32);
        fields.put("XingMing", new String[]{"姓名", person.getXingMing()});
        fields.put("XingBie", new String[]{"性别", person.getXingBie()});
        fields.put("ChuShengNianYue", new String[]{"出生年月", person.getChuShengNianYue()});
        fields.put("MinZu", new String[]{"民族", person.getMinZu()});
        fields.put("JiGuan", new String[]{"籍贯", person.getJiGuan()});
        fields.put("ChuShengDi", new String[]{"出生地", person.getChuShengDi()});
        fields.put("RuDangShiJian", new String[]{"入党时间", person.getRuDangShiJian()});
        fields.put("CanJiaGongZuoShiJian", new String[]{"参加工作时间", person.getCanJiaGongZuoShiJian()});
        fields.put("JianKangZhuangKuang", new String[]{"健康状况", person.getJianKangZhuangKuang()});
        fields.put("ZhuanYeJiShuZhiWu", new String[]{"专业技术职务", person.getZhuanYeJiShuZhiWu()});
        fields.put("QuanRiZhiJiaoYu", new String[]{"全日制教育", person.getQuanRiZhiJiaoYu()});
        fields.put("ZaiZhiJiaoYu", new String[]{"在职教育", person.getZaiZhiJiaoYu()});
        fields.put("XianRenZhiWu", new String[]{"现任职务", person.getXianRenZhiWu()});
        fields.put("NiRenZhiWu", new String[]{"拟任职务", person.getNiRenZhiWu()});
        fields.put("NiMianZhiWu", new String[]{"拟免职务", person.getNiMianZhiWu()});
        fields.put("JianLi", new String[]{"简历", person.getJianLi()});
        fields.put("JiangChengQingKuang", new String[]{"奖惩情况", person.getJiangChengQingKuang()});
        fields.put("NianDuKaoHeJieGuo", new String[]{"年度考核结果", person.getNianDuKaoHeJieGuo()});
        fields.put("ShenFenZheng", new String[]{"身份证号", person.getShenFenZheng()});
        fields.put("JiSuanNianLingShiJian", new String[]{"计算年龄时间", person.getJiSuanNianLingShiJian()});
        fields.put("TianBiaoShiJian", new String[]{"填表时间", person.getTianBiaoShiJian()});
        fields.put("DaoLingNianYue", new String[]{"到龄年月", person.getDaoLingNianYue()});
        fields.put("GongHao", new String[]{"工号", person.getGongHao()});
        return fields;
    }

    /**
     * Element name and Word header of each family column; memberValues returns the values in the
     * same order, so index i of one matches index i of the other.
     */
    private static final String[][] MEMBER_FIELDS = {{"ChengWei", "称谓"}, {"XingMing", "姓名"},
        {"ChuShengRiQi", "出生日期"}, {"ZhengZhiMianMao", "政治面貌"}, {"GongZuoDanWeiJiZhiWu", "工作单位及职务"}};

    private static String[] memberValues(FamilyMember member) {
        return new String[]{member.getChengWei(), member.getXingMing(), member.getChuShengRiQi(),
            member.getZhengZhiMianMao(), member.getGongZuoDanWeiJiZhiWu()};
    }

    /**
     * Writes the approval form of each person as an LRMX file (the Person XML: its fields, the
     * family members as JiaTingChengYuan/Item, the photo as Base64 ZhaoPian), stores it and gives its
     * url: one person gives "NAME.lrmx", several a zip of them.
     */
    public static String appointEditorUrl(List<Person> persons) {
        // Insertion order keeps the files, and so the zip entries, in the order of the persons.
        Map<String, byte[]> files = new LinkedHashMap<>(persons.size());
        for (Person person : persons) {
            files.put(fileName(files, person, "lrmx"), lrmx(person));
        }
        return store(files, "lrmx");
    }

    private static byte[] lrmx(Person person) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("Person");
            document.appendChild(root);
            // Only the value at index 1 is written; the label is for the Word file.
            fields(person).forEach((name, field) -> append(document, root, name, field[1]));
            Element family = document.createElement("JiaTingChengYuan");
            root.appendChild(family);
            // A person without members still gets an empty JiaTingChengYuan element.
            for (FamilyMember member : person.getJiaTingChengYuan() == null
                    ? java.util.Collections.<FamilyMember>emptyList() : person.getJiaTingChengYuan()) {
                Element item = document.createElement("Item");
                family.appendChild(item);
                String[] values = memberValues(member);
                for (int i = 0; i < MEMBER_FIELDS.length; i++) {
                    append(document, item, MEMBER_FIELDS[i][0], values[i]);
                }
            }
            // ZhaoPian follows the family members and is empty when no photo was embedded, as with
            // use "1" in genPersonObjectByDyn, which sets only the url.
            append(document, root, "ZhaoPian", person.getZhaoPian());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toByteArray();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void append(Document document, Element parent, String name, String value) {
        Element element = document.createElement(name);
        // Null values become empty elements, so every field appears in the file; getPersonByLrmx
        // reads such an element back as null.
        element.setTextContent(value == null ? "" : value);
        parent.appendChild(element);
    }

    /**
     * Writes the approval form of each person as a Word file (a table of its fields, the family
     * members' table), stores it and gives its url: one person gives "NAME.docx", several a zip of
     * them; "" when a file can't be written.
     */
    public static String appointEditorWordUrl(List<Person> persons) {
        Map<String, byte[]> files = new LinkedHashMap<>(persons.size());
        try {
            for (Person person : persons) {
                files.put(fileName(files, person, "docx"), word(person));
            }
        } catch (IOException e) {
            // One failing person abandons the whole batch: nothing is stored and the caller gets
            // "".
            return "";
        }
        return store(files, "docx");
    }

    private static byte[] word(Person person) throws IOException {
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            document.createParagraph().createRun().setText("干部任免审批表");
            Map<String, String[]> fields = fields(person);
            // One row per field, with two columns: label, then value.
            XWPFTable table = document.createTable(fields.size(), 2);
            int row = 0;
            for (String[] field : fields.values()) {
                table.getRow(row).getCell(0).setText(field[0]);
                table.getRow(row++).getCell(1).setText(field[1] == null ? "" : field[1]);
            }
            List<FamilyMember> members = person.getJiaTingChengYuan() == null
                    ? java.util.Collections.emptyList() : person.getJiaTingChengYuan();
            document.createParagraph().createRun().setText("家庭主要成员及重要社会关系");
            // One header row plus one row per member; with no members only the header row is
            // written.
            XWPFTable family = document.createTable(members.size() + 1, MEMBER_FIELDS.length);
            for (int i = 0; i < MEMBER_FIELDS.length; i++) {
                family.getRow(0).getCell(i).setText(MEMBER_FIELDS[i][1]);
            }
            for (int m = 0; m < members.size(); m++) {
                String[] values = memberValues(members.get(m));
                for (int i = 0; i < values.length; i++) {
                    family.getRow(m + 1).getCell(i).setText(values[i] == null ? "" : values[i]);
                }
            }
            document.write(out);
            return out.toByteArray();
        }
    }

    /** NAME.EXTENSION, or NAME_2.EXTENSION... for a name already among the files. */
    private static String fileName(Map<String, byte[]> files, Person person, String extension) {
        String name = person.getXingMing() + "." + extension;
        // Two persons named A give "A.docx" and "A_2.docx", and a third gives "A_3.docx"; a
        // repeated key would otherwise overwrite the earlier file in the map.
        for (int n = 2; files.containsKey(name); n++) {
            name = person.getXingMing() + "_" + n + "." + extension;
        }
        return name;
    }

    /** Stores one file as it is, several as a zip; gives the stored url. */
    private static String store(Map<String, byte[]> files, String extension) {
        String name;
        byte[] content;
        // Exactly one file is uploaded under its own name; zero or several files go into a zip, so
        // an empty person list uploads an empty zip.
        if (files.size() == 1) {
            name = files.keySet().iterator().next();
            content = files.values().iterator().next();
        } else {
            name = "appediform_" + extension + ".zip";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // UTF-8 entry names keep non-ASCII person names readable in the zip.
            try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            content = out.toByteArray();
        }
        // Every zip of a kind has the same name, "appediform_lrmx.zip" or "appediform_docx.zip";
        // the value returned is what the upload gives back.
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
            "/soebs/appointeditor/" + name, new ByteArrayInputStream(content)));
    }

    /**
     * Brings the person's live data into approval forms (as a version takes it): name, birth month,
     * and gender and current post where the user has not edited them (modfieldjson).
     */
    public static void setPersonInfoToDO(DynamicObject[] forms) {
        for (DynamicObject form : forms) {
            Map<String, Object> param = new java.util.HashMap<>(1);
            // An employee id of 0 means no employee; passing null makes getPersonObject skip it,
            // so the form is left unchanged.
            param.put("employeeid", form.getLong("employee.id") == 0L ? null : form.getLong("employee.id"));
            List<Person> persons = AppointEdiFormHelper.getPersonObject(java.util.Collections.singletonList(param));
            if (persons.isEmpty()) {
                continue;
            }
            Person person = persons.get(0);
            // A field counts as edited when its name appears anywhere in the modfieldjson text;
            // name and birth month are always overwritten, edited or not.
            String edited = form.getString("modfieldjson") == null ? "" : form.getString("modfieldjson");
            form.set("username", person.getXingMing());
            form.set("birthdate", person.getChuShengNianYue());
            if (!edited.contains("gender")) {
                form.set("gender", person.getXingBie());
            }
            if (!edited.contains("curposition")) {
                form.set("curposition", person.getXianRenZhiWu());
            }
        }
    }
}
