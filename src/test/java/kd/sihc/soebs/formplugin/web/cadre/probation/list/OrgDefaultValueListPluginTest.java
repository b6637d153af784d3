package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class OrgDefaultValueListPluginTest {
    @Test
    void theOrgFilterOpensWithoutAPresetOrg() throws Exception {
        List<String> out = FormHost.run("soebs_cadreprobation", OrgDefaultValueListPlugin.class.getName());
        assertTrue(out.contains("[soebs_cadreprobation] filterColumns [org.name=, org.id=, bussinessstatus=A]"));
    }
}
