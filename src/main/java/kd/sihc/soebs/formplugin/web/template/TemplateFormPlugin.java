/*
 * Maintains the form's keyword mapping entry (varmap_entryentity) from two sources kept as JSON in
 * the page cache. One source is the keywords found in an uploaded Word file; the other is a
 * key-to-value map of variables from the business template chosen for the current scenario. Data
 * binding rebuilds both caches from the saved record, uploads and removals update the keyword
 * cache, and scenario or template field changes update the variable cache. Each of these paths
 * then rebuilds the entry rows through the template helper. For the standard-evaluation scenario
 * two extra fields are shown; for other scenarios they are hidden and cleared.
 */
package kd.sihc.soebs.formplugin.web.template;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.business.template.KeywordMappingServiceHelper;
import kd.sihc.soebs.business.template.TemplatePluginHelper;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * @Description 模板信息维护
 */
public final class TemplateFormPlugin extends HRDataBaseEdit implements UploadListener {

    /**
     * Key of the attachment panel that holds the Word file. Both the upload listener and the
     * standard-evaluation keyword load read from it.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    /**
     * Page cache key for the JSON array of keywords, taken from the Word file or from the saved
     * entry's wordvar column.
     */
    private static final String CACHE_WORD_KEY_JSON = "word_key_json";

    /**
     * Page cache key for the JSON object of template variables for the current scenario and
     * template.
     */
    private static final String CACHE_TEMPLATE_KEY_JSON = "template_key_json";

    /** 日志工具 */
    private static Log LOG = LogFactory.getLog(TemplateFormPlugin.class);

