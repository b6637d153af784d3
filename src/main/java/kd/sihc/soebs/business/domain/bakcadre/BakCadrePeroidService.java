/*
 * Reads the reserve periods of reserve-cadre files through one helper on soecs_bakcadreperiod.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The reserve periods (soecs_bakcadreperiod) of reserve-cadre files: each names its file
 * (bakcadre) and holds its training entry (traininfo).
 */
public class BakCadrePeroidService {
    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    /** The periods of these files, newest first (by createtime). */
    public static DynamicObject[] getBakCadrePeroidsFromFiles(List<?> bakCadreFileIds) {
        // Only the file reference and the two training fields are loaded. Because the rows are
        // sorted newest first, the first row met for each file is its latest period.
        return PERIOD_HELPER.query("bakcadre,traininfo.trainresult,traininfo.traintarget",
            new QFilter[]{new QFilter("bakcadre", "in", bakCadreFileIds)}, "createtime desc");
    }
}
