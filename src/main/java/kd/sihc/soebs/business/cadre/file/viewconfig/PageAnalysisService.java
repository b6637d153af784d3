/*
 * Lists the info groups of a cadre file page as picker rows. layout loads a form's runtime
 * metadata by number, and collect walks it depth-first, gathering every embedded form.
 * analysisPageEntityType turns each embed not chosen yet into a row and refreshes the picker
 * entry.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;

/**
 * Reads the info groups of a cadre file page: the forms embedded in its runtime form metadata.
 */
public class PageAnalysisService {
    /**
     * Adds to rows one row per info group of the page (in self mode of the mobile page, then the PC
     * page) not chosen yet (custom param "selectgroup"): name, number (the embedded form),
     * sourcenumber (its entity) and embedseq (its place on the page).
     */
    public void analysisPageEntityType(IFormView view, String mobFormId, String pcFormId, DynamicObjectCollection rows,
            boolean employeeSelf) {
        String selectGroup = (String) view.getFormShowParameter().getCustomParam("selectgroup");
        // The list is copied into an ArrayList because the list from Arrays.asList cannot grow.
        // Each new group number is added below, so a form embedded twice yields one row.
        List<String> taken = new ArrayList<>(selectGroup == null ? new ArrayList<>() : Arrays.asList(selectGroup.split(",")));
        List<EmbedFormAp> embeds = new ArrayList<>();
        collect(layout(mobFormId), embeds);
        // The mobile layout is always read; the PC layout is added after it only in employee self
        // mode, so its embeds are numbered after the mobile ones.
        if (employeeSelf) {
            collect(layout(pcFormId), embeds);
        }
        int seq = 0;
        for (EmbedFormAp embed : embeds) {
            // seq counts every embed, skipped ones included, so embedseq is the embed's position
            // in the gathered list: with embeds A, B, C and B already chosen, A gets 1 and C gets
            // 3.
            seq++;
            // An embed without show parameters names no form and is skipped.
            if (embed.getShowParam() == null || taken.contains(embed.getShowParam().getRefFormNumber())) {
                continue;
            }
            String number = embed.getShowParam().getRefFormNumber();
            taken.add(number);
            DynamicObject row = rows.addNew();
            row.set("name", embed.getName().getLocaleValue());
            row.set("number", number);
            row.set("sourcenumber", embed.getShowParam().getRefEntityNumber() == null ? number
                    : embed.getShowParam().getRefEntityNumber());
            row.set("embedseq", seq);
        }
        view.updateView("entryentity");
    }

    private static List<ControlAp<?>> layout(String formId) {
        // A blank form id gives no items, without a metadata lookup.
        if (formId == null || formId.isEmpty()) {
            return new ArrayList<>();
        }
        AbstractMetadata metadata = MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        // Metadata of any other kind also gives no items.
        return metadata instanceof FormMetadata ? ((FormMetadata) metadata).getItems() : new ArrayList<>();
    }

    private static void collect(List<ControlAp<?>> items, List<EmbedFormAp> embeds) {
        for (ControlAp<?> ap : items) {
            if (ap instanceof EmbedFormAp) {
                embeds.add((EmbedFormAp) ap);
            }
            collect(ap.children(), embeds);
        }
    }
}
