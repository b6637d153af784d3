// Stand-in for the platform: the HR base of query-list plug-ins.
package kd.hr.hbp.formplugin.web.query;

import kd.bos.list.plugin.AbstractListPlugin;

public class QueryListPlugin extends AbstractListPlugin {
}
