/*
 * Test helper that checks expected lines occur in a host's printed output in sequence, with any
 * other lines allowed between them.
 */
package kd.sihc.soebs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

/** Checks on the lines that host.FormHost prints. */
public final class HostLines {
    private HostLines() {
    }

    /** The lines follow one another in this order (others may come between). */
    public static void assertInOrder(List<String> out, String... lines) {
        int from = 0;
        for (String line : lines) {
            int at = out.subList(from, out.size()).indexOf(line);
            assertTrue(at >= 0, "missing after line " + from + ": " + line + "\n" + String.join("\n", out));
            // The search resumes one past the match, so a repeated expected line must match a
            // later output line; e.g. with from=3 and a match at sublist index 2, the line is
            // out[5] and from becomes 6.
            from += at + 1;
        }
    }
}
