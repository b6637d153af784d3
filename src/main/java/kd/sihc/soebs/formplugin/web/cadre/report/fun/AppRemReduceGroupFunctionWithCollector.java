/*
 * A group-reduce step for the cadre report. reduce receives all rows of one group and emits one
 * row shaped by the row meta given at construction, which getResultRowMeta also returns.
 * postFields names, for each relation, the four columns that post reads by index 0 to 3: company,
 * department, position and job. The public constructor fetches these names from the splicing
 * service, and the protected constructor lets a subclass pass its own list.
 */
package kd.sihc.soebs.formplugin.web.cadre.report.fun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Collector;
import kd.bos.algo.GroupReduceFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Merges the rows of one cadre (one row per joined relation) into one row: the first row's values,
 * with job.information spliced from every distinct post "company + department + position (or job)".
 */
public class AppRemReduceGroupFunctionWithCollector extends GroupReduceFunction {
    private static final String JOB_INFORMATION = "job.information";
    private static final String POST_SEPARATOR = "；";

    private final RowMeta rowMeta;
    /** Per relation: its company, department, position and job name fields. */
    private final List<String[]> postFields;

    public AppRemReduceGroupFunctionWithCollector(RowMeta rowMeta) {
        // The service is asked for the field names once, when the function is built.
        this(rowMeta, cadrePostFields());
    }

    protected AppRemReduceGroupFunctionWithCollector(RowMeta rowMeta, List<String[]> postFields) {
        this.rowMeta = rowMeta;
        this.postFields = postFields;
    }

    private static List<String[]> cadrePostFields() {
        CadreFileReportAppRemSplicingServiceImpl service =
                ServiceFactory.getService(CadreFileReportAppRemSplicingServiceImpl.class);
        return Arrays.asList(
                new String[]{service.getCompanyName(), service.getAdminOrgName(), service.getPositionName(), service.getJobName()},
                new String[]{service.getExtCompanyName(), service.getExtAdminOrgName(), service.getExtPositionName(), service.getExtJobName()});
    }

    @Override
    public void reduce(Iterable<Row> rows, Collector collector) {
        Object[] merged = null;
        // A LinkedHashSet drops repeated posts and keeps them in the order they first appear.
        Set<String> posts = new LinkedHashSet<>();
        for (Row row : rows) {
            if (merged == null) {
                // Only the first row's values are kept, and later rows contribute only their
                // posts. Values are copied by index, so input rows must follow this meta's field
                // order.
                merged = new Object[rowMeta.getFieldCount()];
                for (int i = 0; i < merged.length; i++) {
                    merged[i] = row.get(i);
                }
            }
            for (String[] fields : postFields) {
                String post = post(row, fields);
                // A relation whose four fields are all empty or null yields an empty post, which
                // is skipped.
                if (!post.isEmpty()) {
                    posts.add(post);
                }
            }
        }
        int index = rowMeta.getFieldIndex(JOB_INFORMATION);
        if (merged != null && index >= 0) {
            // Example: rows giving the posts CoDeptClerk, CoDeptClerk and CoDeptLead produce
            // CoDeptClerk；CoDeptLead. Without a job.information column, the merged row goes out
            // unchanged.
            merged[index] = String.join(POST_SEPARATOR, new ArrayList<>(posts));
        }
        collector.collect(merged);
    }

    private static String post(Row row, String[] fields) {
        String position = row.getString(fields[2]);
        StringBuilder post = new StringBuilder();
        // The job name is used only when the position is empty, and null parts add nothing.
        for (String part : new String[]{row.getString(fields[0]), row.getString(fields[1]),
                HRStringUtils.isEmpty(position) ? row.getString(fields[3]) : position}) {
            post.append(part == null ? "" : part);
        }
        return post.toString();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
