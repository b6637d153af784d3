// Stand-in for the platform: an operation of a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractOperate {
    private final String operateKey;
    private OperateOption option;
    private final DynamicObject[] dataEntities;

    protected AbstractOperate(String operateKey, OperateOption option, DynamicObject[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option == null ? OperateOption.create() : option;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The operation's name: none unless an operation names it. */
    public kd.bos.dataentity.entity.ILocaleString getOperateName() {
        // This stub always answers null; on the platform the operation's configured name comes
        // back.
        return null;
    }
}
