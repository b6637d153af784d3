// Stand-in for the platform: where a shown form opens.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Modal;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    private boolean placeholder = true;
    private StyleCss inlineStyleCss;
    private FloatingDirection floatingDirection;

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public FloatingDirection getFloatingDirection() {
        return floatingDirection;
    }

    public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }
}
