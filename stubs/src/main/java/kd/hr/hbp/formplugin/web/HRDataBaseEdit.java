// Stand-in for the platform: the HR base of base-data edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {

    /** A value of the model as text, "" for none. */
    protected String getModelValStr(String key) {
        Object value = getModel().getValue(key);
        return value == null ? "" : value.toString();
    }
}
