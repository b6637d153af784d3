/*
 * Carries the issuing authority and validity text read from the emblem side of an ID card.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * What OCR reads from the emblem side of an ID card (template OPM-IDCardFront).
 */
public class IdCardFrontResult {
    private String authority;
    /**
     * Stored as one unparsed text.
     */
    private String validDate;

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
