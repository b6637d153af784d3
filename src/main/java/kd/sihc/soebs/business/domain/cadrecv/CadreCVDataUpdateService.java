/*
 * Compares a cadre's resume with HR data and builds the education list for the compare view.
 * getCadreCVCompareResult tells, per section, whether HR data holds rows the resume lacks. Work,
 * family and social rows come from CadreCVDataHelperService, while education rows are read here
 * from hrpi_pereduexp. Education rows are matched as text lines of the form start-end plus school
 * and major. Resume and HR lines are built by the same method with the yyyy.MM pattern, so they
 * compare as plain strings.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDataHelperService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

/**
 * 干部简历“使用对比查看”：简历与人事数据（学历 hrpi_pereduexp、任职经历、家庭成员与社会关系）的比对。
 */
public final class CadreCVDataUpdateService {
    /**
     * One helper over hrpi_pereduexp, shared by every call.
     */
    private static final HRBaseServiceHelper EDU_EXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    private static final String YEAR_MONTH = "yyyy.MM";

    private CadreCVDataUpdateService() {
    }

    /**
     * 各部分是否有可更新的人事数据（人事数据中有简历上没有的行）：eduexpentry、workexpentry、familyentry（家庭成员
     * 与配偶）、socialrelentry。
     */
    public static Map<String, Boolean> getCadreCVCompareResult(DynamicObject cadreCV) {
        Map<String, Boolean> result = new HashMap<>(4);
        DynamicObjectCollection eduEntry = cadreCV.getDynamicObjectCollection("eduexpentry");
        Set<String> resumeEdu = new HashSet<>(getEducationWordList(eduEntry));
        // True when some HR education line is missing from the resume lines. An employee with no
        // HR education gives false, since containsAll of an empty list is true. The text must
        // match exactly: HR text is school and major joined with no space, so a resume row reading
        // "School Major" does not match HR "SchoolMajor".
        result.put("eduexpentry", !resumeEdu.containsAll(educationLines(getHREducation(cadreCV.getLong("employee.id")))));

        Long cadreFileId = cadreCV.getLong("cadrefileid");
        DynamicObjectCollection workEntry = cadreCV.getDynamicObjectCollection("workexpentry");
        // Only HR rows (datamark "1") are tested. A work row counts as new unless a resume row has
        // the same start month, the same unit-position text and an equal end date. Resume-only
        // rows the helper appends are marked "0" and are ignored here.
        result.put("workexpentry", CadreCVDataHelperService.cadreEmpposorgrelDataCV(workEntry, cadreFileId).stream()
                .anyMatch(row -> "1".equals(row.get("datamark")) && workEntry.stream().noneMatch(work -> sameWork(work, row))));

        Set<String> familyNames = cadreCV.getDynamicObjectCollection("othmementry").stream()
                .map(row -> row.getString("omfullname")).collect(Collectors.toSet());
        // The spouse's name is added to the family names, so an HR family member who appears on
        // the resume only as spouse is not reported as new.
        familyNames.add(cadreCV.getString("sfullname"));
        // Called with no spouse and no entry, so the helper returns only HR rows of relation type
        // "0", and each of them is tested.
        result.put("familyentry", hasNewMember(CadreCVDataHelperService.cadreFamilyInfoDataCV(null, null, "0", cadreFileId, null),
                "omfullname", familyNames));

        Set<String> socialNames = cadreCV.getDynamicObjectCollection("socialrelentry").stream()
                .map(row -> row.getString("srfullname")).collect(Collectors.toSet());
        // Same check for social relations, type "1", matched on srfullname.
        result.put("socialrelentry", hasNewMember(CadreCVDataHelperService.cadreFamilyInfoDataCV(null, null, "1", cadreFileId, null),
                "srfullname", socialNames));
        return result;
    }

    /**
     * Pairs a resume work row with a helper row: the same key (start month and unit-position text)
     * and end dates equal by Objects.equals, so two null end dates match.
     */
    private static boolean sameWork(DynamicObject work, Map<String, Object> row) {
        return CadreCVDataHelperService.workKey(work.getDate("startdate"), work.getString("wworkunitposition"))
                .equals(CadreCVDataHelperService.workKey(row.get("startdate"), row.get("wworkunitposition")))
                && Objects.equals(work.getDate("enddate"), row.get("enddate"));
    }

    private static boolean hasNewMember(List<Map<String, Object>> hrRows, String nameKey, Set<String> resumeNames) {
        // Any HR row whose name, turned to text by String.valueOf, is not among the resume names
        // makes the result true. A null HR name becomes the text "null".
        return hrRows.stream().anyMatch(row -> !resumeNames.contains(String.valueOf(row.get(nameKey))));
    }

