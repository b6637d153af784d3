// Stand-in for the platform: the batch state of one report query.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public class ReportBatchQueryInfo implements IReportBatchQueryInfo {
    private int countPerBatch = 1000;
    private int maxRowCountCached;
    private List<Row> currentBatchRows;

    @Override
    public void setCountPerBatch(int count) {
        countPerBatch = count;
    }

    @Override
    public int getCountPerBatch() {
        return countPerBatch;
    }

    @Override
    public void setMaxRowCountCached(int count) {
        maxRowCountCached = count;
    }

    @Override
    public int getMaxRowCountCached() {
        return maxRowCountCached;
    }

    @Override
    public List<Row> getCurrentBatchRows() {
        return currentBatchRows;
    }

    public void setCurrentBatchRows(List<Row> rows) {
        currentBatchRows = rows;
    }
}
