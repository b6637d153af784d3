package kd.sihc.soebs.business.domain.attachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The attachments of the backup-cadre bills (bos_attachment rows of a bill: fbilltype, finterid). The
 * attachment type names the bill: "0" a researcher (soebs_researchernew).
 */
public class AttachmentService {
    /** The number of attachments of each of these bills of the attachment type, by bill id. */
    public Map<Long, Long> getAttNumberMap(List<String> billIds, String type) {
        Map<Long, Long> numbers = new HashMap<>();
        if (billIds == null || billIds.isEmpty()) {
            return numbers;
        }
        String billType = "0".equals(type) ? "soebs_researchernew" : null;
        for (DynamicObject attachment : new HRBaseServiceHelper("bos_attachment").query("id,finterid", new QFilter[]{
            new QFilter("fbilltype", "=", billType), new QFilter("finterid", "in", billIds)})) {
            numbers.merge(Long.valueOf(attachment.getString("finterid")), 1L, Long::sum);
        }
        return numbers;
    }

    /** Opens the attachment page (soebs_attachment) of a bill of the attachment type from a list. */
    public void showAttParameter(IListView listView, long billId, String type) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_attachment");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", billId);
        parameter.setCustomParam("paramType", type);
        listView.showForm(parameter);
    }
}
