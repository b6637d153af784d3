// Stand-in for the platform: how a report is queried in batches of primary keys.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {
    void setCountPerBatch(int count);

    int getCountPerBatch();

    void setMaxRowCountCached(int count);

    int getMaxRowCountCached();

    List<Row> getCurrentBatchRows();
}
