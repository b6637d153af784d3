/*
 * Hides the xktblshared control after data binding when HRXKUtils reports the XK environment, and
 * logs that it did so. Outside that environment the list view is left unchanged.
 */
package kd.sihc.soebs.formplugin.web;

import java.util.EventObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRXKUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class SihcXKBillListPlugin extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(SihcXKBillListPlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (HRXKUtils.isXKEnvironment()) {
            LOG.info("SihcXKBillListPlugin XK Hide xktblshared");
            getView().setVisible(Boolean.FALSE, new String[]{"xktblshared"});
        }
    }
}
