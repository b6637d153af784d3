// Stand-in for the platform: a validator of the rows of an entry import.
package kd.hrmp.hies.multientry.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class AbstractEntryValidateHandler {
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<EntryImptBillData> list, ImportLog importLog);
}
