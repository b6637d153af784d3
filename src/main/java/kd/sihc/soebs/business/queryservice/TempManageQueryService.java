/*
 * Lists the enabled message channels, either all of them keyed by number or only the dynamic ones,
 * and finds a usage scene's variable by its field. The fixed channel numbers separate the built-in
 * channels from the dynamic ones.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries of the template management: the message channels and the variables of a usage scene.
 */
public class TempManageQueryService {
    private static final HRBaseServiceHelper MSG_CHANNEL_HELPER = new HRBaseServiceHelper("soebs_msgchannel");
    private static final HRBaseServiceHelper MSG_VARIABLE_HELPER = new HRBaseServiceHelper("soebs_msgvariable");
    /** The numbers of the built-in channels (email, SMS, system message); every other channel is dynamic. */
    private static final String[] FIXED_CHANNEL_NUMBERS = {"email", "sms", "sysnotice"};

    /** The enabled channels, built-in and dynamic, by number. */
    public Map<String, DynamicObject> queryAllEnabledMsgChannel() {
        QFilter filter = new QFilter("enable", "=", "1");
        Map<String, DynamicObject> channels = new LinkedHashMap<>();
        // Rows come ordered by id, and the LinkedHashMap keeps that order. If two channels shared
        // a number, the later one would replace the earlier.
        for (DynamicObject channel : MSG_CHANNEL_HELPER.query("id,number,name,category", new QFilter[]{filter}, "id")) {
            channels.put(channel.getString("number"), channel);
        }
        return channels;
    }

    /** The enabled dynamic channels (number, name, category), in their order. */
    public DynamicObject[] queryMsgChannel() {
        // The not-in condition on the three fixed numbers drops the built-in channels. For
        // example, enabled channels email, sms and x leave only x.
        QFilter filter = new QFilter("enable", "=", "1")
            .and(new QFilter("number", "not in", Arrays.asList(FIXED_CHANNEL_NUMBERS)));
        return MSG_CHANNEL_HELPER.query("id,number,name,category", new QFilter[]{filter}, "id");
    }

    /** The variable of a usage scene that a variable label's field names (its name). */
    public DynamicObject[] queryVariablesNameByField(String field, long useSceneId) {
        // Both the scene and the field must match. The rows are ordered by id.
        QFilter filter = new QFilter("usescene", "=", useSceneId).and(new QFilter("field", "=", field));
        return MSG_VARIABLE_HELPER.query("id,name", new QFilter[]{filter}, "id");
    }
}
