/*
 * Maintains the order of cadre files (soebs_cadrefile) and checks data permissions on them.
 * sortByRuleConfig reads the single sort configuration record, chains its active rules into one
 * comparator, sorts every cadre file with it and writes a dense rank to rulesortnum.
 * updateUserSortNum writes numbers given by the caller to usersortnum. matchDataRule asks hrcs
 * which files the current user may access. The two helpers belong to each instance and are bound
 * to their entities.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 干部档案应用服务
 */
public class CadreFileApplicationService {

    /**
     * 干部档案排序配置的主键
     */
    private static final long CADRE_FILE_SORT_CNF_PK = 1832740956953137152L;

    private final HRBaseServiceHelper sortConfigHelper = new HRBaseServiceHelper("soebs_cadresortrulecnf");

    private final HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * 按排序规则配置重新排序全部干部档案。
     * 配置分录（entryentity）按 sortnum 排列，每条生效（effect）的规则以 sortfield 指定干部档案上参与排序的属性，
     * 前一条规则优先，空值排在最后。排序后规则值相同的档案得到同一个规则排序号（rulesortnum），从 1 起连续编号；
     * 同一规则排序号内的先后由用户排序号（usersortnum）决定，此处不改。
     */
    public void sortByRuleConfig() {
        // The configuration is one fixed record; when it is missing, nothing is sorted and no file
        // is touched.
        DynamicObject config = sortConfigHelper.loadSingle(CADRE_FILE_SORT_CNF_PK);
        if (config == null) {
            return;
        }
        List<String> sortFields = config.getDynamicObjectCollection("entryentity").stream()
                .filter(rule -> rule.getBoolean("effect"))
                .sorted(Comparator.comparingInt(rule -> rule.getInt("sortnum")))
                .map(rule -> rule.getString("sortfield"))
                .collect(Collectors.toList());
        // Starts from a comparator that finds everything equal, so that each rule can be chained
        // with thenComparing. With no active rules every file compares equal and every file gets
        // rank 1.
        Comparator<DynamicObject> byRules = (a, b) -> 0;
        for (String sortField : sortFields) {
            // Rule order decides priority: a later field is consulted only when all earlier fields
            // tie. sortField is a new variable on each loop turn, so each lambda keeps its own
            // field.
            byRules = byRules.thenComparing((a, b) -> compareValue(a.get(sortField), b.get(sortField)));
        }
        // An empty filter array loads every cadre file, so the cost grows with the table, and the
        // whole set is saved below.
        DynamicObject[] cadreFiles = cadreFileHelper.loadDynamicObjectArray(new QFilter[0]);
        // Arrays.sort is stable for objects, so files that tie keep the order in which they were
        // loaded.
        Arrays.sort(cadreFiles, byRules);
        int ruleSortNum = 0;
        for (int i = 0; i < cadreFiles.length; i++) {
            // Dense ranking: the number rises only when a file differs from the one before it.
            // Example: levels 1, 1, 2, null sort to ranks 1, 1, 2, 3.
            if (i == 0 || byRules.compare(cadreFiles[i - 1], cadreFiles[i]) != 0) {
                ruleSortNum++;
            }
            cadreFiles[i].set("rulesortnum", ruleSortNum);
        }
        cadreFileHelper.save(cadreFiles);
    }

    /**
     * 当前用户在应用下对这些干部档案的数据规则是否匹配（主键 → 是否有权）
     */
    @SuppressWarnings("unchecked")
    public Map<Object, Boolean> matchDataRule(List<Long> cadreFileIds, String appId) {
        // Passes the current user, the app, the entity, the permission item, an id-in filter and
        // an empty option map. The answer is cast without a check to a map from key to flag.
        return (Map<Object, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
            new Object[] {RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                new QFilter[] {new QFilter("id", "in", cadreFileIds)}, new HashMap<String, Object>(1)});
    }

    /**
     * 按“档案主键 → 用户排序号”更新干部档案的用户排序号（usersortnum）
     */
    public void updateUserSortNum(Map<Long, Integer> userSortNumMap) {
        // Ids that are not found are skipped. Each file looks up its own number by its Long id, so
        // the order of the key set does not matter.
        DynamicObject[] cadreFiles = cadreFileHelper.loadDynamicObjectArray(userSortNumMap.keySet().toArray());
        for (DynamicObject cadreFile : cadreFiles) {
            cadreFile.set("usersortnum", userSortNumMap.get(cadreFile.getLong("id")));
        }
        cadreFileHelper.save(cadreFiles);
    }

    /**
     * 比较两个排序值：数值按大小，其余同类可比较的值按自然顺序，否则按文本；空值在后。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValue(Object a, Object b) {
        if (a == null || b == null) {
            // Nulls go last: a null a returns 1, so it sorts after b, and two nulls tie.
            return a == b ? 0 : a == null ? 1 : -1;
        }
        if (a instanceof DynamicObject) {
            // References compare by primary key, so two base data values sort by id, not by name.
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by value through BigDecimal; Integer 10 against
            // Long 9 gives 1.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Values of mixed types fall back to comparing their text, so the number 10 sorts before
        // the string "9".
        return a.toString().compareTo(b.toString());
    }
}
