// Stand-in for the platform: the fields a credential type shows and its sample image URLs.
package kd.sdk.hr.hspm.common.entity;

import java.util.Set;

public class InfoclassifyPercreField {
    private final Set<String> fieldSet;
    private final String faceUrl;
    private final String reverseUrl;

    public InfoclassifyPercreField(Set<String> fieldSet, String faceUrl, String reverseUrl) {
        this.fieldSet = fieldSet;
        this.faceUrl = faceUrl;
        this.reverseUrl = reverseUrl;
    }

    public Set<String> getFieldSet() {
        return fieldSet;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getReverseUrl() {
        return reverseUrl;
    }
}
