/*
 * Drives the research plan form through defaults, unit and researcher picking, deletion
 * confirmations, date and survey settings, save, import and open-for-edit.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class BakResearchPlanPluginTest {
    private static final String DATA = "src/test/resources/bakcadre/research/research.json";
    /**
     * The plan plugin's class name, passed as the plugin list for the form.
     */
    private static final String PLUGIN = BakResearchPlanPlugin.class.getName();

    @Test
    void aNewPlanGetsItsDefaultsUnitsAndResearchersThenSaves() throws Exception {
        // As user 3, adding researchers before any unit exists is refused with a tip. Adding units
        // opens an F7 limited to current, enabled, status C orgs among the permitted ids. Units
        // 100 and 101 come back, row 0 is selected and researchers 11 and 12 are added under it.
        // Deleting a unit that holds researchers asks for confirmation: Cancel keeps the unit, and
        // Yes deletes row 0. The end date caps the start picker, turning survey off hides its
        // panels, and save sets the operator and opens the plan def page for new id 1000001.
        assertInOrder(FormHost.run("soebs_researchplan", PLUGIN, "--data", DATA, "--user", "3",
                "--form", "bos_listf7=kd.bos.list.plugin.AbstractListPlugin",
                "op:addrser", "op:addorg", "@bos_listf7:filter", "closed:addorg=rows:100,101", "rows:replanentry=0",
                "op:addrser", "closed:addrser=rows:11,12", "op:deleteorg", "confirm:deleteorg=Cancel",
                "op:delorg", "closed:delorg=rows:100", "confirm:delorg=Yes", "set:reenddate=2024-04-30",
                "set:baksurvey=false", "set:name=A计划", "op:save"),
            "[soebs_researchplan] setValue manageorg={number=A01, iscurrentversion=1, enable=1, name=集团总部, id=100, status=C}",
            "[soebs_researchplan] tip 请按要求填写调研单位。",
            "[bos_listf7] filter [iscurrentversion = 1 and (status = C) and (enable = 1) and (id in [100])]",
            "[soebs_researchplan] setValue adminorg[1]=#101",
            "[soebs_researchplan] setValue empposorgrel[1]=#302",
            "[soebs_researchplan] confirm[deleteorg] “集团总部”下存在调研人员，删除后无法恢复，请谨慎操作。 OKCancel",
            "[soebs_researchplan] confirm[delorg] “集团总部”下存在调研人员，删除后无法恢复，请谨慎操作。 OKCancel",
            "[soebs_researchplan] deleteEntryRows replanentry [0]",
            "[soebs_researchplan] restartdate setMaxDate 2024-04-30",
            "[soebs_researchplan] setVisible false [flexpanelap2, researchformat]",
            "[soebs_researchplan] setValue operator=3",
            "[soebs_researchplan] showForm soebs_researchplandef MainNewTabPage ADDNEW page=soebs_researchplandef1000001session3 "
                + "{\"savePlanStatus\":true,\"id\":1000001}");
    }

    @Test
    void anImportedPlanSavesItsResearchersUnderUnitsAndOnlyAnUnissuedPlanOpensForEdit() throws Exception {
        // Both plugins are given comma-separated, so the import plugin fills the imported people
        // and the plan plugin places them under units when it saves.
        List<String> imported = FormHost.run("soebs_researchplan", PLUGIN + "," + BakResearchPlanEntryImpEdit.class.getName(), "--data",
                DATA, "set:isimport=true", "import:replanempentry=src/test/resources/bakcadre/research/planrows.json", "op:save");
        // Setting isimport shows the import entry, and the imported people end up under unit 1
        // before the save succeeds.
        assertInOrder(imported, "[soebs_researchplan] setVisible true [flex_imprserentity]",
            "[soebs_researchplan] setValue adminorg[0]=#1",
            "[soebs_researchplan] op save ok");
        // the two persons of company 1 stand under its one unit
        assertTrue(imported.stream().noneMatch(line -> line.startsWith("[soebs_researchplan] setValue adminorg[1]"))
            && imported.stream().anyMatch(line -> line.startsWith("[soebs_researchplan] setValue employee[1]=#")));
        // Plan 1855000000000055 is opened from its def form, so openedit opens the edit page and
        // closes that parent.
        List<String> out = FormHost.run("soebs_researchplan", PLUGIN, "--data", DATA, "--pk", "1855000000000055",
            "--parent", "soebs_researchplandef", "get:replanentry", "op:openedit");
        // the stored units (102, then 100) show ordered by their org's number
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[soebs_researchplan] value replanentry=[{adminorg=#100")));
        // The edit page opens for the same pk, and only then is the def parent closed.
        assertInOrder(out, "[soebs_researchplan] showForm soebs_researchplan MainNewTabPage pk=1855000000000055 EDIT",
            "[soebs_researchplandef] close");
        // Plan 56 cannot be opened for edit, so openedit gives the data-changed tip instead.
        assertInOrder(FormHost.run("soebs_researchplan", PLUGIN, "--data", DATA, "--pk", "56", "op:openedit"),
            "[soebs_researchplan] tip 数据已发生变化，请重新操作。");
    }
}
