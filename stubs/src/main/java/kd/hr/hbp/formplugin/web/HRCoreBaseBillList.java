// Stand-in for the platform: the HR base of bill list plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {
}
