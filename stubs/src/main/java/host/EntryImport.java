// Stand-in for the platform's entry import (the multi-entry import of the HR platform): it writes the
// template of an entry, or imports rows into an entry of an open form. The rows come from a JSON file
// ([{"field": value}, ...], one object per sheet row); the form's plug-ins that are import plug-ins hear
// the import's events, the validators they set check the rows, rows with a message are left out, and
// the rest are written into the entry.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.form.FormView;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterParseBillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public final class EntryImport {
    private static final String SHEET = "Sheet1";

    private EntryImport() {
    }

    private static void fire(FormView view, Consumer<HREntryImportPlugin> event) {
        view.getPlugins().stream().filter(p -> p instanceof HREntryImportPlugin).map(p -> (HREntryImportPlugin) p)
            .forEach(event);
    }

    /** The template of an entry: one column per field of the entry in the metadata, then as the plug-ins set them. */
    public static void template(FormView view, String entry) {
        LinkedHashMap<String, List<KeyValue>> headers = new LinkedHashMap<>();
        List<KeyValue> columns = new ArrayList<>();
        JSONArray fields = view.getMeta().json().getJSONObject("entries").getJSONArray(entry);
        for (int i = 0; i < fields.size(); i++) {
            columns.add(new KeyValue(fields.getString(i), fields.getString(i), new Object[]{new FieldHeaderWriterFormat()}, i));
        }
        headers.put(entry, columns);
        BeforeCreateHeaderColumnEventArgs args = new BeforeCreateHeaderColumnEventArgs(view, headers);
        fire(view, p -> p.beforeCreateHeaderColumn(args));
        headers.forEach((key, list) -> {
            StringJoiner line = new StringJoiner(", ", "template " + key + " (" + list.size() + "): ", "");
            for (KeyValue column : list) {
                boolean must = column.getFormats().length > 0 && ((FieldHeaderWriterFormat) column.getFormats()[0]).isMustInput();
                line.add(column.getKey() + " " + column.getValue() + (must ? " (required)" : ""));
            }
            view.log(line.toString());
        });
    }

    /** Imports the rows of a JSON file into an entry of the form. */
    public static void run(FormView view, String entry, String file) throws IOException {
        JSONArray sheet = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        List<EntryImptBillData> rows = new ArrayList<>();
        for (int i = 0; i < sheet.size(); i++) {
            JSONObject data = new JSONObject();
            data.put(entry, sheet.getJSONObject(i));
            rows.add(new EntryImptBillData(data, SHEET, i + 1));
        }
        fire(view, p -> p.afterInitContext(new AfterInitContextArgs(view)));
        fire(view, p -> p.afterParseBillData(new AfterParseBillDataEventArgs(view)));
        fire(view, p -> p.beforeValidate(new BeforeValidateEventArgs(view)));
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs(view);
        fire(view, p -> p.beforeInitValidator(init));
        ImportLog log = new ImportLog();
        for (AbstractEntryValidateHandler validator : init.getValidators().values()) {
            validator.validate(rows, log);
        }
        fire(view, p -> p.afterValidate(new AfterValidateEventArgs(view)));
        rows.removeIf(row -> log.hasMessage(row.getStartIndex()));
        BeforeBackFillDataEventArgs before = new BeforeBackFillDataEventArgs(view, rows);
        fire(view, p -> p.beforeBackFillData(before));
        for (EntryImptBillData row : rows) {
            JSONObject values = row.getData().getJSONObject(entry);
            view.log("import " + SHEET + " row " + row.getSeq() + " backfill " + values.toJSONString());
            int index = view.getModel().createNewEntryRow(entry);
            for (String field : values.keySet()) {
                view.getModel().setValue(field, Values.fromJson(values.get(field), field), index);
            }
        }
        fire(view, p -> p.afterBackFillData(new AfterBackFillDataEventArgs(view)));
    }
}
