// Stand-in for the platform: the view of an open form. It holds the data model and the plug-ins,
// fires their events in the platform's order and logs every effect to the run's log.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import host.FormHost;
import host.FormMeta;
import host.Run;
import host.Values;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.base.BaseShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {
    protected final FormShowParameter showParameter;
    protected final FormMeta meta;
    protected final AbstractFormDataModel model = new AbstractFormDataModel(this);
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, List<ClickListener>> clickListeners = new LinkedHashMap<>();
    private final Map<String, List<ItemClickListener>> itemClickListeners = new LinkedHashMap<>();
    private final Map<String, List<BeforeF7SelectListener>> f7Listeners = new LinkedHashMap<>();
    private final Map<String, kd.bos.orm.query.QFilter> f7Filters = new LinkedHashMap<>();
    private final Map<String, List<BeforeQuickAddNewListener>> quickAddListeners = new LinkedHashMap<>();
    private final Map<String, ConfirmCallBackListener> confirms = new LinkedHashMap<>();
    private final Map<String, String> confirmValues = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<FormShowParameter> shown = new ArrayList<>();
    private FormView parent;
    private Object returnData;
    private boolean closed;
    private OperationStatus status;

    public FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        this.meta = new FormMeta(showParameter.getFormId());
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(showParameter.getFormId() + "-page" + (Run.views.size() + 1));
        }
        Run.views.add(this);
    }

    public FormMeta getMeta() {
        return meta;
    }

    public void setParent(FormView parent) {
        this.parent = parent;
    }

    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public boolean isClosed() {
        return closed;
    }

    public void log(String effect) {
        Run.log("[" + showParameter.getFormId() + "] " + effect);
    }

    protected void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Opens the form: preOpenForm, initialize, registerListener, the data events, beforeBindData, afterBindData. */
    public boolean open() {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(showParameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            log("open cancelled " + Values.show(pre.getCancelMessage()));
            return false;
        }
        kd.bos.form.events.LoadCustomControlMetasArgs metas = new kd.bos.form.events.LoadCustomControlMetasArgs(showParameter);
        fire(p -> p.loadCustomControlMetas(metas));
        metas.getItems().forEach(item -> log("customControl " + JSON.toJSONString(item)));
        if (showParameter.getCaption() != null) {
            log("caption " + showParameter.getCaption() + " " + showParameter.getStatus());
        }
        fire(IFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        showEmbedForms();
        return true;
    }

    /** Shows the embedded forms the form's layout ("bos_formmeta") holds, in layout order. */
    private void showEmbedForms() {
        kd.bos.metadata.form.FormMetadata layout = kd.bos.metadata.form.FormMetadata.of(showParameter.getFormId());
        if (layout != null) {
            embedKeys(layout.getItems()).forEach(key -> this.<kd.bos.form.control.embedform.EmbedForm>getControl(key).showForm());
        }
    }

    private static List<String> embedKeys(List<kd.bos.metadata.form.ControlAp<?>> items) {
        List<String> keys = new ArrayList<>();
        for (kd.bos.metadata.form.ControlAp<?> ap : items) {
            if (ap instanceof kd.bos.metadata.form.control.embedform.EmbedFormAp) {
                keys.add(ap.getKey());
            }
            keys.addAll(embedKeys(ap.children()));
        }
        return keys;
    }

    /** Loads the row of the show parameter's pk, or creates new data. */
    protected void loadData() {
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        DynamicObject row = pk == null ? null : Run.store.find(meta.entity(), pk);
        if (pk != null && row == null) {
            log("no " + meta.entity() + " row " + pk + ": new data");
        }
        model.beginInit();
        if (row != null) {
            model.setDataEntity(Values.copy(row));
            model.endInit();
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            model.createNewData();
            model.endInit();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
    }

    public void firePropertyChanged(PropertyChangedArgs e) {
        fire(p -> p.propertyChanged(e));
    }

    public void addClickListener(String key, ClickListener listener) {
        List<ClickListener> listeners = clickListeners.computeIfAbsent(key, k -> new ArrayList<>());
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addItemClickListener(String key, ItemClickListener listener) {
        itemClickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    public void addF7Listener(String key, BeforeF7SelectListener listener) {
        f7Listeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    public void setF7Filter(String key, kd.bos.orm.query.QFilter filter) {
        f7Filters.put(key, filter);
    }

    /** Opens the F7 list of a base-data field (its entity from the metadata), filtered by the field's filter, after its listeners saw it. */
    public void f7(String field, int row) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(meta.basedataOf(field));
        parameter.setLookUp(true);
        if (f7Filters.get(field) != null) {
            parameter.getListFilterParameter().getQFilters().add(f7Filters.get(field));
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(getControl(field), new DynamicProperty(field), row, parameter);
        f7Listeners.getOrDefault(field, new ArrayList<>()).forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            log("f7 " + field + " cancelled");
            return;
        }
        parameter.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        log("f7 " + field + " filters " + parameter.getListFilterParameter().getQFilters());
        showForm(parameter);
    }

    public void addQuickAddListener(String key, BeforeQuickAddNewListener listener) {
        quickAddListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    /** Opens the quick-add form of a base-data field (its entity from the metadata) after its listeners saw it. */
    public void quickAdd(String field) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(meta.basedataOf(field));
        BeforeQuickAddNewEvent e = new BeforeQuickAddNewEvent(getControl(field), parameter);
        quickAddListeners.getOrDefault(field, new ArrayList<>()).forEach(l -> l.beforeQuickAddNew(e));
        if (e.isCancel()) {
            log("quickadd " + field + " cancelled");
            return;
        }
        showForm(parameter);
    }

    /** A click on a control reaches the listeners registered on it: beforeClick, then click. */
    public void click(String key) {
        getControl(key); // a control is built (and a plug-in may supply it) when its event arrives
        List<ClickListener> listeners = clickListeners.getOrDefault(key, new ArrayList<>());
        if (listeners.isEmpty()) {
            log("click " + key + ": no listener");
            return;
        }
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(l -> l.beforeClick(before));
        if (before.isCancel()) {
            log("click " + key + " cancelled");
            return;
        }
        listeners.forEach(l -> l.click(new EventObject(control)));
    }

    /** A toolbar item click reaches each item listener once; an operation key then runs that operation. */
    public void itemClick(String itemKey, String operationKey) {
        Set<ItemClickListener> listeners = new LinkedHashSet<>();
        itemClickListeners.values().forEach(listeners::addAll);
        Control toolbar = getControl(itemClickListeners.isEmpty() ? "toolbarap" : itemClickListeners.keySet().iterator().next());
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operationKey);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (before.isCancel()) {
            log("item " + itemKey + " cancelled");
            return;
        }
        listeners.forEach(l -> l.itemClick(new ItemClickEvent(toolbar, itemKey, operationKey)));
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
    }

    /** Answers the open confirm box with this callback id. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(callBackId);
        if (listener == null) {
            log("no confirm " + callBackId);
            return;
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId, result);
        e.setCustomVaule(confirmValues.remove(callBackId));
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(e);
        } else {
            fire(p -> p.confirmCallBack(e));
        }
    }

    /** Tells the plug-in of a close callback that a shown form closed with this data. */
    public void closedCallBack(CloseCallBack callBack, Object data) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        Object target = callBack.getPlugin();
        fire(p -> {
            if (p == target || p.getClass().getName().equals(target)) {
                p.closedCallBack(e);
            }
        });
    }

    /** The close callback with this action id of the latest form shown from here. */
    public CloseCallBack shownCallBack(String actionId) {
        for (FormShowParameter parameter : shown) {
            if (parameter.getCloseCallBack() != null && actionId.equals(parameter.getCloseCallBack().getActionId())) {
                return parameter.getCloseCallBack();
            }
        }
        return null;
    }

    /** The data objects an operation runs on: the form's own. */
    protected DynamicObject[] operationData() {
        return new DynamicObject[]{model.getDataEntity()};
    }

    /** The options of the operation being invoked. */
    private OperateOption operating = OperateOption.create();

    /** The operation run on the server, on the operation's data with the options the form gave it, where the entity
     * names an operation plug-in for it; null where it names none. */
    protected OperationResult onServer(String entity, String operateKey) {
        return kd.bos.servicehelper.operation.OperationServiceHelper.plugin(entity, operateKey) == null ? null
                : kd.bos.servicehelper.operation.OperationServiceHelper.executeOperate(operateKey, entity, operationData(), operating);
    }

    /** What the platform does for an operation: save and delete write the store, refresh reloads and binds the
     * stored data; any other key just succeeds. */
    protected void perform(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        OperationResult done = onServer(meta.entity(), operateKey);
        if ("save".equals(operateKey)) {
            // the save's operation plug-in, where the entity names one, runs first on the server; a refusal saves nothing
            if (done != null && !done.isSuccess()) {
                result.setSuccess(false);
                return;
            }
            Run.store.save(data);
            result.getSuccessPkIds().add(data.getPkValue());
            model.setDataChanged(false);
            if (showParameter instanceof BillShowParameter) {
                // saved new data: the page now shows that row (a refresh reloads it)
                ((BillShowParameter) showParameter).setPkId(data.getPkValue());
                showParameter.setStatus(OperationStatus.EDIT);
            }
        } else if (done != null) {
            // an operation the entity gives an operation plug-in runs on the server
            result.setSuccess(done.isSuccess());
            result.getSuccessPkIds().addAll(done.getSuccessPkIds());
        } else if ("delete".equals(operateKey)) {
            Run.store.delete(meta.entity(), data.getPkValue());
            result.getSuccessPkIds().add(data.getPkValue());
        } else if ("refresh".equals(operateKey)) {
            loadData();
            fire(p -> p.beforeBindData(new EventObject(this)));
            fire(p -> p.afterBindData(new EventObject(this)));
        } else if ("moveentryup".equals(operateKey) || "moveentrydown".equals(operateKey)) {
            moveEntryRows("moveentryup".equals(operateKey) ? -1 : 1);
        } else if ("deleteentry".equals(operateKey)) {
            String entry = meta.entries().isEmpty() ? "entryentity" : meta.entries().get(0);
            model.deleteEntryRows(entry, this.<EntryGrid>getControl(entry).getSelectRows());
        }
    }

    /** Moves the selected rows of the form's (first) entry one place up or down; the selection goes along. */
    private void moveEntryRows(int step) {
        String entry = meta.entries().isEmpty() ? "entryentity" : meta.entries().get(0);
        EntryGrid grid = getControl(entry);
        int[] rows = grid.getSelectRows();
        if (step < 0) {
            model.moveEntryRowsUp(entry, rows);
        } else {
            model.moveEntryRowsDown(entry, rows);
        }
        int size = model.getEntryRowCount(entry);
        grid.selectRows(Arrays.stream(rows).map(row -> row + step >= 0 && row + step < size ? row + step : row).toArray());
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option, operationData());
        operate.setView(this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            log("op " + operateKey + " cancelled" + (before.getCancelMessage() == null ? "" : " " + before.getCancelMessage()));
            return result;
        }
        operating = operate.getOption();
        perform(operateKey, result);
        log("op " + operateKey + (result.isSuccess() ? " ok" : " failed"));
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = layoutControl(key);
            control = control != null ? control : meta.newControl(key);
            if (control != null) {
                control.setKey(key);
                control.setView(this);
                // kept before onGetControl, so a getControl of the same key inside it finds this control
                controls.put(key, control);
            }
            OnGetControlArgs e = new OnGetControlArgs(this, key, control);
            fire(p -> p.onGetControl(e));
            control = e.getControl();
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /** A control of the form's stored layout ("bos_formmeta"): embedded forms, panels, anchors; else null. */
    private Control layoutControl(String key) {
        kd.bos.metadata.form.FormMetadata layout = kd.bos.metadata.form.FormMetadata.of(showParameter.getFormId());
        kd.bos.metadata.form.ControlAp<?> ap = layout == null ? null : layout.find(key);
        String type = ap == null ? null : ap.getRow().getString("type");
        return "EmbedFormAp".equals(type) ? new kd.bos.form.control.embedform.EmbedForm()
                : "FlexPanelAp".equals(type) ? new kd.bos.form.container.Container()
                : "AnchorControlAp".equals(type) ? new kd.bos.ext.form.control.AnchorControl() : null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta.entity();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        for (FormView view : Run.views) {
            if (view.getPageId().equals(pageId) && !view.closed) {
                return view;
            }
        }
        return null;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * setVisible and the two setEnable methods below only log the call. The platform's view also
     * shows, hides, enables or disables those controls on the client; this stub keeps no such
     * state, so nothing can read it back.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        log("setVisible " + visible + " " + Arrays.toString(keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        log("setEnable " + enable + " " + Arrays.toString(keys));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        log("setEnable " + enable + " row " + row + " " + Arrays.toString(keys));
    }

    @Override
    public void showTipNotification(String message) {
        log("tip " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("error " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("success " + message);
    }

    @Override
    public void showMessage(String message) {
        log("message " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, null, options, ConfirmTypes.Default, null, null);
    }

    /**
     * The platform displays a message box on the client. This stub only logs the text and keeps
     * the listener under its callback id until answerConfirm plays the user's answer. A box
     * without a listener is logged under the empty id and can never be answered.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        String id = listener == null ? "" : listener.getCallBackId();
        if (listener != null) {
            confirms.put(id, listener);
        }
        log("confirm[" + id + "] " + message + (detail == null ? "" : " | " + detail) + " " + options
                + (buttonNames == null ? "" : " " + buttonNames));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        log("operationResult " + result);
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        log("previewAttachment " + attachment.get("name") + " " + attachment.get("url"));
    }

    @Override
    public void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        if (listener != null) {
            confirmValues.put(listener.getCallBackId(), customValue);
        }
        showConfirm(title + ": " + message, detail, options, types, listener, buttonNames);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener, null);
    }

    /** Shows a form: its custom params take a JSON round trip; a form whose plug-ins the run names opens as a child. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        parameter.setParentPageId(getPageId());
        parameter.setParentFormId(showParameter.getFormId());
        shown.add(0, parameter);
        StringBuilder line = new StringBuilder("showForm " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType());
        if (parameter.getOpenStyle().getTargetKey() != null) {
            line.append(" in ").append(parameter.getOpenStyle().getTargetKey());
        }
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            line.append(" pk=").append(((BillShowParameter) parameter).getPkId());
        }
        line.append(" ").append(parameter.getStatus());
        if (parameter.getPageId() != null) {
            line.append(" page=").append(parameter.getPageId());
        }
        if (!parameter.getCustomParams().isEmpty()) {
            line.append(" ").append(JSON.toJSONString(parameter.getCustomParams()));
        }
        log(line.toString());
        if (Run.formPlugins.containsKey(parameter.getFormId())) {
            FormHost.open(parameter, this);
        }
    }

    /**
     * The three updateView bodies are empty here, so nothing reaches any client. In the platform,
     * updateView sends the model's current values for the whole form, for one key or for one row
     * of a key to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        log("updateControlMetadata " + key + " " + JSON.toJSONString(metadata));
    }

    /** The view's own status; the show parameter keeps the status the form was asked to open in. */
    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        log("setStatus " + status);
    }

    @Override
    public OperationStatus getStatus() {
        return status != null ? status : showParameter.getStatus();
    }

    @Override
    public void setFormTitle(ILocaleString title) {
        log("setFormTitle " + title.getLocaleValue());
    }

    @Override
    public void sendFormAction(IFormView view) {
        log("sendFormAction " + view.getFormShowParameter().getFormId());
    }

    @Override
    public void cacheFormShowParameter() {
        showParameter.setStatus(getStatus());
        log("cacheFormShowParameter " + showParameter.getStatus());
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log("returnDataToParent " + Values.show(data));
    }

    /** Closes the form unless a plug-in cancels it; the opener's close callback gets the returned data. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            log("close cancelled");
            return;
        }
        closed = true;
        log("close");
        if (parent != null && showParameter.getCloseCallBack() != null) {
            parent.closedCallBack(showParameter.getCloseCallBack(), returnData);
        }
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        log("clientCommand " + command + " " + JSON.toJSONString(args));
    }

    /** The view's services: the client proxy, which logs what it sends. */
    @Override
    public <T> T getService(Class<T> type) {
        if (type != IClientViewProxy.class) {
            return null;
        }
        return type.cast(new IClientViewProxy() {
            @Override
            public void addAction(String action, Object param) {
                log("clientAction " + action + " " + JSON.toJSONString(param));
            }

            @Override
            public void invokeControlMethod(String key, String method, Object... args) {
                log("invokeControlMethod " + key + "." + method + JSON.toJSONString(args));
            }

            @Override
            public void setFieldProperty(String key, String property, Object value) {
                log("setFieldProperty " + key + "." + property + " " + JSON.toJSONString(value));
            }
        });
    }

    /** The page cache: strings kept for the page; puts and removes are logged. */
    private class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
            log("pageCache " + key + "=" + value);
        }

        @Override
        public void put(Map<String, String> map) {
            map.forEach(this::put);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
            log("pageCache remove " + key);
        }

        @Override
        public Map<String, String> getAll() {
            return values;
        }

        @Override
        public void putBigObject(String key, String value) {
            put(key, value);
        }

        @Override
        public String getBigObject(String key) {
            return get(key);
        }
    }

    @Override
    public void showLoading(ILocaleString text) {
        log("showLoading " + text.getLocaleValue());
    }

    @Override
    public void hideLoading() {
        log("hideLoading");
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void download(String url) {
        log("download " + url);
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        log("operationResult " + title + " " + result);
    }

    /**
     * The showTime argument of this overload and of the next one is dropped, and only the message
     * is logged. In the platform, showTime sets how long the notification stays on screen.
     */
    @Override
    public void showSuccessNotification(String message, Integer showTime) {
        showSuccessNotification(message);
    }

    @Override
    public void showTipNotification(String message, Integer showTime) {
        showTipNotification(message);
    }
}
