/*
 * Carries what a beforeCheckAuthor hook names for a pre-check. operationKey and entityNumber start
 * null and ids start empty, and SoeAbstractFormPlugin runs nothing unless both names are set. The
 * nested CheckOption is fixed at construction: it carries the requested pre-check key and the
 * option of the form operation that raised it, so a hook can decide what to name.
 */
package kd.sihc.soebs.business.form.events;

import kd.bos.dataentity.OperateOption;

/**
 * Raised by SoeAbstractFormPlugin before the permission check of a pre-check: a plug-in names the
 * operation, the entity and the records that are checked and then run.
 */
public class BeforeCheckAuthorEventArgs {
    private final CheckOption option;
    private String operationKey;
    private String entityNumber;
    /**
     * Defaults to an empty array, so a hook that names no records passes an empty array rather
     * than null to the operation.
     */
    private Object[] ids = new Object[0];

    public BeforeCheckAuthorEventArgs(String operateKey, OperateOption operateOption) {
        // Built once from the constructor arguments; there is no setter to replace it.
        this.option = new CheckOption(operateKey, operateOption);
    }

    public CheckOption getOption() {
        return option;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object[] getIds() {
        return ids;
    }

    /**
     * Stores the array as given, without copying it, so later changes by the caller are seen.
     */
    public void setIds(Object[] ids) {
        this.ids = ids;
    }

    /** The pre-check being asked for: its key and the options of the form operation. */
    public static class CheckOption {
        private final String operateKey;
        private final OperateOption operateOption;

        public CheckOption(String operateKey, OperateOption operateOption) {
            this.operateKey = operateKey;
            this.operateOption = operateOption;
        }

        public String getOperateKey() {
            return operateKey;
        }

        public OperateOption getOperateOption() {
            return operateOption;
        }
    }
}
