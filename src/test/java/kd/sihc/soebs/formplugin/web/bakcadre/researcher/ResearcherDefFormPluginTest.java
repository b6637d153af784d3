/*
 * Checks the researcher browsing form. It reads a JSON list of researchers and a start index from
 * the form parameters, shows one researcher at a time with head image, seniority and report bill,
 * and embeds a read-only view of the current one in flex_defbox.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResearcherDefFormPluginTest {
    @Test
    void researchersAreBrowsedOneByOneAndFoundInThePersonList() throws Exception {
        // The researSearches value is a JSON string literal that wraps the list, which is why its
        // inner quotes are escaped. Starting at index 0 disables the previous button. Clicking
        // next reaches the last of the two researchers, which disables next, hides the head
        // position and shows - for the empty org. A search for 李 leaves only the second
        // researcher, at row 0, and clicking that row caches index 1, its place in the full list
        // and not its filtered row.
        assertInOrder(FormHost.run("soebs_researcherdef", ResearcherDefFormPlugin.class.getName(),
                "--data", "src/test/resources/bakcadre/research/research.json", "--param", "index=0",
                "--param", "researSearches=\"[{\\\"id\\\":501,\\\"name\\\":\\\"张三\\\",\\\"number\\\":\\\"E001\\\",\\\"index\\\":0},"
                    + "{\\\"id\\\":502,\\\"name\\\":\\\"李四\\\",\\\"number\\\":\\\"E002\\\",\\\"index\\\":1}]\"",
                "click:flex_next", "search:searchap=李", "rowclick:entryentity=0"),
            "[soebs_researcherdef] setEnable false [flex_pre]",
            "[soebs_researcherdef] imageap setUrl /images/head/11.png",
            "[soebs_researcherdef] setValue headseniority=司龄3.47年",
            "[soebs_researcherdef] setValue reportapprbillno=RA-900",
            "[soebs_researcherdef] showForm soebs_researcherviewappr InContainer in flex_defbox pk=501 VIEW",
            "[soebs_researcherdef] setValue picturefield[0]=/images/head/11.png",
            "[soebs_researcherdef] setValue text_name[1]=李四",
            "> click:flex_next",
            "[soebs_researcherdef] setEnable false [flex_next]",
            "[soebs_researcherdef] setVisible false [flex_headposition]",
            "[soebs_researcherdef] setValue manageorg=-",
            "[soebs_researcherdef] showForm soebs_researcherviewappr InContainer in flex_defbox pk=502 VIEW",
            "> search:searchap=李",
            "[soebs_researcherdef] setValue text_name[0]=李四",
            "> rowclick:entryentity=0",
            "[soebs_researcherdef] pageCache cache_curindex=1");
    }

    /**
     * With one researcher whose employee has no head image, the image falls back to the default
     * picture, and the view still opens for pk 503.
     */
    @Test
    void researcherWhoseEmployeeHasNoHeadImageShowsTheDefaultPicture() throws Exception {
        assertInOrder(FormHost.run("soebs_researcherdef", ResearcherDefFormPlugin.class.getName(),
                "--data", "src/test/resources/bakcadre/research/research.json", "--param", "index=0",
                "--param", "researSearches=\"[{\\\"id\\\":503,\\\"name\\\":\\\"王五\\\",\\\"number\\\":\\\"E003\\\",\\\"index\\\":0}]\""),
            "[soebs_researcherdef] imageap setUrl images/pc/emotion/default_person_82_82.png",
            "[soebs_researcherdef] showForm soebs_researcherviewappr InContainer in flex_defbox pk=503 VIEW",
            "[soebs_researcherdef] setValue text_name[0]=王五");
    }
}