    /** 简历学习经历的各行（无则为空）。 */
    public static List<Experience> getEducationEntryExperience(DynamicObjectCollection educationEntry) {
        List<Experience> experiences = new ArrayList<>(10);
        // A null entry gives an empty list, not null, so callers can iterate without a check.
        if (educationEntry == null) {
            return experiences;
        }
        for (DynamicObject row : educationEntry) {
            Experience experience = new Experience();
            experience.setStartDateTime(format(row.getDate("admissiondate")));
            experience.setEndDateTime(format(row.getDate("gradutiondate")));
            // The hitherto flag is kept as "1" or "0". Blank dates become empty text through
            // format.
            experience.setUpToNow(row.getBoolean("ehitherto") ? "1" : "0");
            experience.setSinExperience(row.getString("collegedeptmajor"));
            experience.setDataSource(row.getString("edudatasource"));
            experience.setGraduation(row.getString("gradution"));
            experience.setCertifier(row.getString("ecertifier"));
            experiences.add(experience);
        }
        return experiences;
    }

    /** 简历学习经历各行在简历上的文字：“2015.09-2019.06 X大学计算机系”（至今的无结束年月）。 */
    public static List<String> getEducationWordList(DynamicObjectCollection educationEntry) {
        // Uses the same line builder as the HR side, so resume and HR lines can be compared
        // directly.
        return educationLines(getEducationEntryExperience(educationEntry));
    }

    /**
     * 对比用的学习经历：员工的人事学历（id "1"，默认选中），再加简历上文字（educationWord 中同位置的一条）
     * 不在人事学历中的经历（id "0"）。
     */
    public static List<Experience> getEducationInfo(List<Experience> resumeExperiences, Long employeeId, List<String> educationWord) {
        // A null employee id is queried as 0. HR rows come first, in admission-date order, each
        // with id "1".
        List<Experience> experiences = getHREducation(employeeId == null ? 0L : employeeId);
        Set<String> hrLines = new HashSet<>(educationLines(experiences));
        for (int index = 0; index < resumeExperiences.size(); index++) {
            // The resume line is taken from educationWord at the same index, so educationWord must
            // follow the order of resumeExperiences. A missing or short list gives null, which is
            // never an HR line, so that resume row is added.
            String line = educationWord != null && index < educationWord.size() ? educationWord.get(index) : null;
            if (!hrLines.contains(line)) {
                Experience experience = resumeExperiences.get(index);
                // The caller's Experience object is changed in place and added to the result, so
                // the result shares objects with resumeExperiences.
                experience.setId("0");
                experiences.add(experience);
            }
        }
        return experiences;
    }

    /** 员工的人事学历：入学、毕业年月，学校加专业，毕业情况。 */
    private static List<Experience> getHREducation(long employeeId) {
        List<Experience> experiences = new ArrayList<>(10);
        QFilter filter = new QFilter("employee", "=", employeeId);
        for (DynamicObject edu : EDU_EXP_HELPER.query("admissiondate,gradutiondate,graduateschool,major,graduation",
                new QFilter[]{filter}, "admissiondate")) {
            Experience experience = new Experience();
            experience.setStartDateTime(format(edu.getDate("admissiondate")));
            experience.setEndDateTime(format(edu.getDate("gradutiondate")));
            // A blank graduation date marks the row as up to now.
            experience.setUpToNow(edu.getDate("gradutiondate") == null ? "1" : "0");
            // School and major are joined with no separator, with nulls as empty text; school "A"
            // and major "B" give "AB".
            experience.setSinExperience(Objects.toString(edu.getString("graduateschool"), "") + Objects.toString(edu.getString("major"), ""));
            experience.setDataSource(CadreCVConstants.DATA_SOURCE_SYSTEM);
            experience.setGraduation(edu.getString("graduation"));
            experience.setId("1");
            experiences.add(experience);
        }
        return experiences;
    }

    private static List<String> educationLines(List<Experience> experiences) {
        // Line layout is start, "-", end, a space, then the experience text; start 2015.09, no end
        // and text "X" give "2015.09- X".
        return experiences.stream().map(e -> Objects.toString(e.getStartDateTime(), "") + "-" + Objects.toString(e.getEndDateTime(), "")
                + " " + Objects.toString(e.getSinExperience(), "")).collect(Collectors.toList());
    }

    private static String format(Date date) {
        // Null dates become empty text rather than null, so the line builder needs no null checks.
        return date == null ? "" : HRDateTimeUtils.format(date, YEAR_MONTH);
    }
}
