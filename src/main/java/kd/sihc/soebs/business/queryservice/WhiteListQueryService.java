/*
 * Runs a caller-built query on the message white list, with the caller choosing both the fields
 * and the conditions.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the message white list (soebs_msgwhitelist).
 */
public class WhiteListQueryService {
    private static final HRBaseServiceHelper WHITE_LIST_HELPER = new HRBaseServiceHelper("soebs_msgwhitelist");

    /**
     * The white-list rows that pass the filters, with the fields named.
     */
    public DynamicObject[] getWhiteListInfo(String selectFields, QFilter[] filters) {
        // The filters are passed on unchanged, and all of them must hold for a row to be returned.
        return WHITE_LIST_HELPER.query(selectFields, filters);
    }
}
