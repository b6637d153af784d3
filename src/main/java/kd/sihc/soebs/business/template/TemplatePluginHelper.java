/*
 * Turns a Word template's keywords and a template's variables into mapping rows and writes them to
 * the form's entry. handleTemplateVar builds the keyword-to-name map that
 * keyWordAndTemplate2KeyWordMappingEntryParams looks keywords up in. The rows from either builder
 * then go to createEntryEntity.
 */
package kd.sihc.soebs.business.template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;

/**
 * Builds the keyword-to-variable rows (varmap_entryentity) of a Word template form.
 */
public final class TemplatePluginHelper {
    private static final String ENTRY = "varmap_entryentity";

    private TemplatePluginHelper() {
    }

    /** Replaces the mapping rows with the given ones (wordvar = keyword, commonvar = common variable, lang = text). */
    public static void createEntryEntity(IFormView view, List<KeyWordMappingEntryParam> params) {
        IDataModel model = view.getModel();
        // Existing rows are deleted first, so the call replaces rows rather than appending them. A
        // null or empty list leaves the entry empty.
        model.deleteEntryData(ENTRY);
        if (params != null && !params.isEmpty()) {
            // The order of these field names fixes the order of the values in each addRow.
            TableValueSetter setter = new TableValueSetter("wordvar", "commonvar", "lang");
            for (KeyWordMappingEntryParam param : params) {
                setter.addRow(param.getWordField(), param.getCommonVarId(), param.getLang());
            }
            // All rows are created in one batch.
            model.batchCreateNewEntryRow(ENTRY, setter);
        }
        // Without this refresh the page would keep showing the old rows.
        view.updateView(ENTRY);
    }

    /** A template's variables (number to name) as Word keywords: ${name} to name. Nameless variables are left out. */
    public static Map<String, String> handleTemplateVar(Map<String, String> templateVars) {
        Map<String, String> keywords = new LinkedHashMap<>();
        if (templateVars != null) {
            // Only the names are used and the numbers are dropped. Two variables with the same
            // name give a single entry.
            for (String name : templateVars.values()) {
                if (HRStringUtils.isNotEmpty(name)) {
                    keywords.put(keyword(name), name);
                }
            }
        }
        return keywords;
    }

    /** Rows for the Word file's keywords, each with the variable the template gives it. */
    public static List<KeyWordMappingEntryParam> keyWordAndTemplate2KeyWordMappingEntryParams(
        Map<String, String> templateMap, List<String> keyWords) {
        List<KeyWordMappingEntryParam> params = new ArrayList<>(keyWords.size());
        for (String keyWord : keyWords) {
            // A keyword the template lacks gets a null text. For example, keywords ${Name} and
            // ${X} with the map {${Name}: Name} give the rows (${Name}, Name) and (${X}, null).
            params.add(param(keyWord, templateMap.get(keyWord)));
        }
        return params;
    }

    /** Rows for the template's variables alone, each with its own keyword. */
    public static List<KeyWordMappingEntryParam> template2KeyWordMappingEntryParams(List<String> templateVars) {
        List<KeyWordMappingEntryParam> params = new ArrayList<>(templateVars.size());
        for (String name : templateVars) {
            params.add(param(keyword(name), name));
        }
        return params;
    }

    private static String keyword(String name) {
        return "${" + name + "}";
    }

    /**
     * Only the keyword and the text are set; the common variable is left for the caller.
     */
    private static KeyWordMappingEntryParam param(String keyWord, String lang) {
        KeyWordMappingEntryParam param = new KeyWordMappingEntryParam();
        param.setWordField(keyWord);
        param.setLang(lang);
        return param;
    }
}
