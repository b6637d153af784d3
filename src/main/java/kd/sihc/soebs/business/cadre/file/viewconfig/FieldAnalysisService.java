/*
 * Turns a form's runtime layout into field rows for the file view configuration. Both public paths
 * go through fields, which loads the form's metadata by number and walks its items depth-first
 * through collect. The walk keeps each item that has a fieldtype and passes the caller's
 * predicate. analysisDataEntityType copies the kept rows into the picker's entry and refreshes it,
 * while the group methods return the rows as they are. Every row carries the same set of columns,
 * so a row can be copied into the picker entry property by property.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.sihc.soebs.common.constants.cadre.hrview.FieldEntryNameEnum;

/**
 * Reads the fields of a page of the cadre file from its runtime form metadata, for the file view
 * configuration: the fields a picker offers, and the required and editable fields of a group.
 * A field item of the layout carries its kind ("fieldtype": text, picture, attachment, basedata),
 * "mustinput", "lock" and the entity it belongs to ("entity").
 */
public class FieldAnalysisService {
    /**
     * Picture and attachment fields get their own category and a shownum of "1"; every other
     * fieldtype falls into the text category.
     */
    private static final String TYPE_PICTURE = "picture";
    private static final String TYPE_ATTACHMENT = "attachment";

    /**
     * Fills the picker's entry "entryentity" with the fields of the page "analyregion" (entity
     * "analyregionentityaumber") not chosen yet ("selectfield"); for a group's tab ("tabtype") only
     * the fields of that tab's category.
     */
    public void analysisDataEntityType(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        String page = (String) parameter.getCustomParam("analyregion");
        String entity = (String) parameter.getCustomParam("analyregionentityaumber");
        String tabType = (String) parameter.getCustomParam("tabtype");
        String selectField = (String) parameter.getCustomParam("selectfield");
        // A missing selectfield param excludes nothing; "a,b" excludes the keys a and b.
        List<String> selected = selectField == null ? java.util.Collections.emptyList() : Arrays.asList(selectField.split(","));
        // The category filter applies only in group-field mode. There tabtype plus "entry" names
        // the tab's entry, so a tabtype of "tabimg" gives the value of "tabimgentry" and keeps
        // only picture fields. Any other region type leaves category null and keeps every field.
        String category = "groupfield".equals(parameter.getCustomParam("fieldregiontype"))
                ? FieldEntryNameEnum.getValueByEntryName(tabType + "entry") : null;
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        // Already chosen keys are dropped inside the walk, before rows are built, so the children
        // of a chosen item are still visited.
        for (DynamicObject field : fields(page, entity, ap -> !selected.contains(ap.getKey()))) {
            if (category == null || category.equals(field.getString("category"))) {
                DynamicObject row = rows.addNew();
                // values() maps property names to values, and each is set by name on the new row;
                // this relies on the picker entry having the same property names as the rows
                // collect builds.
                field.values().forEach(row::set);
            }
        }
        // The added rows show only after this refresh.
        view.updateView("entryentity");
    }

    /** The fields of a group (page embed, entity) that its metadata marks required. */
    public DynamicObjectCollection getMustInputFields(IFormView view, String embed, String entity) {
        // A field counts as required when its layout row's mustinput flag is set; items without a
        // fieldtype are never returned, whatever their flag.
        return fields(embed, entity, ap -> ap.getRow().getBoolean("mustinput"));
    }

    /** The fields of a group (page embed, entity) that its metadata leaves editable. */
    public DynamicObjectCollection getEditFields(IFormView view, String embed, String entity) {
        // Editable means the layout row's lock flag is off, the same flag collect turns into
        // isedit.
        return fields(embed, entity, ap -> !ap.getRow().getBoolean("lock"));
    }

    private DynamicObjectCollection fields(String page, String entity, Predicate<ControlAp<?>> keep) {
        DynamicObjectCollection fields = new DynamicObjectCollection();
        // No page gives an empty collection rather than an exception; analysisDataEntityType
        // reaches this when the analyregion param is absent.
        if (page == null) {
            return fields;
        }
        // The page number is first resolved to its metadata id; metadata that isn't a FormMetadata
        // also yields the empty collection.
        AbstractMetadata metadata = MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(page, MetaCategory.Form), MetaCategory.Form);
        if (metadata instanceof FormMetadata) {
            collect(((FormMetadata) metadata).getItems(), page, entity, keep, fields);
        }
        return fields;
    }

    private void collect(List<ControlAp<?>> items, String page, String entity, Predicate<ControlAp<?>> keep,
            DynamicObjectCollection fields) {
        // Children of every item are walked, whether the item is kept or not, so fields nested in
        // containers are found in layout order, each parent before its children.
        for (ControlAp<?> ap : items) {
            DynamicObject item = ap.getRow();
            // Items without a fieldtype, such as containers, produce no row.
            if (item.getString("fieldtype") != null && keep.test(ap)) {
                String fieldType = item.getString("fieldtype");
                DynamicObject field = fields.addNew();
                field.set("fieldname", ap.getName().getLocaleValue());
                field.set("fieldnumber", ap.getKey());
                // isedit and isrequired are "1"/"0" strings, and isedit is the inverse of lock: a
                // locked field gives "0".
                field.set("isedit", item.getBoolean("lock") ? "0" : "1");
                field.set("isrequired", item.getBoolean("mustinput") ? "1" : "0");
                field.set("fieldtype", fieldType);
                // An item with no entity of its own is credited to the entity passed in.
                field.set("baseentityid", item.getString("entity") == null ? entity : item.getString("entity"));
                field.set("embednumber", page);
                field.set("entitynumber", entity);
                String category = TYPE_PICTURE.equals(fieldType) ? FieldEntryNameEnum.getValueByEntryName("tabimgentry")
                        : TYPE_ATTACHMENT.equals(fieldType) ? FieldEntryNameEnum.getValueByEntryName("tabattachentry")
                        : FieldEntryNameEnum.getValueByEntryName("tabtextentry");
                field.set("category", category);
                field.set("shownum", TYPE_PICTURE.equals(fieldType) || TYPE_ATTACHMENT.equals(fieldType) ? "1" : null);
            }
            collect(ap.children(), page, entity, keep, fields);
        }
    }
}
