// Stand-in for the platform: the print templates a user may use.
package kd.bos.template.orgctrl.service;

import java.util.List;
import java.util.Map;

public interface IPrintTemplateService {
    List<Map<String, Object>> getUserPermPrintTemplateList(String entityNumber);
}
