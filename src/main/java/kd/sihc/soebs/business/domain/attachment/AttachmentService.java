/*
 * Gathers the attachments of a researcher or a reserve-cadre record into a map from type label to
 * items, ordered by type. It also counts them per record and opens the attachment list dialog with
 * the record id and paramType. getAllAtt does the core work: the counting relies on its result,
 * and every item keeps the entity, bill id and panel needed to find the attachment again.
 */
package kd.sihc.soebs.business.domain.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The attachments of a record, gathered from the records that carry them. paramType "2": a
 * reserve-cadre file, whose attachments sit on the attachment panels of its reserve periods
 * (soecs_bakcadreperiod). paramType "0": a researcher (soebs_researchernew), whose attachments sit on its own
 * attachment panel. They are listed by type in the attachment dialog (AttachmentFormPlugin).
 */
public class AttachmentService {
    public static final String ATTACHMENT_FORM = "soebs_attachmentlist";
    public static final String PARAM_TYPE_BAKCADRE = "2";
    public static final String PARAM_TYPE_RESEARCHER = "0";
    private static final String RESEARCHER = "soebs_researchernew";
    private static final String PERIOD = "soecs_bakcadreperiod";
    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper(PERIOD);

    /** Attachment panel of a reserve period -> the type its attachments are listed under. */
    private static final Map<String, String> PERIOD_PANELS = new LinkedHashMap<>();

    static {
        // Insertion order sets the order in which the types appear; each key must be an attachment
        // panel on the period entity.
        PERIOD_PANELS.put("attachmentpanelap", "任职方案报告");
        PERIOD_PANELS.put("surveyattachment", "民主测评");
        PERIOD_PANELS.put("talkattachment", "考察谈话");
        PERIOD_PANELS.put("reviewattachment", "省委常委会");
        PERIOD_PANELS.put("applyattachment", "干部任前公示");
        PERIOD_PANELS.put("partyattachment", "干部任命");
        PERIOD_PANELS.put("reportattachment", "定期报告");
    }

    /** Type -> the attachments of the record (name, attPkId, billPkId, entityNum, fattachmentpanel). */
    public LinkedHashMap<String, List<Map<String, Object>>> getAllAtt(Long id, String paramType) {
        // The LinkedHashMap keeps types in the order they are first met, and a type with no
        // attachments is left out.
        LinkedHashMap<String, List<Map<String, Object>>> byType = new LinkedHashMap<>();
        if (PARAM_TYPE_RESEARCHER.equals(paramType)) {
            // A researcher has one panel, and the record's own id is the bill id.
            for (Map<String, Object> attachment : getAttachments(RESEARCHER, String.valueOf(id), "attachmentpanelap")) {
                Map<String, Object> item = new HashMap<>(8);
                item.put("name", attachment.get("name"));
                item.put("attPkId", attachment.get("attPkId"));
                item.put("billPkId", String.valueOf(id));
                item.put("entityNum", RESEARCHER);
                item.put("fattachmentpanel", "attachmentpanelap");
                byType.computeIfAbsent("调研附件", k -> new ArrayList<>()).add(item);
            }
            return byType;
        }
        // Any paramType other than "0" or "2" gives an empty map.
        if (!PARAM_TYPE_BAKCADRE.equals(paramType)) {
            return byType;
        }
        // One query finds the record's reserve periods, then each period is checked panel by
        // panel: 3 periods mean 21 attachment lookups.
        for (DynamicObject period : PERIOD_HELPER.query("id", new QFilter[]{new QFilter("bakcadre", "=", id)})) {
            String billPkId = period.getString("id");
            for (Map.Entry<String, String> panel : PERIOD_PANELS.entrySet()) {
                for (Map<String, Object> attachment : getAttachments(PERIOD, billPkId, panel.getKey())) {
                    Map<String, Object> item = new HashMap<>(8);
                    item.put("name", attachment.get("name"));
                    item.put("attPkId", attachment.get("attPkId"));
                    item.put("billPkId", billPkId);
                    item.put("entityNum", PERIOD);
                    item.put("fattachmentpanel", panel.getKey());
                    // Attachments on the same panel of different periods are merged under one type
                    // label.
                    byType.computeIfAbsent(panel.getValue(), k -> new ArrayList<>()).add(item);
                }
            }
        }
        return byType;
    }

    /** Record id -> how many attachments it has. */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String paramType) {
        Map<Long, Long> numbers = new HashMap<>(16);
        for (String id : ids) {
            // The count is the sum of the list sizes, for example 2 items under one type and 3
            // under another give 5. Each id runs a full getAllAtt pass, and a non-numeric id
            // throws NumberFormatException.
            long count = getAllAtt(Long.valueOf(id), paramType).values().stream().mapToLong(List::size).sum();
            // A repeated id is computed again and keeps a single entry.
            numbers.put(Long.valueOf(id), count);
        }
        return numbers;
    }

    /** The ones of these attachment ids that still exist. */
    public List<Long> getExistsAttIdList(List<Long> attIds) {
        return AttachmentServiceHelper.getAttachmentIds(attIds);
    }

    public List<Map<String, Object>> getAttachments(String entityNum, String billPkId, String attachmentPanel) {
        // billPkId is parsed to a long, so a non-numeric value throws NumberFormatException.
        return AttachmentServiceHelper.getAttachments(entityNum, Long.valueOf(billPkId), attachmentPanel, false);
    }

    /** Opens the attachment dialog of the record. */
    public void showAttParameter(IFormView view, long id, String paramType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(ATTACHMENT_FORM);
        // The dialog opens as a modal.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The record id and paramType travel as custom params under these keys, which the dialog
        // must read with the same names.
        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("paramType", paramType);
        view.showForm(showParameter);
    }
}
