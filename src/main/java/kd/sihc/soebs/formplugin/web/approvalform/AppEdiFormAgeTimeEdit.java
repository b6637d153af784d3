/*
 * Keeps the form's age-time fields in step with field edits. Editing agetime sends its yyyyMM
 * value and modfieldjson to AppEdiFormService and then blanks agelimittype. Editing agelimittype
 * recomputes age time from birthdatedis. Editing birthdatedis recomputes or clears age time only
 * when persource is "1".
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.Date;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public final class AppEdiFormAgeTimeEdit extends HRDataBaseEdit {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);

    private static final Log LOG = LogFactory.getLog(AppEdiFormAgeTimeEdit.class);

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String fieldName = propertyChangedArgs.getProperty().getName();
        // modfieldjson is read on every change, although only the agetime branch uses it.
        String modJson = this.getView().getModel().getDataEntity(true).getString("modfieldjson");
        if (HRStringUtils.equals(fieldName, "agetime")) {
            // Only the first entry of the change set is used. A cleared date is passed on as an
            // empty string.
            Date newValue = (Date) propertyChangedArgs.getChangeSet()[0].getNewValue();
            String dateStr = newValue == null ? "" : HRDateTimeUtils.format(newValue, "yyyyMM");
            APP_EDI_FORM_SERVICE.updateAgeTimeByPropChange(this.getView(), dateStr, modJson);
            //切换后，考龄限制类型置为空；
            this.getModel().beginInit();
            // The reset writes a single space inside beginInit and endInit, and the field is then
            // refreshed explicitly. If this write raised a change event, the agelimittype branch
            // below would recompute age time from the birth date and replace the value just set.
            this.getModel().setValue("agelimittype", " ");
            this.getModel().endInit();
            this.getView().updateView("agelimittype");
        }
        //考龄限制类型变化时，按出生日期重新计算考龄；
        if (HRStringUtils.equals(fieldName, "agelimittype")) {
            // String.valueOf turns a null new value into the text "null" rather than null.
            String newAgeLimitType = String.valueOf(propertyChangedArgs.getChangeSet()[0].getNewValue());
            Date birthday = (Date) this.getModel().getValue("birthdatedis");
            // With no birth date there is nothing to recompute from, so the current age time is
            // kept.
            if (birthday == null) {
                return;
            }
            String birthdayStr = HRDateTimeUtils.format(birthday, "yyyyMM");
            // This path calls the four-argument updateAgeTime with an empty last argument, while
            // the birth-date path below uses the three-argument form.
            APP_EDI_FORM_SERVICE.updateAgeTime(this.getView(), birthdayStr, newAgeLimitType, "");
        }

        //外部人员出生日期变化时重新计算考龄，出生日期清空时考龄也清空；
        if (HRStringUtils.equals(fieldName, "birthdatedis")) {
            // Birth-date edits are ignored for any other persource value.
            if (outsider()) {
                String ageLimitType = getModelValStr("agelimittype");
                Date birthday = (Date) propertyChangedArgs.getChangeSet()[0].getNewValue();
                if (birthday == null) {
                    // Clearing the birth date empties both agetime and its description, and the
                    // service is not called.
                    this.getModel().setValue("agetime", null);
                    this.getModel().setValue("agetimedesc", "");
                    return;
                }
                String birthdayStr = HRDateTimeUtils.format(birthday, "yyyyMM");
                APP_EDI_FORM_SERVICE.updateAgeTime(this.getView(), birthdayStr, ageLimitType);
            }
        }
    }

    /**
     * Returns true only when persource is exactly "1", and logs the result with the raw value on
     * every call.
     */
    private boolean outsider() {
        String perSource = this.getModel().getDataEntity().getString("persource");
        LOG.info("AppEdiFormAgeTimeEdit.outsider:{}, perSource:{}", "1".equals(perSource), perSource);
        return "1".equals(perSource);
    }
}
