package kd.sihc.soebs.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads a file view configuration (soebs_fileviewconfig).
 */
public final class FileViewUtil {
    private FileViewUtil() {
    }

    /**
     * The configuration of that id as maps: "mainentry" one map per stored group (groupnumber,
     * groupname, pagenumber, allisedit, allisrequired, allisaudit, fields: one map per stored field),
     * "headentity" one map per head field (fieldnumber, fieldname, groupnumber: its page).
     * No configuration gives an empty map. type "0" is the file view of the PC pages.
     */
    public static Map<String, Object> invokeGetFileViewById(long fileViewId, String type) {
        Map<String, Object> view = new HashMap<>(4);
        DynamicObject config = new HRBaseServiceHelper("soebs_fileviewconfig").loadSingle(fileViewId);
        if (config == null) {
            return view;
        }
        List<HashMap<String, Object>> mainEntry = new ArrayList<>();
        for (DynamicObject group : config.getDynamicObjectCollection("groupentity")) {
            HashMap<String, Object> map = new HashMap<>(8);
            map.put("groupnumber", group.getString("groupnumber"));
            map.put("groupname", group.getString("groupname"));
            map.put("pagenumber", group.getString("pagenumber"));
            map.put("allisedit", group.getString("allisedit"));
            map.put("allisrequired", group.getString("allisrequired"));
            map.put("allisaudit", group.getString("allisaudit"));
            List<Map<String, Object>> fields = new ArrayList<>();
            for (DynamicObject field : group.getDynamicObjectCollection("fieldentity")) {
                fields.add(new HashMap<>(field.values()));
            }
            map.put("fields", fields);
            mainEntry.add(map);
        }
        List<HashMap<String, Object>> headEntry = new ArrayList<>();
        for (DynamicObject head : config.getDynamicObjectCollection("headentity")) {
            HashMap<String, Object> map = new HashMap<>(4);
            map.put("fieldnumber", head.getString("headfieldnumber"));
            map.put("fieldname", head.getString("headfieldname"));
            map.put("groupnumber", head.getString("headpagenumber"));
            headEntry.add(map);
        }
        view.put("mainentry", mainEntry);
        view.put("headentity", headEntry);
        return view;
    }
}
