/*
 * Carries the texts read from a diploma (school, discipline, education, length of study, start and
 * end year and the diploma number) as a plain bean; the setters store values as given and check
 * nothing.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * What OCR reads from a diploma.
 */
public class EducationResult {
    private String school;
    private String discipline;
    private String education;
    /**
     * years, startYear and endYear are all independent texts; nothing here checks that years
     * matches the span from startYear to endYear.
     */
    private String years;
    private String startYear;
    private String endYear;
    /**
     * Kept as a text, so the number is stored exactly as read.
     */
    private String diplomaId;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getStartYear() {
        return startYear;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public String getEndYear() {
        return endYear;
    }

    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }

    public String getDiplomaId() {
        return diplomaId;
    }

    public void setDiplomaId(String diplomaId) {
        this.diplomaId = diplomaId;
    }
}
