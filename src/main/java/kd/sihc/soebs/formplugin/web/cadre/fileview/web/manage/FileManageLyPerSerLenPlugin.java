/*
 * Recalculates the length-of-service figures on a service-period form whenever a date, adjustment
 * or continuity field changes, and writes each result back into the model. propertyChanged picks
 * the calculations to run from the changed field's name. Unit service count and total company work
 * age run through helpers that first gather the employee's other primary-assignment service
 * records and then add the current one. Social work age and work years pass only the current
 * record. Every calculation goes to the application service with the current time, and a null
 * result is stored as zero.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.IPerSerLenApplicationService;

/**
 * Description: 我的档案-履历-更多任职-服务期限插件
 *
 */
public final class FileManageLyPerSerLenPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(final PropertyChangedArgs propertyChangedArgs) {
        IDataEntityProperty property = propertyChangedArgs.getProperty();
        // The field name alone drives the branches below, and one change can trigger several of
        // them. For example, a change to enddate runs all four calculations.
        String name = property.getName();
        // 服务期限数据包
        DynamicObject perSerLenDy = this.getModel().getDataEntity();

        // 本单位服务年数（月） 监听结束日期hrpi_perserlen.enddate , 参加本单位工作日期hrpi_perserlen.joincomdate , 调整本单位工作年限 hrpi_perserlen.adjustcomtime
        if ("enddate".equals(name) || "joincomdate".equals(name) || "adjustcomtime".equals(name)) {
            // Skipped inside calComSerAge when joincomdate is empty, so comsercount keeps its old
            // value.
            calComSerAge(perSerLenDy);
        }

        // 工作总年数 监听起始日期hrpi_perserlen.startdate , 结束日期hrpi_perserlen.enddate , 本单位服务年数调整值hrpi_perserlen.comserviceadjyear , 是否需要连续计算本单位工作年限hrpi_perserlen.iscontinueserviceyear
        if ("startdate".equals(name) || "enddate".equals(name) || "comserviceadjyear".equals(name)
            || "iscontinueserviceyear".equals(name)) {
            // Skipped inside calCompanyWorkAge when startdate is empty, leaving comserviceyear
            // unchanged.
            calCompanyWorkAge(perSerLenDy);
        }

        // 如果参加工作日期为空，不进
        Date joinworktime = perSerLenDy.getDate("joinworktime");
        // This early return covers only changes to joinworktime, adjustworkage or adjustworktime.
        // A change to enddate with an empty joinworktime still reaches both calculations below.
        if (joinworktime == null && ("joinworktime".equals(name) || "adjustworkage".equals(name) || "adjustworktime".equals(name))) {
            return;
        }

        // 社会工龄（月） 参加工作日期hrpi_perserlen.joinworktime , 调整工龄hrpi_perserlen.adjustworkage
        if ("enddate".equals(name) || "joinworktime".equals(name) || "adjustworkage".equals(name)) {
            // 社会工龄（月）
            BigDecimal socialWorkAge =
                IPerSerLenApplicationService.getInstance().calSocialWorkAgeByEndDate(Lists.newArrayList(perSerLenDy), new Date(), null);
            // Only the current record is passed here, unlike the unit-level calculations, which
            // pass every primary-assignment record of the employee.
            this.getModel().setValue("socialworkage", socialWorkAge == null ? BigDecimal.ZERO : socialWorkAge);
        }

        // 工龄 结束日期hrpi_perserlen.enddate , 参加工作日期hrpi_perserlen.joinworktime , 调整工作年限hrpi_perserlen.adjustworktime
        if ("enddate".equals(name) || "joinworktime".equals(name) || "adjustworktime".equals(name)) {
            // 工龄（月）
            BigDecimal workYear = IPerSerLenApplicationService.getInstance().calWorkYearAgeByEndDate(Lists.newArrayList(perSerLenDy), new Date(), null);
            this.getModel().setValue("workyear", workYear == null ? BigDecimal.ZERO : workYear);
        }
    }

    /**
     * 计算本单位服务年数（月）
     *
     * @param perSerLenDy 服务期限数据包
     */
    private void calComSerAge(final DynamicObject perSerLenDy) {
        // 参加本单位工作日期
        Date joincomdate = perSerLenDy.getDate("joincomdate");

        // 如果参加本单位日期为空，不进行计算
        if (joincomdate == null) {
            // Returning here leaves comsercount as it was, rather than resetting it to zero.
            return;
        }

        // The list holds the employee's stored primary-assignment records plus the edited current
        // one, so the service sees the in-form values of the current row.
        BigDecimal comSerAge = IPerSerLenApplicationService.getInstance().calComSerAgeByEndDate(this.getAllPerserlenDys(perSerLenDy), new Date(), null);
        this.getModel().setValue("comsercount", comSerAge == null ? BigDecimal.ZERO : comSerAge);
    }

    /**
     * 计算工作总年数（月）
     *
     * @param perSerLenDy 服务期限数据包
     */
    private void calCompanyWorkAge(final DynamicObject perSerLenDy) {
        // 起始日期
        Date startdate = perSerLenDy.getDate("startdate");

        // 如果起始日期为空，不进行计算
        if (startdate == null) {
            return;
        }

        // 本单位服务年数（月）
        BigDecimal companyWorkAge =
            IPerSerLenApplicationService.getInstance().calCompanyWorkAgeByEndDate(this.getAllPerserlenDys(perSerLenDy), new Date(), null);
        // The result is written to comserviceyear, and a null result is stored as zero.
        this.getModel().setValue("comserviceyear", companyWorkAge == null ? BigDecimal.ZERO : companyWorkAge);
    }

    /**
     * 获取当前人员（含当前行）主任职关联的服务期限
     *
     * @param currentPerserlenDy 当前服务期限
     * @return 服务期限数据包列表
     */
    private List<DynamicObject> getAllPerserlenDys(final DynamicObject currentPerserlenDy) {
        // 服务期限数据包数组
        DynamicObject[] perserlenDysOther = IPerSerLenApplicationService.getInstance().queryPerserlenDys(
            // @formatter:off
                "id,"
                    + "employee,"
                    + "startdate,"
                    + "enddate,"
                    + "joincomdate,"
                    + "joinworktime,"
                    + "iscontinueserviceyear,"
                    + "iscurrentdata,"
                    + "comsercount,"
                    + "comserviceyear,"
                    + "socialworkage,"
                    + "adjustcomtime,"
                    + "comserviceadjyear,"
                    + "adjustworkage,"
                    + "adjustworktime",
                // @formatter:on
                new QFilter[] {
                    new QFilter("employee", QCP.equals, currentPerserlenDy.getLong("employee.id")),
                    new QFilter("id", QCP.not_equals, currentPerserlenDy.getLong("id")),
                    new QFilter("assignment.isprimary", QCP.equals, "1")});
        // 服务期限数据包列表
        List<DynamicObject> perserlenDyList = Stream.of(perserlenDysOther).collect(Collectors.toList());
        // 当前服务期限计算时，要带上，所以add进去
        perserlenDyList.add(currentPerserlenDy);
        // The query excludes the current record's id, so the current record is not duplicated. Its
        // in-memory copy, with any unsaved edits, is appended last in place of the stored version.
        return perserlenDyList;
    }
}
