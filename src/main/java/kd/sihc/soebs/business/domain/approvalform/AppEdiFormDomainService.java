/*
 * Keeps the cadres' approval form records in soebs_appediform. It creates one per active cadre
 * file, archives forms as versions, pushes a cadre's saved form into that person's forms in
 * process, and imports forms from LRMX person data. The resource code tells the kinds apart ("0" a
 * cadre's own form, "1" a form in process, "2" an outsider's form), and datavertype "2" marks an
 * archived version, which the live-form queries leave out. The two import entry points first set a
 * form's identity and status fields; the shared fill then writes the data and saves it. The only
 * shared state is the static helpers.
 */
package kd.sihc.soebs.business.domain.approvalform;

import kd.sihc.soebs.common.util.DateUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The appointment/removal approval forms (soebs_appediform) of the cadres.
 */
public class AppEdiFormDomainService {
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = new HRBaseServiceHelper("soebs_appediform");

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    private static final HRBaseServiceHelper RELATION_HELPER = new HRBaseServiceHelper("hbss_relationship");

    /** What a version or a form in process does not take over from the form it comes from. */
    private static final List<String> OWN_FIELDS = Arrays.asList("id", "resource", "billid", "datavertype",
        "persource", "datastatus", "appremstatus", "name", "number", "description");

