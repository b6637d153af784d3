// Stand-in for the platform: an operation invoked from a form or list.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option, DynamicObject[] dataEntities) {
        super(operateKey, option, dataEntities);
    }
}
