/*
 * Drives a page for browsing researchers one at a time. The caller passes a JSON list of
 * researchers and a starting index; that list is enriched with head images and cached under
 * cache_researchers. For the current researcher, the left side shows header data and a view-mode
 * approval form is embedded in flex_defbox. Previous/next buttons and grid row clicks all move
 * through loadResearcherDef, which records the position in cache_curindex before reloading both
 * areas. Search and refresh also deserialize the list from the cache, so a search result changes
 * only the grid, never the cached list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.entity.bakcadre.ResearSearch;

/**
 * @Description 调研默认页面插件
 */
public final class ResearcherDefFormPlugin extends AbstractFormPlugin implements RowClickEventListener, SearchEnterListener {

    private static final Log logger = LogFactory.getLog(ResearcherDefFormPlugin.class);

    /**
     * Both domain services are looked up from ServiceFactory once per plugin instance, when the
     * field is initialised.
     */
    private final ResearcherDomainService researcherDomainService = (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);
    private final ReportApprDomainService reportApprDomainService = (ReportApprDomainService) ServiceFactory.getService(ReportApprDomainService.class);

    /**
     * This static helper is bound to the soebs_researchernew entity and shared by all instances.
     * It is used only to read person ids and head images.
     */
    private static final HRBaseServiceHelper researcher = new HRBaseServiceHelper("soebs_researchernew");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The next and previous actions each have two controls (flex_next/buttonapnext and
        // flex_pre/buttonappre), and click treats each pair as one action.
        this.addClickListeners("flex_next", "flex_pre", "buttonappre", "buttonapnext", "vec_close", "flex_pplist");
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        String text = searchEnterEvent.getText();
        // The full list is read back from the page cache on every search. Filtering therefore
        // always starts from all researchers rather than from the previous result.
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(getView().getPageCache().get("cache_researchers"));
        if (HRStringUtils.isEmpty(text)) {
            setPersonList(researSearches);
        } else {
            List<ResearSearch> searchRes = new ArrayList<>(researSearches.size());
            for (ResearSearch researSearch : researSearches) {
                // Matching is a plain case-sensitive substring test on name or number. For
                // example, text "12" keeps a researcher numbered "A1203" and drops one numbered
                // "A2013".
                if (researSearch.getName().contains(text) || researSearch.getNumber().contains(text)) {
                    searchRes.add(researSearch);
                }
            }
            setPersonList(searchRes);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        int index = (int) this.getView().getFormShowParameter().getCustomParam("index");
        //查询头像
        List<ResearSearch> researSearchList = queryHeadImg();
        // The enriched list must be cached before loadResearcherDef runs, because that method
        // reads the list from the cache and not from a parameter.
        getView().getPageCache().put("cache_researchers", SerializationUtils.serializeToBase64(researSearchList));
        //加载人员调研初始页面
        loadResearcherDef(index);
        //设置人员列表
        setPersonList(researSearchList);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * Parses the researSearches custom parameter and queries researcher rows by id for global
     * person id and head-sculpture path. Each entry is then given its person id and a full image
     * URL. Entries with no matching row, or with an empty image path, keep whatever personId and
     * headImage they had.
     */
    private List<ResearSearch> queryHeadImg() {
        String researSearchStr = (String) this.getView().getFormShowParameter().getCustomParam("researSearches");
        List<ResearSearch> researSearches = JSONObject.parseArray(researSearchStr, ResearSearch.class);
        List<Long> researcherIds = researSearches.stream().map(ResearSearch::getId).collect(Collectors.toList());
        DynamicObject[] researcherDyns = researcher.query("employee.globalperson.id,employee.headsculpture", new QFilter("id", "in", researcherIds).toArray());
        Map<Long, Long> researcherIdToPersonIdMap = Arrays.stream(researcherDyns).collect(
                Collectors.toMap(researcherDyn -> researcherDyn.getLong("id"), researcherDyn -> researcherDyn.getLong("employee.globalperson.id")));
        Map<Long, String> idToImgMap = Arrays.stream(researcherDyns).collect(
                Collectors.toMap(researcherDyn -> researcherDyn.getLong("id"), researcherDyn -> Objects.toString(researcherDyn.getString("employee.headsculpture"), "")));
        List<Long> personIds = new ArrayList<>(researSearches.size());
        researSearches.forEach(researSearche -> {
            if (researcherIdToPersonIdMap.containsKey(researSearche.getId())) {
                Long personId = researcherIdToPersonIdMap.get(researSearche.getId());
                personIds.add(personId);
                researSearche.setPersonId(personId);
            }
        });
        researSearches.forEach(researSearche -> {
            if (idToImgMap.containsKey(researSearche.getId())) {
                String imgurl = idToImgMap.get(researSearche.getId());
                if (HRStringUtils.isNotEmpty(imgurl)) {
                    researSearche.setHeadImage(HRImageUrlUtil.getImageFullUrl(imgurl));
                }
            }
        });
        return researSearches;
    }

    private void loadResearcherDef(int index) {
        // The index is written to the cache before the range check. Next and previous build on
        // this stored value.
        getView().getPageCache().put("cache_curindex", String.valueOf(index));
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(getView().getPageCache().get("cache_researchers"));
        // Valid positions are 0 to size-1; anything else leaves the page unchanged. With three
        // researchers and index 2, previous stays enabled and next is disabled.
        if (index < 0 || index > researSearches.size() - 1) {
            return;
        }
        getView().setEnable(index != 0, "flex_pre");
        getView().setEnable(index != researSearches.size() - 1, "flex_next");
        Long researcherId = researSearches.get(index).getId();
        //设置头像信息
        setLeftDefData(researSearches.get(index));
        //打开调研审批信息页面
        openResearcherApprPage(researcherId);
    }

    /**
     * 设置调研人员列表
     */
    private void setPersonList(List<ResearSearch> researSearches) {
        getModel().deleteEntryData("entryentity");
        getView().setVisible(researSearches == null || researSearches.size() == 0, "label_nodata");
        if (researSearches == null || researSearches.size() <= 0) {
            return;
        }
        // integerfield receives the entry's own index value, not the grid row. entryRowClick reads
        // it back and uses it as a position in the cached full list, so getIndex must equal that
        // position for clicks on a filtered list to open the right person.
        int[] rowIndex = getModel().batchCreateNewEntryRow("entryentity", researSearches.size());
        EntryGrid resumelist = this.getControl("entryentity");
        resumelist.addRowClickListener(this);
        for (int i = 0; i < researSearches.size(); i++) {
            getModel().setValue("text_name", researSearches.get(i).getName(), rowIndex[i]);
            getModel().setValue("text_number", researSearches.get(i).getNumber(), rowIndex[i]);
            getModel().setValue("integerfield", researSearches.get(i).getIndex(), rowIndex[i]);
            if (Objects.nonNull(researSearches.get(i).getHeadImage())) {
                getModel().setValue("picturefield", researSearches.get(i).getHeadImage(), rowIndex[i]);
            }
        }
    }


    /**
     * 设置左侧人员默认信息
     */
    private void setLeftDefData(ResearSearch researSearch) {
        // Opening a person always hides the person-list panel that flex_pplist shows.
        this.getView().setVisible(Boolean.FALSE, "flex_ppflow");
        DynamicObject researchDyn = researcherDomainService.queryResearcher(researSearch.getId());
        Image image = this.getControl("imageap");
        if (Objects.nonNull(researSearch.getHeadImage())) {
            image.setUrl(researSearch.getHeadImage());
        } else {
            image.setUrl("images/pc/emotion/default_person_82_82.png");
        }
        getModel().setValue("headname", researchDyn.getString("fullname"));
        getModel().setValue("headnumber", researchDyn.getString("fullnumber"));
        getModel().setValue("headempstatus", researchDyn.getString("empstatus.name"));
        // 用工状态
        BakCadreComUtils.handleNullValue2(getView(), "flex_headempstatus", researchDyn.getString("empstatus.name"));
        // Builds the seniority text by wrapping the stored value in two localised strings. For
        // example, seniority 5 gives 司龄5年.
        String companyOld = ResManager.loadKDString("司龄", "TobeIntoPoolListPlugin_4", "sihc-soebs-formplugin", new Object[0]) + researchDyn.getString("seniority") + ResManager.loadKDString("年", "TobeIntoPoolListPlugin_5", "sihc-soebs-formplugin", new Object[0]);
        getModel().setValue("headseniority", companyOld);
        if (Objects.nonNull(researchDyn.getDynamicObject("gender"))) {
            getModel().setValue("headgender", researchDyn.getDynamicObject("gender").getString("name"));
        }
        getModel().setValue("headcompany", researchDyn.getString("company.name"));
        // 任职公司
        BakCadreComUtils.handleNullValue2(getView(), "flex_headcompany", researchDyn.getString("company.name"));
        getModel().setValue("headdepartment", researchDyn.getString("adminorg.name"));
        // 所在部门
        BakCadreComUtils.handleNullValue2(getView(), "flex_headdepartment", researchDyn.getString("adminorg.name"));
        getModel().setValue("headposition", researchDyn.getString("position.name"));
        getModel().setValue("headjob", researchDyn.getString("job.name"));
        BakCadreComUtils.handleNullValue2(getView(), "flex_headposition", researchDyn.getString("position.name"));
        BakCadreComUtils.handleNullValue2(getView(), "flex_headjob", researchDyn.getString("job.name"));

        getModel().setValue("org", getValueNull(researchDyn.getString("org.name")));

        // 判断reportapprid是否为空，若不为空，查询数据设置到模型中，否则，全设置为-
        if (Objects.isNull(researchDyn.get("reportapprid")) || researchDyn.getLong("reportapprid") == 0L) {
            logger.info("reportapprid is null");
            getModel().setValue("reportapprbillno", "-");
            getModel().setValue("idensubject", "-");
            getModel().setValue("idestartdate", null);
            getModel().setValue("reportorg", "-");
            getModel().setValue("repdate", null);
            getModel().setValue("manageorg", "-");
        } else {
            DynamicObject researchApprDyn = reportApprDomainService.queryResearcherAppr(researchDyn.getLong("reportapprid"));
            getModel().setValue("reportapprbillno", getValueNull(researchApprDyn.getString("billno")));
            getModel().setValue("idensubject", getValueNull(researchApprDyn.getString("idensubject")));
            getModel().setValue("idestartdate", researchApprDyn.getDate("idestartdate"));
            getModel().setValue("reportorg", getValueNull(researchApprDyn.getString("reportorg.name")));
            getModel().setValue("repdate", researchApprDyn.getDate("repdate"));
            getModel().setValue("manageorg", getValueNull(researchApprDyn.getString("manageorg.name")));
        }
    }

    /**
     * 格式化date数据
     *
     * @return 结果
     */
    private String formatDate(Date date) {
        // 创建SimpleDateFormat对象
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (Objects.isNull(date)) {
            return null;
        } else {
            return dateFormat.format(date);
        }
    }

    /**
     * Maps null or empty text to "-" so blank header values display as a dash.
     */
    private String getValueNull(String value) {
        if (Objects.isNull(value) || HRStringUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }

    /**
     * 打开调研审批单页面
     */
    private void openResearcherApprPage(Long researcherId) {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flex_defbox");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("soebs_researcherviewappr");
        formShowParameter.setPkId(researcherId);
        // Only the presence of hasRight in the caller's parameters is checked; its value is
        // ignored.
        if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
            formShowParameter.setHasRight(true);
        }
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //当前人员位置
        int index = Integer.parseInt(getView().getPageCache().get("cache_curindex"));
        if ("flex_next".equals(key) || "buttonapnext".equals(key)) {
            loadResearcherDef(index + 1);
        } else if ("flex_pre".equals(key) || "buttonappre".equals(key)) {
            loadResearcherDef(index - 1);
        } else if ("vec_close".equals(key)) {
            this.getView().setVisible(Boolean.FALSE, "flex_ppflow");
            refreshPersonList();
        } else if ("flex_pplist".equals(key)) {
            this.getView().setVisible(Boolean.TRUE, "flex_ppflow");
        }
    }

    /**
     * Clears the search box and redisplays the full cached list, so the grid and the search text
     * stay consistent.
     */
    private void refreshPersonList() {
        Search search = this.getControl("searchap");
        search.setSearchKey("");
        List<ResearSearch> researSearches = (List<ResearSearch>) SerializationUtils.deSerializeFromBase64(getView().getPageCache().get("cache_researchers"));
        setPersonList(researSearches);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        Object indexObj = getModel().getValue("integerfield", row);
        // A row with no stored index falls back to position 0, the first researcher.
        int index = Objects.isNull(indexObj) ? 0 : Integer.parseInt(String.valueOf(indexObj));
        loadResearcherDef(index);
        refreshPersonList();
    }
}
