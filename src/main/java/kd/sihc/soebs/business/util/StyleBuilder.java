/*
 * Wraps one Style object that withMargin fills and build returns, with calls chained in builder
 * style.
 */
package kd.sihc.soebs.business.util;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;

/**
 * Builds the style of a control drawn at run time, such as its margin.
 */
public final class StyleBuilder {
    private final Style style = new Style();

    private StyleBuilder() {
    }

    public static StyleBuilder createStyleBuilder() {
        return new StyleBuilder();
    }

    /** The margin, in the order top, right, bottom, left. */
    public StyleBuilder withMargin(String top, String right, String bottom, String left) {
        Margin margin = new Margin();
        margin.setTop(top);
        margin.setRight(right);
        margin.setBottom(bottom);
        margin.setLeft(left);
        // Each call replaces the whole margin, and the texts reach Margin unchanged.
        style.setMargin(margin);
        return this;
    }

    public Style build() {
        // Returns the same Style on every call, so a later withMargin still changes a Style that
        // was already handed out.
        return style;
    }
}
