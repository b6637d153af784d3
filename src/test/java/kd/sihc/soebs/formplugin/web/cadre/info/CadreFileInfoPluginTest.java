package kd.sihc.soebs.formplugin.web.cadre.info;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreFileInfoPluginTest {
    private static final String DATA = "src/test/resources/cadre/info/info.json";

    @Test
    void onlyTheFileViewsGroupsShowWithAnchorsAndADialogReloadsItsGroup() throws Exception {
        List<String> out = FormHost.run("soebs_cadrefileinfo", CadreFileInfoPlugin.class.getName(), "--data", DATA,
            "--param", "employee=1001", "--param", "fileId=3001", "--param", "entity=\"soebs_cadrefile\"",
            "callback:empcadre=1", "callback:empcadre=null", "callback:nosuch=1");
        String f = "[soebs_cadrefileinfo] ";
        String shown = f + "showForm bos_list InContainer in empcadre ADDNEW page=bos_list-page2 {\"showType\":\"list\",\"fileview\":9001,\"employee\":1001,"
            + "\"entity\":\"soebs_cadrefile\",\"fileId\":3001}";
        assertInOrder(out, f + "setValue fileview=#9001", f + "pageCache embedform_items_view_main=[\"soebs_empcadre_ly\"]",
            f + "showForm soebs_cadrehead InContainer in headinfo ADDNEW {\"fileview\":9001,\"employee\":1001,\"entity\":\"soebs_cadrefile\",\"fileId\":3001}",
            f + "anchorcontrolap addItems [panelcadre:干部任职]", shown, f + "setVisible false [eduexp]", f + "eduexp embed cancelled",
            f + "setVisible false [family]", "> callback:empcadre=1", shown, "> callback:empcadre=null", "> callback:nosuch=1");
        assertTrue(out.indexOf("> callback:nosuch=1") == out.size() - 2);
    }

    @Test
    void theSnapshotTrackingCardShowsWithItsAnchorOnlyForQuitCadresWithTrackingOn() throws Exception {
        String f = "[soebs_cadrefilesnapinfo] ";
        List<String> quit = FormHost.run("soebs_cadrefilesnapinfo", CadreFileSnapInfoPlugin.class.getName(), "--data", DATA,
            "--param", "employee=1001", "--param", "fileId=5001");
        assertInOrder(quit, f + "setVisible true [flexpanelap22, embedformap3]", f + "pageCache showcadrerestrack=1",
            f + "anchorcontrolap addItems [flexpanelap22:人员变动履历]", f + "showForm soebs_cadrerestrack_ly InContainer in embedformap3 ADDNEW"
                + " {\"fileview\":9002,\"employee\":1001,\"fileId\":5001}");
        List<String> other = FormHost.run("soebs_cadrefilesnapinfo", CadreFileSnapInfoPlugin.class.getName(), "--data", DATA,
            "--param", "employee=1001", "--param", "fileId=5002");
        assertInOrder(other, f + "setVisible false [flexpanelap22, embedformap3]", f + "anchorcontrolap addItems [empcadre:干部任职]");
        assertFalse(other.stream().anyMatch(line -> line.contains("人员变动履历")));
    }

    @Test
    void reservePagesFilterByTheirViewAndShowAllWithoutOne() throws Exception {
        String f = "[soebs_bakcadreviewinfo] ";
        List<String> view = FormHost.run("soebs_bakcadreviewinfo", BakCadreFileInfoPlugin.class.getName(), "--data", DATA,
            "--param", "employee=1001");
        assertInOrder(view, f + "setValue fileview=#9003", f + "anchorcontrolap addItems [bakinfo:后备干部信息]",
            f + "showForm soebs_bakcadreinfo_dv InContainer in bakinfo ADDNEW {\"fileview\":9003,\"employee\":1001}",
            f + "setVisible false [eduexp]", f + "eduexp embed cancelled");
        String s = "[soebs_bakcadresnapinfo] ";
        List<String> none = FormHost.run("soebs_bakcadresnapinfo", BakCadreFileSnapInfoPlugin.class.getName(), "--data", DATA,
            "--param", "employee=1001");
        assertInOrder(none, s + "showForm soebs_bakcadreinfo_dv InContainer in bakinfo ADDNEW {\"fileview\":0,\"employee\":1001}",
            s + "anchorcontrolap addItems [bakinfo:后备干部信息, eduexp:教育经历]");
    }
}
