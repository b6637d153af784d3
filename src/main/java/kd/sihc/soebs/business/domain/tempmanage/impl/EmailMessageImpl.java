/*
 * Fills the {variable} placeholders of an email template in one left-to-right pass with a regex
 * matcher. For each placeholder it looks the name up first in the params and then in the business
 * data's properties, and writes the result into a buffer. Text between placeholders is copied
 * unchanged, and a null template yields null.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;

/**
 * The parser of an email body: each {variable} takes its value from the params, else from the business data.
 */
public class EmailMessageImpl implements ITempManageParser {
    /**
     * Matches braces around one or more characters that are not braces. "{}" is not a variable,
     * and in "{{a}}" only the inner "{a}" matches, so the outer braces stay.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]+)\\}");

    @Override
    public String parseMessage(String template, Map<String, Object> params, DynamicObject bizData, String emptyValue) {
        if (template == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(template);
        StringBuffer parsed = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            Object value = null;
            // A key present in params wins even when its value is null. In that case the business
            // data is not consulted and the placeholder falls through to emptyValue.
            if (params != null && params.containsKey(name)) {
                value = params.get(name);
            } else if (bizData != null && bizData.containsProperty(name)) {
                value = bizData.get(name);
            }
            // Example: "Dear {name}" with params name→"Li" gives "Dear Li". An unknown variable
            // becomes emptyValue, or stays as "{x}" when emptyValue is null.
            String text = value != null ? value.toString() : emptyValue != null ? emptyValue : matcher.group();
            // quoteReplacement makes any $ or \ in a value literal, so it cannot be read as a
            // group reference.
            matcher.appendReplacement(parsed, Matcher.quoteReplacement(text));
        }
        // Copies the text after the last placeholder; a template without placeholders comes back
        // unchanged.
        matcher.appendTail(parsed);
        return parsed.toString();
    }
}
