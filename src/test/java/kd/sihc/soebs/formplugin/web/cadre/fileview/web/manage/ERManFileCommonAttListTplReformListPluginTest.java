/*
 * Tests the list-template plugin for one info group of a cadre file page. The plugin reads the
 * parent page's model for the file entity, file id, view plan, assignment and employee. It applies
 * the plan to the list columns and the card view, opens new and view forms as modals that carry
 * those values, edits in the container, and deletes with a refresh. For a stale backup file it
 * refuses edits.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ERManFileCommonAttListTplReformListPluginTest {
    /**
     * Shared with the other manage-page tests, which import DATA, FILE_INFO and fileInfo.
     */
    static final String DATA = "src/test/resources/cadre/fileview/manage.json";
    static final String FILE_INFO = "soebs_cadrefileinfo";

    /** The file page a group page opens in: the model values it holds. */
    static String fileInfo(String model) {
        // Builds a --model argument: the form id, an equals sign, then the model as JSON.
        return FILE_INFO + "=" + model;
    }

    @Test
    void listFollowsThePlanAndEditsInAModalForm() throws Exception {
        // The list runs under the FILE_INFO parent with the backup entity, file 501, view plan 11,
        // assignment 9001 and employee 7001. New opens a modal whose save closes it and refreshes
        // the list. Modify on 801 opens in the container, view opens a modal, and 802 is deleted.
        List<String> out = FormHost.run("soebs_listtpl_hrmanfile", ERManFileCommonAttListTplReformListPlugin.class.getName(),
                "--bill", "soebs_rotationinfo_ly", "--data", DATA, "--parent", FILE_INFO, "--model",
                fileInfo("{\"entity\":\"soebs_bakcadrefile\",\"fileid\":501,\"fileview\":{\"id\":11},\"assignment\":{\"id\":9001},\"employee\":{\"id\":7001}}"),
                "--form", "soebs_rotationinfo_ly=" + ERManFileCommonAttPlugin.class.getName(),
                "op:new", "@soebs_rotationinfo_ly:upload:attachmentpanel=a.pdf", "@soebs_rotationinfo_ly:upload:certpanel=b.pdf",
                "@soebs_rotationinfo_ly:op:save", "select:801", "op:modify", "@soebs_rotationinfo_ly:op:modify", "op:view",
                "select:802", "op:delete");
        assertInOrder(out, "column rotunittype caption 轮岗类别", "column startdate visible 0",
                "[soebs_listtpl_hrmanfile] cardview setColumnProperty startdate vi=0",
                "[soebs_listtpl_hrmanfile] showForm soebs_rotationinfo_ly Modal ADDNEW {\"assignment\":9001,\"fileview\":\"11\","
                        + "\"employee\":7001,\"opKey\":\"new\",\"entity\":\"soebs_bakcadrefile\",\"fileId\":501}",
                "[soebs_rotationinfo_ly] setValue employee=7001", "[soebs_listtpl_hrmanfile] op new cancelled",
                "[soebs_rotationinfo_ly] op save ok", "[soebs_rotationinfo_ly] close", "[soebs_listtpl_hrmanfile] refresh",
                "[soebs_listtpl_hrmanfile] showForm soebs_rotationinfo_ly InContainer pk=801 EDIT",
                "[soebs_listtpl_hrmanfile] showForm soebs_rotationinfo_ly Modal pk=801 VIEW {\"assignment\":9001,\"fileview\":\"11\","
                        + "\"employee\":7001,\"opKey\":\"view\",\"entity\":\"soebs_bakcadrefile\",\"fileId\":501}",
                "[soebs_listtpl_hrmanfile] op delete ok", "[soebs_listtpl_hrmanfile] op refresh ok", "delete soebs_rotationinfo_ly id=802");
        // A backup file gone stale: its read-only groups lose toolbar and row operations, and nothing may be added.
        assertInOrder(FormHost.run("soebs_listtpl_hrmanfile", ERManFileCommonAttListTplReformListPlugin.class.getName(),
                "--bill", "soebs_assignment_ly", "--data", DATA, "--parent", FILE_INFO, "--model",
                fileInfo("{\"entity\":\"soebs_bakcadrefile\",\"fileid\":502}"), "op:new"),
                "column operatecolumn visible 0", "[soebs_listtpl_hrmanfile] setVisible false [toolbarap]",
                "[soebs_listtpl_hrmanfile] tip 数据已发生变化，请重新操作。", "[soebs_listtpl_hrmanfile] op new cancelled");
    }
}
