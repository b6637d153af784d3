/*
 * Carries one processing record of a cadre file as a plain bean: a default constructor, a getter
 * and setter per field, and no checks. orgProcessing tells which of the two record kinds it holds.
 */
package kd.sihc.soebs.common.constants.cadre;

import java.util.Date;

/**
 * 干部档案处理中信息：一条组织处理或提醒函询诫勉记录
 */
public class CadreFileProcessDto {
    /** 是否组织处理（否则为提醒函询诫勉） */
    private boolean orgProcessing;
    /** 处理日期 */
    private Date processingDate;
    /** 处理类型 */
    private String processingType;
    /** 处理结果（仅组织处理） */
    private String processingResult;
    /** 处理意见 */
    private String handleOpinion;
    /** 影响期（月） */
    private int impactPeriod;

    public boolean isOrgProcessing() {
        return orgProcessing;
    }

    public void setOrgProcessing(boolean orgProcessing) {
        this.orgProcessing = orgProcessing;
    }

    public Date getProcessingDate() {
        return processingDate;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object show up in this
     * record.
     */
    public void setProcessingDate(Date processingDate) {
        this.processingDate = processingDate;
    }

    public String getProcessingType() {
        return processingType;
    }

    public void setProcessingType(String processingType) {
        this.processingType = processingType;
    }

    public String getProcessingResult() {
        return processingResult;
    }

    /**
     * Meant to be filled only when isOrgProcessing is true; nothing here clears it in the other
     * case.
     */
    public void setProcessingResult(String processingResult) {
        this.processingResult = processingResult;
    }

    public String getHandleOpinion() {
        return handleOpinion;
    }

    public void setHandleOpinion(String handleOpinion) {
        this.handleOpinion = handleOpinion;
    }

    /**
     * Declared as int, so an unset period reads as 0, never null.
     */
    public int getImpactPeriod() {
        return impactPeriod;
    }

    public void setImpactPeriod(int impactPeriod) {
        this.impactPeriod = impactPeriod;
    }
}
