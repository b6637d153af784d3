// Stand-in for the platform: one parsed row of an entry import: {"ENTRY": {field: value}} and its place in the sheet.
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {
    private final JSONObject data;
    private final String sheetName;
    private final int seq;

    public EntryImptBillData(JSONObject data, String sheetName, int seq) {
        this.data = data;
        this.sheetName = sheetName;
        this.seq = seq;
    }

    public JSONObject getData() {
        return data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getSeq() {
        return seq;
    }

    public int getStartIndex() {
        return seq;
    }

    public int getEndIndex() {
        return seq;
    }
}
