/*
 * Reads the snapshot flag and the snapshot records that a view of a cadre file receives as custom
 * params, turning the JSON records into CadreFileSnapDataBo lists keyed by entity.
 */
package kd.sihc.soebs.business.formservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

/**
 * The snapshot state of the views of a cadre file: a view opened on a snapshot carries the param
 * cadre_file_snap_flag "1" and, in the param cadre_file_snap_data, the records of the snapshot by
 * entity ({"entity": [{"entityFid": .., "entityFBoid": ..}]}).
 */
public final class SoeBsMultiViewSnapHelper {
    public static final String SNAP_FLAG = "cadre_file_snap_flag";
    public static final String SNAP_DATA = "cadre_file_snap_data";

    private SoeBsMultiViewSnapHelper() {
    }

    public static boolean isFileSnap(FormShowParameter formShowParameter) {
        Object flag = formShowParameter.getCustomParam(SNAP_FLAG);
        // String.valueOf accepts the flag as the text "1" or the number 1; a missing flag becomes
        // "null" and yields false.
        return "1".equals(String.valueOf(flag));
    }

    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter) {
        Map<String, List<CadreFileSnapDataBo>> snapData = new HashMap<>(16);
        Object param = formShowParameter.getCustomParam(SNAP_DATA);
        // No param gives an empty map, never null.
        if (param == null) {
            return snapData;
        }
        // The param may arrive already parsed or as its JSON text; both end up as the same
        // JSONObject.
        JSONObject json = param instanceof JSONObject ? (JSONObject) param : JSONObject.parseObject(String.valueOf(param));
        for (String entity : json.keySet()) {
            JSONArray rows = json.getJSONArray(entity);
            snapData.put(entity, rows.toJavaList(CadreFileSnapDataBo.class));
        }
        return snapData;
    }
}
