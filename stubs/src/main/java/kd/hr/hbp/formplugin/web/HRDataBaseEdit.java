// Stand-in for the platform: the HR base of base-data edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
}
