// Stand-in for the platform: what a mutex lock is taken on (a data object's operation).
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String entityKey;
    private final String operationKey;

    public MutexLockInfo(String dataObjId, String groupId, String netCtrlId, String entityKey, String operationKey,
                         boolean isStrict, String lockKey) {
        this.dataObjId = dataObjId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
