/*
 * Stateless helpers for the plug-ins of the approval form. Permission checks return a message
 * instead of throwing, so callers decide how to show a refusal. Builders create the modal pages
 * and lists the form opens. Writers fill the page model from a Person parsed from an LRMX file or
 * from the employee's records, bracketing their writes between beginInit and endInit. The model's
 * modfieldjson text, a comma-joined list of fields the user edited, is read and extended by
 * substring tests, and it decides which person values may overwrite the form. setPageHideFieldInfo
 * must set the employee before the resume and family lookups, which read employee.id from the
 * model.
 */
package kd.sihc.soebs.business.formservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * Form service of the appointment/removal approval form (soebs_appediform and its pages): the
 * permission checks of its operations, the pages it opens, and the form's values from the person.
 */
public class AppEdiFormService {
    /**
     * App used for permission checks when the page gives no check-right app.
     */
    private static final String APP_ID = "soebs";
    /**
     * Permission item used in place of the operation key when the operation is "query".
     */
    private static final String QUERY_PERM_ITEM = "47150e89000000ac";
    /**
     * One resume date pattern is used both to parse resume dates and to format page dates, so the
     * two can be compared as equal text.
     */
    private static final String RESUME_DATE = "yyyy.MM";
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper FAMILY_HELPER = HRBaseServiceHelper.create("hrpi_perfamily");
    /**
     * Lock records searched by checkHasMutex.
     */
    private static final HRBaseServiceHelper MUTEX_HELPER = HRBaseServiceHelper.create("bos_datamutex");

    /**
     * The message refusing an operation of a page to the current user, null when the user may run
     * it: the permission item of the operation ("query" the query item, any other its key) on the
     * entity the page was opened for (custom param formId, else the page's entity).
     */
    public String checkPermission(String operateKey, IFormView view) {
        // The formId custom param lets a page opened for another entity be checked against that
        // entity.
        String entity = (String) view.getFormShowParameter().getCustomParam("formId");
        return checkEntityPermission(HRStringUtils.isEmpty(entity) ? view.getEntityId() : entity, operateKey,
            view.getFormShowParameter().getCheckRightAppId());
    }

    /**
     * The same check for a form in process (soebs_appediformview) on one record, which must still
     * exist.
     */
    public String checkPermission(FormOperate formOperate, String operateKey, long pkId, String appId) {
        // A zero id means a form not yet saved, so it is not looked up. A deleted record returns
        // the data-changed message before any permission check.
        if (pkId != 0L && !APP_EDI_FORM_HELPER.isExists(pkId)) {
            return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_1", "sihc-soebs-business");
        }
        // Always checks the in-process view entity, whatever page asked.
        return checkEntityPermission("soebs_appediformview", operateKey, appId);
    }

