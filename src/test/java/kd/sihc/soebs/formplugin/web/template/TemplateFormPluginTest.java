/*
 * Writes a small Word document with Apache POI once, before all tests, then uploads it to
 * TemplateFormPlugin's attachment panel and checks how its keywords become rows of
 * varmap_entryentity. The first test follows one upload and later changes of bizscenario and
 * biztemplate through the logged cache and setValue lines. The second opens saved record 301 and
 * checks which keywords get rows. HostLines.assertInOrder checks the order of the lines, and the
 * "> action" markers that FormHost logs before each action mark where one action's effects begin.
 */
package kd.sihc.soebs.formplugin.web.template;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.FormHost;

class TemplateFormPluginTest {
    /**
     * Every line the host logs for this form begins with this prefix, trailing space included, so
     * expected lines are built as FORM plus the message.
     */
    private static final String FORM = "[soebs_templateinfo] ";
    /** A Word template with the keywords ${姓名} (split over two runs), ${部门} and, in a table, ${职务}. */
    static final Path DOCX = Paths.get("target/template/keywords.docx");

    @BeforeAll
    static void writeWordTemplate() throws Exception {
        // The target/template folder may not exist yet, so it is created before the file is opened
        // for writing.
        Files.createDirectories(DOCX.getParent());
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(DOCX)) {
            XWPFParagraph paragraph = document.createParagraph();
            // ${姓名} is split across this run and the next. The expected word_key_json still lists
            // ${姓名} first, so the keyword must be found across the run boundary.
            paragraph.createRun().setText("姓名：${姓");
            paragraph.createRun().setText("名}，部门：${部门}");
            // The cell holds ${姓名} a second time. The expected word_key_json is
            // ["${姓名}","${部门}","${职务}"], with each keyword once, in the order it was first seen.
            document.createTable(1, 1).getRow(0).getCell(0).setText("职务：${职务} ${姓名}");
            document.write(out);
        }
    }

    private static List<String> run(String... actions) throws Exception {
        // The fixed arguments come first and the test's own arguments are appended. Options such
        // as --pk still work there, because FormHost.run reads options at any position after the
        // plug-in class.
        List<String> args = new ArrayList<>(Arrays.asList("soebs_templateinfo", TemplateFormPlugin.class.getName(),
            "--data", "src/test/resources/template/templateinfo.json"));
        args.addAll(Arrays.asList(actions));
        return FormHost.run(args.toArray(new String[0]));
    }

    @Test
    void uploadedKeywordsBecomeRowsAndScenarioOrTemplateChangesRebuildThem() throws Exception {
        // Sets scenario 6, uploads the document, sets scenarios 7 and 4, then picks template 401
        // and then 402.
        List<String> out = run("set:bizscenario=\"6\"", "upload:attachmentpanelap=" + DOCX, "set:bizscenario=\"7\"",
            "set:bizscenario=\"4\"", "set:biztemplate={\"id\":401}", "set:biztemplate={\"id\":402}");
        // Each scenario or template change first clears the entry and the template_key_json cache,
        // and the rows are rebuilt afterwards. The change of scenario shows evalscen and
        // evalreporttype and later hides them again while clearing evalscen. Template 401 caches a
        // map that holds only ${姓名}.
        assertInOrder(out, FORM + "setVisible false [evalscen, evalreporttype]",
            "> set:bizscenario=\"6\"", FORM + "deleteEntryData varmap_entryentity", FORM + "pageCache remove template_key_json",
            FORM + "pageCache word_key_json=[\"${姓名}\",\"${部门}\",\"${职务}\"]",
            FORM + "setValue wordvar[0]=${姓名}", FORM + "setValue commonvar[0]=1", FORM + "setValue lang[0]=姓名",
            FORM + "setValue lang[2]=职务",
            FORM + "setVisible true [evalscen, evalreporttype]", FORM + "setValue lang[2]=职务",
            FORM + "setVisible false [evalscen, evalreporttype]", FORM + "setValue evalscen=null",
            FORM + "deleteEntryData varmap_entryentity",
            FORM + "pageCache template_key_json={\"${姓名}\":\"姓名\"}", FORM + "setValue wordvar[0]=${姓名}",
            "> set:biztemplate={\"id\":402}", FORM + "deleteEntryData varmap_entryentity",
            FORM + "pageCache remove template_key_json");
        // This slice runs from the cache line logged for template 401 to the end of the output. No
        // wordvar[1] may appear in it, so template 401, and 402 after it, yield at most one
        // keyword row.
        List<String> afterTemplate = out.subList(out.indexOf(FORM + "pageCache template_key_json={\"${姓名}\":\"姓名\"}"), out.size());
        assertFalse(afterTemplate.stream().anyMatch(line -> line.contains("wordvar[1]")), String.join("\n", out));
    }

    @Test
    void savedTemplateKeepsOnlyTheKeywordsItsTemplateKnows() throws Exception {
        // --pk 301 opens the saved record. The expected lines show word_key_json holding only
        // ${姓名} and template_key_json holding ${姓名} and ${部门}, and rows are written for both
        // template keywords.
        List<String> out = run("--pk", "301", "upload:attachmentpanelap=" + DOCX);
        assertInOrder(out, FORM + "pageCache word_key_json=[\"${姓名}\"]",
            FORM + "pageCache template_key_json={\"${姓名}\":\"姓名\",\"${部门}\":\"部门\"}",
            FORM + "setValue wordvar[0]=${姓名}", FORM + "setValue wordvar[1]=${部门}");
        // ${职务} is in the uploaded document but not in record 301's template, so no row may be
        // written for it.
        assertFalse(out.contains(FORM + "setValue wordvar[2]=${职务}"));
    }
}
