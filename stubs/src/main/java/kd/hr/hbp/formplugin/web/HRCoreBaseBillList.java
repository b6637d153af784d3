// Stand-in for the platform: the HR base of bill list plug-ins.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}
