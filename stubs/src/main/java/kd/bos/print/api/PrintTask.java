// Stand-in for the platform: one print task (a template and the records it prints).
package kd.bos.print.api;

import java.util.List;

public class PrintTask {
    private String tplId;
    private List<Object> pkIds;

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    @SuppressWarnings("unchecked")
    public void setPkIds(List<?> pkIds) {
        this.pkIds = (List<Object>) pkIds;
    }
}
