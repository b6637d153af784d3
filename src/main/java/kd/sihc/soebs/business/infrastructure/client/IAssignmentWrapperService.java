package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The assignments of the HR person system and their service lengths (hrpi_perserlen).
 */
public interface IAssignmentWrapperService {
    static IAssignmentWrapperService getInstance() {
        return ServiceFactory.getService(IAssignmentWrapperService.class);
    }

    /**
     * The service length of an assignment, or null; selectFields names the fields wanted (null: all).
     */
    DynamicObject queryPerserlenByAssignmentId(long assignmentId, String selectFields);
}
