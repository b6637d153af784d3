/*
 * Opens a .docx from a URL or a local path with Apache POI and collects the ${...} keywords of its
 * body, headers and footers, recursing into table cells. Keywords are deduplicated and keep the
 * order of first appearance: body first, then headers, then footers.
 */
package kd.sihc.soebs.business.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Reads the keywords (${...}) of a Word (.docx) template.
 */
public final class KeywordMappingServiceHelper {
    /**
     * No braces are allowed between ${ and }. So "${a${b}}" yields "${b}", and "${}" also counts
     * as a keyword.
     */
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{[^{}]*\\}");

    private KeywordMappingServiceHelper() {
    }

    /** The distinct keywords of the Word file at the url (a URL or a file path), in the order they appear. */
    public static List<String> getKeyWordList(String url) {
        Set<String> keywords = new LinkedHashSet<>();
        // A scheme of two or more characters followed by ":/" selects a URL, such as an http or
        // file URL. "C:/t.docx" has a one-letter scheme, so it opens as a path. Both resources
        // close when the block ends.
        try (InputStream in = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*") ? new URL(url).openStream()
            : Files.newInputStream(Paths.get(url)); XWPFDocument document = new XWPFDocument(in)) {
            readElements(document.getBodyElements(), keywords);
            for (XWPFHeaderFooter part : document.getHeaderList()) {
                readElements(part.getBodyElements(), keywords);
            }
            for (XWPFHeaderFooter part : document.getFooterList()) {
                readElements(part.getBodyElements(), keywords);
            }
        } catch (IOException e) {
            // A malformed URL and an unreadable document both raise IOException, so they surface
            // here with the url named.
            throw new UncheckedIOException("cannot read the Word template " + url, e);
        }
        // The set has already removed duplicates; the copy only turns it into a list.
        return new ArrayList<>(keywords);
    }

    /** A paragraph's text joins its runs, so a keyword that Word split over several runs is found whole. */
    private static void readElements(List<IBodyElement> elements, Set<String> keywords) {
        for (IBodyElement element : elements) {
            // Elements other than paragraphs and tables are skipped.
            if (element instanceof XWPFParagraph) {
                Matcher matcher = KEYWORD.matcher(((XWPFParagraph) element).getText());
                while (matcher.find()) {
                    keywords.add(matcher.group());
                }
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        // A cell holds its own body elements, so recursion also reaches nested
                        // tables.
                        readElements(cell.getBodyElements(), keywords);
                    }
                }
            }
        }
    }
}
