// Stand-in for the platform: the position relations of the HR master data (hrpi_empposorgrel rows).
package kd.hrmp.hrpi.business.application.service;

import java.util.List;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmpPosOrgRelApplicationService {
    static IEmpPosOrgRelApplicationService getInstance() {
        return new IEmpPosOrgRelApplicationService() {
        };
    }

    /** The assignment's primary position relation (isprimary "1"), or null. */
    default DynamicObject queryPrimaryEmpPosOrgRel(Long assignmentId, String selectFields) {
        List<DynamicObject> rows = Run.store.select("hrpi_empposorgrel", new QFilter[]{
            new QFilter("assignment", "=", assignmentId), new QFilter("isprimary", "=", "1")}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
