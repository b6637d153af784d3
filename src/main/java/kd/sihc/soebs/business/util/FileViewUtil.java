package kd.sihc.soebs.business.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;

/**
 * The file-view plan of a cadre file page: which info groups (mainentry) and header fields
 * (headentity) a file view shows, and for each field its caption, must-input and editability.
 * A plan is a soebs_fileviewconfig row: mainentry/headentity rows {groupnumber, entity,
 * groups: [{fields: [{number, displayname, isrequired, isedit}]}]}.
 */
public final class FileViewUtil {
    private static final HRBaseServiceHelper FILE_VIEW_HELPER = new HRBaseServiceHelper("soebs_fileviewconfig");

    private FileViewUtil() {
    }

    /**
     * The plan with this id as maps (keys mainentry and headentity); empty when there is none.
     * The plan kind ("0" or null) chooses nothing more: a plan has one variant.
     */
    public static Map<String, Object> invokeGetFileViewById(long fileViewId, String type) {
        DynamicObject plan = FILE_VIEW_HELPER.loadSingle(fileViewId);
        return plan == null ? new HashMap<>() : toMap(plan);
    }

    /** The info groups of a plan (each with its groupnumber). */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> getMainEntryList(Long fileViewId, String type) {
        if (fileViewId == null) {
            return new ArrayList<>();
        }
        Object main = invokeGetFileViewById(fileViewId, type).get("mainentry");
        return main == null ? new ArrayList<>() : (List<HashMap<String, Object>>) main;
    }

    /** The entity of the fields of the info group shown on this page, or null. */
    public static String getEntityByPageNumber(long fileViewId, String pageNumber, String type) {
        Map<String, Object> group = group(getMainEntryList(fileViewId, type), pageNumber);
        return group == null ? null : (String) group.get("entity");
    }

    /** The fields the plan shows on this page, by field number (keys displayname, isrequired, isedit). */
    public static Map<String, Map<String, Object>> getFileViewField(long fileViewId, String pageNumber, String type) {
        Map<String, Map<String, Object>> fields = new LinkedHashMap<>();
        Map<String, Object> group = group(getMainEntryList(fileViewId, type), pageNumber);
        if (group != null) {
            fields(group).forEach(field -> fields.put((String) field.get("number"), field));
        }
        return fields;
    }

    /** The header fields the plan shows, by field number. */
    @SuppressWarnings("unchecked")
    public static Map<String, LinkedHashMap<String, Object>> getFileViewHeadField(long fileViewId, String type) {
        Map<String, LinkedHashMap<String, Object>> fields = new LinkedHashMap<>();
        Object head = invokeGetFileViewById(fileViewId, type).get("headentity");
        if (head != null) {
            for (HashMap<String, Object> group : (List<HashMap<String, Object>>) head) {
                fields(group).forEach(field -> fields.put((String) field.get("number"), new LinkedHashMap<>(field)));
            }
        }
        return fields;
    }

    /** Gives a control the caption the plan names for it. */
    public static void updateFieldName(IFormView view, Map<String, Object> field, String key) {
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
        Object[] params = new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile",
            "47150e89000000ac", "manageorg", new HashMap<String, Long>()};
        AuthorizedOrgResult orgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        Map<Long, Boolean> result = new HashMap<>();
        HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
        for (Object fileId : fileIds) {
            long id = Long.parseLong(String.valueOf(fileId));
            DynamicObject file = cadreFileHelper.loadSingle(id);
            boolean managed = file != null && orgs != null && (orgs.isHasAllOrgPerm()
                || orgs.getHasPermOrgs() != null && orgs.getHasPermOrgs().contains(file.getLong("manageorg.id")));
            result.put(id, managed);
        }
        return result;
    }

    /** Saves a new avatar on the employee's records (hrpi_employee). */
    public static OperationResult updateHeadPic(Object picPath, long employeeId, boolean isEmployee) {
        OperationResult result = new OperationResult();
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject[] employees = employeeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", employeeId)});
        for (DynamicObject employee : employees) {
            employee.set("headsculpture", picPath);
        }
        employeeHelper.save(employees);
        result.setSuccess(employees.length > 0);
        return result;
    }

    private static Map<String, Object> group(List<HashMap<String, Object>> groups, String groupNumber) {
        return groups.stream().filter(map -> groupNumber != null && groupNumber.equals(map.get("groupnumber")))
            .findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fields(Map<String, Object> group) {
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

    private static HashMap<String, Object> toMap(DynamicObject row) {
        HashMap<String, Object> map = new HashMap<>();
        row.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<HashMap<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(item -> rows.add(toMap(item)));
                map.put(key, rows);
            } else {
                map.put(key, value);
            }
        });
        return map;
    }
}
