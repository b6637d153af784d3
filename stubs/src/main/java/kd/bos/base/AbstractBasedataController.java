// Stand-in for the platform: the controller of a base-data entity's F7 list. The host hangs it on an
// F7 list like a plug-in; the list calls buildBaseDataCoreFilter when it builds its query.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBasedataController extends AbstractFormPlugin {
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e) {
    }
}
