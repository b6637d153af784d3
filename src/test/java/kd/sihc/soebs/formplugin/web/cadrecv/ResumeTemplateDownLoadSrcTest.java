package kd.sihc.soebs.formplugin.web.cadrecv;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ResumeTemplateDownLoadSrcTest {
    @Test
    void blankNewAndOldTemplatesArePrintedForDownload() throws Exception {
        assertInOrder(FormHost.run("soebs_resumenewtpl", SetNewVersionDownLoadSrc.class.getName()),
            "[print] 3YAY/BYUZX=A [] pdf zh_CN page=soebs_resumenewtpl-page1: task 1000001 attach 1000002",
            "[soebs_resumenewtpl] iframeap setSrc http://localhost/ierp/api/print/download.do?taskId=1000001&attachId=1000002");
        assertInOrder(FormHost.run("soebs_resumeoldtpl", SetOldVersionDownLoadSrc.class.getName()),
            "[print] 3YAYUU243H+5 [] pdf zh_CN page=soebs_resumeoldtpl-page1: task 1000001 attach 1000002");
    }
}
