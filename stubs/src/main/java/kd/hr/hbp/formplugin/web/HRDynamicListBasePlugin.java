// Stand-in for the platform: the HR base of dynamic list plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDynamicListBasePlugin extends AbstractListPlugin {
}
