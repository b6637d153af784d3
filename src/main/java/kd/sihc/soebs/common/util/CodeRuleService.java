/*
 * Gives an entity its next number: the entity's bos_coderule row is read, its serial increased by
 * one and saved, and the number is the rule's prefix followed by the serial padded to four digits.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Numbers by code rule: the rule of an entity (bos_coderule, entity and prefix) gives the prefix,
 * followed by the next of the rule's serial numbers (its "serial" field), four digits.
 */
public final class CodeRuleService {
    private static final HRBaseServiceHelper CODE_RULE_HELPER = HRBaseServiceHelper.create("bos_coderule");

    private CodeRuleService() {
    }

    /**
     * The next number of an entity's code rule, null when the entity has no rule.
     */
    public static synchronized String generateNumber(String entityNumber) {
        // Takes the rule whose entity field matches; with no match the method returns null and
        // saves nothing.
        DynamicObject rule = CODE_RULE_HELPER.queryOne("*", new QFilter[]{new QFilter("entity", "=", entityNumber)});
        if (rule == null) {
            return null;
        }
        // Read, increase and save happen inside one synchronized method, so callers in this JVM
        // are served one at a time between reading and saving the serial.
        int serial = rule.getInt("serial") + 1;
        rule.set("serial", serial);
        CODE_RULE_HELPER.saveOne(rule);
        // %04d pads to four digits, for example prefix "CR" and a stored serial of 41 give
        // "CR0042"; from 10000 up the number just grows longer, and a null prefix adds nothing.
        return (rule.getString("prefix") == null ? "" : rule.getString("prefix")) + String.format("%04d", serial);
    }
}
