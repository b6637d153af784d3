/*
 * Opens the researcher list for a single plan and checks the computed cells and what each
 * hyperlink opens.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResearcherListPluginTest {
    @Test
    void aPlansResearchersShowAttachmentsRecommendersAndTheirLinks() throws Exception {
        // Passing researcherPlanId limits the list to that plan. The attachment count is shown as
        // 附件 followed by the number, and recommending orgs are joined with commas, or left empty
        // when there are none. The name link opens the detail with resourceType 2, and the
        // attachment link opens a modal with paramType 0. The second row's bill link gives a
        // permission tip instead of opening the bill.
        assertInOrder(FormHost.run("soebs_researcherlist", ResearcherListPlugin.class.getName(), "--bill", "soebs_researchernew",
                "--data", "src/test/resources/bakcadre/research/research.json", "--param", "researcherPlanId=1855000000000055",
                "list:fullname,attachmentcount,recomorgtexts", "hyperlink:fullname@0", "hyperlink:attachmentcount@0",
                "hyperlink:reportapprbillno@0", "hyperlink:reportapprbillno@1"),
            "[soebs_researcherlist] filter [researchplan.id = 1855000000000055]",
            "[soebs_researcherlist] cells #501: fullname=张三, attachmentcount=附件3, recomorgtexts=A,B",
            "[soebs_researcherlist] cells #502: fullname=李四, attachmentcount=附件0, recomorgtexts=",
            "[soebs_researcherlist] showForm soebs_researcherdeta MainNewTabPage pk=501 VIEW page=soebs_researcherlist-page1fullname501 {\"resourceType\":\"2\"}",
            "[soebs_researcherlist] showForm soebs_attachmentlist Modal ADDNEW {\"paramType\":\"0\",\"id\":501}",
            "[soebs_researcherlist] showForm soebs_reportappr MainNewTabPage pk=900 EDIT page=soebs_researcherlist-page1reportapprbillno501",
            "[soebs_researcherlist] tip 无“后备呈报单”的权限，请联系管理员。");
    }
}
