package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 一段经历（学习或工作）：起止年月（yyyy.MM）、是否至今、经历内容、数据来源、毕业情况、证明人；
 * id 为 "1" 的经历默认选中。
 */
public class Experience {
    private String startDateTime;
    private String endDateTime;
    private String upToNow;
    private String sinExperience;
    private String dataSource;
    private String graduation;
    private String certifier;
    private String id;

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

    public String getUpToNow() {
        return upToNow;
    }

    public void setUpToNow(String upToNow) {
        this.upToNow = upToNow;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
