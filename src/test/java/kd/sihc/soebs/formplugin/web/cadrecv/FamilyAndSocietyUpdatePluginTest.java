/*
 * Opens the family update dialog from an older résumé, then the social relation dialog on the same
 * form, and checks the HR rows offered and how a confirmed choice rewrites the bill. Choosing two
 * spouse rows is refused. One spouse plus another relative fills the spouse fields and the family
 * entry and switches the bill to edit.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

class FamilyAndSocietyUpdatePluginTest {
    private static final String DIALOG = "[soebs_familyupdate] ";
    private static final String FORM = "[soebs_cadrecv] ";

    @Test
    void familyWithSpouseAndSocialRelationsFromHrData() throws Exception {
        // the résumé's spouse 李娜 is not in the HR data: two spouse rows to choose from
        List<String> out = CadreCVBillEditTest.run("8000000000002", "op:familyupdate", "@soebs_familyupdate:rows:entryentity=0,2",
            "@soebs_familyupdate:op:save", "@soebs_familyupdate:rows:entryentity=0,1", "@soebs_familyupdate:op:save",
            "op:socialrelationupdate", "@soebs_familyupdate:op:save");
        // The chosen spouse fills the spouse fields and sflok is cleared, while the other chosen
        // row becomes family row 0. For the social update the same dialog relabels its tip, and
        // its row replaces the social relation entry as HR-sourced.
        assertInOrder(out, DIALOG + "setValue omrelationship[0]=配偶", DIALOG + "setValue omfullname[0]=李四",
            DIALOG + "setValue ompoliticalstatus[1]=501", DIALOG + "setValue omfullname[2]=李娜",
            DIALOG + "setValue fammodtime[2]=2024-01-01 08:00:00", DIALOG + "entryentity selectRows [0, 1] focus 0",
            DIALOG + "entryentity setColumnProperty omrelationship.header=关系", DIALOG + "tip 只能选择一条配偶数据。", DIALOG + "close",
            FORM + "setStatus EDIT", FORM + "setValue sfullname=李四", FORM + "setValue sworkunitposition=X公司经理",
            FORM + "setValue sflok=null", FORM + "setValue omfullname[0]=王芳", FORM + "setValue ompoliticalstatus[0]=501",
            "> op:socialrelationupdate",
            DIALOG + "setValue omfullname[0]=赵六", DIALOG + "labeltips setText 确定后，已选择数据将更新当前页面的“国内外主要社会关系情况”。",
            FORM + "deleteEntryData socialrelentry", FORM + "setValue srfullname[0]=赵六", FORM + "setValue societydatasource[0]=1");
    }
}
