/*
 * Adds a single reserve-cadre file with its first inspection period embedded in the form. It
 * checks that a person who already has an effective file is refused, and that a person without a
 * primary relation is never saved.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class AddSingleBakCadrePluginTest {
    /**
     * Opening the employee F7 shows its filters: hired, the listed relation classes, and org 7001.
     * Employee 3000000101 already has an effective file, so it is cleared again. Employee
     * 3000000100 is accepted and fills in position and org. The period form is then filled and the
     * record saved.
     */
    @Test
    void aPersonWithAnEffectiveFileIsRefusedAnotherIsSavedWithThePeriod() throws Exception {
        List<String> out = FormHost.run("soebs_bakcadrefile", AddSingleBakCadrePlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--form", "soebs_addbakcadreperi_inf=kd.bos.form.plugin.AbstractFormPlugin",
            "f7:employee", "set:employee={\"id\":3000000101}", "set:employee={\"id\":3000000100}", "set:manageorg={\"id\":5001}",
            "@soebs_addbakcadreperi_inf:set:idensubject=后备考察", "@soebs_addbakcadreperi_inf:upload:attachmentpanelap=/att/plan.pdf",
            "op:savebak");
        // The error and the clearing come before the position and org values, which shows the
        // refused person leaves nothing behind.
        assertInOrder(out, "[soebs_bakcadrefile] f7 employee filters [hrpi_empentrel.laborrelstatus.ishired = 1 and "
                + "(hrpi_empentrel.laborreltype.laborreltypecls in [1010, 1020]) and (hrpi_assignment.org in [7001])]",
            "[soebs_bakcadrefile] setValue employee=null",
            "[soebs_bakcadrefile] error 已存在“生效中”后备干部档案。",
            "[soebs_bakcadrefile] setValue position=#6003",
            "[soebs_bakcadrefile] setValue org=#7001",
            "[soebs_bakcadrefile] op savebak ok",
            "[soebs_bakcadrefile] returnDataToParent 1");
        // The period form is embedded in flex_backinfo rather than opened as a dialog.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[soebs_bakcadrefile] showForm soebs_addbakcadreperi_inf InContainer in flex_backinfo")));
        // A regex is used because fields between the employee and the manage org are not fixed
        // here. The new file is saved as status 1 and current version.
        assertTrue(out.stream().anyMatch(line -> line.matches("save soebs_bakcadrefile \\{org=#7001, employee=#3000000100, .*manageorg=#5001, "
            + "idensubject=后备考察, reportorg=null, id=1000001, businessstatus=1, iscurrentversion=true}")));
        // The period is saved with the next id, after the file, and refers back to it through
        // bakcadre.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soecs_bakcadreperiod {idensubject=后备考察, id=1000002, bakcadre=")));
        // The uploaded attachment is bound to the period's pk and the panel it was uploaded to,
        // not to the file.
        assertTrue(out.contains("save bos_attachment {entity=soecs_bakcadreperiod, pkid=1000002, panel=attachmentpanelap, name=plan.pdf, "
            + "url=/att/plan.pdf, id=1000003}"));
    }

    /**
     * Employee 3000000103 has no primary relation, so savebak is cancelled.
     */
    @Test
    void aPersonWithoutAPrimaryRelationIsNotSaved() throws Exception {
        List<String> out = FormHost.run("soebs_bakcadrefile", AddSingleBakCadrePlugin.class.getName(), "--data",
            BakCadreListPluginTest.DATA, "--form", "soebs_addbakcadreperi_inf=kd.bos.form.plugin.AbstractFormPlugin",
            "set:employee={\"id\":3000000103}", "set:manageorg={\"id\":5001}", "op:savebak");
        // The store-changes marker directly follows the cancel, so nothing is stored.
        assertInOrder(out, "> op:savebak", "[soebs_bakcadrefile] op savebak cancelled", "-- store changes --");
        // The refusal is neither an exception nor a partial save.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("exception") || line.startsWith("save ")));
    }
}
