/*
 * List plugin behind the cadre file picker. setFilter limits rows to files the user may see under
 * the checked app, to active files and to current versions, sorted by rule sort number and then
 * user sort number. After each bind and on each row click, the selected rows get their name and
 * number from a cache that maps id to number and name. The cache is reloaded from soebs_cadrefile
 * whenever a selected id is missing from it. Because the cache is an instance field, it lasts as
 * long as this plugin instance.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;

/*
 * @Description: 选干部档案的列表
 */
public final class CadreFileQueryF7List extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(CadreFileQueryF7List.class);

    /**
     * Positions inside each cached String[]: the number is stored first and the name second.
     */
    private static final int NUMBER_INDEX = 0;
    private static final int NAME_INDEX = 1;

    /**
     * key: pk <br/>
     * value: cadreFileNumber、cadreFileName
     */
    private Map<Long, String[]> cadreInfoMap = null;

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.setOrderBy("rulesortnum asc,usersortnum asc");
        // 设置权限过滤
        SihcHRCSDataPermissionService sihcHRCSDataPermissionService = new SihcHRCSDataPermissionService();
        QFilter filter = sihcHRCSDataPermissionService.getPermissionQFilter(RequestContext.get().getCurrUserId(),
            getView().getFormShowParameter().getCheckRightAppId(), "soebs_cadrefile",
            "47150e89000000ac", Collections.emptyMap());
        e.addCustomQFilter(filter);
        // 剔除历史档案
        e.addCustomQFilter(new QFilter("businessstatus", "=", "1"));
        // 剔除历史版本
        e.addCustomQFilter(new QFilter("iscurrentversion", "=", "1"));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The selected rows can only be read when the event source is a BillList; any other source
        // leaves the rows untouched.
        if (e.getSource() instanceof BillList) {
            BillList billList = (BillList)e.getSource();
            setSelectRowNameAndNumber(billList.getSelectedRows());
        }
    }

    /**
     * Queries id, name and number for the given ids and stores each result under its id. Ids that
     * match no record get no entry.
     */
    private void getCadreInfoMap(Object[] cadreFileIdList) {
        if (cadreInfoMap == null){
            // The initial capacity comes from the size of the first batch only; the map still
            // grows for later batches.
            cadreInfoMap = new NullableConcurrentHashMap<>(cadreFileIdList.length);
        }
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create("soebs_cadrefile");
        DynamicObject[] cadreFileDOArr = hrBaseServiceHelper.queryOriginalArray("id,name,number",
                new QFilter[]{new QFilter("id", "in", Lists.newArrayList(cadreFileIdList))});
        for (DynamicObject dynamicObject : cadreFileDOArr) {
            String[] info = new String[2];
            info[NUMBER_INDEX] = dynamicObject.getString("number");
            info[NAME_INDEX] = dynamicObject.getString("name");
            cadreInfoMap.put(dynamicObject.getLong("id"),info);

        }
    }

    /**
     * Sets each selected row's name and number from cadreInfoMap. The map is loaded while it
     * lacks any selected id. Rows whose id has no entry are skipped and keep their current name and number.
     */
    private void setSelectRowNameAndNumber(ListSelectedRowCollection listSelectedRows) {

        long start = System.currentTimeMillis();
        // Example: the cache holds ids 1 and 2 and the selection is 2 and 3. Id 3 is missing, so
        // both 2 and 3 are queried again and merged into the cache. A selection of just 1 runs no
        // query.
        if (CollectionUtils.isEmpty(cadreInfoMap)
                || !cadreInfoMap.keySet().containsAll(Arrays.asList(listSelectedRows.getPrimaryKeyValues()))) {
            getCadreInfoMap(listSelectedRows.getPrimaryKeyValues());
        }
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
            // The cast requires Long primary keys, which matches the keys that getCadreInfoMap
            // stores.
            Long pkId = (Long) primaryKeyValue;
            String[] info = cadreInfoMap.get(pkId);
            if (info == null || info.length == 0) {
                continue;
            }
            listSelectedRow.setName(info[NAME_INDEX]);
            listSelectedRow.setNumber(info[NUMBER_INDEX]);
        }
        long end = System.currentTimeMillis();
        // The elapsed milliseconds for the lookup and the row updates are logged at info level on
        // every call.
        LOG.info("CadreFileQueryF7List.setSelectRowNameAndNumber cost:{}", end - start);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        // Refreshing on each row click gives a changed selection its names and numbers straight
        // away, not only after the next bind.
        setSelectRowNameAndNumber(evt.getListSelectedRowCollection());
    }

}
