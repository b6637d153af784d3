/*
 * Uploads one file into the import box and presses enter, checking the tip produced at each stage
 * where the import can be refused.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class ImportAppEdiBoxPluginTest {
    /**
     * Builds the host arguments for one upload followed by btn_enter, under the given user and
     * with the approval-form parent.
     */
    private static String[] box(String user, String file) {
        return new String[]{"soebs_importappedibox", ImportAppEdiBoxPlugin.class.getName(), "--data", AppEdiFormPluginTest.DATA,
            "--parent", "soebs_appediform", "--user", user, "upload:attachmentpanelap=" + file, "op:btn_enter"};
    }

    @Test
    void theFileMustBeNamedAfterACadreTheUserMaySee() throws Exception {
        // The checks run in a fixed order: the name pattern, then the lrmx extension, then the
        // person lookup, then the user's rights. Each case below fails at exactly one stage.
        assertInOrder(FormHost.run(box("1", "/f/张三.lrmx")), "[soebs_importappedibox] tip 文件名应为：姓名_工号，如：张三_0001。");
        assertInOrder(FormHost.run(box("1", "/f/张三_0001.xls")), "[soebs_importappedibox] tip 仅支持lrmx格式的文件导入。");
        assertInOrder(FormHost.run(box("1", "/f/李四_0009.lrmx")), "[soebs_importappedibox] tip 没有找到对应的人员。");
        assertInOrder(FormHost.run(box("3", "/f/张三_0001.lrmx")),
                "[soebs_importappedibox] tip 您没有“张三_0001”关联的干部档案权限，无法导入更新干部任免审批表。");
        // User 2 passes the archive check but lacks the import permission, so the operation itself
        // is cancelled.
        assertInOrder(FormHost.run(box("2", "/f/张三_0001.lrmx")),
                "[soebs_importappedibox] error 无“soebs_importappedibox”的“import”权限，请联系管理员。",
                "[soebs_importappedibox] op btn_enter cancelled");
    }
}
