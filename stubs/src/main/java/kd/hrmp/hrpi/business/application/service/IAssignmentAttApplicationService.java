// Stand-in for the platform: the assignment attributes of the HR master data (hrpi_empjobrel rows).
package kd.hrmp.hrpi.business.application.service;

import java.util.List;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IAssignmentAttApplicationService {
    static IAssignmentAttApplicationService getInstance() {
        return new IAssignmentAttApplicationService() {
        };
    }

    /** The assignment's latest job record (by start date), or null. */
    default DynamicObject queryCurrentEmpjobrel(Long assignmentId, String selectFields) {
        List<DynamicObject> rows = Run.store.select("hrpi_empjobrel",
                new QFilter[]{new QFilter("assignment", "=", assignmentId)}, "startdate desc");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
