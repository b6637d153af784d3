/*
 * Drives the cadre business configuration page, whose tab buttons open child pages inside the
 * content container. The first tab shows a list, and the sort-rule tab loads its record in VIEW
 * status. Leaving a tab with unsaved changes raises a confirm that names the changed field. Only
 * the leave-without-saving answer switches tabs and caches the new item id.
 */
package kd.sihc.soebs.formplugin.web.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreInfoBusConfigPluginTest {
    @Test
    void tabsShowTheirPageAndUnsavedChangesAskFirst() throws Exception {
        // Each --form option binds a child page key to the plugin it runs. Setting sortrule on the
        // sort-rule page is what makes it dirty.
        List<String> out = FormHost.run("soebs_cadreinfobusconfig", CadreInfoBusConfigPlugin.class.getName(),
            "--data", "src/test/resources/config/config.json", "--form", "soebs_cadresortrulecnf=kd.bos.form.plugin.AbstractFormPlugin",
            "--form", "soebs_resumeversionconfig=" + CadreInfoConfigPlugin.class.getName(),
            "click:flexactive1", "@soebs_cadresortrulecnf:set:sortrule=2", "click:flexactive2", "confirm:flexactive2=Cancel",
            "click:flexactive2", "confirm:flexactive2=Yes", "@soebs_resumeversionconfig:get:trackempinfo",
            "@soebs_resumeversionconfig:close");
        assertTrue(out.contains("[soebs_cadreinfobusconfig] showForm bos_list InContainer in content ADDNEW"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(
            "[soebs_cadreinfobusconfig] showForm soebs_cadresortrulecnf InContainer in content pk=1832740956953137152 VIEW page=soebs_cadresortrulecnf")));
        // The confirm names the dirty field sortrule and offers two buttons: key 2 returns to
        // editing, key 3 leaves.
        String confirm = "[soebs_cadreinfobusconfig] confirm[flexactive2] 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。 | sortrule"
            + " OKCancel {2=返回编辑, 3=直接退出}";
        // The Cancel answer keeps the pending change, so the next click on the same tab asks
        // again, which gives two identical confirms.
        assertEquals(2, out.stream().filter(confirm::equals).count());
        // "返回编辑" stays: the parameter tab opens once, after "直接退出"
        assertEquals(1, out.stream().filter(line -> line.contains("showForm soebs_resumeversionconfig")).count());
        // The item id is cached only after the Yes answer, so a refused switch leaves the earlier
        // tab current.
        assertTrue(out.indexOf("> confirm:flexactive2=Yes") < out.indexOf("[soebs_cadreinfobusconfig] pageCache itemid=flexactive2"));
        assertTrue(out.contains("[soebs_resumeversionconfig] value trackempinfo=true"));
        // Closing the parameter page also closes this container page.
        assertEquals("[soebs_cadreinfobusconfig] close", out.get(out.size() - 2));
    }
}
