/*
 * Holds one field's display settings, set once through the constructor; it has no setters.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

/**
 * 简历展示配置的一个字段：字段标识、是否可见、显示名称、是否必录。
 */
public class ViewConfFieldVal {
    private String fieldNumber;
    private boolean visable;
    private String viewName;
    private boolean mustInput;

    /**
     * The argument order is field number, visibility, display name, then must-input; the two
     * booleans are easy to swap.
     */
    public ViewConfFieldVal(String fieldNumber, boolean visable, String viewName, boolean mustInput) {
        this.fieldNumber = fieldNumber;
        this.visable = visable;
        this.viewName = viewName;
        this.mustInput = mustInput;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public boolean getVisable() {
        return visable;
    }

    public String getViewName() {
        return viewName;
    }

    public boolean getMustInput() {
        return mustInput;
    }
}
