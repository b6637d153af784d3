/*
 * Runs a person selector list over an admin organization tree and chooses its rows and display by
 * the list form id. preOpenForm sets a localized caption for one list form. setFilter adds a
 * form-specific filter from getCustomFilter, plus an id = 0 condition outside lookup mode.
 * beforeCreateListDataProvider skips the parent's provider setup for one exact combination of form
 * and custom parameters. packageData blanks end-date cells that fall on or after the day before
 * the system maximum date. getCustomFilter starts from a base of current version, init status 2
 * and data status 1 on every path. For two forms it adds labor relation status ids that its
 * helpers read from cache.
 */
package kd.sihc.soebs.formplugin.web.person;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.query.HRPersonF7AdminOrgTreeListNewPlugin;

public class PersonF7DistinctListPlugin
        extends HRPersonF7AdminOrgTreeListNewPlugin
        implements ItemClickListener {
    private static final Log LOGGER = LogFactory.getLog(PersonF7DistinctListPlugin.class);

    /**
     * The labrelstatusprd value getLaborrelStatus asks for.
     */
    private static final Long LABRELSTATUSPRD_ING = 1010L;

    /**
     * The labrelstatusprd value getLaborrelStatusStp asks for.
     */
    private static final Long LABRELSTATUSPRD_END = 1020L;

    /**
     * The otclassify value required for hrpi_depempf7querylist.
     */
    private static final Long OTCLASSIFY_1010 = 1010L;

    /**
     * The otclassify value required for hrpi_deppromemberf7list.
     */
    private static final Long OTCLASSIFY_1020 = 1020L;

    public PersonF7DistinctListPlugin() {
        super(new OrgTreeModel(
                OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
                OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(),
                Boolean.FALSE,
                Boolean.TRUE,
                Boolean.FALSE));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);

        // Only a list show parameter carries a bill form id; any other parameter keeps its
        // caption.
        if (event.getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
            final String billFormId = formShowParameter.getBillFormId();
            if ("hrpi_employeelist".equals(billFormId)) {
                String tip =
                        ResManager.loadKDString(
                                "人员",
                                "PersonF7DistinctListPlugin_1",
                                "sihc-soebs-formplugin",
                                new Object[0]);
                event.getFormShowParameter().setCaption(tip);
            }
        }

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String listModel = (String) formShowParameter.getCustomParam("listmodel");
        IListView view = (IListView) this.getView();
        String billFormId = view.getBillFormId();
        String queryLastOnBrd = (String) formShowParameter.getCustomParam("querylastonbrd");
        // The parent's provider setup is skipped only when all three hold: the form is
        // hrpi_employeequitf7list, listmodel is "search", and querylastonbrd is "querylastonbrd".
        // In every other case the default behavior runs.
        if (!"hrpi_employeequitf7list".equals(billFormId) || !"search".equals(listModel) || !"querylastonbrd".equals(queryLastOnBrd)) {
            super.beforeCreateListDataProvider(args);
        }
    }

    @Override
    public void packageData(PackageDataEvent dataEvent) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) dataEvent.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Five end-date columns are checked; a null date or any other column is left as formatted.
        if (
                "lastworkdate".equals(fieldKey)
                        || "hrpi_empposorgrel.sysenddate".equals(fieldKey)
                        || "hrpi_empposorgrel.lastworkdate".equals(fieldKey)
                        || "hrpi_empentrel.sysenddate".equals(fieldKey)
                        || "hrpi_empentrel.enddate".equals(fieldKey)) {
            Date endDate = dataEvent.getRowData().getDate(fieldKey);
            if (endDate != null) {
                try {
                    // An open-ended end date is shown as a single space. An exception is logged
                    // and leaves the cell's value untouched.
                    if (getMaxDate(endDate)) {
                        dataEvent.setFormatValue(" ");
                    }
                } catch (Exception e) {
                    LOGGER.error("packageEndDataException", e);
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        QFilter filter = this.getCustomFilter();
        setFilterEvent.getQFilters().add(filter);

        // Outside lookup (selection) mode, the list is further limited to rows whose id is 0.
        boolean lookUp = ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
        if (!lookUp) {
            setFilterEvent.getQFilters().add(new QFilter("id", "=", Long.valueOf(0L)));
        }
    }

    /**
     * Tests whether a date falls on or after the day before the system maximum date; the four
     * conditions reduce to that. With maximum day M, days M-1, M and later give true, and M-2
     * gives false. Null or a formatting error gives false.
     */
    public static boolean getMaxDate(Date endDate) {
        if (endDate == null) {
            return false;
        } else {
            try {
                // The date goes through the helper's format and parse before the day-wise
                // comparisons below.
                endDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(endDate));
                return HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.getSysMaxDate())
                        || HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L))
                        || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.getSysMaxDate())
                        || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L));
            } catch (Exception e) {
                LOGGER.error("listGetMaxDateError", e);
                return false;
            }
        }
    }

    private QFilter getCustomFilter() {
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter initFinishFilter = new QFilter("initstatus", "=", "2");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        currentFilter.and(initFinishFilter).and(dataStatusFilter);
        IListView view = (IListView) this.getView();
        String billFormId = view.getBillFormId();
        QFilter cFilter;
        QFilter lastFilter;
        QFilter notFindFilter;

        // Each form id adds its own conditions to the base filter; a form id matching none of the
        // branches gets only the base filter.
        if (HRStringUtils.equals("hrpi_depempf7querylist", billFormId)) {
            cFilter = new QFilter("otclassify", "=", OTCLASSIFY_1010);
            currentFilter.and(cFilter);
        } else if (!HRStringUtils.equals("hrpi_employeef7redlist", billFormId) && !HRStringUtils.equals("soebs_employeef7querylist", billFormId)) {
            if (HRStringUtils.equals("hrpi_empf7redlistvague", billFormId)) {
                cFilter = new QFilter("businessstatus", "=", "1");
                lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
                notFindFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
                notFindFilter.and("hrpi_empposorgrel.isprimary", "=", "1");
                // Also requires the primary current position record and a labor relation type
                // class of 1010 or 1020.
                notFindFilter.and("laborreltype.laborreltypecls", "in", new Long[]{1010L, 1020L});
                currentFilter.and(cFilter).and(lastFilter).and(notFindFilter);
            } else if (HRStringUtils.equals("hrpi_employeef7querylist", billFormId)) {
                cFilter = new QFilter("businessstatus", "=", "1");
                lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
                notFindFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
                currentFilter.and(cFilter).and(lastFilter).and(notFindFilter);
            } else if (HRStringUtils.equals("hrpi_personf7querylist", billFormId)) {
                // Limits the list to labor relation statuses whose period is LABRELSTATUSPRD_ING.
                cFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", getLaborrelStatus());
                currentFilter.and(cFilter);
            } else if (HRStringUtils.equals("hrpi_deppromemberf7list", billFormId)) {
                cFilter = new QFilter("otclassify", "=", OTCLASSIFY_1020);
                currentFilter.and(cFilter);
            } else if (HRStringUtils.equals("hrpi_employeequitf7list", billFormId)) {
                // Takes statuses whose period is LABRELSTATUSPRD_END and the latest position
                // record.
                cFilter = new QFilter("laborrelstatus", "in", getLaborrelStatusStp());
                lastFilter = new QFilter("hrpi_empposorgrel.islatestrecord", "=", "1");
                currentFilter.and(cFilter).and(lastFilter);
            } else if (HRStringUtils.equals("hrpi_employeelist", billFormId)) {
                cFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
                currentFilter.and(cFilter);
            }
        } else {
            cFilter = new QFilter("businessstatus", "=", "1");
            lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
            notFindFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
            notFindFilter.and("hrpi_empposorgrel.isprimary", "=", "1");
            notFindFilter.and("laborreltype.laborreltypecls", "in", new Long[]{1010L, 1020L});
            currentFilter.and(cFilter).and(lastFilter).and(notFindFilter);
        }

        return currentFilter;
    }

    /**
     * Collects the ids of enabled labor relation statuses with period LABRELSTATUSPRD_ING from the
     * cache; if nothing matches, it returns an empty list.
     */
    private static List<Long> getLaborrelStatus() {
        List<Long> laborrelStatus = new ArrayList<>(1);
        QFilter qFilter = new QFilter("labrelstatusprd", "in", new Long[]{LABRELSTATUSPRD_ING});
        QFilter enableFilter = new QFilter("enable", "=", "1");
        Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id", new QFilter[]{qFilter, enableFilter});
        if (!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach((labrel) -> {
                laborrelStatus.add(Long.valueOf(labrel.getLong("id")));
            });
        }

        return laborrelStatus;
    }

    /**
     * Like getLaborrelStatus, but matches period LABRELSTATUSPRD_END with an equality filter; an
     * empty cache result yields an empty list.
     */
    private static List<Long> getLaborrelStatusStp() {
        List<Long> laborrelStatusStp = new ArrayList<>(1);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter sFilter = new QFilter("labrelstatusprd", "=", LABRELSTATUSPRD_END);
        Map<Object, DynamicObject> stpMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id", new QFilter[]{sFilter, enableFilter});
        if (!CollectionUtils.isEmpty(stpMap)) {
            stpMap.values().forEach((labrel) -> {
                laborrelStatusStp.add(Long.valueOf(labrel.getLong("id")));
            });
        }

        return laborrelStatusStp;
    }
}
