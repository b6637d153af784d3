/*
 * Holds one resume entry as a plain serializable bean of text fields, with a default constructor
 * and a getter and setter for each field. No checks or conversions happen here. conType and
 * expType decide which fields matter for an entry, and nothing here makes them agree.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import java.io.Serializable;

/**
 * One entry of a cadre's resume as the HR records give it: an education (conType "0", expType
 * "1030"), a previous job (conType "1", expType "1040") or a post (conType "2", expType "1010"
 * full-time, "1020" part-time). Dates are "yyyy.MM" texts. A cadre CV's education row also carries
 * upToNow ("1": to this day), its data source, graduation and certifier; there id "1" marks a row taken
 * from the HR records.
 */
public class Experience implements Serializable {
    /**
     * A fixed serial version keeps serialized entries readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Dates stay as text and are never parsed or checked here, so a malformed value is kept as
     * given.
     */
    private String startDateTime;
    private String endDateTime;
    /**
     * Free text of the entry; toString prints it after the two dates.
     */
    private String sinExperience;
    private String conType;
    private String expType;
    private String company;
    private String department;
    private String eduNature;
    /**
     * Along with dataSource, graduation and certifier, set only on a CV's education rows; other
     * entries leave them null.
     */
    private String upToNow;
    private String dataSource;
    private String graduation;
    private String certifier;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
    }

    public String getConType() {
        return conType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEduNature() {
        return eduNature;
    }

    public void setEduNature(String eduNature) {
        this.eduNature = eduNature;
    }

    public String getUpToNow() {
        return upToNow;
    }

    public void setUpToNow(String upToNow) {
        this.upToNow = upToNow;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getGraduation() {
        return graduation;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public String getCertifier() {
        return certifier;
    }

    public void setCertifier(String certifier) {
        this.certifier = certifier;
    }

    @Override
    public String toString() {
        // With dates 2001.09 and 2005.07 and text X, this gives "2001.09--2005.07 X"; an unset
        // field prints as null.
        return startDateTime + "--" + endDateTime + " " + sinExperience;
    }
}
