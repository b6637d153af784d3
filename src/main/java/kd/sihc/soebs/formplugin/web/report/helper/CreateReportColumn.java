/*
 * A static factory for ReportColumn objects. Both public methods end in createColumn, which sets
 * the field key, the type and the caption.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Builds a report's columns from the fields of its display plan. A column's caption is the plan row's
 * display name, else its system name, else the given caption.
 */
public final class CreateReportColumn {

    private CreateReportColumn() {
    }

    /**
     * A column typed as the field: date, integer or decimal; null for other fields.
     */
    public static ReportColumn createColumnByType(EntityItem<?> entityItem, String fieldKey, DynamicObject config) {
        // The instanceof checks run in order. A field that matches none of them gets no type, and
        // therefore no column is returned.
        String type = entityItem instanceof DateField ? ReportColumn.TYPE_DATE
                : entityItem instanceof IntegerField ? ReportColumn.TYPE_INTEGER
                : entityItem instanceof DecimalField ? ReportColumn.TYPE_DECIMAL : null;
        // The field key doubles as the fallback caption.
        return type == null ? null : createColumn(config, fieldKey, fieldKey, type);
    }

    public static ReportColumn createTextColumn(DynamicObject config, String fieldKey, String caption) {
        return createColumn(config, fieldKey, caption, ReportColumn.TYPE_TEXT);
    }

    private static ReportColumn createColumn(DynamicObject config, String fieldKey, String caption, String type) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType(type);
        // Without a plan row, the given caption is used as it is.
        if (config != null) {
            // Example: an empty displayalias and a systemalias of Age give the caption Age. When
            // both are empty, the given caption is kept.
            String name = HRStringUtils.isEmpty(config.getString("displayalias")) ? config.getString("systemalias")
                    : config.getString("displayalias");
            caption = HRStringUtils.isEmpty(name) ? caption : name;
        }
        column.setCaption(new LocaleString(caption));
        return column;
    }
}
