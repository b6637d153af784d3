/*
 * Creates researchers from imported rows and answers questions about them.
 * createResearcherByEmployeeId fills a new researcher from its employee and the rows, then saves
 * it. The in-way checks read report bills with status B or D and then the researchers that point
 * at those bills. checkResource hands a saved researcher back to the form that opened it.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * The researchers who survey reserve cadres.
 */
public class ResearcherDomainService {
    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");
    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /** The fields of an imported row that the researcher takes over. */
    private static final List<String> RESEARCH_FIELDS = Arrays.asList("traintarget", "trainmeasure", "traindesc",
        "appdate", "remeetsubjcet", "remeettime", "remeetlocation", "remeetconclusion", "remeetillustrate", "talkdate",
        "talklocation", "talkopinion", "talkillustrate", "reviewdate", "reviwer", "reviewopinion", "reviewillustrate",
        "groupleader", "groupmember", "researchresult", "groupopinion", "rereportdesc");

    /** The fields of an imported row that make one recommendation. */
    private static final List<String> RECOMMEND_FIELDS = Arrays.asList("recomorgtype", "recomorg", "recomorgtext",
        "recomer", "recomerout", "recomeva", "recomdate");

    /** The statuses of a report bill on its way (submitted, in approval). */
    private static final List<String> IN_WAY_STATUSES = Arrays.asList("B", "D");

    /**
     * Creates the researcher of an employee reported by this bill from the employee's imported rows: the first
     * row gives the research data, each row with a recommendation adds one recommendation. Saved; null when
     * the employee is not found.
     */
    public Object createResearcherByEmployeeId(Long employeeId, List<JSONObject> rows, DynamicObject bill) {
        // A missing employee yields null before anything is created or saved.
        DynamicObject employee = EMPLOYEE_HELPER.loadSingle(employeeId);
        if (employee == null) {
            return null;
        }
        DynamicObject researcher = RESEARCHER_HELPER.generateEmptyDynamicObject();
        researcher.set("employee", employee);
        researcher.set("name", employee.getString("name"));
        researcher.set("fullname", employee.getString("name"));
        researcher.set("fullnumber", employee.getString("empnumber"));
        researcher.set("number", employee.getString("empnumber"));
        researcher.set("reportapprid", bill.getPkValue());
        // The rows list must hold at least one row; an empty list throws here.
        JSONObject first = rows.get(0);
        for (String field : RESEARCH_FIELDS) {
            if (first.get(field) != null) {
                researcher.set(field, first.get(field));
            }
        }
        // A new collection replaces recominfo wholesale, so only the imported recommendations
        // remain.
        DynamicObjectCollection recommendations = new DynamicObjectCollection(
            researcher.getDynamicObjectCollection("recominfo").getDynamicObjectType(), researcher);
        for (JSONObject row : rows) {
            // A row counts as a recommendation when any one of its fields is set; with three rows
            // where only the second and third carry a recommender, two recommendations are
            // created.
            if (RECOMMEND_FIELDS.stream().anyMatch(field -> row.get(field) != null)) {
                DynamicObject recommendation = new DynamicObject(recommendations.getDynamicObjectType());
                // Only the non-null fields of a row are set on its recommendation.
                RECOMMEND_FIELDS.stream().filter(field -> row.get(field) != null)
                    .forEach(field -> recommendation.set(field, row.get(field)));
                recommendations.add(recommendation);
            }
        }
        researcher.set("recominfo", recommendations);
        // The return value is whatever saveOne gives back for the saved researcher.
        return RESEARCHER_HELPER.saveOne(researcher);
    }

    /** "1" when the researcher has a recommendation entered, else "0". */
    public String getRecommendResult(DynamicObject researcher) {
        DynamicObjectCollection recommendations = researcher.getDynamicObjectCollection("recominfo");
        // A null or empty collection both count as no recommendation.
        return recommendations != null && !recommendations.isEmpty() ? "1" : "0";
    }

    /**
     * After a save on a researcher form opened to add a researcher to a report bill or to enter a
     * recommendation: the saved researcher goes back to the opener and the form closes. True when so handled.
     */
    public boolean checkResource(IFormView view, AbstractOperate operate) {
        Object resourceType = view.getFormShowParameter().getCustomParam("resourceType");
        // A missing resourceType matches neither key, so an ordinary save returns false and
        // carries on.
        if (!ResourceType.REPORT_APPR_ADD.key.equals(resourceType) && !ResourceType.RECOMMENDATION.key.equals(resourceType)) {
            return false;
        }
        // The opener receives the primary key of the researcher just saved, then the form closes.
        view.returnDataToParent(view.getModel().getDataEntity().getPkValue());
        view.close();
        return true;
    }

    /** The researcher with this id, whole. */
    public DynamicObject queryResearcher(Long researcherId) {
        return RESEARCHER_HELPER.loadSingle(researcherId);
    }

    /** The employees that already have a researcher. */
    public List<Long> getExistingEmployee() {
        // No filter is applied, so every researcher is read; distinct removes employees who have
        // more than one researcher.
        return Arrays.stream(RESEARCHER_HELPER.query("id,employee", new QFilter[0]))
            .map(researcher -> researcher.getLong("employee.id")).distinct().collect(Collectors.toList());
    }

    /** Whether a researcher of this employee is on a report bill on its way. */
    public Boolean validateInWay(long employeeId) {
        // Each call runs both queries again, and the result is never null.
        return getAllInWayEmployees().contains(employeeId);
    }

    /** The employees whose researchers are on report bills on their way. */
    public Set<Long> getAllInWayEmployees() {
        List<Long> inWayBills = new ArrayList<>();
        // Only bills in status B or D count as on their way.
        for (DynamicObject bill : REPORT_APPR_HELPER.query("id,billstatus", new QFilter[]{new QFilter("billstatus", "in", IN_WAY_STATUSES)})) {
            inWayBills.add(bill.getLong("id"));
        }
        Set<Long> employees = new HashSet<>();
        // The early return keeps the researcher query from running with an empty "in" list.
        if (inWayBills.isEmpty()) {
            return employees;
        }
        // Researchers are linked to bills through reportapprid, so an employee counts when any of
        // their researchers sits on such a bill.
        for (DynamicObject researcher : RESEARCHER_HELPER.query("id,employee", new QFilter[]{new QFilter("reportapprid", "in", inWayBills)})) {
            employees.add(researcher.getLong("employee.id"));
        }
        return employees;
    }
}
