/*
 * Prepares a cadre resume record before it is saved: rows of four entries whose source field is
 * blank are stamped as manual, the update time is set, and both generated file links are cleared.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

/**
 * 干部简历表保存前的数据处理：手工录入的行标为手工来源，记下更新时间，已生成的 Word 与 PDF 作废。
 */
public class CadreCVDataChangeService {
    /** 分录及其数据来源字段 */
    private static final String[][] ENTRY_SOURCE_FIELDS = {{"eduexpentry", "edudatasource"}, {"workexpentry", "workdatasource"},
        {"othmementry", "familydatasource"}, {"socialrelentry", "societydatasource"}};

    public void handleDataChange(DynamicObject cadreCV) {
        // Each pair is an entry name and its own source field; the family entry's rows carry
        // familydatasource.
        for (String[] entry : ENTRY_SOURCE_FIELDS) {
            for (DynamicObject row : cadreCV.getDynamicObjectCollection(entry[0])) {
                // 对比更新带回的行已有来源；来源为空的行是在简历上手工新增的
                if (HRStringUtils.isEmpty(row.getString(entry[1]))) {
                    row.set(entry[1], CadreCVConstants.DATA_SOURCE_MANUAL);
                }
            }
        }
        // Set on every call, whether or not any row changed.
        cadreCV.set("lastuptime", new Date());
        // 简历内容已变，按旧内容生成的文件不再可用，下次下载或预览时重新生成
        cadreCV.set("wordurl", null);
        cadreCV.set("url", null);
    }
}
