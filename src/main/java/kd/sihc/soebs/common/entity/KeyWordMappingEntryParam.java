/*
 * Carries one keyword mapping row as a plain bean with getters and setters and no checks.
 */
package kd.sihc.soebs.common.entity;

/**
 * One row of a Word template's keyword mapping: the keyword written in the Word file, the common variable it
 * is bound to and the variable's text.
 */
public class KeyWordMappingEntryParam {
    private String wordField;
    private Long commonVarId;
    private String lang;

    public String getWordField() {
        return wordField;
    }

    public void setWordField(String wordField) {
        this.wordField = wordField;
    }

    /**
     * A boxed Long, so an unbound row reads null, and unboxing it would throw
     * NullPointerException.
     */
    public Long getCommonVarId() {
        return commonVarId;
    }

    public void setCommonVarId(Long commonVarId) {
        this.commonVarId = commonVarId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
