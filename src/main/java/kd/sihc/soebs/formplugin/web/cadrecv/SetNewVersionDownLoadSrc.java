/*
 * Runs a print job after data binding and shows its PDF in the iframeap iframe. A PrintWork wraps
 * one task for a fixed template id with no record ids, in the request language, as a pdf export
 * tied to this page's id. The first attachment of the result, together with the task id, fills the
 * platform download URL that becomes the iframe source. The time from start to URL build is
 * logged.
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

public final class SetNewVersionDownLoadSrc extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(SetNewVersionDownLoadSrc.class);
    @Override
    public void afterBindData(EventObject e) {
        Long startTime = System.currentTimeMillis();
        final IFrame iFrame = (IFrame) this.getControl("iframeap");
        final PrintTask printTask = new PrintTask();
        printTask.setTplId("3YAY/BYUZX=A");
        // No record ids are passed; the page id set on the PrintWork is the only link between the
        // job and this view.
        printTask.setPkIds(Collections.emptyList());

        final PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        printWork.setPageId(this.getView().getPageId());

        final PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        Long endTime = System.currentTimeMillis();
        Long executionTime = endTime - startTime;
        LOGGER.info("executionTime=={}", executionTime);
        // The placeholders are filled in order, task id then the attachment id of the first
        // attachment detail; any further attachments are ignored.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
        iFrame.setSrc(downloadUrl);
    }
}
