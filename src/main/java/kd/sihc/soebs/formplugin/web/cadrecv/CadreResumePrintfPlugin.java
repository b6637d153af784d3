/*
 * Shows a cadre résumé as a PDF inside the form's iframe when the form binds data. The record
 * named by the pkid parameter is loaded through the domain service. If that record already stores
 * a url, the attachment is previewed directly. Otherwise the print template passed in printfid is
 * run against the same record, and the download address of the resulting PDF becomes the frame
 * source. The elapsed time of either path is logged.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 干部履历打印平台 预览frame链接
 */
public final class CadreResumePrintfPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(CadreResumePrintfPlugin.class);
    /**
     * Resolved once when the class loads and shared by every instance of the form.
     */
    private static final CadreCVDomainService cadreCVDomainService
            = (CadreCVDomainService) ServiceFactory.getService(CadreCVDomainServiceImpl.class);

    @Override
    public void afterBindData(EventObject e) {
        Long startTime = System.currentTimeMillis();
        // The pkid parameter must be a Long; it selects the record to load and is also the single
        // primary key handed to the print task.
        Long pKid = (Long) this.getView().getFormShowParameter().getCustomParam("pkid");

        DynamicObject cadreCVDy = cadreCVDomainService.getCadreCVById(pKid);
        String url = cadreCVDy.getString("url");
        IFrame iFrame = this.getControl("iframeap");
        //查询保存的PDF URL
        if (!ObjectUtils.isEmpty(url)) {
            /**
             * 不为空走预览逻辑
             */
            url = UrlService.getAttachmentPreviewUrl(url) + "&kd_cs_ticket="
                    + SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
            Long endTime = System.currentTimeMillis();
            Long executionTime = endTime - startTime;
            LOGGER.info("executionTime=={}", executionTime);
            // The preview address carries the current session's CSRF token as kd_cs_ticket.
            iFrame.setSrc(url);
        } else {
            /**
             * 为空 走打印逻辑
             */
            String printfId = this.getView().getFormShowParameter().getCustomParam("printfid").toString();

            // This path runs only when no url is stored, so printfid must then be present: its
            // value is the print template id, and pkid is the only data key.
            PrintTask printTask = new PrintTask();
            //指定打印方案
            printTask.setTplId(printfId);
            //指定打印数据
            printTask.setPkIds(Collections.singletonList(pKid));

            PrintWork printWork = new PrintWork();
            printWork.setTaskList(ImmutableList.of(printTask));
            //设置打印语言
            printWork.setPrintLang(RequestContext.get().getLang().toString());
            printWork.setExpType("pdf");
            printWork.setPageId(getView().getPageId());
            // Renders the task as a PDF for this page in the request's language; the returned
            // attachment supplies the ids for the download link.
            PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
            url = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";

            Long endTime = System.currentTimeMillis();
            Long executionTime = endTime - startTime;
            LOGGER.info("executionTime=={}", executionTime);
            // Only the first attachment detail is used: task id T and attach id A give
            // .../api/print/download.do?taskId=T&attachId=A. The time logged above includes the
            // print call.
            url = String.format(url, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
            iFrame.setSrc(url);
        }
    }
}
