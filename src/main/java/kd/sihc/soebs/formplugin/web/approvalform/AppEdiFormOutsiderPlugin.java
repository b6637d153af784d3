/*
 * Fills the display fields of the outsider approval form just before the model is bound to the
 * view. Each education entry and its degree are joined into one text field. Each date kept as a
 * compact string is parsed into a matching display date field. The age-based year value is then
 * computed from two of those parsed dates.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * @description: 表单插件：外部人员审批表
 */
public final class AppEdiFormOutsiderPlugin extends AbstractFormPlugin implements AppEdiFormConstants {


    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);

    @Override
    public void beforeBindData(EventObject e) {
        // The parent runs its binding preparation first; every value below is written into the
        // model before the view binds it.
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The platform's configured line separator puts the education text and the degree text on
        // separate lines of one display field.
        String separator = ConfigurationUtil.getString("line.separator");
        String fullTime;
        // When the education part is empty, only the degree is shown, even if the degree is empty
        // too, so no leading separator appears. Example: an education of A and a degree of B give
        // A, a separator, then B.
        if (HRStringUtils.isNotEmpty(dataEntity.getString("fulltimedu"))) {
            fullTime = dataEntity.getString("fulltimedu") + separator + dataEntity.getString("fulltimedegr");
            this.getView().getModel().setValue("fulltime", fullTime);
        } else {
            this.getView().getModel().setValue("fulltime", dataEntity.getString("fulltimedegr"));
        }
        String fullSchool;
        if (HRStringUtils.isNotEmpty(dataEntity.getString("fullschooledu"))) {
            fullSchool = dataEntity.getString("fullschooledu") + separator + dataEntity.getString("fullschooldegr");
            this.getView().getModel().setValue("fullschool", fullSchool);
        } else {
            this.getView().getModel().setValue("fullschool", dataEntity.getString("fullschooldegr"));
        }
        String inService;
        if (HRStringUtils.isNotEmpty(dataEntity.getString("inserviceedu"))) {
            inService = dataEntity.getString("inserviceedu") + separator + dataEntity.getString("inserviceedr");
            this.getView().getModel().setValue("inservice", inService);
        } else {
            this.getView().getModel().setValue("inservice", dataEntity.getString("inserviceedr"));
        }
        String inSchool;
        if (HRStringUtils.isNotEmpty(dataEntity.getString("inschooledu"))) {
            inSchool = dataEntity.getString("inschooledu") + separator + dataEntity.getString("inschooledr");
            this.getView().getModel().setValue("inschool", inSchool);
        } else {
            this.getView().getModel().setValue("inschool", dataEntity.getString("inschooledr"));
        }

        String birthday = dataEntity.getString("birthdate");
        if (HRStringUtils.isNotEmpty(dataEntity.getString("birthdate"))) {
            // A 6-character value such as 202003 is taken as year and month only and parsed as
            // yyyyMM. Any other non-empty length, such as 20200315, is parsed as yyyyMMdd.
            if (birthday.length() == 6) {
                this.getView().getModel().setValue("birthdatedis", DateUtils.parseDate(birthday, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("birthdatedis", DateUtils.parseDate(birthday, "yyyyMMdd"));
            }
        }
        String joinPartDate = dataEntity.getString("joinpartydate");
        this.getView().getModel().setValue("joinpartydate", joinPartDate);

        String workDate = dataEntity.getString("workdate");
        // Work date, age-calculation time and write date follow the same length rule as the birth
        // date, and an empty string leaves the display field untouched.
        if (HRStringUtils.isNotEmpty(workDate)) {
            if (workDate.length() == 6) {
                this.getView().getModel().setValue("workdatedis", DateUtils.parseDate(workDate, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("workdatedis", DateUtils.parseDate(workDate, "yyyyMMdd"));
            }
        }

        String calculateTime = dataEntity.getString("calagetime");
        if (HRStringUtils.isNotEmpty(calculateTime)) {
            if (calculateTime.length() == 6) {
                this.getView().getModel().setValue("calagetimedis", DateUtils.parseDate(calculateTime, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("calagetimedis", DateUtils.parseDate(calculateTime, "yyyyMMdd"));
            }
        }

        String writeDate = dataEntity.getString("writedate");
        if (HRStringUtils.isNotEmpty(writeDate)) {
            if (writeDate.length() == 6) {
                this.getView().getModel().setValue("writedatedis", DateUtils.parseDate(writeDate, "yyyyMM"));
            } else {
                this.getView().getModel().setValue("writedatedis", DateUtils.parseDate(writeDate, "yyyyMMdd"));
            }
        }

        // Reads the birth and age-calculation display dates set just above, so this call must stay
        // after them. If either source string was empty, that display date was never filled in
        // here.
        this.getModel().setValue("yeardis", APP_EDI_FORM_SERVICE.calculationYear(dataEntity.getDate("birthdatedis"), dataEntity.getDate("calagetimedis")));
    }
}
