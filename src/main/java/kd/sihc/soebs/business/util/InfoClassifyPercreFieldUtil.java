/*
 * Maps credential type ids to the set of field keys the credential page shows for them, and lists
 * the types whose scans are kept as attachments. buildFieldMap builds the map afresh on every call
 * through the private field helper, while the list of other types is one shared constant. The
 * other types show the seven DEFAULT_SHOW fields plus percardname.
 */
package kd.sihc.soebs.business.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.hr.hspm.common.entity.InfoclassifyPercreField;

/**
 * The fields each credential type shows on the person credential page.
 */
public final class InfoClassifyPercreFieldUtil {
    /** The fields shown when no type, or a type without its own list, is chosen. */
    public static final Set<String> DEFAULT_SHOW = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "credentialstype", "number", "issuedate", "expirationdate", "isnofixedterm", "ismajor", "description")));

    /** Types without an image of their own: "other" credentials, which keep their scans as attachments. */
    private static final List<Long> OTHER_TYPES = Collections.unmodifiableList(Arrays.asList(1990L, 1999L));

    private InfoClassifyPercreFieldUtil() {
    }

    /** Credential type id -> the fields it shows (no sample images). */
    public static Map<Long, InfoclassifyPercreField> buildFieldMap() {
        // Each call returns a new mutable HashMap, so a caller may add entries without affecting
        // other callers; the field sets inside it are unmodifiable.
        Map<Long, InfoclassifyPercreField> map = new HashMap<>(16);
        map.put(1010L, field("credentialstype", "number", "percardname", "gender", "folk", "birthday", "idcardaddress",
                "issuingauthor", "issuedate", "expirationdate", "isnofixedterm", "faceimage", "reverseimage", "ismajor",
                "isidentity", "description"));
        map.put(1020L, field("credentialstype", "number", "percardname", "lastnameen", "firstnameen", "gender",
                "birthday", "birthplace", "nationality", "countrycode", "issuingplace", "issuedate", "expirationdate",
                "faceimage", "ismajor", "description"));
        map.put(1080L, field("credentialstype", "number", "percardname", "gender", "birthday", "issuingauthor",
                "issuedate", "expirationdate", "faceimage", "ismajor", "description"));
        map.put(1110L, field("credentialstype", "number", "percardname", "gender", "birthday", "nationality",
                "issuedate", "expirationdate", "faceimage", "ismajor", "description"));
        // The three types get equal field lists, but each gets its own InfoclassifyPercreField
        // instance.
        for (long type : new long[]{1120L, 1130L, 1140L}) {
            map.put(type, field("credentialstype", "number", "lastnamecn", "firstnamecn", "lastnameen", "firstnameen",
                    "gender", "birthday", "nationality", "issuedate", "expirationdate", "faceimage", "ismajor",
                    "description"));
        }
        for (long type : OTHER_TYPES) {
            map.put(type, field("credentialstype", "number", "percardname", "issuedate", "expirationdate",
                    "isnofixedterm", "ismajor", "description"));
        }
        return map;
    }

    /** The types whose scans go to the attachment panel instead of images. */
    public static List<Long> buildOtherFieldList() {
        // Returns the shared unmodifiable list, so adding or removing a type throws
        // UnsupportedOperationException.
        return OTHER_TYPES;
    }

    private static InfoclassifyPercreField field(String... fields) {
        // The names go into a HashSet, so duplicates collapse and their order is lost; the set is
        // made unmodifiable before the entity gets it.
        return new InfoclassifyPercreField(Collections.unmodifiableSet(new HashSet<>(Arrays.asList(fields))), null, null);
    }
}
