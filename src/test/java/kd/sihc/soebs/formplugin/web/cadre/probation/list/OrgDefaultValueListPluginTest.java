/*
 * On filter init, the list plugin empties the org name and org id defaults and sets the business
 * status default to null, in that order.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormHost;

class OrgDefaultValueListPluginTest {
    @Test
    void theOrgFilterOpensWithoutAPresetOrg() throws Exception {
        List<String> out = FormHost.run("soebs_cadreprobation", OrgDefaultValueListPlugin.class.getName(), "filterinit");
        assertInOrder(out, "[soebs_cadreprobation] filterColumn org.name default ", "[soebs_cadreprobation] filterColumn org.id default ",
            "[soebs_cadreprobation] filterColumn bussinessstatus default null");
    }
}
