/*
 * Behaves exactly as DynamicCalculateMapFunction: the constructor passes both arguments on, and no
 * method is overridden.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.util.Map;

import kd.bos.algo.RowMeta;

/**
 * Works out the snapshot report's calculated columns, as the roster does, at the date the param map
 * gives (the end of the query range).
 */
public class SnapDynamicCalculateMapFunction extends DynamicCalculateMapFunction {

    public SnapDynamicCalculateMapFunction(RowMeta rowMeta, Map<String, Object> paramMap) {
        super(rowMeta, paramMap);
    }
}
