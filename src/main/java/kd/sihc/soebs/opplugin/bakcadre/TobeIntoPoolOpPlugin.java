/*
 * Handles only stopinto. The domain service stops the selected candidates and returns the refused
 * ones as a map from primary key to message, and each entry becomes an error in the operation
 * result. Other operation keys do nothing.
 */
package kd.sihc.soebs.opplugin.bakcadre;

import java.util.Map;

import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The operation of the candidates for the reserve pool (soebs_tobeintopool): stopping their entry
 * (stopinto); a candidate who already has a reserve-cadre file is refused.
 */
public class TobeIntoPoolOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("stopinto".equals(e.getOperationKey())) {
            Map<Object, String> refused = ServiceFactory.getService(TobeIntoPoolFileDomainService.class).stopInto(e.getDataEntities());
            refused.forEach((pk, message) -> getOperationResult().getAllErrorOrValidateInfo().add(new OperateInfo(pk, message)));
        }
    }
}
