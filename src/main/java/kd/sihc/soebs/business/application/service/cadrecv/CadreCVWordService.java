/*
 * Builds a cadre résumé as a Word file and stores it. getCadreCVWordUrl takes the résumé-scenario
 * template with the lowest id and reads its variables, mapping field keys to labels. It then
 * writes a .docx with the template name as a title and a two-column table: labels on the left, the
 * résumé's values on the right. The bytes go to the attachment file service.
 * saveAndGetAttachmentUrl then records that file as an attachment and builds its download link.
 * text turns any field value into lines, recursing into entry rows, and writeLines puts those
 * lines into a cell.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * 干部简历 Word：按“干部简历”场景的文件模板（soebs_templateinfo）及其变量（soebs_templatevar：变量标识为简历字段，
 * 名称为表中的项目）生成 .docx，存入文件服务。
 */
public class CadreCVWordService {
    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_templateinfo");
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");
    /** 各分录写入简历的字段，按简历上的顺序 */
    private static final Map<String, List<String>> ENTRY_COLUMNS = new HashMap<>(8);

    static {
        ENTRY_COLUMNS.put("eduexpentry", Arrays.asList("admissiondate", "gradutiondate", "collegedeptmajor", "gradution"));
        ENTRY_COLUMNS.put("workexpentry", Arrays.asList("startdate", "enddate", "wworkunitposition"));
        ENTRY_COLUMNS.put("electcondentry", Collections.singletonList("electdate"));
        ENTRY_COLUMNS.put("othmementry", Arrays.asList("omrelationship", "omfullname", "ombirthday", "ompoliticalstatus",
                "omworkunitposition"));
        ENTRY_COLUMNS.put("socialrelentry", Arrays.asList("srrelationship", "srfullname", "srbirthday", "srpoliticalstatus",
                "srworkunitposition"));
    }

    /**
     * 生成简历 Word，返回 (文件路径, 文件名)；没有配置干部简历模板或模板没有变量时返回 null。
     */
    public Pair<String, String> getCadreCVWordUrl(DynamicObject cadreCV) {
        // Sorted by id, so when several templates share the scenario, the one with the lowest id
        // is used.
        DynamicObject[] templates = TEMPLATE_HELPER.query("id,name",
                new QFilter[]{new QFilter("bizscenario", "=", BizScenarioEnum.CADRE_RESUME_99.getType())}, "id");
        if (templates.length == 0) {
            return null;
        }
        Map<String, String> variables = new WordFileTemplateDomainService()
                .getBizTemplateVarByType(BizScenarioEnum.CADRE_RESUME_99.getType(), templates[0].getPkValue());
        if (variables.isEmpty()) {
            return null;
        }
        // Any value other than the 1999 version, null included, gets the dotted 2015-style dates.
        boolean version1999 = CadreCVConstants.VERSION_1999.equals(cadreCV.getString("resumeviewconf"));
        byte[] content;
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            document.createParagraph().createRun().setText(templates[0].getString("name"));
            // One row per variable is created up front, so index never runs past the table.
            XWPFTable table = document.createTable(variables.size(), 2);
            int index = 0;
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                table.getRow(index).getCell(0).setText(variable.getValue());
                // The variable key is both the résumé field that is read and the key used to pick
                // entry columns.
                writeLines(table.getRow(index).getCell(1), text(variable.getKey(), cadreCV.get(variable.getKey()), version1999));
                index++;
            }
            document.write(out);
            content = out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A null fullname makes the file name null.docx.
        String fileName = cadreCV.getString("fullname") + ".docx";
        // The path depends only on the résumé pk, so every export of one résumé uses the same
        // path.
        String path = "/soebs/cadrecv/" + cadreCV.getPkValue() + ".docx";
        String url = FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, new ByteArrayInputStream(content)));
        return Pair.of(url, fileName);
    }

    /** 把文件登记为表单的附件，返回其下载地址。 */
    public String saveAndGetAttachmentUrl(String url, String entityNumber, String appId) {
        DynamicObject attachment = ATTACHMENT_HELPER.generateEmptyDynamicObject();
        attachment.set("url", url);
        attachment.set("entity", entityNumber);
        attachment.set("appid", appId);
        ATTACHMENT_HELPER.saveOne(attachment);
        // The link is the domain context URL followed by the download action, with the stored path
        // appended as it is.
        return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + url;
    }

    private static void writeLines(XWPFTableCell cell, List<String> lines) {
        // The first line goes into the cell's existing paragraph and later lines into new
        // paragraphs; an empty list leaves the cell with empty text.
        cell.setText(lines.isEmpty() ? "" : lines.get(0));
        for (int i = 1; i < lines.size(); i++) {
            cell.addParagraph().createRun().setText(lines.get(i));
        }
    }

    /** 字段在简历上的文字：分录每行一段（日期写年月），基础资料取名称，日期按简历版本写。 */
    private static List<String> text(String field, Object value, boolean version1999) {
        if (value instanceof DynamicObjectCollection) {
            List<String> columns = ENTRY_COLUMNS.getOrDefault(field, Collections.emptyList());
            return ((DynamicObjectCollection) value).stream().map(row -> {
                StringJoiner line = new StringJoiner(" ");
                for (String column : columns) {
                    Object cell = row.get(column);
                    if (cell != null) {
                        // Dates in entry rows show only year and month: 2020-03-05 becomes 2020年3月
                        // in the 1999 version and 2020.03 otherwise. Other cells go through text
                        // again, so a reference shows its name. Null cells are skipped rather than
                        // left as gaps.
                        line.add(cell instanceof Date ? HRDateTimeUtils.format((Date) cell, version1999 ? "yyyy年M月" : "yyyy.MM")
                                : String.join("", text(column, cell, version1999)));
                    }
                }
                return line.toString();
            }).collect(Collectors.toList());
        }
        if (value instanceof DynamicObject) {
            return Collections.singletonList(((DynamicObject) value).getString("name"));
        }
        if (value instanceof Date) {
            // Full dates: 2020-03-05 becomes 2020年3月5日 in the 1999 version and 2020.03.05
            // otherwise.
            return Collections.singletonList(HRDateTimeUtils.format((Date) value, version1999 ? "yyyy年M月d日" : "yyyy.MM.dd"));
        }
        // Anything else uses toString; null gives one empty line, so the cell is still written.
        return Collections.singletonList(value == null ? "" : value.toString());
    }
}
