/*
 * Hosts three configuration pages in the "content" container of one form, with one clickable panel
 * for each page. A click on a panel first checks whether the page now shown has unsaved changes.
 * If it does, a confirm box appears, and the switch happens only when the user picks the exit
 * button; that choice returns through confirmCallBack with the panel key as its callback id. A
 * switch restyles every panel, highlights the chosen one and opens its page, recording the panel
 * key and, for the two bill pages, the generated page id in the page cache. Closing any of the
 * three embedded pages also closes this form.
 */
package kd.sihc.soebs.formplugin.web.config;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部信息业务配置插件
 *
 */
public final class CadreInfoBusConfigPlugin extends AbstractFormPlugin {

    /**
     * Key of the container control that every embedded page is opened into.
     */
    private static final String CONTENT = "content";

    private static final String SOEBS_RESUMEVERSIONCONFIG = "soebs_resumeversionconfig";

    /**
     * 页面缓存 ID
     */
    private static final String CADRE_PAGE_ID = "cadre_pageid";

    /**
     * 标签页切换缓存
     */
    private static final String ITEM_ID = "itemid";

    /**
     * Maps each clickable panel key to the form id it opens. Its key set drives listener
     * registration and the reset of panel styles, so a new entry becomes clickable and styled, but
     * it opens nothing unless showList gets a matching case. The map is static and public, so all
     * instances share it.
     */
    public static Map<String, String> PAGE_MAPPING = new ConcurrentHashMap<>(16);

    private static final String FLEX_ACTIVE0 = "flexactive0";

    private static final String FLEX_ACTIVE1 = "flexactive1";

    private static final String FLEX_ACTIVE2 = "flexactive2";

    static {
        PAGE_MAPPING.put(FLEX_ACTIVE0, "soebs_manageorg");
        PAGE_MAPPING.put(FLEX_ACTIVE1, "soebs_cadresortrulecnf");
        PAGE_MAPPING.put(FLEX_ACTIVE2, SOEBS_RESUMEVERSIONCONFIG);
    }

