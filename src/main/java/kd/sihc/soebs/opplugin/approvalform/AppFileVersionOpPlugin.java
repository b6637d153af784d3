/*
 * Runs inside the operation's transaction and deletes, with one id-in filter, the soebs_appediform
 * rows whose ids are the primary keys of the entities being operated on.
 */
package kd.sihc.soebs.opplugin.approvalform;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The delete of archived approval-form versions from their lists (soebs_appfileversion,
 * soebs_outerappfileversion; operation donothing_del): the selected versions (soebs_appediform
 * rows) are removed.
 */
public class AppFileVersionOpPlugin extends AbstractOperationServicePlugIn {
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        APP_EDI_FORM_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in",
            Arrays.stream(e.getDataEntities()).map(DynamicObject::getPkValue).collect(Collectors.toList()))});
    }
}
