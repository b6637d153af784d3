/*
 * Reuses the parent's merge with a single relation. That relation is made of the snapshot
 * service's company, department, position and job field names, in the index order that post reads.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.util.Collections;

import kd.bos.algo.RowMeta;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Merges the rows of one cadre snapshot into one row, splicing job.information from the snapshot's
 * appointment/removal relations.
 */
public class SnapAppRemReduceGroupFunctionWithCollector extends AppRemReduceGroupFunctionWithCollector {

    public SnapAppRemReduceGroupFunctionWithCollector(RowMeta rowMeta) {
        // snapPostFields is static and runs before the parent constructor, so the service is
        // looked up each time a function is built.
        super(rowMeta, Collections.singletonList(snapPostFields()));
    }

    private static String[] snapPostFields() {
        CadreFileSnapReportAppRemSplicingServiceImpl service =
                ServiceFactory.getService(CadreFileSnapReportAppRemSplicingServiceImpl.class);
        return new String[]{service.getCompanyName(), service.getAdminOrgName(), service.getPositionName(), service.getJobName()};
    }
}