    /**
     * Fills the three panel captions with localized labels whenever a new data model is created.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        getModel().setValue("manageorg",
                ResManager.loadKDString("干部管理范围", "CadreInfoBusConfigPlugin_0", "sihc-soebs-formplugin", new Object[0]));
        getModel().setValue("orderrule",
                ResManager.loadKDString("干部排序规则", "CadreInfoBusConfigPlugin_1", "sihc-soebs-formplugin", new Object[0]));
        getModel().setValue("config",
                ResManager.loadKDString("参数配置", "CadreInfoBusConfigPlugin_2", "sihc-soebs-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registers click listeners for exactly the keys in PAGE_MAPPING, so click only ever
        // receives panel keys.
        addClickListeners(PAGE_MAPPING.keySet().toArray(new String[0]));

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Opens the management scope list and highlights its panel on each bind, so the container
        // is never empty when the form first shows.
        clickActiveOrder(FLEX_ACTIVE0);
    }

    /**
     * 展示确认弹窗
     *
     * @param key 待切换的节点 Key，作为回调标识
     * @param changeDesc 更改内容描述
     */
    private void showConfirmForm(final String key, String changeDesc) {
        // 自定义提示按钮名称
        HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
        // 取消
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "CadreInfoBusConfigPlugin_4", "sihc-soebs-formplugin", new Object[0]));
        // 直接退出
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "CadreInfoBusConfigPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        // 展示提示框
        getView()
                .showConfirm(ResManager.loadKDString(
                        "检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "CadreInfoBusConfigPlugin_3", "sihc-soebs-formplugin", new Object[0]),
                        changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
                        new ConfirmCallBackListener(key, this), btnNameMaps);
    }

    /**
     * 按钮回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The confirm box is built in showConfirmForm with custom labels: Cancel reads "back to
        // edit" and Yes reads "exit directly".
        super.confirmCallBack(messageBoxClosedEvent);
        // Only Yes performs the switch; any other result leaves the current page and its unsaved
        // edits in place.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 获取自定义参数，用于当点击确定时信息，自动跳转
            String callBackId = messageBoxClosedEvent.getCallBackId();
            // 回调标识不为空时，切换到对应节点
            if (HRStringUtils.isNotEmpty(callBackId)) {
                // The callback id is the panel key passed to showConfirmForm, so this completes
                // the switch that click held back.
                clickActiveOrder(callBackId);
            }
        }
    }

    /**
     * 判断是否可直接切换页面，当前页面数据有更改时弹出确认框
     *
     * @return 数据未更改时返回 true
     */
    private boolean getDataChanged(String key) {
        // 获取页面缓存 ID
        String pageId = getPageCache().get(CADRE_PAGE_ID);
        // 当 pageId 不为空时
        if (HRStringUtils.isNotEmpty(pageId)) {
            // 获取页面 view
            final IFormView formView = getView().getView(pageId);
            // 页面 View 不为空 且数据发生变化
            if (formView != null && formView.getModel().getDataChanged()) {
                // 展示确认弹窗
                showConfirmForm(key, formView.getModel().getChangeDesc());
                // False tells click not to switch now, because the confirm box is already showing
                // and confirmCallBack will switch if the user exits. True, the default, covers no
                // cached page id, a view that can no longer be found, and a view with no changes.
                return false;
            }
        }
        // 直接返回true
        return true;
    }

    /**
     * 展示表单
     */
    private void showForm(String formId, String itemId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        // Every bill page opened here loads the record with this fixed primary key, in view
        // status.
        showParameter.setPkId(1832740956953137152L);
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(CONTENT);
        showParameter.setStatus(OperationStatus.VIEW);
        // The page id is the form id followed by a random UUID, so each opening gets a new id. It
        // is cached under CADRE_PAGE_ID so that getDataChanged can find this embedded view later.
        String pageId = formId + UUID.randomUUID().toString();
        showParameter.setPageId(pageId);
        getPageCache().put(ITEM_ID, itemId);
        getPageCache().put(CADRE_PAGE_ID, pageId);
        // The close callback's action id is the form id, which closedCallBack checks against its
        // list.
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        getView().showForm(showParameter);
    }

    /**
     * 展示列表
     */
    private void showManageForm(String formId, String itemId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(CONTENT);
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        getPageCache().put(ITEM_ID, itemId);
        // The list page caches no page id, so leaving it never prompts about changes. Removing the
        // old id keeps a previous bill view from being checked.
        getPageCache().remove(CADRE_PAGE_ID);
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 当关闭时，获取标识
        String actionId = closedCallBackEvent.getActionId();
        // Holds the same three form ids as the values of PAGE_MAPPING; when any of these embedded
        // pages closes, the host form closes too.
        List<String> actionList = Arrays.asList("soebs_manageorg", "soebs_cadresortrulecnf", SOEBS_RESUMEVERSIONCONFIG);
        if (HRStringUtils.isNotEmpty(actionId) && actionList.contains(actionId)) {
            getView().close();
        }
    }

    /**
     * 点击不同按钮切换样式展示列表
     *
     * @param actionKey 当前切换节点 Key
     */
    private void clickActiveOrder(String actionKey) {

        // 选中后颜色
        Map<String, Object> selectedStyle = new HashMap<>(3);
        // 基础样式
        Map<String, Object> style = new HashMap<>(3);
        // 选中状态
        selectedStyle.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==");
        // 所有
        style.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==");

        // 将所有选项均设置为所有样式
        PAGE_MAPPING.keySet().forEach(key -> getView().updateControlMetadata(key, style));
        // 将选中切换为选中样式
        getView().updateControlMetadata(actionKey, selectedStyle);

        // 选中切换渲染页面
        showList(actionKey);
    }

    /**
     * 渲染页面
     *
     * @param actionKey 当前切换节点 Key
     */
    private void showList(String actionKey) {
        // 按节点展示对应页面
        switch (actionKey) {
            // FLEX_ACTIVE0 opens as a list through showManageForm, and the other two keys open as
            // bill forms through showForm. Any other key opens nothing.
            case FLEX_ACTIVE0:
                // 干部管理范围
                showManageForm("soebs_manageorg", FLEX_ACTIVE0);
                break;
            case FLEX_ACTIVE1:
                // 干部排序规则
                showForm("soebs_cadresortrulecnf", FLEX_ACTIVE1);
                break;
            case FLEX_ACTIVE2:
                // 参数配置
                showForm(SOEBS_RESUMEVERSIONCONFIG, FLEX_ACTIVE2);
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param evt 点击事件
     */
    @Override
    public void click(EventObject evt) {
        // 父类事件
        super.click(evt);
        // 获取当前操作控件
        Control source = (Control)evt.getSource();
        // 获取 key
        String key = source.getKey();

        // True switches at once. False means a confirm box is showing, and the switch waits for
        // confirmCallBack.
        if (getDataChanged(key)) {
            // 切换页面
            clickActiveOrder(key);
        }
    }
}
