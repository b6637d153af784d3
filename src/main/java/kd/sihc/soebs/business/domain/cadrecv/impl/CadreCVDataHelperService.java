/*
 * Builds the rows of the compare view that sets HR data beside the resume: work history from
 * hrpi_empposorgrel, and family or social relations from hrpi_perfamily. Each row is a map keyed
 * by the resume entry's field names. HR rows come first and are marked "1", followed by resume
 * rows that match no HR row, marked "0". The employee is found through the cadre file id. Work
 * rows are matched by start month plus unit-position text, and relations by full name.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

/**
 * 干部简历与人事数据的对比：人事数据（任职经历 hrpi_empposorgrel，家庭成员与社会关系 hrpi_perfamily）的行
 * 标记 datamark "1"（默认选中），简历上有而人事数据中没有的行标记 "0"。
 */
public final class CadreCVDataHelperService {
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper FAMILY_HELPER = new HRBaseServiceHelper("hrpi_perfamily");
    private static final String MARK_HR = "1";
    private static final String MARK_RESUME = "0";

    private CadreCVDataHelperService() {
    }

    /** 干部档案的员工 id；无此档案时为 0。 */
    private static long getEmployeeId(Long cadreFileId) {
        // A null id skips the load. A null id or a missing file gives employee 0, and the HR
        // queries that follow then filter on employee 0.
        DynamicObject cadreFile = cadreFileId == null ? null : CADRE_FILE_HELPER.loadSingle(cadreFileId);
        return cadreFile == null ? 0L : cadreFile.getLong("employee.id");
    }

