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

    /** The operation's name as the form shows it: here its key. */
    public kd.bos.dataentity.entity.LocaleString getOperateName() {
        return new kd.bos.dataentity.entity.LocaleString(operateKey);
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