    /**
     * Creates the approval form of each cadre file in effect (current version, business status 1)
     * that has none yet, as a cadre's own form (resource "0"); files that have one are left as they
     * are, so the run can be repeated.
     */
    public void initCreateAppEdiForm() {
        // Collects the cadre files that already have a cadre's own form, so a repeated run creates
        // no duplicates; forms in process and outsiders' forms do not count here.
        Set<Long> filesWithForm = Arrays.stream(APP_EDI_FORM_HELPER.query("cadrefileid",
                new QFilter[]{new QFilter("resource", "=", "0")}))
            .map(form -> form.getLong("cadrefileid.id")).collect(Collectors.toSet());
        DynamicObject[] cadreFiles = CADRE_FILE_HELPER.query("id,employee", new QFilter[]{
            new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        List<DynamicObject> forms = new ArrayList<>(cadreFiles.length);
        for (DynamicObject cadreFile : cadreFiles) {
            if (filesWithForm.contains(cadreFile.getLong("id"))) {
                continue;
            }
            // Each new form is linked to its file and employee by id only; every other field stays
            // at the empty object's defaults.
            DynamicObject form = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
            form.set("cadrefileid", cadreFile.getLong("id"));
            form.set("employee", cadreFile.getLong("employee.id"));
            form.set("username", cadreFile.getString("employee.name"));
            form.set("resource", "0");
            forms.add(form);
        }
        // All new forms are saved together in one batch at the end.
        APP_EDI_FORM_HELPER.save(forms.toArray(new DynamicObject[0]));
    }

    /**
     * Archives a form as a version: a copy of its data (entries too) with datavertype "2" and the
     * version's name, number and description, under the form's source (resource) and person (an
     * outsider's form: outsider, the form's id).
     */
    public void saveAppEdiPalFileVerForm(DynamicObject appEdiForm, String name, String number, String description) {
        DynamicObject version = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
        // Copies every field outside OWN_FIELDS, so the version gets its own id and bill and does
        // not carry over the source's status fields, name, number or description. The lines below
        // set the ones a version needs.
        HRDynamicObjectUtils.copy(appEdiForm, version, new HashSet<>(OWN_FIELDS));
        version.set("resource", appEdiForm.getString("resource"));
        version.set("persource", appEdiForm.getString("persource"));
        // Only an outsider's form (resource "2") is linked back through outsider; other sources
        // keep their link through the copied cadrefileid and employee.
        if ("2".equals(appEdiForm.getString("resource"))) {
            version.set("outsider", appEdiForm.getLong("id"));
        }
        // datavertype "2" is exactly what the live-form queries here exclude, so the archived copy
        // never appears as a current form.
        version.set("datavertype", "2");
        version.set("name", name);
        version.set("number", number);
        version.set("description", description);
        APP_EDI_FORM_HELPER.saveOne(version);
    }

    /**
     * Brings a cadre's saved form to the person's forms in process (resource "1", datastatus "1",
     * not versions) whose appointment is not done yet (appremstatus not C or D): they take its data.
     */
    public void updateAppEdiFormCurData(DynamicObject appEdiForm) {
        // Matches the person's process forms (resource "1") that are in effect, are not versions
        // and whose appointment status is not C or D; finished processes keep the data they had.
        DynamicObject[] forms = APP_EDI_FORM_HELPER.loadDynamicObjectArray(new QFilter[]{
            new QFilter("employee", "=", appEdiForm.getLong("employee.id")), new QFilter("resource", "=", "1"),
            new QFilter("datastatus", "=", "1"), new QFilter("datavertype", "!=", "2"),
            new QFilter("appremstatus", "not in", Arrays.asList("C", "D"))});
        for (DynamicObject form : forms) {
            // Each process form keeps its own id, status, appointment status, name, number and
            // description (OWN_FIELDS) and takes every other field from the cadre's form.
            HRDynamicObjectUtils.copy(appEdiForm, form, new HashSet<>(OWN_FIELDS));
        }
        APP_EDI_FORM_HELPER.save(forms);
    }

    /**
     * The place of a kinship in the family list (its "index"), kinships without one last.
     */
    public int getMemtitleIndex(long relationId) {
        // Both an unknown id and a relation without an index sort last through Integer.MAX_VALUE:
        // index 3 returns 3, while a missing row returns 2147483647.
        DynamicObject relation = RELATION_HELPER.loadSingle(relationId);
        return relation == null || relation.get("index") == null ? Integer.MAX_VALUE : relation.getInt("index");
    }

    /**
     * The forms with these ids: id, billid, employee, modfieldjson.
     */
    public List<DynamicObject> queryPersonId(List<Long> ids) {
        // Only these four fields are loaded, so other properties of the returned objects hold no
        // data.
        return Arrays.asList(APP_EDI_FORM_HELPER.query("id,billid,employee,modfieldjson",
            new QFilter[]{new QFilter("id", "in", ids)}));
    }

    /**
     * A form, null when there is none.
     */
    public DynamicObject queryOne(Object pk) {
        return APP_EDI_FORM_HELPER.queryOne(pk);
    }

    /**
     * Imports a cadre's approval form from a person read from an LRMX file (its number gongHao): the
     * cadre's form (resource "0", not a version) is created for the employee of that number and name,
     * or updated, with the file's fields, photo (a Base64 image in touXiangUrl, stored as a file),
     * resume rows (the JianLi lines "yyyy.MM--yyyy.MM  content") and family members; the imported
     * fields count as edited.
     */
    public DynamicObject buildDynObj(Person person, String username) {
        // Looks up the live own form (resource "0", not a version) by person number. When one is
        // found it is updated in place and keeps its existing link and status fields.
        DynamicObject form = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{
            new QFilter("personnum", "=", person.getGongHao()), new QFilter("resource", "=", "0"),
            new QFilter("datavertype", "!=", "2")});
        if (form == null) {
            form = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
            // A new form is tied to a cadre file only when the employee number, the employee name
            // and the current version all match. Otherwise it is saved with no cadrefileid and no
            // employee.
            DynamicObject cadreFile = CADRE_FILE_HELPER.queryOne("id,employee", new QFilter[]{
                new QFilter("employee.number", "=", person.getGongHao()), new QFilter("employee.name", "=", username),
                new QFilter("iscurrentversion", "=", "1")});
            if (cadreFile != null) {
                form.set("cadrefileid", cadreFile.getLong("id"));
                form.set("employee", cadreFile.getLong("employee.id"));
            }
            form.set("resource", "0");
            form.set("persource", "0");
            form.set("datastatus", "1");
        }
        return fill(form, person, username);
    }

    /**
     * Imports an outsider's approval form (resource "2", persource "1") from a person read from an
     * LRMX file and the import dialog's org, admin org and phone, filled as buildDynObj fills a
     * cadre's form.
     */
    public DynamicObject buildOuterDynObj(Person person, DynamicObject importPerson) {
        // Always creates a new form: no existing outsider form is looked up, so every import adds
        // another record.
        DynamicObject form = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();
        form.set("resource", "2");
        form.set("persource", "1");
        form.set("datastatus", "1");
        // org, admin org and phone come only from the dialog's record, not from the LRMX person.
        form.set("org", importPerson.get("org"));
        form.set("belongadminorg", importPerson.get("adminorg"));
        form.set("phone", importPerson.get("phone"));
        // The name typed in the dialog, not a name from the LRMX data, becomes username.
        return fill(form, person, importPerson.getString("name"));
    }

    /** Writes the person's fields, photo, resume and family into the form and saves it. */
    private static DynamicObject fill(DynamicObject form, Person person, String username) {
        // The photo file is named after the person number, or after the ID card number when there
        // is no person number; if both are null, Java string concatenation produces "null.jpg".
        String photo = person.getGongHao() == null ? person.getShenFenZheng() : person.getGongHao();
        form.set("personnum", person.getGongHao());
        form.set("username", username);
        // Pairs of form field and LRMX value, written as-is by the loop below with no conversion;
        // a null value is set as null.
        String[][] fields = {{"gender", person.getXingBie()}, {"birthdate", person.getChuShengNianYue()},
            {"nation", person.getMinZu()}, {"nativeplace", person.getJiGuan()}, {"birthplace", person.getChuShengDi()},
            {"joinpartydate", person.getRuDangShiJian()}, {"workdate", person.getCanJiaGongZuoShiJian()},
            {"heacondition", person.getJianKangZhuangKuang()}, {"proprofession", person.getZhuanYeJiShuZhiWu()},
            {"fulltimedu", person.getQuanRiZhiJiaoYu()}, {"inserviceedu", person.getZaiZhiJiaoYu()},
            {"curposition", person.getXianRenZhiWu()}, {"proposition", person.getNiRenZhiWu()},
            {"proremposition", person.getNiMianZhiWu()}, {"rewandpun", person.getJiangChengQingKuang()},
            {"assreasons", person.getNianDuKaoHeJieGuo()}, {"idcard", person.getShenFenZheng()},
            {"calagetime", person.getJiSuanNianLingShiJian()}, {"writedate", person.getTianBiaoShiJian()}};
        for (String[] field : fields) {
            form.set(field[0], field[1]);
        }
        // A photo is uploaded only when touXiangUrl has content, so an import without one leaves
        // an existing picturefield as it is. The Base64 text is decoded to bytes and uploaded
        // under /soebs/appediform/photo/, and the value the service returns is stored; invalid
        // Base64 makes the decoder throw IllegalArgumentException.
        if (person.getTouXiangUrl() != null && !person.getTouXiangUrl().isEmpty()) {
            form.set("picturefield", kd.bos.fileservice.FileServiceFactory.getImageFileService().upload(
                new kd.bos.fileservice.FileItem(photo + ".jpg", "/soebs/appediform/photo/" + photo + ".jpg",
                    new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(person.getTouXiangUrl())))));
        }
        // Both entries are replaced by freshly built collections, so rows from an earlier import
        // or edit are dropped rather than merged.
        form.set("conentryentity", resumeRows(form, person.getJianLi()));
        form.set("entryentity", familyRows(form, person.getJiaTingChengYuan()));
        // A fixed list of fields is marked as edited, whatever values the file actually held.
        form.set("modfieldjson", "gender,idcard,heacondition,proprofession,curposition,proposition,proremposition,"
            + "rewandpun,assreasons,joinpartydate,workdatedis");
        // datavertype "1" keeps the form out of the version filter ("!= 2") used by the lookups
        // above.
        form.set("datavertype", "1");
        form.set("isedit", "1");
        return APP_EDI_FORM_HELPER.saveOne(form);
    }

