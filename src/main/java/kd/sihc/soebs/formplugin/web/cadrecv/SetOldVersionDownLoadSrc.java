/*
 * Runs a print job after data binding and shows its PDF in the iframeap iframe. The flow matches
 * the other download-source plugin, and only the template id differs. One task with an empty id
 * list is exported as pdf in the request language, tied to this page. The platform download URL is
 * filled with the task id and first attachment id and set as the iframe source, and the elapsed
 * time is logged.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.url.UrlService;

public final class SetOldVersionDownLoadSrc extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(SetOldVersionDownLoadSrc.class);
    @Override
    public void afterBindData(EventObject e) {
        Long startTime = System.currentTimeMillis();
        final IFrame iFrame = (IFrame) this.getControl("iframeap");
        final PrintTask printTask = new PrintTask();
        printTask.setTplId("3YAYUU243H+5");
        // The job is not keyed by record ids, so its content can be tied to this view only through
        // the page id set on the PrintWork.
        printTask.setPkIds(Collections.emptyList());

        final PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        printWork.setPageId(this.getView().getPageId());

        final PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        // 生成下载路径
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        Long endTime = System.currentTimeMillis();
        Long executionTime = endTime - startTime;
        LOGGER.info("executionTime=={}", executionTime);
        // Task id fills the first %s and the first attachment's id the second; only that
        // attachment is shown.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
        iFrame.setSrc(downloadUrl);
    }
}
