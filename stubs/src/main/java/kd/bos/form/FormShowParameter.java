// Stand-in for the platform: what a form is opened with (form id, custom params, callback).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String parentFormId;
    private boolean showTitle = true;
    private String rootPageId;
    private String caption;
    private String checkRightAppId;
    private String appId;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private OperationStatus status = OperationStatus.ADDNEW;
    private int cancelRight;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** Whether the data right this page was opened with has been taken back (the run sets the custom param
     * "cancelDataRight": true). */
    public boolean isCancelDataRight() {
        return Boolean.TRUE.equals(customParams.get("cancelDataRight"));
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    /** 1 when the user's data rights on the opened form were withdrawn. */
    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /** Takes the show type and target of another open style. */
    public void setOpenStyle(OpenStyle style) {
        openStyle.setShowType(style.getShowType());
        openStyle.setTargetKey(style.getTargetKey());
    }

    /** A show parameter from a map: "formId", "status" (an OperationStatus) and custom params (the rest). */
    public static FormShowParameter createFormShowParameter(Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        params.forEach((key, value) -> {
            if ("formId".equals(key)) {
                parameter.setFormId((String) value);
            } else if ("status".equals(key)) {
                parameter.setStatus((kd.bos.bill.OperationStatus) value);
            } else {
                parameter.setCustomParam(key, value);
            }
        });
        return parameter;
    }


    /** The app the form is opened in: the one set, else the app its permissions are checked in. */
    public String getAppId() {
        return appId == null ? getCheckRightAppId() : appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
