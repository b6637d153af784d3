/*
 * Builds the header relation model for a cadre file from position relations (hrpi_empposorgrel).
 * Superiors come from the parent of the position on the given relation. Leaders come from the
 * relations in the given admin org that are flagged ischarge. Each person becomes a plain map, and
 * both lists are always set: empty when an id is 0 or nothing matches, never null.
 */
package kd.sihc.soebs.business.cadre.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.model.FileRelationModel;

/**
 * The people around a cadre shown in a file's header: the direct superiors (the holders of the
 * parent position of the cadre's position) and the leaders of the cadre's admin org (its position
 * relations marked ischarge).
 */
public final class FileHeadHelper {
    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    private FileHeadHelper() {
    }

    public static FileRelationModel getFileRelationInfo(long adminOrgId, long empPosOrgRelId) {
        FileRelationModel model = new FileRelationModel();
        // An id of 0 means there is no relation, so nothing is loaded and there are no superiors.
        DynamicObject empPosOrgRel = empPosOrgRelId == 0 ? null : EMP_POS_ORG_REL_HELPER.loadSingle(empPosOrgRelId);
        // A missing relation leaves the parent id at 0, which skips the superior query below.
        long parentPositionId = empPosOrgRel == null ? 0 : empPosOrgRel.getLong("position.parent.id");
        List<Map<String, Object>> superList = new ArrayList<>();
        if (parentPositionId != 0) {
            // Every relation on the parent position counts, so a position held by two people gives
            // two superiors.
            for (DynamicObject rel : EMP_POS_ORG_REL_HELPER.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("position", "=", parentPositionId)})) {
                Map<String, Object> superior = new HashMap<>(16);
                superior.put("employee.id", rel.getLong("employee.id"));
                superior.put("employee.name", rel.getString("employee.name"));
                superior.put("employee.empnumber", rel.getString("employee.empnumber"));
                superior.put("employee.headsculpture", rel.getString("employee.headsculpture"));
                superior.put("empposorgrel.id", rel.getLong("id"));
                superior.put("superioradminorg.id", rel.getLong("adminorg.id"));
                superior.put("superioradminorg.name", rel.getString("adminorg.name"));
                superList.add(superior);
            }
        }
        model.setSuperList(superList);
        List<Map<String, Object>> leaders = new ArrayList<>();
        // With an id of 0 no leader query runs, and the list stays empty.
        if (adminOrgId != 0) {
            for (DynamicObject rel : EMP_POS_ORG_REL_HELPER.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("adminorg", "=", adminOrgId), new QFilter("ischarge", "=", true)})) {
                Map<String, Object> leader = new HashMap<>(16);
                // The two lists use different keys for the same data: employee.id against
                // employee, and empposorgrel.id against empposrel. Code that reads them must use
                // the matching set.
                leader.put("empposrel", rel.getLong("id"));
                leader.put("employee", rel.getLong("employee.id"));
                leader.put("name", rel.getString("employee.name"));
                leader.put("number", rel.getString("employee.empnumber"));
                leader.put("headsculpture", rel.getString("employee.headsculpture"));
                leader.put("adminorg.name", rel.getString("adminorg.name"));
                leader.put("postype", rel.getString("postype.name"));
                leaders.add(leader);
            }
        }
        model.setDepChargeInfoList(leaders);
        return model;
    }
}
