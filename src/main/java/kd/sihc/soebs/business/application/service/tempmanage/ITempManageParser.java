package kd.sihc.soebs.business.application.service.tempmanage;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Fills the {variable}s of a message template's text.
 */
public interface ITempManageParser {
    /**
     * @param template   the text with {variable}s
     * @param params     variable values by name
     * @param bizData    business data whose properties give the values that params lacks; may be null
     * @param emptyValue the text of a variable that has no value; null keeps the variable as written
     * @return the text with the variables filled, null for a null template
     */
    String parseMessage(String template, Map<String, Object> params, DynamicObject bizData, String emptyValue);
}
