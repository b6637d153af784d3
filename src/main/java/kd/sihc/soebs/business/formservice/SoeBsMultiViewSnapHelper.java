package kd.sihc.soebs.business.formservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

/**
 * The views of a cadre file snapshot: a page shown from a snapshot carries the flag
 * "cadre_file_snap_flag" = "1" and the snapshot's records in "cadre_file_snap_data"
 * ({"entity": [{"entityFid": .., "entityFBoid": .., "attachmentIds": "..", "attachmentRegIds": ".."}]}).
 */
public final class SoeBsMultiViewSnapHelper {
    private static final String SNAP_FLAG = "cadre_file_snap_flag";
    private static final String SNAP_DATA = "cadre_file_snap_data";

    private SoeBsMultiViewSnapHelper() {
    }

    /**
     * Whether the page shows a cadre file snapshot.
     */
    public static boolean isFileSnap(FormShowParameter formShowParameter) {
        Object flag = formShowParameter.getCustomParam(SNAP_FLAG);
        return "1".equals(String.valueOf(flag));
    }

    /**
     * The snapshot's records by entity; empty when the page carries none.
     */
    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter) {
        Map<String, List<CadreFileSnapDataBo>> snapData = new HashMap<>();
        Object param = formShowParameter.getCustomParam(SNAP_DATA);
        if (param == null) {
            return snapData;
        }
        JSONObject json = param instanceof JSONObject ? (JSONObject) param : JSON.parseObject(param.toString());
        for (String entity : json.keySet()) {
            snapData.put(entity, json.getJSONArray(entity).toJavaList(CadreFileSnapDataBo.class));
        }
        return snapData;
    }
}
