// Stand-in for the platform SDK: lets extension plug-ins add columns, query fields and calculations to
// the cadre roster. The stand-in has no extension plug-ins, so nothing is added.
package kd.sdk.sihc.soebs.business.internal;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.EntityItem;

public class CadreFileReportExtSupport {
    public static void addExtColumnByType(ReportColumn column, EntityItem<?> item, String key, DynamicObject config) {
    }

    public static DataSet addExtCalculate(DataSet dataSet, FilterInfo filterInfo, Set<String> queryFields) {
        return dataSet;
    }

    public static void addExtQueryFields(Set<String> queryFields) {
    }
}
