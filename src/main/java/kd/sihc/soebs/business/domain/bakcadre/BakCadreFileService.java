/*
 * Reads and updates reserve-cadre files through one shared helper on soebs_bakcadrefile. The
 * queries by employee or global person pass their filter through effective, which adds the
 * current-version and in-effect conditions. The remaining methods change files: postpone moves the
 * expiry reminder, exit takes files out of the reserve, and saveBak stores a new file followed by
 * its first period and that period's attachments. viewCadRecvHandler only opens the CV form for
 * the assignment of a stored file.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The reserve-cadre files (soebs_bakcadrefile). A file is effective while its current version
 * (iscurrentversion 1) has business status 1.
 */
public class BakCadreFileService {
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    /** The form that previews an employee's CV (ViewEmpCadreTplPlugin); its param names the assignment. */
    public static final String CADRE_RECV_FORM = "soebs_viewempcadretpl";

    /**
     * Every effective lookup combines the caller's filter with both status conditions, so a file
     * counts only when it is the current version and in effect.
     */
    private static QFilter[] effective(QFilter filter) {
        return new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")};
    }

    /** The effective files of the person (global person id) of an employee. */
    public static DynamicObject[] queryEffectBakCadreFileByGlobalPersonId(Long globalPersonId) {
        // One global person can stand behind several employees, so the result can hold files of
        // more than one employee.
        return BAKCADREFILE_HELPER.query("id,employee", effective(new QFilter("employee.globalperson.id", "=", globalPersonId)));
    }

    /** The effective files of these employees. */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(List<Long> employeeIds) {
        return BAKCADREFILE_HELPER.query("id,employee", effective(new QFilter("employee", "in", employeeIds)));
    }

    /**
     * No status or version condition is applied: any stored file with one of these ids is
     * returned, with only the selected fields.
     */
    public static DynamicObject[] queryByIds(String select, List<Long> ids) {
        return BAKCADREFILE_HELPER.query(select, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** Opens the CV of the file's person: the CV form previews the assignment of the file. */
    public static void viewCadRecvHandler(IFormView view, long bakCadreFileId) {
        DynamicObject file = BAKCADREFILE_HELPER.queryOriginalOne("assignment,employee.name", bakCadreFileId);
        // An unknown file id opens nothing.
        if (file == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(CADRE_RECV_FORM);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The CV form reads the assignment id from this custom parameter; the caption shows the
        // employee's name in the localized pattern.
        showParameter.setCustomParam("hspm_assignmentquery", file.getLong("assignment"));
        showParameter.setCaption(ResManager.loadKDString("干部履历-%s", "BakCadreFileService_0", "sihc-soebs-business",
            new Object[]{file.getString("employee.name")}));
        view.showForm(showParameter);
    }

    /**
     * Postpones the expiry of the files by the period (months): the expiry-reminder date moves on,
     * the file is no longer expiring (expstatus 1) and keeps the reason. A file not in effect
     * (businessstatus other than 1) is refused; the refusals are returned by file id.
     */
    public static Map<Object, String> postpone(DynamicObject[] files, String reason, int period) {
        // A LinkedHashMap keeps the refusals in the order the files were given.
        Map<Object, String> refused = new LinkedHashMap<>();
        for (DynamicObject file : files) {
            if (!"1".equals(file.getString("businessstatus"))) {
                refused.put(file.getPkValue(), ResManager.loadKDString("后备干部档案不在生效中，不能延期。", "BakCadreFileService_1",
                    "sihc-soebs-business", new Object[0]));
                // A refused file is left untouched: none of the fields below are set on it.
                continue;
            }
            Calendar expiry = Calendar.getInstance();
            // The period counts from the current reminder date, or from now when the file has
            // none; for example a period of 3 moves the reminder three months on.
            expiry.setTime(file.getDate("exptipdate") == null ? new Date() : file.getDate("exptipdate"));
            // Calendar clamps the day when the target month is shorter, so the 31st lands on the
            // last day of that month.
            expiry.add(Calendar.MONTH, period);
            file.set("exptipdate", expiry.getTime());
            file.set("expstatus", "1");
            file.set("delayreason", reason);
        }
        // Only the accepted files are saved; a refused file is filtered out by its primary key.
        BAKCADREFILE_HELPER.save(Arrays.stream(files).filter(file -> !refused.containsKey(file.getPkValue()))
            .toArray(DynamicObject[]::new));
        return refused;
    }

    /**
     * The files leave the reserve: they are no longer in effect (businessstatus 0) and keep the exit
     * date, type, situation, reason and the exit application. The stored files of these ids change.
     */
    public static void exit(DynamicObject[] files, Date exitDate, Object exitType, String appSituation, String reason,
        String removeBakAppId) {
        // The files are reloaded by primary key, so the whole stored objects are set and saved,
        // and the objects passed in stay unchanged.
        files = BAKCADREFILE_HELPER.loadDynamicObjectArray(Arrays.stream(files).map(DynamicObject::getPkValue).toArray());
        // There is no status check here: every file given is set to not in effect, even one that
        // is already out.
        for (DynamicObject file : files) {
            file.set("businessstatus", "0");
            file.set("bakexitdate", exitDate);
            file.set("exittype", exitType);
            file.set("appsituation", appSituation);
            file.set("exitreason", reason);
            // The application id arrives as text and is stored as a number; a non-numeric id
            // throws NumberFormatException before anything is saved.
            file.set("removebakappid", removeBakAppId == null ? null : Long.valueOf(removeBakAppId));
        }
        BAKCADREFILE_HELPER.save(files);
    }

    /**
     * Saves a new reserve-cadre file under the id the form reserved (backFileId), in effect, with its
     * first reserve period (the period sub-form's data, soecs_bakcadreperiod) and the attachments of the
     * period's panels (panel -> attachments).
     */
    public static void saveBak(DynamicObject file, long backFileId, DynamicObject periodData,
        Map<String, List<Map<String, Object>>> attachmentData) {
        // The file takes the id the form reserved instead of receiving a new one.
        file.set("id", backFileId);
        file.set("businessstatus", "1");
        file.set("iscurrentversion", true);
        // The file is saved before the period so that the period's bakcadre reference points to a
        // stored file.
        BAKCADREFILE_HELPER.save(file);
        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("soecs_bakcadreperiod");
        DynamicObject period = periodHelper.generateEmptyDynamicObject();
        if (periodData != null) {
            // Every property of the sub-form's data is copied except its id; without periodData
            // the period carries only the links set below.
            periodData.values().forEach((key, value) -> period.set(key, "id".equals(key) ? null : value));
        }
        // The id is cleared again so that the save always inserts a new period rather than
        // overwriting the one the sub-form loaded.
        period.set("id", null);
        period.set("bakcadre", file);
        period.set("employee", file.get("employee"));
        // The period is saved first because the attachments are uploaded against the id this save
        // returns.
        Object periodId = periodHelper.save(period);
        // Each panel key becomes an attachment panel of the new period; attachmentData must not be
        // null, though an empty map uploads nothing.
        attachmentData.forEach((panel, attachments) -> AttachmentServiceHelper.upload("soecs_bakcadreperiod", periodId, panel, attachments));
    }
}
