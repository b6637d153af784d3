/*
 * Prints one record to PDF with a chosen print template and shows the file in an iframe on the
 * form. afterBindData reads the record id and template id from the show parameters, runs the print
 * in the user's language and points the iframe at the download address of the first attachment
 * produced.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.url.UrlService;

/**
 *  打印为 pdf 并在 iframe 中预览
 *
 */
public final class AppFileVerPrintPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // pkid must be a Long, and printfid must be present because toString is called on it.
        Long pKid = (Long)this.getView().getFormShowParameter().getCustomParam("pkid");
        IFrame iFrame = this.getControl("iframeap");

        String printfId = this.getView().getFormShowParameter().getCustomParam("printfid").toString();
        PrintTask printTask = new PrintTask();
        printTask.setTplId(printfId);
        printTask.setPkIds(Collections.singletonList(pKid));

        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        printWork.setPageId(this.getView().getPageId());
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);

        String url = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        // The print task id and the first attachment's id fill the two %s placeholders of the
        // download address.
        url = String.format(url, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
        iFrame.setSrc(url);
    }
}
