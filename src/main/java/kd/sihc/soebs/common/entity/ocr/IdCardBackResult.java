/*
 * Carries the six texts read from the portrait side of an ID card as a plain bean; every value,
 * dates and numbers included, is stored as the text read and checked nowhere here.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * What OCR reads from the portrait side of an ID card (template OPM-IdCardBack).
 */
public class IdCardBackResult {
    private String name;
    private String sex;
    private String nation;
    /**
     * A text, not a Date, so its format is whatever the reading returned.
     */
    private String birth;
    private String address;
    /**
     * Kept as a String so the card number is never turned into a number.
     */
    private String idNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }
}
