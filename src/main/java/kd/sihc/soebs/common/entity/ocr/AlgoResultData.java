/*
 * Holds one OCR answer as a plain bean: an integer code, a text describing it and an untyped
 * payload, with getters, setters and a toString that prints all three.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * The answer of an OCR reading: an error code (0: read), its description and the data read.
 */
public class AlgoResultData {
    private int errorCode;
    private String description;
    /**
     * Declared as Object, so readers must cast it to the type they expect; toString prints it
     * through its own toString, or "null" when unset.
     */
    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AlgoResultData{errorCode=" + errorCode + ", description=" + description + ", data=" + data + "}";
    }
}
