// Stand-in for the platform: the log of an import; each row message is kept and logged.
package kd.hr.impt.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Run;

public class ImportLog {
    private final Map<Integer, String> rowMessages = new LinkedHashMap<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowMessages.merge(startIndex, message, (a, b) -> a + " " + b);
        Run.log("import " + sheetName + " row " + startIndex + ": " + message);
    }

    /** Whether a row got a message. */
    public boolean hasMessage(int index) {
        return rowMessages.containsKey(index);
    }
}
