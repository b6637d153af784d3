package kd.sihc.soebs.business.formservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Form service of the appointment/removal approval form. The approval-form preview holds it; none of
 * its work is called from there.
 */
public class AppEdiFormService {
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = HRBaseServiceHelper.create("hrpi_empposorgrel");

    /**
     * Refreshes, in memory, the fields of approval form records that follow the person's current data:
     * the name (name) from the employee and the current post (curposition) from the primary position.
     */
    public void setRealTimeField(DynamicObject[] appEdiRecords) {
        for (DynamicObject record : appEdiRecords) {
            DynamicObject employee = EMPLOYEE_HELPER.loadSingle(record.getLong("employee.id"));
            if (employee == null) {
                continue;
            }
            record.set("name", employee.getString("name"));
            DynamicObject post = EMP_POS_ORG_REL_HELPER.queryOriginalOne("position.name", new QFilter[]{
                new QFilter("employee.id", "=", employee.getPkValue()), new QFilter("isprimary", "=", "1")});
            record.set("curposition", post == null ? null : post.getString("position.name"));
        }
    }
}