    private static DynamicObjectCollection resumeRows(DynamicObject form, String resume) {
        // The new collection reuses the entry's row type and has the form as its parent, so it can
        // replace the entry's contents.
        DynamicObjectCollection rows = new DynamicObjectCollection(form.getDynamicObjectCollection("conentryentity").getDynamicObjectType(), form);
        // Splits on LF or CRLF; a null resume produces no rows.
        for (String line : resume == null ? new String[0] : resume.split("\\r?\\n")) {
            // Each line must contain "--", and both dates are optional. "2001.09--2005.07
            // Student" gives start 2001.09, end 2005.07 and content "Student"; "2019.01--  Post"
            // leaves the end date null; a line without "--" is skipped.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^(\\d{4}\\.\\d{2})?--(\\d{4}\\.\\d{2})?\\s*(.*)$").matcher(line.trim());
            if (!matcher.matches()) {
                continue;
            }
            DynamicObject row = rows.addNew();
            // Dates are parsed with the yyyy.MM pattern into month precision.
            row.set("constartdate", matcher.group(1) == null ? null : DateUtils.parseDate(matcher.group(1), "yyyy.MM"));
            row.set("conenddate", matcher.group(2) == null ? null : DateUtils.parseDate(matcher.group(2), "yyyy.MM"));
            row.set("concontent", matcher.group(3));
        }
        return rows;
    }

    private static DynamicObjectCollection familyRows(DynamicObject form, List<FamilyMember> members) {
        DynamicObjectCollection rows = new DynamicObjectCollection(form.getDynamicObjectCollection("entryentity").getDynamicObjectType(), form);
        // A null member list produces an empty entry.
        for (FamilyMember member : members == null ? new ArrayList<FamilyMember>() : members) {
            DynamicObject row = rows.addNew();
            // The kinship title is matched by exact name in hbss_relationship, with one query per
            // member. An unknown title keeps its text in memtitle but leaves memberrel empty.
            DynamicObject relation = RELATION_HELPER.queryOne("id", new QFilter[]{new QFilter("name", "=", member.getChengWei())});
            row.set("memtitle", member.getChengWei());
            row.set("memberrel", relation == null ? null : relation.getLong("id"));
            row.set("menname", member.getXingMing());
            row.set("membirth", member.getChuShengRiQi());
            row.set("mempolitlook", member.getZhengZhiMianMao());
            row.set("memunit", member.getGongZuoDanWeiJiZhiWu());
        }
        return rows;
    }
}
