// Stand-in for the platform: the validators of an entry import are set up; a plug-in may set its own.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class BeforeInitValidatorEventArgs extends ImportEventArgs {
    private final Map<EntryValidatorEnum, AbstractEntryValidateHandler> validators = new LinkedHashMap<>();

    public BeforeInitValidatorEventArgs(IFormView formView) {
        super(formView);
    }

    public void setValidator(EntryValidatorEnum kind, AbstractEntryValidateHandler validator) {
        validators.put(kind, validator);
    }

    public Map<EntryValidatorEnum, AbstractEntryValidateHandler> getValidators() {
        return validators;
    }
}
