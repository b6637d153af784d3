/*
 * Turns a stored file view configuration into plain maps and applies it to form pages.
 * invokeGetFileViewById loads the configuration on each call and reshapes its group and head
 * entries. getMainEntryList, getEntityByPageNumber, getFileViewField and getFileViewHeadField all
 * call it again, so every lookup reloads the record and no state is kept between calls. The
 * private group and fields helpers pick a group by its groupnumber and flatten its nested field
 * lists. The other methods stand alone: renaming a control, collecting a container's leaf
 * controls, checking managing-org permission on cadre files and saving an employee avatar.
 */
package kd.sihc.soebs.business.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;

/**
 * The file-view plan of a cadre file page, read from its configuration (soebs_fileviewconfig): which info
 * groups (groupentity, each with its fields in fieldentity) and header fields (headentity) a file view
 * shows, and for each field its caption (displayname), must-input (isrequired) and editability (isedit).
 */
public final class FileViewUtil {
    private FileViewUtil() {
    }

    /**
     * The configuration of that id as maps: "mainentry" one map per stored group (groupnumber,
     * groupname, pagenumber, allisedit, allisrequired, allisaudit, fields: one map per stored field,
     * groups: the group's fields as the pages read them, [{fields: [{number, displayname, isrequired,
     * isedit}]}]), "headentity" one map per head field (fieldnumber, fieldname, groupnumber: its page).
     * No configuration gives an empty map. type "0" is the file view of the PC pages.
     */
    public static Map<String, Object> invokeGetFileViewById(long fileViewId, String type) {
        Map<String, Object> view = new HashMap<>(4);
        // loadSingle reads the record by primary key. A missing record ends the method with the
        // empty map, and every getter below turns that into an empty result.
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
            List<Map<String, Object>> pageFields = new ArrayList<>();
            for (DynamicObject field : group.getDynamicObjectCollection("fieldentity")) {
                // Keeps every stored value of the field in a map of its own. The next lines pick
                // the four keys the pages read, with isrequired and isedit as booleans, unlike the
                // string flags the group carries.
                fields.add(new HashMap<>(field.values()));
                Map<String, Object> pageField = new HashMap<>(4);
                pageField.put("number", field.getString("fieldnumber"));
                pageField.put("displayname", field.getString("displayname"));
                pageField.put("isrequired", field.getBoolean("isrequired"));
                pageField.put("isedit", field.getBoolean("isedit"));
                pageFields.add(pageField);
            }
            map.put("fields", fields);
            Map<String, Object> fieldGroup = new HashMap<>(2);
            fieldGroup.put("fields", pageFields);
            // Wraps the page fields as a one-element list of field groups, which is the nesting
            // the private fields helper walks; a group with fields a and b gives groups =
            // [{fields: [a, b]}].
            map.put("groups", new ArrayList<>(Collections.singletonList(fieldGroup)));
            mainEntry.add(map);
        }
        List<HashMap<String, Object>> headEntry = new ArrayList<>();
        for (DynamicObject head : config.getDynamicObjectCollection("headentity")) {
            HashMap<String, Object> map = new HashMap<>(4);
            map.put("fieldnumber", head.getString("headfieldnumber"));
            map.put("fieldname", head.getString("headfieldname"));
            // The head field's page number is stored under the key groupnumber, so callers read a
            // head field's page from that key.
            map.put("groupnumber", head.getString("headpagenumber"));
            headEntry.add(map);
        }
        view.put("mainentry", mainEntry);
        view.put("headentity", headEntry);
        return view;
    }

    /** The info groups of a plan (each with its groupnumber). */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> getMainEntryList(Long fileViewId, String type) {
        // A null id gives an empty list and loads nothing; any other id is unboxed to long.
        if (fileViewId == null) {
            return new ArrayList<>();
        }
        Object main = invokeGetFileViewById(fileViewId, type).get("mainentry");
        // The unchecked cast holds because invokeGetFileViewById always stores an ArrayList of
        // HashMaps under mainentry. A missing configuration leaves the key out, which gives null
        // and so an empty list.
        return main == null ? new ArrayList<>() : (List<HashMap<String, Object>>) main;
    }

    /** The entity whose fields the info group shown on this page holds (the group's pagenumber), or null. */
    public static String getEntityByPageNumber(long fileViewId, String pageNumber, String type) {
        // The pageNumber argument is matched against each group's groupnumber, and that group's
        // pagenumber is returned. For a group with groupnumber g1 and pagenumber p1, passing g1
        // gives p1, while passing p1 gives null unless some group's groupnumber is p1.
        Map<String, Object> group = group(getMainEntryList(fileViewId, type), pageNumber);
        return group == null ? null : (String) group.get("pagenumber");
    }

    /** The fields the plan shows on this page, by field number (keys displayname, isrequired, isedit). */
    public static Map<String, Map<String, Object>> getFileViewField(long fileViewId, String pageNumber, String type) {
        // LinkedHashMap keeps the configured field order. When two fields share a number, the
        // later field's map wins but the key keeps the first one's place.
        Map<String, Map<String, Object>> fields = new LinkedHashMap<>();
        Map<String, Object> group = group(getMainEntryList(fileViewId, type), pageNumber);
        if (group != null) {
            // The field maps go in as they are; they are built fresh on every call, so changing
            // them affects only this result.
            fields(group).forEach(field -> fields.put((String) field.get("number"), field));
        }
        return fields;
    }

    /** The header fields the plan shows, by field number (keys fieldnumber, fieldname, groupnumber). */
    @SuppressWarnings("unchecked")
    public static Map<String, LinkedHashMap<String, Object>> getFileViewHeadField(long fileViewId, String type) {
        Map<String, LinkedHashMap<String, Object>> fields = new LinkedHashMap<>();
        Object head = invokeGetFileViewById(fileViewId, type).get("headentity");
        if (head != null) {
            for (HashMap<String, Object> field : (List<HashMap<String, Object>>) head) {
                // Each head map is copied into a LinkedHashMap to match the value type of the
                // signature; a repeated field number keeps the last entry.
                fields.put((String) field.get("fieldnumber"), new LinkedHashMap<>(field));
            }
        }
        return fields;
    }

    /** Gives a control the caption the plan names for it. */
    public static void updateFieldName(IFormView view, Map<String, Object> field, String key) {
        // A null field map, a missing caption or an empty caption leaves the control's designed
        // caption in place.
        Object name = field == null ? null : field.get("displayname");
        if (name != null && !"".equals(name)) {
            Map<String, Object> caption = new HashMap<>();
            caption.put("caption", name);
            view.updateControlMetadata(key, caption);
        }
    }

    /** The controls under a container that are not containers themselves, at any depth. */
    public static List<Control> getAllFieldInContainer(Container container) {
        List<Control> fields = new ArrayList<>();
        // Walks depth first, putting a nested container's leaves where the container stood, so the
        // result follows getItems order and never holds a container.
        for (Control item : container.getItems()) {
            if (item instanceof Container) {
                fields.addAll(getAllFieldInContainer((Container) item));
            } else {
                fields.add(item);
            }
        }
        return fields;
    }

    /**
     * Whether the current user manages each cadre file: its managing org is among the orgs the
     * HR permission system grants the user on soebs_cadrefile.
     */
    public static Map<Long, Boolean> validateManageOrg(List<?> fileIds, String appId) {
        // The values go as one positional array: current user, app id, the cadre file entity, a
        // fixed id string, the org field manageorg and an empty map. Their order is part of the
        // call.
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile",
            "47150e89000000ac", "manageorg", new HashMap<String, Long>()};
        // Permissions are fetched once for all files; a null answer makes every file false below.
        AuthorizedOrgResult orgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        Map<Long, Boolean> result = new HashMap<>();
        HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
        for (Object fileId : fileIds) {
            // Each id is read through its text form, so Long, Integer and numeric String ids all
            // work, while null or a non-numeric value throws NumberFormatException.
            long id = Long.parseLong(String.valueOf(fileId));
            // One load per file; a file that is not found maps to false.
            DynamicObject file = cadreFileHelper.loadSingle(id);
            // All-org permission grants every existing file. Otherwise the file's manageorg id
            // must be among the permitted orgs: manageorg 100 with permitted [100, 200] gives
            // true, and with [200] gives false.
            boolean managed = file != null && orgs != null && (orgs.isHasAllOrgPerm()
                || orgs.getHasPermOrgs() != null && orgs.getHasPermOrgs().contains(file.getLong("manageorg.id")));
            // Duplicate ids in the input collapse to one key with the same answer.
            result.put(id, managed);
        }
        return result;
    }

    /** Saves a new avatar on the employee's records (hrpi_employee). */
    public static OperationResult updateHeadPic(Object picPath, long employeeId, boolean isEmployee) {
        OperationResult result = new OperationResult();
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        // Filters on the primary key, so the array holds at most one record.
        DynamicObject[] employees = employeeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", employeeId)});
        for (DynamicObject employee : employees) {
            employee.set("headsculpture", picPath);
        }
        // save runs even when nothing was found. Success is set from whether a record was loaded,
        // so an unknown id gives false.
        employeeHelper.save(employees);
        result.setSuccess(employees.length > 0);
        return result;
    }

    /**
     * Returns the first group whose groupnumber equals the given number, or null when none matches
     * or the number is null.
     */
    private static Map<String, Object> group(List<HashMap<String, Object>> groups, String groupNumber) {
        return groups.stream().filter(map -> groupNumber != null && groupNumber.equals(map.get("groupnumber")))
            .findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fields(Map<String, Object> group) {
        // Flattens every field group's fields into one list, in order; a missing groups or fields
        // entry adds nothing instead of failing.
        List<Map<String, Object>> fields = new ArrayList<>();
        Object groups = group.get("groups");
        for (Object fieldGroup : groups == null ? Collections.emptyList() : (List<Object>) groups) {
            Object groupFields = ((Map<String, Object>) fieldGroup).get("fields");
            if (groupFields != null) {
                ((List<Object>) groupFields).forEach(field -> fields.add((Map<String, Object>) field));
            }
        }
        return fields;
    }
}