    /**
     * Registering this plugin as the panel's upload listener is what makes afterUpload and
     * afterRemove fire.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        attachmentPanel.addUploadListener(this);
    }

    /**
     * 上传附件完成后，获取替换词
     *
     * @param evt
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        // Only the first uploaded file is read, and its url is passed to the keyword parser.
        Map<String, Object> map = (Map<String, Object>) evt.getUrls()[0];
        String url = (String)map.get("url");
        List<String> successWords = KeywordMappingServiceHelper.getKeyWordList(url);
        // The keyword list is cached before any scenario check, so later template changes can
        // match against it.
        this.getView().getPageCache().put(CACHE_WORD_KEY_JSON, JSON.toJSONString(successWords));
        LOG.info("TemplateFormPlugin successWords :{}", successWords);

        String scenario = (String)this.getModel().getValue("bizscenario");
        //标准表单、任免记录、标准考评时，把word模板中的键值加载在表单中
        if (HRStringUtils.equals(BizScenarioEnum.STD_FORM.getType(), scenario)
            || HRStringUtils.equals(BizScenarioEnum.APPOINTMENT_RECORD.getType(), scenario)
            || HRStringUtils.equals(BizScenarioEnum.STD_EVAL.getType(), scenario)) {
            List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithExpectedSize(16);
            for (String successWord : successWords) {
                KeyWordMappingEntryParam param = new KeyWordMappingEntryParam();
                param.setWordField(successWord);
                // Every row built this way gets common variable id 1.
                param.setCommonVarId(1L);
                //取{}里面的字符串
                String word = successWord.substring(successWord.indexOf("{") + 1, successWord.indexOf("}"));
                param.setLang(word);
                keyWordMappingParams.add(param);
            }
            TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
        } else {
            // Other scenarios keep only the keywords that are also keys of the cached template
            // map. Without a cached map, the entry is left as it is.
            String cacheValue = this.getView().getPageCache().get(CACHE_TEMPLATE_KEY_JSON);
            if (HRStringUtils.isNotEmpty(cacheValue)) {
                Map<String, String> templateMap = JSON.parseObject(cacheValue, Map.class);
                //移除word模板中不存在的键
                successWords.removeIf(word -> !templateMap.containsKey(word));
                List<KeyWordMappingEntryParam> keyWordMappingParams =
                    TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(templateMap, successWords);
                if (keyWordMappingParams != null) {
                    TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
                }
            }
        }
    }

    /**
     * 数据绑定后完成后，获取替换词
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both caches are cleared first, so values from a previous binding on the same page cannot
        // carry over into this record.
        this.getPageCache().remove(CACHE_WORD_KEY_JSON);
        this.getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
        long pkValue = (long)this.getModel().getDataEntity().getPkValue();
        Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
        // Runs before the early return, so field visibility is also set for a new record.
        setVisibleForEvalFiled();
        // A zero primary key without the iscopy parameter is a new record with nothing to restore.
        // A record opened as a copy continues even with key 0.
        if (pkValue == 0 && isCopy == null) {
            return;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("varmap_entryentity");
        // The keyword cache is rebuilt from the saved rows' wordvar values rather than by parsing
        // the Word file again.
        if (entryEntity != null && entryEntity.size() > 0) {
            List<String> collect =
                entryEntity.stream().map(entry -> entry.getString("wordvar")).collect(Collectors.toList());
            this.getPageCache().put(CACHE_WORD_KEY_JSON, JSON.toJSONString(collect));
        }
        String scenario = (String)this.getModel().getValue("bizscenario");
        WordFileTemplateDomainService word = new WordFileTemplateDomainService();
        Map<String, String> templateMap = new HashMap<>(16);
        // The template variables are looked up by a different id per scenario. These two scenarios
        // use the record's own key, appointment records use the print template's printtplid.id,
        // and notices and issued documents use the chosen business template's id.
        if (HRStringUtils.equals(BizScenarioEnum.CADRE_RESUME_99.getType(), scenario)
            || HRStringUtils.equals(BizScenarioEnum.APPOINTMENT_APPROVAL.getType(), scenario)) {
            Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, pkValue);
            templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
        } else if (HRStringUtils.equals(BizScenarioEnum.APPOINTMENT_RECORD.getType(), scenario)) {
            //任免记录审批单场景
            DynamicObject printTemplate = this.getModel().getDataEntity().getDynamicObject("bosprinttemplate");
            if (printTemplate != null) {
                Map<String, String> bizTemplateVarByType =
                    word.getBizTemplateVarByType(scenario, printTemplate.getString("printtplid.id"));
                templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
            }
        } else if (HRStringUtils.equals(BizScenarioEnum.PUBLIC_NOTICE.getType(), scenario)
            || HRStringUtils.equals(BizScenarioEnum.ISSUE_DOCUMENT.getType(), scenario)) {
            long templateId = this.getModel().getDataEntity().getLong("biztemplate.id");
            // An id of 0 means no business template is set, so the map stays empty.
            if (templateId != 0) {
                // 业务模板类：发文单、公示单
                Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, templateId);
                templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
            }
        }
        // Only a non-empty map is cached. Otherwise the template cache stays cleared from the
        // start of the method.
        if (templateMap != null && templateMap.size() > 0) {
            this.getPageCache().put(CACHE_TEMPLATE_KEY_JSON, JSON.toJSONString(templateMap));
            LOG.info("TemplateFormPlugin templateMap :{}", templateMap);
        } else {
            LOG.info("TemplateFormPlugin templateMap is null");
        }
    }

    /**
     * 属性改变后，获取替换词
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Two kinds of change are handled: the scenario field, and the business or print template
        // reference fields.
        String name = args.getProperty().getName();
        if (HRStringUtils.equals("bizscenario", name)) {
            setVisibleForEvalFiled();
            String scenario = (String)this.getModel().getValue("bizscenario");
            // For scenario codes "1", "2" and the standard form, variables are looked up by the
            // record's own primary key.
            if (HRStringUtils.equals("1", scenario)
                || HRStringUtils.equals("2", scenario)
                || HRStringUtils.equals(BizScenarioEnum.STD_FORM.getType(), scenario)) {
                WordFileTemplateDomainService word = new WordFileTemplateDomainService();
                Map<String, String> bizTemplateVarByType =
                    word.getBizTemplateVarByType(scenario, this.getModel().getDataEntity().getPkValue());
                Map<String, String> templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
                // An empty variable map clears both the entry rows and the template cache, so no
                // rows from the previous scenario remain.
                if (templateMap == null || templateMap.size() == 0) {
                    //移除无用的缓存值
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    this.getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
                    return;
                }
                showEntryKeys(templateMap);
            } else if (HRStringUtils.equals(BizScenarioEnum.STD_EVAL.getType(), scenario)) {
                // Standard evaluation instead parses the Word file already on the attachment
                // panel.
                setEntityForEvalFiled();
            } else {
                // Any other scenario drops the rows and the cached variables until a template is
                // chosen.
                this.getView().getModel().deleteEntryData("varmap_entryentity");
                this.getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
            }
        } else if (HRStringUtils.equals("bosprinttemplate", name) || HRStringUtils.equals("biztemplate", name)) {
            DynamicObject template = this.getModel().getDataEntity().getDynamicObject(name);
            String scenario = (String)this.getModel().getValue("bizscenario");
            if (template != null) {
                WordFileTemplateDomainService word = new WordFileTemplateDomainService();
                // The id is a Long for a business template but the printtplid.id string for a
                // print template. The lookup receives whichever applies.
                Object templateId = template.getLong("id");
                if (HRStringUtils.equals("bosprinttemplate", name)) {
                    templateId = template.getString("printtplid.id");
                }
                Map<String, String> bizTemplateVarByType = word.getBizTemplateVarByType(scenario, templateId);
                Map<String, String> templateMap = TemplatePluginHelper.handleTemplateVar(bizTemplateVarByType);
                if (templateMap == null || templateMap.size() == 0) {
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    this.getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
                    return;
                }
                showEntryKeys(templateMap);
            } else {

                //无业务模板且无打印模板时，移除可能残留的键值
                Object bizTemplate = this.getModel().getValue("biztemplate");
                Object printTemplate = this.getModel().getValue("bosprinttemplate");
                // When a template field is emptied, rows are cleared only for scenario codes "3",
                // "4" and "5", and only when neither template field holds a value.
                List<String> scenarioList = Arrays.asList("3", "4", "5");
                if (scenario != null && scenarioList.contains(scenario) && bizTemplate == null
                    && printTemplate == null) {
                    this.getView().getModel().deleteEntryData("varmap_entryentity");
                    this.getPageCache().remove(CACHE_TEMPLATE_KEY_JSON);
                }
            }
        }
    }

    /**
     * 根据当前的 模板设置应该显示的键值列表信息
     * 
     * @param templateMap
     */
    private void showEntryKeys(Map<String, String> templateMap) {
        // The map is cached first, so that later uploads in other scenarios can filter against it.
        this.getPageCache().put(CACHE_TEMPLATE_KEY_JSON, JSON.toJSONString(templateMap));
        LOG.info("TemplateFormPlugin templateMap : {}", templateMap);
        String cacheValue = this.getView().getPageCache().get(CACHE_WORD_KEY_JSON);
        List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithCapacity(templateMap.size());
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            List<String> wordKeyList = JSON.parseArray(cacheValue, String.class);
            String scenario = (String)this.getModel().getValue("bizscenario");
            // For the standard form every cached keyword becomes a row, and the template map does
            // not filter them.
            if (HRStringUtils.equals(BizScenarioEnum.STD_FORM.getType(), scenario)) {
                for (String successWord : wordKeyList) {
                    KeyWordMappingEntryParam param = new KeyWordMappingEntryParam();
                    param.setWordField(successWord);
                    param.setCommonVarId(1L);
                    //如果是标准表单，取{}里面的字符串
                    String word = successWord.substring(successWord.indexOf("{") + 1, successWord.indexOf("}"));
                    param.setLang(word);
                    keyWordMappingParams.add(param);
                }
                TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
            } else {
                //移除word模板中不存在当前业务场景模板中的键
                wordKeyList.removeIf(key -> !templateMap.containsKey(key));
                keyWordMappingParams =
                    TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(templateMap, wordKeyList);
                TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
            }
        } else {
            // With no Word keywords cached, rows are built from the template map's values alone.
            List<String> templateList = new ArrayList<>(templateMap.values());
            keyWordMappingParams = TemplatePluginHelper.template2KeyWordMappingEntryParams(templateList);
            TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
        }
    }

    /**
     * 删除word文件后，处理关键词
     * 
     * @param evt
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        // With the file gone its keywords no longer apply. Rows fall back to the template values
        // if a template map is cached; otherwise the entry is emptied.
        this.getPageCache().remove(CACHE_WORD_KEY_JSON);
        String templateCache = this.getPageCache().get(CACHE_TEMPLATE_KEY_JSON);
        if (HRStringUtils.isNotEmpty(templateCache)) {
            Map<String, String> templateMap = JSON.parseObject(templateCache, Map.class);
            List<String> templateList = new ArrayList<>(templateMap.values());
            List<KeyWordMappingEntryParam> keyWordMappingEntryParams =
                TemplatePluginHelper.template2KeyWordMappingEntryParams(templateList);
            TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingEntryParams);
        } else {
            this.getView().getModel().deleteEntryData("varmap_entryentity");
        }
    }

    /**
     * 标准考评相关字段是否显示
     */
    private void setVisibleForEvalFiled() {
        // Reads the scenario from the data entity, the same value propertyChanged reads after a
        // scenario change.
        String bizscenario = this.getView().getModel().getDataEntity().getString("bizscenario");
        if (BizScenarioEnum.STD_EVAL.getType().equals(bizscenario)) {
            this.getView().setVisible(Boolean.TRUE, "evalscen", "evalreporttype");
        } else {
            this.getView().setVisible(Boolean.FALSE, "evalscen", "evalreporttype");
            // The hidden fields are also cleared, so values entered under standard evaluation are
            // not kept for another scenario.
            this.getView().getModel().setValue("evalscen", null);
            this.getView().getModel().setValue("evalreporttype", null);
        }
    }

    /**
     * 标准考评，新增/修改时，自动获取word模板里面的关键词，并加载在表单中
     */
    private void setEntityForEvalFiled() {
        AttachmentPanel attachPanel = this.getControl(ATTACHMENTPANELAP);
        List<Map<String, Object>> attachments = attachPanel.getAttachmentData();
        // With no attachment the entry rows are left unchanged; with several attachments only the
        // first file is parsed.
        if (attachments != null && attachments.size() > 0) {
            String url = (String)attachments.get(0).get("url");
            List<KeyWordMappingEntryParam> keyWordMappingParams = getKeyWordMappingEntryParam(url);
            TemplatePluginHelper.createEntryEntity(this.getView(), keyWordMappingParams);
        }
    }

    /**
     * Builds one row per keyword found at the url, in the same form as afterUpload: common
     * variable id 1 and the braced text as the language value.
     */
    private List<KeyWordMappingEntryParam> getKeyWordMappingEntryParam(String url) {
        List<String> successWords = KeywordMappingServiceHelper.getKeyWordList(url);
        List<KeyWordMappingEntryParam> keyWordMappingParams = Lists.newArrayListWithExpectedSize(16);
        for (String successWord : successWords) {
            KeyWordMappingEntryParam param = new KeyWordMappingEntryParam();
            param.setWordField(successWord);
            param.setCommonVarId(1L);
            //如果是标准考评，取{}里面的字符串
            String word = successWord.substring(successWord.indexOf("{") + 1, successWord.indexOf("}"));
            param.setLang(word);
            keyWordMappingParams.add(param);
        }
        return keyWordMappingParams;
    }
}
