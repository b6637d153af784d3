/*
 * Drives the detail form of one cadre probation record. Before opening, it sets the caption and
 * view-only status. After binding, it fills a header with the person's name, number, photo,
 * organization, gender, age and a status badge, then lists the recorded regularization results as
 * card rows with their attachments. Both parts read the bound data entity's empperson, and the
 * header also re-reads the status from soebs_cadreprobation by the form's pkId. After a successful
 * enterresult operation, the record is locked and a modal result-entry dialog opens with a close
 * callback on this plugin.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.common.constants.cadre.probation.CadreProbationDetailConstants;

public final class CadreProbationDetailPlugin extends HRDynamicFormBasePlugin implements CadreProbationDetailConstants {
    /**
     * Reads single columns of soebs_cadreprobation by primary key; it serves preOpenForm for the
     * caption name and setHeadAreaLabel for the business status.
     */
    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = new HRBaseServiceHelper("soebs_cadreprobation");

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The cast expects the form to be opened as a bill. The caption and view status are set
        // only when a pkId is present, so a form opened without one keeps its given caption and
        // status.
        BillShowParameter billShowParameter = (BillShowParameter) args.getFormShowParameter();
        Object pkId = billShowParameter.getPkId();
        if (Objects.nonNull(pkId)) {
            // Queries just the empperson.name column of the record with this id; the name fills
            // the %s placeholder of the localized caption.
            String personName = SOEBS_CADREPROBATION_HELPER.queryOne("empperson.name", new QFilter("id", "=", pkId)).getString("empperson.name");
            billShowParameter.setCaption(ResManager.loadKDString("干部试用期管理-%s", " CadreProbationDetailPlugin_0", "sihc-soebs-formplugin", personName));
            //设置查看态
            billShowParameter.setStatus(OperationStatus.VIEW);
        }
        super.preOpenForm(args);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = this.getView();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Reacts only to the enterresult key, and only when that operation succeeded; any other
        // key or a failed result leaves the view unchanged.
        if (HRObjectUtils.equals(operateKey, "enterresult")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (!operationResult.isSuccess()) {
                return;
            }
            Object id = this.getModel().getDataEntity().getPkValue();
            // The primary key is turned into a string for the lock and parsed back to Long for the
            // dialog parameter, so it has to be a numeric id.
            String idString = id.toString();
            // Locks this record for enterresult before the dialog opens. The dialog opens only
            // when require succeeds.
            MutexLockInfo mutexLockInfo = new MutexLockInfo(idString, null, null, "soebs_cadreprobation", "enterresult", true, null);
            // Collects the failure text from require, which is then shown to the user as a tip
            // notification.
            StringBuilder lockErrorMsg = new StringBuilder();
            if (!MutexHelper.require(mutexLockInfo, lockErrorMsg)) {
                view.showTipNotification(lockErrorMsg.toString());
                return;
            }
            // 打开录入结果弹窗
            FormShowParameter recDiscFormParameter = new FormShowParameter();
            recDiscFormParameter.setFormId("soebs_recdiscdecisions");
            // 设置关闭的回调函数,this为当前插件，soebs_recdiscdecisions为回调标识
            recDiscFormParameter.setCloseCallBack(new CloseCallBack(this, "soebs_recdiscdecisions"));
            // 设置弹出页面的展现方式
            recDiscFormParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 自定义参数传递--当前单据ID
            recDiscFormParameter.setCustomParam("enterresult", Long.valueOf(idString));
            view.showForm(recDiscFormParameter);
        }
    }

    /**
     * @param eventObject 数据绑定事件源
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Header first, then the result card entry; both read the freshly bound data entity.
        this.setHeadAreaLabel();
        this.setRegLuaResultAreaLabel();
    }

    /**
     * 设置头部标签
     */
    public void setHeadAreaLabel() {
        Label nameLabel = this.getView().getControl("name");
        Label numberLabel = this.getView().getControl("number");
        Image headSculptureLabel = this.getView().getControl("headsculpture");
        Label orgNameLabel = this.getView().getControl("orgname");
        Label genderLabel = this.getView().getControl("gender");
        Label ageLabel = this.getView().getControl("age");

        // The header labels come from the bound empperson and org, while the business status below
        // is read from the database.
        DynamicObject empPerson = this.getView().getModel().getDataEntity(true).getDynamicObject("empperson");
        String personNumber = empPerson.getString("empnumber");
        String personName = empPerson.getString("name");
        String headSculptureString = empPerson.getString("headsculpture");
        String orgName = this.getView().getModel().getDataEntity().getString("org.name");

        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        Object pkId = formShowParameter.getPkId();
        // The business status is queried again from soebs_cadreprobation by the form's pkId rather
        // than taken from the model, so the badge reflects the stored value.
        String businessStatus = SOEBS_CADREPROBATION_HELPER.queryOne("bussinessstatus", new QFilter("id", "=", pkId)).getString("bussinessstatus");
        nameLabel.setText(personName);
        numberLabel.setText(personNumber);
        orgNameLabel.setText(orgName);
        headSculptureLabel.setUrl(UrlService.getImageFullUrl(headSculptureString));
        // 设置性别
        String gender = empPerson.getString("gender.name");
        genderLabel.setText(gender);
        // An empty gender leaves the gender label blank and also hides the vectorap control.
        if (HRStringUtils.isEmpty(gender)) {
            this.getView().setVisible(false, "vectorap");
        }
        // 业务状态图标信息集合--规则:同时只会有一条数据显示维护
        this.getView().setVisible(false, "probationary", "completed", "abandoned");

        // One badge becomes visible for A, B or C. A (probationary) also shows the enterresult
        // button, while B (completed) and C (abandoned) hide it. Any other value leaves all three
        // badges hidden and enterresult as the form defines it.
        switch (businessStatus) {
            case "A": {
                this.getView().setVisible(true, "probationary");
                this.getView().setVisible(true, "enterresult");
                break;
            }
            case "B": {
                this.getView().setVisible(true, "completed");
                this.getView().setVisible(false, "enterresult");
                break;
            }
            case "C": {
                this.getView().setVisible(true, "abandoned");
                this.getView().setVisible(false, "enterresult");
                break;
            }
            default:
                break;
        }
        // Each badge is refreshed so the visibility changes reach the client.
        this.getView().updateView("probationary");
        this.getView().updateView("completed");
        this.getView().updateView("abandoned");

        CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
        // 根据人员全局ID查询出干部档案的出生日期
        DynamicObject cadreFileByGlobalPersonId = cadreFileQueryService.queryCadreFileByGlobalPersonId(empPerson.getLong("globalperson.id"));
        Date birthday;
        // The cadre file's birthday is used when the file exists and has one; otherwise the
        // employee's own birthday is used, which may also be null.
        if (Objects.nonNull(cadreFileByGlobalPersonId) && Objects.nonNull(cadreFileByGlobalPersonId.getDate("birthday"))) {
            birthday = cadreFileByGlobalPersonId.getDate("birthday");
        } else {
            birthday = empPerson.getDate("birthday");
        }
        // 计算年龄
        if (Objects.nonNull(birthday)) {
            LocalDate birthdayLocalDate = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate dateLocalDate = Instant.now().atZone(ZoneId.systemDefault()).toLocalDate();
            // Age is counted in whole completed years: Period.between counts a year only after the
            // birthday has passed. Someone born 34 years ago whose birthday is tomorrow therefore
            // shows 33. Both dates use the server's default zone.
            Period between = Period.between(birthdayLocalDate, dateLocalDate);
            int years = between.getYears();
            ageLabel.setText(String.valueOf(years));
        } else {
            // With no birthday from either source, the age label stays unset and vectorap1 is
            // hidden.
            this.getView().setVisible(false, "vectorap1");
        }
    }

    /**
     * 设置正式结果信息区域标签
     */
    public void setRegLuaResultAreaLabel() {
        // 按人员和调配单号查询出正式结果数据集合
        HRBaseServiceHelper cadreProbationResHelper  = new HRBaseServiceHelper("soecs_cadreprobation");
        // Loads result records from soecs_cadreprobation that match both the bound person's
        // empperson.id and this record's dispbillno, then sorts them oldest first by createtime.
        List<DynamicObject> cadreProbation = Arrays.stream(cadreProbationResHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.id", "=", this.getModel().getDataEntity(true).getLong("empperson.id")).and(new QFilter("dispbillno", "=", this.getModel().getDataEntity(true).get("dispbillno")))})).
                sorted(Comparator.comparing(a -> a.getDate("createtime")))
                .collect(Collectors.toList());

        // Clearing the card entry first keeps repeated binds from stacking duplicate rows.
        this.getModel().deleteEntryData("entryentity");

        // The empty-state panel blankdataflex is hidden once at least one result exists; with
        // none, it keeps its form-defined visibility.
        if (cadreProbation.size() != 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"blankdataflex"});
        }
        for (DynamicObject cadreProbationResDY : cadreProbation) {
            // Each row is inserted at index 0, so with the ascending sort the newest result ends
            // up on top: results created as R1, R2, R3 display as R3, R2, R1. entryIndex is
            // therefore 0 each time, and the setValue calls below target the row just added.
            int entryIndex = this.getModel().createNewEntryRow("entryentity", 0, null);
            this.getView().updateView("entryentity");

            // 操作人日期
            Date operatorDate = cadreProbationResDY.getDate("createtime");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // createtime is shown as a yyyy-MM-dd string, converted in the server's default zone.
            String operatorDateFormatStr = operatorDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().format(formatter);
            this.getView().getModel().setValue("operatordate", operatorDateFormatStr, entryIndex);
            // 操作人姓名
            String operatorName = cadreProbationResDY.getString("creator.name");
            this.getView().getModel().setValue("operatorname", operatorName, entryIndex);
            // 操作人编号
            String operatorNumber = cadreProbationResDY.getString("creator.number");
            this.getView().getModel().setValue("operatornumber", operatorNumber, entryIndex);
            // 正式结果
            String regLuaResult = cadreProbationResDY.getString("regluarresult.name");
            this.getView().getModel().setValue("regluaresult", regLuaResult, entryIndex);
            // 实际正式日期
            Date realRegLuaDate = cadreProbationResDY.getDate("regluardate");
            this.getView().getModel().setValue("realregluadate", realRegLuaDate, entryIndex);
            // 预计正式日期
            Date preRegLuaDate = cadreProbationResDY.getDate("preregluardate");
            this.getView().getModel().setValue("preregluadate", preRegLuaDate, entryIndex);
            // 延期后预计正式日期
            Date extPreRegLuaDate = cadreProbationResDY.getDate("extpreregluardate");
            this.getView().getModel().setValue("extpreregluadate", extPreRegLuaDate, entryIndex);
            // 党委会开始日期
            Date ptyCmMteStartDate = cadreProbationResDY.getDate("ptycmmtestartdate");
            this.getView().getModel().setValue("ptycmmtestartdate", ptyCmMteStartDate, entryIndex);
            // 应到会人数
            if (Objects.nonNull(cadreProbationResDY.get("ptycmmteattendnum"))) {
                int ptyCmMteAttendNum = cadreProbationResDY.getInt("ptycmmteattendnum");
                this.getView().getModel().setValue("ptycmmteattendnum", String.valueOf(ptyCmMteAttendNum), entryIndex);
            } else {
                this.getView().getModel().setValue("ptycmmteattendnum", null, entryIndex);
            }
            // 同意人数
            if (Objects.nonNull(cadreProbationResDY.get("ptycmmteagreenum"))) {
                int ptyCmMteAgreeNum = cadreProbationResDY.getInt("ptycmmteagreenum");
                this.getView().getModel().setValue("ptycmmteagreenum", String.valueOf(ptyCmMteAgreeNum), entryIndex);
            } else {
                this.getView().getModel().setValue("ptycmmteagreenum", null, entryIndex);
            }
            // 干部工作部门意见
            String regWfrView = cadreProbationResDY.getString("regwfrview");
            this.getView().getModel().setValue("regwfrview", regWfrView, entryIndex);

            // 干部附件面板1
            AttachmentEdit workReportAttachmentField = this.getView().getControl("attachmentfield");
            // Fetches the attachments of the result record's attachmentpanelap_std panel by that
            // record's id; parsing the concatenated string yields the same long id.
            List<Map<String, Object>> workReportAttachments = AttachmentServiceHelper.getAttachments("soecs_cadreprobation", Long.parseLong(cadreProbationResDY.getLong("id") + ""), "attachmentpanelap_std");
            // Each attachment map is re-labelled for this form so saveAttachments can store it
            // against the current page. It gets a fresh upload uid, this form's entity id, this
            // bill's id as billPkId, and its url copied from relativeUrl.
            workReportAttachments.forEach(attach -> {
                attach.put("uid", this.getUid().toString());
                attach.put("entityNum", this.getView().getEntityId());
                attach.put("billPkId", String.valueOf(this.getModel().getValue("id")));
                attach.put("url", attach.get("relativeUrl"));
            });
            // Saving returns the attachment objects created for this page; their ids become the
            // value of attachmentfield.
            List<DynamicObject> workReportSaveAttachments = workReportAttachmentField.getAttachmentModel().saveAttachments(workReportAttachmentField.getModel(), this.getView().getPageId(), this.getModel().getDataEntityType().getName(), workReportAttachments);
            List<Long> workReportSaveAttachmentIds = new ArrayList<>();
            workReportSaveAttachments.forEach(save -> workReportSaveAttachmentIds.add(save.getLong("id")));
            this.getModel().setValue("attachmentfield", workReportSaveAttachmentIds.toArray());
            // 干部附件面板2
            AttachmentEdit probEvalReportAttachmentField = this.getView().getControl("attachmentfield1");
            List<Map<String, Object>> probEvalReportAttachments = AttachmentServiceHelper.getAttachments("soecs_cadreprobation", Long.parseLong(cadreProbationResDY.getLong("id") + ""), "attachmentpanelap_reg");
            probEvalReportAttachments.forEach(attach -> {
                attach.put("uid", this.getUid().toString());
                attach.put("entityNum", this.getView().getEntityId());
                attach.put("billPkId", String.valueOf(this.getModel().getValue("id")));
                attach.put("url", attach.get("relativeUrl"));
            });
            List<DynamicObject> probEvalReportSaveAttachments = probEvalReportAttachmentField.getAttachmentModel().saveAttachments(probEvalReportAttachmentField.getModel(), this.getView().getPageId(), this.getModel().getDataEntityType().getName(), probEvalReportAttachments);
            List<Long> probEvalReportAttachmentIds = new ArrayList<>();
            probEvalReportSaveAttachments.forEach(save -> probEvalReportAttachmentIds.add(save.getLong("id")));
            this.getModel().setValue("attachmentfield1", probEvalReportAttachmentIds.toArray());
        }
        CardEntry cardEntry = this.getView().getControl("entryentity");
        DynamicObjectCollection entryentity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // On each card row, an attachment field whose saved collection is empty is hidden, so only
        // rows that have files show that field.
        for (int i = 0; i < entryentity.size(); i++) {
            // 附件为空时隐藏对应附件字段
            if (entryentity.get(i).getDynamicObjectCollection("attachmentfield").size() == 0) {
                cardEntry.setChildVisible(false, i, "attachmentfield");
            }
            if (entryentity.get(i).getDynamicObjectCollection("attachmentfield1").size() == 0) {
                cardEntry.setChildVisible(false, i, "attachmentfield1");
            }
        }
        // A final refresh pushes the rows and the per-row child visibility to the client.
        this.getView().updateView("entryentity");
    }

    /**
     * Builds an upload uid of the form rc-upload-<current millis>-<digit 0..9>, for example
     * rc-upload-<millis>-4. A new SecureRandom is created on each call.
     */
    private StringBuffer getUid() {
        StringBuffer uid = new StringBuffer("rc-upload-");
        SecureRandom secureRandom = new SecureRandom();
        uid.append(new Date().getTime());
        uid.append("-");
        int index = secureRandom.nextInt(10);
        uid.append(index);
        return uid;
    }
}
