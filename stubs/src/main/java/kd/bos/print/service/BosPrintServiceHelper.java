// Stand-in for the platform: the print service. A job makes one file (the template and records it
// prints, in the export type) in the file storage, under /print/TASK/ATTACH.TYPE.
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import host.Run;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {
    public static PrtAttach execPrint(PrintWork work) {
        long taskId = Run.store.nextId();
        PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
        detail.setAttachId(String.valueOf(Run.store.nextId()));
        StringBuilder content = new StringBuilder();
        for (PrintTask task : work.getTaskList()) {
            // The file holds one text line per task, naming the template and records, rather than
            // a document rendered in the export type as the platform produces.
            content.append("template ").append(task.getTplId()).append(" records ").append(task.getPkIds()).append('\n');
            Run.log("print tpl " + task.getTplId() + " pks " + task.getPkIds() + " " + work.getExpType() + " -> task " + taskId);
        }
        String name = detail.getAttachId() + "." + work.getExpType();
        FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "/print/" + taskId + "/" + name,
            new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.UTF_8))));
        PrtAttach attach = new PrtAttach();
        attach.setTaskId(String.valueOf(taskId));
        attach.getAttachDetail().add(detail);
        return attach;
    }
}
