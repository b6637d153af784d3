/*
 * Inside the save transaction, the JSON in the option personStr is parsed once into a Person. The
 * approval-form domain service then copies that person onto each saved entity.
 */
package kd.sihc.soebs.opplugin.approvalform;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The save of the outsider import (soebs_importouterperson): the person of the LRMX file that the
 * dialog passes on (option personStr) becomes the outsider's approval form, with the dialog's fields.
 */
public class ImportOuterPersonOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String personStr = getOption().getVariableValue("personStr", null);
        // Without the option, the entities are saved exactly as the dialog filled them.
        if (HRStringUtils.isEmpty(personStr)) {
            return;
        }
        Person person = JSON.parseObject(personStr, Person.class);
        for (DynamicObject importPerson : e.getDataEntities()) {
            // Every entity receives the same parsed person.
            ServiceFactory.getService(AppEdiFormDomainService.class).buildOuterDynObj(person, importPerson);
        }
    }
}
