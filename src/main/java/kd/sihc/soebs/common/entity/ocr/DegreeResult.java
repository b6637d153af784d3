/*
 * Carries the five texts read from a degree certificate (school, discipline, education, degree and
 * certificate number) as a plain bean with no checks, so any field the reading did not fill stays
 * null.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * What OCR reads from a degree certificate.
 */
public class DegreeResult {
    private String school;
    private String discipline;
    private String education;
    private String degree;
    /**
     * Kept as a String like every field here, so nothing parses or normalises the certificate
     * number.
     */
    private String degreeCertificationId;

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

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getDegreeCertificationId() {
        return degreeCertificationId;
    }

    public void setDegreeCertificationId(String degreeCertificationId) {
        this.degreeCertificationId = degreeCertificationId;
    }
}
