// Stand-in for the platform: the HR base of core base-data bill edit plug-ins.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
