// Stand-in for the platform: the print service. A print request is logged and answers one file per job.
package kd.bos.print.service;

import host.Run;
import kd.bos.id.ID;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {
    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach();
        attach.setTaskId(String.valueOf(ID.genLongId()));
        for (PrintTask task : work.getTaskList()) {
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setAttachId(String.valueOf(ID.genLongId()));
            attach.getAttachDetail().add(detail);
            Run.log("[print] " + task.getTplId() + " " + task.getPkIds() + " " + work.getExpType() + " " + work.getPrintLang()
                    + " page=" + work.getPageId() + ": task " + attach.getTaskId() + " attach " + detail.getAttachId());
        }
        return attach;
    }
}