    /**
     * 工作经历：员工的任职经历（单位及职务为组织名称加岗位名称；结束日期为系统最大日期的为至今），再加简历上
     * 与之不同（开始年月或单位及职务不同）的行。
     */
    public static List<Map<String, Object>> cadreEmpposorgrelDataCV(DynamicObjectCollection workExpEntry, Long cadreFileId) {
        List<Map<String, Object>> rows = new ArrayList<>(10);
        QFilter filter = new QFilter("employee", "=", getEmployeeId(cadreFileId));
        for (DynamicObject rel : EMP_POS_ORG_REL_HELPER.query("startdate,enddate,adminorg,position", new QFilter[]{filter}, "startdate")) {
            Date endDate = rel.getDate("enddate");
            // An end date on or after the system maximum date means the post is still held: it
            // becomes null and whitherto becomes true.
            if (endDate != null && !endDate.before(HRDateTimeUtils.getSysMaxDate())) {
                endDate = null;
            }
            Map<String, Object> row = new HashMap<>(16);
            row.put("startdate", rel.getDate("startdate"));
            row.put("enddate", endDate);
            row.put("whitherto", endDate == null);
            // The unit-position text is the org name followed by the position name, with nulls as
            // empty text. It must equal the resume's wworkunitposition exactly for the two rows to
            // pair.
            row.put("wworkunitposition", nonNull(rel.getString("adminorg.name")) + nonNull(rel.getString("position.name")));
            row.put("workdatasource", CadreCVConstants.DATA_SOURCE_SYSTEM);
            row.put("datamark", MARK_HR);
            rows.add(row);
        }
        // Keys of the HR rows. A resume row whose start month and unit text equal one of them is
        // left out as already present, even if its end date differs.
        Set<String> hrKeys = rows.stream().map(row -> workKey(row.get("startdate"), row.get("wworkunitposition"))).collect(Collectors.toSet());
        if (workExpEntry != null) {
            for (DynamicObject work : workExpEntry) {
                if (!hrKeys.contains(workKey(work.getDate("startdate"), work.getString("wworkunitposition")))) {
                    Map<String, Object> row = new HashMap<>(16);
                    row.put("startdate", work.getDate("startdate"));
                    row.put("enddate", work.getDate("enddate"));
                    row.put("whitherto", work.getBoolean("whitherto"));
                    row.put("wworkunitposition", work.getString("wworkunitposition"));
                    row.put("wcertifier", work.getString("wcertifier"));
                    row.put("workdatasource", work.getString("workdatasource"));
                    row.put("worktype", work.getString("worktype"));
                    // Resume-only rows also carry certifier and work type, which HR rows lack.
                    row.put("datamark", MARK_RESUME);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** 一段工作经历的比对键：开始年月与单位及职务。 */
    public static String workKey(Object startDate, Object workUnitPosition) {
        // The start date is formatted to yyyy.MM, so two dates in the same month give the same
        // key. The text is appended as is, and a null gives "null". A start in March 2019 with
        // "OrgPost" gives "2019.03|OrgPost".
        return (startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy.MM")) + "|" + workUnitPosition;
    }

    /**
     * 家庭成员（type "0"，键 om*、来源 familydatasource，含简历上的配偶）或社会关系（type "1"，键 sr*、来源
     * societydatasource）：员工在人事数据中的该类关系（reltype），再加简历上姓名不在其中的行；简历行的修改时间
     * 为简历的修改时间 modifytime（yyyy-MM-dd HH:mm:ss）。
     */
    public static List<Map<String, Object>> cadreFamilyInfoDataCV(Map<String, Object> spouse, DynamicObjectCollection entry,
                                                                 String type, Long cadreFileId, String modifytime) {
        // Type "0" selects family keys and source; any other value selects the social ones.
        String prefix = "0".equals(type) ? "om" : "sr";
        String sourceKey = "0".equals(type) ? "familydatasource" : "societydatasource";
        List<Map<String, Object>> rows = new ArrayList<>(10);
        // The reltype condition uses the type parameter directly, so HR relation types share its
        // "0"/"1" values.
        QFilter filter = new QFilter("employee", "=", getEmployeeId(cadreFileId)).and(new QFilter("reltype", "=", type));
        for (DynamicObject member : FAMILY_HELPER.query("relationship,fullname,birthday,politicalstatus,workunitposition,modifytime",
                new QFilter[]{filter}, "id")) {
            rows.add(familyRow(prefix, sourceKey, member.getString("relationship"), member.getString("fullname"), member.getDate("birthday"),
                    member.getLong("politicalstatus.id"), member.getString("workunitposition"), CadreCVConstants.DATA_SOURCE_SYSTEM,
                    member.getDate("modifytime"), MARK_HR));
        }
        // Relations are matched by name alone, so a resume relative whose name equals any HR name
        // of this type is left out.
        Set<String> hrNames = rows.stream().map(row -> String.valueOf(row.get(prefix + "fullname"))).collect(Collectors.toSet());
        // The resume time stamp is applied to every resume row. Blank or unparsable text leaves it
        // null.
        Date resumeTime = parseTime(modifytime);
        // The spouse is added only when the map has content and the spouse's name is not among the
        // HR names.
        if (spouse != null && !spouse.isEmpty() && !hrNames.contains(String.valueOf(spouse.get("sfullname")))) {
            // 简历上的配偶（配偶关系的文字在 "ationship" 中）
            rows.add(familyRow(prefix, sourceKey, (String) spouse.get("ationship"), (String) spouse.get("sfullname"),
                    toDate(spouse.get("sbirthday")), DynamicObject.toLong(spouse.get("politicalstatus")),
                    (String) spouse.get("sworkunitposition"), null, resumeTime, MARK_RESUME));
        }
        if (entry != null) {
            for (DynamicObject member : entry) {
                // Entry fields are read with the same prefix as the output keys, so the entry must
                // be the one matching the type.
                if (!hrNames.contains(member.getString(prefix + "fullname"))) {
                    rows.add(familyRow(prefix, sourceKey, member.getString(prefix + "relationship"), member.getString(prefix + "fullname"),
                            member.getDate(prefix + "birthday"), member.getLong(prefix + "politicalstatus.id"),
                            member.getString(prefix + "workunitposition"), member.getString(sourceKey), resumeTime, MARK_RESUME));
                }
            }
        }
        return rows;
    }

    private static Map<String, Object> familyRow(String prefix, String sourceKey, String relationship, String fullName, Date birthday,
                                                 long politicalStatus, String workUnitPosition, String source, Date modifyTime,
                                                 String dataMark) {
        Map<String, Object> row = new HashMap<>(16);
        row.put(prefix + "relationship", relationship);
        row.put(prefix + "fullname", fullName);
        row.put(prefix + "birthday", birthday);
        // A political status id of 0 is stored as null, so an empty reference shows as empty.
        row.put(prefix + "politicalstatus", politicalStatus == 0L ? null : politicalStatus);
        row.put(prefix + "workunitposition", workUnitPosition);
        row.put(sourceKey, source);
        // modifytime and datamark are keyed without a prefix in both kinds of row.
        row.put("modifytime", modifyTime);
        row.put("datamark", dataMark);
        return row;
    }

    private static Date toDate(Object value) {
        // Numbers are read as epoch milliseconds. Any other value is cast to Date.
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    private static Date parseTime(String time) {
        if (HRStringUtils.isEmpty(time)) {
            return null;
        }
        try {
            // A new formatter is made per call rather than sharing a SimpleDateFormat, which is
            // not thread-safe, across static callers.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            // Unparsable text gives null instead of an exception.
            return null;
        }
    }

    private static String nonNull(String text) {
        return Objects.toString(text, "");
    }
}
