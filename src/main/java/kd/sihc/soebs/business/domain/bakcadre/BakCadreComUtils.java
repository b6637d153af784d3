/*
 * Formats values for the view panels of the backup-cadre forms and builds the research type text.
 * handleNullValue1 finds a label from its panel key and fills it through displayText, which walks
 * base data, multi-select rows, collections and dates down to one string. Whatever ends up empty
 * shows the "-" placeholder. handleNullValue2 only toggles panel visibility, and transResearchType
 * joins up to three localized type texts. All members are static and share no state apart from the
 * two constants.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Shared display helpers of the backup-cadre forms: the labels of a view panel and the research type text.
 */
public final class BakCadreComUtils {
    /** The placeholder an empty value shows. */
    private static final String NULL_VALUE = "-";

    /**
     * Only the length of this prefix is used: it is cut off the panel key to get the label key, so
     * "flex_name" becomes "name".
     */
    private static final String FLEX_PREFIX = "flex_";

    private BakCadreComUtils() {
    }

    /**
     * Shows a value in the label of its panel: the panel "flex_X" holds the label "X". A base-data value shows
     * its name, a multi-select its names, a date as yyyy-MM-dd; an empty value shows the placeholder "-".
     */
    public static void handleNullValue1(IFormView view, String flexKey, Object value) {
        // The prefix is not checked; any key loses its first five characters, and a key shorter
        // than that throws.
        Label label = view.getControl(flexKey.substring(FLEX_PREFIX.length()));
        // A panel with no matching label is skipped silently rather than failing the whole view
        // fill.
        if (label == null) {
            return;
        }
        String text = displayText(value);
        // A null value, an empty string and an empty multi-select all reach here as empty text and
        // show "-".
        label.setText(HRStringUtils.isEmpty(text) ? NULL_VALUE : text);
    }

    /** Shows the panel of a header value only when the value is not empty. */
    public static void handleNullValue2(IFormView view, String flexKey, String value) {
        // The visibility is set both ways, so a panel hidden earlier shows again once its value is
        // filled.
        view.setVisible(HRStringUtils.isNotEmpty(value), flexKey);
    }

    /** The research types chosen, as text: meeting, talk and file review, joined by "、"; "-" when none. */
    public static String transResearchType(boolean meet, boolean talk, boolean fileReview) {
        // The three types are always added in this fixed order, whatever order the flags were set
        // in; with only talk set the result is the talk text alone, with no separator.
        StringJoiner types = new StringJoiner("、");
        if (meet) {
            types.add(ResManager.loadKDString("调研会", "BakCadreComUtils_0", "sihc-soebs-business", new Object[0]));
        }
        if (talk) {
            types.add(ResManager.loadKDString("个别谈话", "BakCadreComUtils_1", "sihc-soebs-business", new Object[0]));
        }
        if (fileReview) {
            types.add(ResManager.loadKDString("档案审核", "BakCadreComUtils_2", "sihc-soebs-business", new Object[0]));
        }
        // An empty joiner means no flag was set, which is why the length is checked rather than
        // the joined text.
        return types.length() == 0 ? NULL_VALUE : types.toString();
    }

    /**
     * Recursive: base-data wrappers and collection items are each reduced by this same method
     * before being joined.
     */
    private static String displayText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            // a row of a multi-select base-data field holds the chosen object under fbasedataid
            return object.containsProperty("fbasedataid") ? displayText(object.get("fbasedataid")) : object.getString("name");
        }
        if (value instanceof Collection) {
            // Items are joined by "," and items with empty names are dropped, so a list of three
            // rows where one has no name yields two names and one comma.
            StringJoiner names = new StringJoiner(",");
            for (Object item : (Collection<?>) value) {
                String name = displayText(item);
                if (HRStringUtils.isNotEmpty(name)) {
                    names.add(name);
                }
            }
            return names.toString();
        }
        if (value instanceof Date) {
            // A new formatter is built on each call, so no formatter instance is shared between
            // calls.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        // Any other value shows its string form, for example the number 3 as "3" and a Boolean as
        // "true".
        return String.valueOf(value);
    }
}
