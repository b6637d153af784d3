/*
 * Opens an approval form that is in process and previews it. It then downloads its lrmx and Word
 * exports and checks their content by reading the stored files back.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.util.IOUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import org.junit.jupiter.api.Test;

import host.FormHost;
import kd.bos.fileservice.FileServiceFactory;

class PreAppEdiFormPluginTest {
    /**
     * The preview embeds the record form with a personList JSON built from the data, and the two
     * donothing ops each download one file. The files are named after the person and placed under
     * a fixed folder. The store shows no changes, so the export writes no business data.
     */
    @Test
    void previewsAndDownloadsTheLrmxAndWordFiles() throws Exception {
        // A form in process (resource "1") is exported without the licence check.
        assertInOrder(FormHost.run("soebs_appediform", AppEdiFormPluginTest.FORM, "--data", AppEdiFormPluginTest.DATA,
                "--pk", "7002", "--param", "resource=\"1\"", "--param", "username=\"张三\"",
                "--form", "soebs_preappediform=" + PreAppEdiFormPlugin.class.getName(), "op:previewdo",
                "@soebs_preappediform:op:donothing_approval", "@soebs_preappediform:op:donothing_approvaldoc"),
                "[soebs_preappediform] showForm soebs_appedirecord InContainer in previewflex ADDNEW {\"personList\":\"[{"
                        + "\\\"chuShengNianYue\\\":\\\"198005\\\",\\\"daoLingNianYue\\\":\\\"\\\",\\\"gongHao\\\":\\\"0001\\\","
                        + "\\\"jiSuanNianLingShiJian\\\":\\\"202406\\\",\\\"jiaTingChengYuan\\\":[{\\\"chengWei\\\":\\\"父亲\\\","
                        + "\\\"chuShengRiQi\\\":\\\"195501\\\",\\\"gongZuoDanWeiJiZhiWu\\\":\\\"退休\\\",\\\"xingMing\\\":\\\"张大\\\","
                        + "\\\"zhengZhiMianMao\\\":\\\"群众\\\"}],\\\"jianLi\\\":\\\"2015.07--  集团公司财务部处长\\\","
                        + "\\\"niRenZhiWu\\\":\\\"副总经理\\\",\\\"quanRiZhiJiaoYu\\\":\\\"\\\",\\\"resource\\\":\\\"1\\\","
                        + "\\\"tianBiaoShiJian\\\":\\\"202406\\\",\\\"touXiangUrl\\\":\\\"/photo/a.png\\\",\\\"xianRenZhiWu\\\":\\\"处长\\\","
                        + "\\\"xingBie\\\":\\\"男\\\",\\\"xingMing\\\":\\\"张三\\\",\\\"zaiZhiJiaoYu\\\":\\\"\\\"}]\"}",
                "[soebs_preappediform] download /soebs/appointeditor/张三.lrmx",
                "[soebs_preappediform] download /soebs/appointeditor/张三.docx",
                "-- store changes --");
        // Reads the lrmx back as UTF-8 text. It checks the name, proposed post and resume
        // elements, a family item with its relation, and the expected start of the photo element.
        String lrmx = new String(read("/soebs/appointeditor/张三.lrmx"), StandardCharsets.UTF_8);
        assertTrue(lrmx.contains("<XingMing>张三</XingMing>") && lrmx.contains("<NiRenZhiWu>副总经理</NiRenZhiWu>")
                && lrmx.contains("<JianLi>2015.07--  集团公司财务部处长</JianLi>")
                && lrmx.contains("<Item>") && lrmx.contains("<ChengWei>父亲</ChengWei>") && lrmx.contains("<ZhaoPian>iVBOR"), lrmx);
        // Parses the docx with POI. Row 13, cell 1 of the first table must hold the proposed post,
        // and row 1, cell 1 of the second table the first family member's name.
        try (XWPFDocument word = new XWPFDocument(new ByteArrayInputStream(read("/soebs/appointeditor/张三.docx")))) {
            assertEquals("副总经理", word.getTables().get(0).getRow(13).getCell(1).getText());
            assertEquals("张大", word.getTables().get(1).getRow(1).getCell(1).getText());
        }
    }

    /**
     * Reads a stored file fully into bytes through the attachment file service. The
     * try-with-resources closes the stream even when the read fails.
     */
    private static byte[] read(String path) throws Exception {
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            return IOUtils.toByteArray(in);
        }
    }
}
