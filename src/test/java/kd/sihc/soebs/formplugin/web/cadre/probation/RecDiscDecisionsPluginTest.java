/*
 * Drives the decision dialog for an entered probation result with field sets, uploads, operations
 * and confirmations, then checks the ordered output and the saved rows. One run extends probation
 * and expects both attachments and both bill saves. Another uses counts that break the limit and
 * user 2, expecting a tip, a permission error and a cancelled close. The last switches back to
 * on-time before saving.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class RecDiscDecisionsPluginTest {
    private static final String DATA = "src/test/resources/cadre/probation/probation.json";

    @Test
    void anExtensionIsWrittenWithItsAttachmentsAndTheBillKeepsOpen() throws Exception {
        // Nine participants with eight agreeing stays within the limit, so btnok can go through.
        // The parent form is given so the parent probation row is saved as well.
        List<String> out = FormHost.run("soebs_recdiscdecisions", RecDiscDecisionsPlugin.class.getName(), "--data", DATA,
            "--param", "enterresult=3000004003", "--parent", "soebs_cadreprobation", "set:conversionresult=\"2007320498182033408\"",
            "set:extension=2024-11-30", "set:participationnum=9", "set:partycomagreenum=8",
            "upload:conversionreportatt=/tmp/tempfile/kh.pdf", "upload:reportonworkatt=/files/sz.pdf", "op:btnok");
        // The combo is filled before any value is set. The extension minimum is one day after the
        // original planned regular date that the saved bill keeps in preregluardate. Choosing the
        // extension also copies it into conversiondate.
        assertInOrder(out, "[soebs_recdiscdecisions] conversionresult setComboItems [2007319616245731328:按期转正, "
                + "2007320498182033408:延长试用期, 2007319867635535872:不予转正]",
            "[soebs_recdiscdecisions] extension setMinDate 2024-09-01", "[soebs_recdiscdecisions] setValue conversiondate=2024-11-30",
            "[soebs_recdiscdecisions] op btnok ok",
            "save bos_attachment {entity=soecs_cadreprobation, pkid=1000001, panel=attachmentpanelap_reg, name=kh.pdf, url=/attachment/1000001/kh.pdf, id=1000002}",
            "save bos_attachment {entity=soecs_cadreprobation, pkid=1000001, panel=attachmentpanelap_std, name=sz.pdf, url=/files/sz.pdf, id=1000003}");
        // The probation row records the extension in both preprobation and trueprobation and marks
        // isdelay=1.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soebs_cadreprobation ")
            && line.contains("preprobation=2024-11-30") && line.contains("bussinessstatus=A, isdelay=1, trueprobation=2024-11-30}")));
        // The bill keeps the original date in preregluardate and writes the extension into both
        // extpreregluardate and regluardate.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soecs_cadreprobation {dispbillno=DB-03, extpreregluardate=2024-11-30")
            && line.contains("preregluardate=2024-08-31, regluardate=2024-11-30")
            && line.contains("occupyposition=乙公司人事部主管(中层副职), employee=3000000603")));
    }

    @Test
    void earlyDatesCountsCloseAndASubmitWithoutPermissionOnADoneBill() throws Exception {
        // Ten participants with twelve agreeing exceeds the limit, so the agree count is cleared
        // with a tip. User 2 then meets the permission error and the status tip, and btnok is
        // cancelled.
        List<String> out = FormHost.run("soebs_recdiscdecisions", RecDiscDecisionsPlugin.class.getName(), "--data", DATA,
            "--param", "enterresult=3000004002", "--user", "2", "set:conversionresult=\"2007320200629719040\"",
            "set:participationnum=10", "set:partycomagreenum=12", "op:btnok", "op:close", "confirm:continue_close=Yes");
        // For this result the conversion date is bounded on both sides, with the maximum reported
        // before the minimum.
        assertInOrder(out, "[soebs_recdiscdecisions] conversiondate setMaxDate 2024-03-30",
            "[soebs_recdiscdecisions] conversiondate setMinDate 2023-09-30",
            "[soebs_recdiscdecisions] tip 党委会同意人数需小于等于党委会参会人数。", "[soebs_recdiscdecisions] setValue partycomagreenum=null",
            "[soebs_recdiscdecisions] error 无权限执行该操作。", "[soebs_recdiscdecisions] tip 单据业务状态已变化，请刷新。",
            "[soebs_recdiscdecisions] op btnok cancelled", "[soebs_recdiscdecisions] op close cancelled",
            "mutex soebs_cadreprobation enterresult 3000004002 not held", "[soebs_recdiscdecisions] close");
    }

    @Test
    void switchingFromAnExtensionToOnTimeSavesNoExtendedDate() throws Exception {
        // Choosing on-time after an extension must discard the extension rather than keep the
        // earlier choice.
        List<String> out = FormHost.run("soebs_recdiscdecisions", RecDiscDecisionsPlugin.class.getName(), "--data", DATA,
            "--param", "enterresult=3000004003", "--parent", "soebs_cadreprobation", "set:conversionresult=\"2007320498182033408\"",
            "set:extension=2024-11-30", "set:conversionresult=\"2007319616245731328\"", "set:participationnum=9",
            "set:partycomagreenum=8", "op:btnok");
        assertInOrder(out, "[soebs_recdiscdecisions] op btnok ok");
        // The output is joined into the failure message so a mismatch shows every line.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("save soecs_cadreprobation {dispbillno=DB-03, extpreregluardate=null,")
            && line.contains("regluardate=2024-08-31")), String.join("\n", out));
    }
}
