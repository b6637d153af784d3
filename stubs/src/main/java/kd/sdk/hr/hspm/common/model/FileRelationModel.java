// Stand-in for the platform: a person's direct superiors and department leaders, as maps of their fields.
package kd.sdk.hr.hspm.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileRelationModel {
    private List<Map<String, Object>> superList = new ArrayList<>();
    private List<Map<String, Object>> depChargeInfoList = new ArrayList<>();

    public List<Map<String, Object>> getSuperList() {
        return superList;
    }

    public void setSuperList(List<Map<String, Object>> superList) {
        this.superList = superList;
    }

    public List<Map<String, Object>> getDepChargeInfoList() {
        return depChargeInfoList;
    }

    public void setDepChargeInfoList(List<Map<String, Object>> depChargeInfoList) {
        this.depChargeInfoList = depChargeInfoList;
    }
}
