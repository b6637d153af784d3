/*
 * Lists the variables a template offers to a Word template, read from soebs_templatevar by
 * business scenario and template id. A single method returns them as an ordered number-to-name
 * map, and the shared helper is the only state.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The variables that a business scenario's template offers to a Word template.
 */
public class WordFileTemplateDomainService {
    private static final HRBaseServiceHelper TEMPLATE_VAR_HELPER = new HRBaseServiceHelper("soebs_templatevar");

    /**
     * The variables (number to name) of a scenario's template: the template is a record, print template or
     * business template id, as the scenario uses it.
     */
    public Map<String, String> getBizTemplateVarByType(String bizScenario, Object templateId) {
        Map<String, String> variables = new LinkedHashMap<>();
        // Missing scenario or template returns an empty map without a query.
        if (bizScenario == null || templateId == null) {
            return variables;
        }
        QFilter filter = new QFilter("bizscenario", "=", bizScenario).and(new QFilter("template", "=", templateId));
        // Rows come ordered by id, and the map keeps that order. If a number repeats, the later
        // name replaces the earlier one but keeps the first position.
        for (DynamicObject variable : TEMPLATE_VAR_HELPER.query("number,name", new QFilter[]{filter}, "id")) {
            variables.put(variable.getString("number"), variable.getString("name"));
        }
        return variables;
    }
}
