// Stand-in for the platform's print service: a job is logged and gets a task id and one file id.
package kd.bos.print.service;

import host.Run;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {
    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach();
        attach.setTaskId(String.valueOf(Run.store.nextId()));
        PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
        detail.setAttachId(String.valueOf(Run.store.nextId()));
        attach.getAttachDetail().add(detail);
        for (PrintTask task : work.getTaskList()) {
            Run.log("print tpl " + task.getTplId() + " pks " + task.getPkIds() + " " + work.getExpType()
                + " -> task " + attach.getTaskId());
        }
        return attach;
    }
}
