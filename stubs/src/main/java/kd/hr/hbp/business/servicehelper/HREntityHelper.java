// Stand-in for the platform: entity metadata helpers.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import host.Run;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HREntityHelper {
    public static Map<String, IDataEntityProperty> getAllFields(String entityNumber) {
        return Run.store.type(entityNumber).getAllFields();
    }
}