    private String checkEntityPermission(String entity, String operateKey, String appId) {
        // Example: "query" checks QUERY_PERM_ITEM, while "save" checks "save".
        String permItem = "query".equals(operateKey) ? QUERY_PERM_ITEM : operateKey;
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                HRStringUtils.isEmpty(appId) ? APP_ID : appId, entity, permItem)) {
            return null;
        }
        // The message names the entity and the operation key, not the permission item that was
        // checked.
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "AppEdiFormService_0",
            "sihc-soebs-business", entity, operateKey);
    }

    /**
     * A modal page with these custom params, calling back on close.
     */
    public FormShowParameter showFormParamPage(String formId, CloseCallBack closeCallBack, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        // Each entry becomes one custom param; params must not be null.
        params.forEach(parameter::setCustomParam);
        return parameter;
    }

    /**
     * The list of the archived versions of the form a page shows (a modal list of that entity):
     * custom params id (the form), resource and, for an outsider's form (resource "2"), outsider.
     */
    public ListShowParameter showListFormParamPage(String formId, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        // Opens the generic list form showing the bills of the given entity.
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        DynamicObject form = view.getModel().getDataEntity();
        parameter.setCustomParam("id", form.getLong("id"));
        parameter.setCustomParam("resource", form.getString("resource"));
        // The form's id is passed a second time as outsider only for resource "2".
        if ("2".equals(form.getString("resource"))) {
            parameter.setCustomParam("outsider", form.getLong("id"));
        }
        return parameter;
    }

    /**
     * The hidden person fields of a new form: employee, its number (personnum) and cadre file.
     */
    public void setPageHideFieldInfo(IFormView view, long employeeId) {
        IDataModel model = view.getModel();
        // An id of zero skips the load, and a missing employee clears both employee and personnum.
        DynamicObject employee = employeeId == 0L ? null : EMPLOYEE_HELPER.loadSingle(employeeId);
        model.setValue("employee", employee == null ? null : employeeId);
        model.setValue("personnum", employee == null ? null : employee.getString("number"));
        // The cadre file is looked up even without an employee. A result of zero is stored as
        // null.
        long cadreFileId = new CadreFileQueryService().getCadreByEmployee(employeeId);
        model.setValue("cadrefileid", cadreFileId == 0L ? null : cadreFileId);
    }

    /**
     * Fills a new form from a person: its fields, the display dates, and the resume from the
     * employee's system resume.
     */
    public void setAppEdiFormValue(IFormView view, Person person) {
        IDataModel model = view.getModel();
        model.beginInit();
        // The empty edit list lets gender and current post always be written on a new form.
        setPersonValues(model, person, "");
        model.setValue("idcard", person.getShenFenZheng());
        model.setValue("joinpartydate", person.getRuDangShiJian());
        model.setValue("heacondition", person.getJianKangZhuangKuang());
        model.setValue("proprofession", person.getZhuanYeJiShuZhiWu());
        model.setValue("proposition", person.getNiRenZhiWu());
        model.setValue("proremposition", person.getNiMianZhiWu());
        model.setValue("rewandpun", person.getJiangChengQingKuang());
        model.setValue("assreasons", person.getNianDuKaoHeJieGuo());
        model.setValue("picturefield", person.getTouXiangUrl());
        // Existing resume rows are removed first, so a repeated fill does not duplicate them.
        model.deleteEntryData("conentryentity");
        long employeeId = model.getDataEntity().getLong("employee.id");
        // The employee is read back from the model, so setPageHideFieldInfo must have set it
        // first, or the resume stays empty.
        for (Experience exp : employeeId == 0L ? new ArrayList<Experience>()
                : AppointEdiFormHelper.getResumeExpList(employeeId)) {
            int row = model.createNewEntryRow("conentryentity");
            // A text such as "2010.09" is parsed with the yyyy.MM pattern, and an empty start or
            // end gives null.
            model.setValue("constartdate", HRStringUtils.isEmpty(exp.getStartDateTime()) ? null
                : DateUtils.parseDate(exp.getStartDateTime(), RESUME_DATE), row);
            model.setValue("conenddate", HRStringUtils.isEmpty(exp.getEndDateTime()) ? null
                : DateUtils.parseDate(exp.getEndDateTime(), RESUME_DATE), row);
            model.setValue("concontent", exp.getSinExperience(), row);
            model.setValue("contype", exp.getConType(), row);
        }
        model.endInit();
    }

    /**
     * Shows the person's live data on a form as it opens: name, birth month, current post, the
     * age-calculation and fill-in dates and the age text; gender and current post only where the
     * user has not edited them (modfieldjson). It changes no edit flags.
     */
    public void setRealTimeAppEdiFormValue(IFormView view, Person person) {
        IDataModel model = view.getModel();
        model.beginInit();
        // The stored edit list protects the fields the user changed from the live data.
        setPersonValues(model, person, model.getDataEntity().getString("modfieldjson"));
        model.endInit();
    }

    private void setPersonValues(IDataModel model, Person person, String modJson) {
        // Tests use contains on this text, so any occurrence of a field name counts as edited.
        String edited = modJson == null ? "" : modJson;
        model.setValue("username", person.getXingMing());
        if (!edited.contains("gender")) {
            model.setValue("gender", person.getXingBie());
        }
        if (!edited.contains("curposition")) {
            model.setValue("curposition", person.getXianRenZhiWu());
        }
        model.setValue("birthdate", person.getChuShengNianYue());
        // The birth month text is kept in birthdate, and its date form goes to the display field.
        model.setValue("birthdatedis", monthDate(person.getChuShengNianYue()));
        if (person.getMinZu() != null) {
            model.setValue("nation", person.getMinZu());
        }
        Date calAgeTime = monthDate(person.getJiSuanNianLingShiJian());
        // Missing calculation and fill-in months fall back to the current date.
        model.setValue("calagetimedis", calAgeTime == null ? new Date() : calAgeTime);
        Date writeDate = monthDate(person.getTianBiaoShiJian());
        model.setValue("writedatedis", writeDate == null ? new Date() : writeDate);
        // Reads back the display dates just written, so the age uses the current-date fallback
        // when no calculation month was given.
        model.setValue("yeardis", calculationYear(model.getDataEntity().getDate("birthdatedis"),
            model.getDataEntity().getDate("calagetimedis")));
    }

    /** A month text (yyyyMM, or yyyyMMdd) as a date, null for none. */
    private static Date monthDate(String text) {
        if (HRStringUtils.isEmpty(text)) {
            return null;
        }
        // A six-character text is read as yyyyMM, giving the first day of that month. Any other
        // length is read as yyyyMMdd.
        return DateUtils.parseDate(text, text.length() == 6 ? "yyyyMM" : "yyyyMMdd");
    }

    /**
     * The family rows as the page edits them: the birth month text (membirth) as its display date.
     */
    public void setEditFamEntity(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        model.beginInit();
        // A null entry is treated as empty. The loop index is used as the model row, so rows and
        // indexes line up.
        for (int row = 0; rows != null && row < rows.size(); row++) {
            model.setValue("membirthdis", monthDate(rows.get(row).getString("membirth")), row);
        }
        model.endInit();
    }

    /**
     * Shows the resume update prompt (labupdate, labconupdflag) when the employee's system resume
     * has dated entries the form's resume lacks.
     */
    public void getResIsUpdate(IFormView view) {
        long employeeId = view.getModel().getDataEntity().getLong("employee.id");
        // No employee means no system resume, so nothing is reported as missing.
        List<Experience> systemExps = employeeId == 0L ? new ArrayList<>()
            : AppointEdiFormHelper.getResumeExpListNoHandle(employeeId);
        List<Experience> pageExps = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("conentryentity")) {
            Experience exp = new Experience();
            // Page dates are formatted with the same pattern as the system resume, and a missing
            // date becomes "".
            exp.setStartDateTime(row.getDate("constartdate") == null ? "" : DateUtils.getLocalDateStr(row.getDate("constartdate"), RESUME_DATE));
            exp.setEndDateTime(row.getDate("conenddate") == null ? "" : DateUtils.getLocalDateStr(row.getDate("conenddate"), RESUME_DATE));
            exp.setSinExperience(row.getString("concontent"));
            pageExps.add(exp);
        }
        // Only entries returned with both dates set make the prompt show. Otherwise both labels
        // are hidden, which also clears a prompt left from an earlier call.
        boolean update = AppointEdiFormHelper.comResumeExpList(systemExps, pageExps).stream()
            .anyMatch(exp -> exp.getStartDateTime() != null && exp.getEndDateTime() != null);
        view.setVisible(update, "labupdate", "labconupdflag");
    }

    /**
     * Looks for family members in the employee's records (hrpi_perfamily) that the form lacks (by
     * name and kinship): they are kept as JSON in the page cache (cache_fammem) for the family
     * update dialog, and its button (famupdbtnflex) shows.
     */
    public void getFamIsUpdate(IFormView view) {
        long employeeId = view.getModel().getDataEntity().getLong("employee.id");
        List<FamilyMember> members = new ArrayList<>();
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject family : employeeId == 0L ? new DynamicObject[0]
                : FAMILY_HELPER.query("*", new QFilter[]{new QFilter("employee", "=", employeeId)})) {
            // Matched by name and kinship text together, so a member with the same name but
            // another relation is still offered.
            boolean onForm = rows.stream().anyMatch(row -> HRStringUtils.equals(row.getString("menname"), family.getString("name"))
                && HRStringUtils.equals(row.getString("memtitle"), family.getString("relation.name")));
            if (onForm) {
                continue;
            }
            FamilyMember member = new FamilyMember();
            member.setChengWei(family.getString("relation.name"));
            member.setXingMing(family.getString("name"));
            // Birthdays are formatted as yyyyMM, the form used by the family rows' membirth.
            member.setChuShengRiQi(family.getDate("birthday") == null ? null : HRDateTimeUtils.format(family.getDate("birthday"), "yyyyMM"));
            member.setZhengZhiMianMao(family.getString("politicalstatus.name"));
            member.setGongZuoDanWeiJiZhiWu(family.getString("workunit"));
            member.setModifytime(family.getDate("modifytime") == null ? null : HRDateTimeUtils.format(family.getDate("modifytime"), "yyyy-MM-dd HH:mm:ss"));
            members.add(member);
        }
        // Written on every call, null when nothing is missing, so a list from an earlier call does
        // not survive.
        view.getPageCache().put("cache_fammem", members.isEmpty() ? null : JSON.toJSONString(members));
        view.setVisible(!members.isEmpty(), "famupdbtnflex");
    }

    /**
     * Tells the user about resume rows with no start or no content (the rows, 1-based) in a modal
     * notice (soebs_resexception, its custom param "message"), calling back when it closes.
     */
    public void checkResEntryException(IFormView view, CloseCallBack closeCallBack) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity("conentryentity");
        List<String> bad = new ArrayList<>();
        for (int row = 0; row < rows.size(); row++) {
            // A row lacks a start date or content. Example: the first and third rows lacking give
            // the text "1、3".
            if (rows.get(row).getDate("constartdate") == null || HRStringUtils.isEmpty(rows.get(row).getString("concontent"))) {
                bad.add(String.valueOf(row + 1));
            }
        }
        // When every row is complete nothing is shown and the callback never fires, so the caller
        // must continue on its own.
        if (bad.isEmpty()) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_resexception");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam("message", ResManager.loadKDString("简历第%s行缺少开始时间或内容，请补充后保存。",
            "AppEdiFormService_3", "sihc-soebs-business", String.join("、", bad)));
        view.showForm(parameter);
    }

    /**
     * Fills the stored texts the page edits through display fields: birth, work, age-calculation
     * and fill-in months (yyyyMM) from their dates, education and degree from the combined
     * education texts (one line each), and the resume text (notes_tag) from the resume rows.
     */
    public void setDateEduDegResHideValue(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject form = model.getDataEntity();
        model.beginInit();
        String[][] dates = {{"birthdate", "birthdatedis"}, {"workdate", "workdatedis"},
            {"calagetime", "calagetimedis"}, {"writedate", "writedatedis"}};
        for (String[] date : dates) {
            // Each stored text is its display date as yyyyMM, and a cleared display date clears
            // the stored text.
            model.setValue(date[0], form.getDate(date[1]) == null ? null : HRDateTimeUtils.format(form.getDate(date[1]), "yyyyMM"));
        }
        String[][] educations = {{"fulltime", "fulltimedu", "fulltimedegr"}, {"fullschool", "fullschooledu", "fullschooldegr"},
            {"inservice", "inserviceedu", "inserviceedr"}, {"inschool", "inschooledu", "inschooledr"}};
        for (String[] education : educations) {
            String text = form.getString(education[0]);
            if (text != null) {
                // Splits at the first line break only. "A\nB" gives education "A" and degree "B",
                // while a single line "B" gives education "" and degree "B". A null text leaves
                // both fields untouched.
                String[] lines = text.split("\\r?\\n", 2);
                model.setValue(education[1], lines.length > 1 ? lines[0] : "");
                model.setValue(education[2], lines.length > 1 ? lines[1] : lines[0]);
            }
        }
        // The resume text is rebuilt from the current rows, so it always matches them.
        model.setValue("notes_tag", AppointEdiFormHelper.getResumeText(model.getEntryEntity("conentryentity")));
        model.endInit();
    }

    /**
     * The age text: full years from the birth date to the calculation date (today when none), ""
     * without a birth date.
     */
    public String calculationYear(Date birthDate, Date calDate) {
        if (birthDate == null) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar at = Calendar.getInstance();
        at.setTime(calDate == null ? new Date() : calDate);
        // Takes the difference of the years, then subtracts one if the anniversary is not yet
        // reached. Month times 100 plus day orders dates within a year: born month index 5, day 15
        // (515), and calculated at month 5, day 10 (510) takes one year off.
        int years = at.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (at.get(Calendar.MONTH) * 100 + at.get(Calendar.DAY_OF_MONTH)
            < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return ResManager.loadKDString("%s岁", "AppEdiFormService_2", "sihc-soebs-business", years);
    }

    /**
     * The locks (bos_datamutex: entity, dataid, operation, user) held on these records.
     */
    public DynamicObject[] checkHasMutex(String entity, List<Object> pks, String operateKey) {
        // Returns the locks any user holds for this operation on any of the given records; an
        // empty result means none are locked.
        return MUTEX_HELPER.query("*", new QFilter[]{new QFilter("entity", "=", entity),
            new QFilter("dataid", "in", pks), new QFilter("operation", "=", operateKey)});
    }

    /**
     * The age-limit month typed by hand (yyyyMM, "" cleared): its description no longer applies and
     * the field counts as edited.
     */
    public void updateAgeTimeByPropChange(IFormView view, String ageTime, String modJson) {
        IDataModel model = view.getModel();
        model.beginInit();
        // The description belonged to the computed value, which the user has now replaced.
        model.setValue("agetimedesc", "");
        String edited = modJson == null ? "" : modJson;
        if (!edited.contains("agetime")) {
            // Example: "" becomes "agetime", and "gender" becomes "gender,agetime". The contains
            // test keeps the name from being added twice.
            model.setValue("modfieldjson", edited.isEmpty() ? "agetime" : edited + ",agetime");
        }
        model.endInit();
        // Redraws the description, since it was written inside initialization.
        view.updateView("agetimedesc");
    }

    /**
     * The age-limit month and its description from the birth month (yyyyMM) and the age-limit
     * type; an unknown type clears both.
     */
    public void updateAgeTime(IFormView view, String birthMonth, String ageLimitType, String modJson) {
        // The type code is trimmed before lookup. The helper returns the month text under
        // "agetime" and its description under "agetimedesc".
        Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthMonth,
            AgeTimeLimitTypeConstants.getByCode(ageLimitType == null ? null : ageLimitType.trim()));
        IDataModel model = view.getModel();
        model.beginInit();
        // The month text is turned into a date by monthDate, so an empty text clears the field.
        model.setValue("agetime", monthDate(retireAge.get("agetime")));
        model.setValue("agetimedesc", retireAge.get("agetimedesc"));
        model.endInit();
        view.updateView("agetime");
    }

    public void updateAgeTime(IFormView view, String birthMonth, String ageLimitType) {
        // Uses an empty edit list.
        updateAgeTime(view, birthMonth, ageLimitType, "");
    }

    /**
     * The person of an LRMX file, stored (file storage) or at a path.
     */
    public Person buildPersonObj(String url) {
        kd.bos.fileservice.FileService files = kd.bos.fileservice.FileServiceFactory.getAttachmentFileService();
        // The path is tried in file storage first, then as a local path. The stream is closed once
        // the file has been parsed.
        try (java.io.InputStream in = files.exists(url) ? files.getInputStream(url)
                : java.nio.file.Files.newInputStream(java.nio.file.Paths.get(url))) {
            return AppointEdiFormHelper.getPersonByLrmx(in);
        } catch (java.io.IOException e) {
            // An unreadable or missing file, including a missing local path, is rethrown with the
            // path and the cause.
            throw new IllegalArgumentException("no file " + url, e);
        }
    }

    /**
     * Brings the persons' live data into forms being exported (see AppointEditorHelper.setPersonInfoToDO).
     */
    public void setRealTimeField(DynamicObject[] forms) {
        // Delegates all the work on the given forms to AppointEditorHelper.
        kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper.setPersonInfoToDO(forms);
    }
}
