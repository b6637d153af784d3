// Stand-in for the platform's part in starting a form: the project's start. It opens a form with
// its plug-ins, runs the given actions, and prints the view's log, then the store's changes.
//   FormHost FORM_ID PLUGIN_CLASS[,PLUGIN_CLASS] [options] [actions]
//   options: --data FILE.json  --pk ID  --param KEY=VALUE  --user ID  --setting KEY=VALUE
//            --form FORM_ID=PLUGIN_CLASS[,...]  (a form shown with that id opens as a child view)
//            --parent FORM_ID[={custom params json}]  (opens that form first; the started form opens
//            as its child; a second --parent opens as the child of the first, and so on)
//            --bill BILL_FORM_ID (the entity a list shows)
//            --model FORM_ID={json} (values the new data of that form gets, as its metadata's defaults)
//            --lookup true (a list opened as an F7 picker: its btnok returns the selection)
//            --status VIEW|EDIT|ADDNEW (the status the form opens in; with --pk it is EDIT unless given)
//   actions: set:FIELD=VALUE[@ROW]  get:FIELD[@ROW] (logs the model's value)  click:KEY
//            item:KEY[=OPKEY]  op:KEY  confirm:CALLBACK=Yes|No|OK|Cancel  show:FORM_ID  close
//            closed:ACTION=VALUE (a shown form closes returning VALUE; rows:PK,PK is a list selection)
//            f7:FIELD[@ROW]  quickadd:FIELD (a base-data field's quick add)
//            rows:GRID=ROW,ROW (select entry grid rows)  changed (logs the fields flagged as changed)
//            select:PK,PK  filter  (list rows; setFilter, then the rows it lets through)
//            node:ID (a click on a node of a list's tree, then the list's rows)
//            list:COL,COL (a list page: its rows, each cell as the plug-ins format it)
//            hyperlink:FIELD@ROW (the link of a row the list or report list shows)
//            filtercolumn:FIELD (a list filter-bar column lists its choices)
//            closedmap:ACTION={json} (a shown form closes returning a map)
//            pick:BILL_FORM_ID=PK,PK (select rows of the open list, embedded or not, that shows that entity)
//            listbox:KEY=ITEM (a click on an item of a list box)
//            gridlink:FIELD@ROW (the link of a cell of a form's entry grid: the entry that holds FIELD)
//            filterf7:FIELD (the F7 of a list's filter field; filterf7:GRID=FIELD: of a filter grid's field)
//            condition:GRID=FIELD OP VALUE[,VALUE] | condition:GRID=FIELD ids ID[,ID] (a filter grid row)
//            query[:SORT] (a report form: runs its query, printing the report list's columns and rows)
//            check:TREE=NODE_ID (tick or untick a tree node's box)  search:KEY=TEXT (Enter in a search box)
//            custom:KEY=EVENTNAME[=ARGS] (a custom control's event, such as a field's focus)
//            upload:PANEL=URL[,URL] (files uploaded to an attachment panel; a URL may be a file path)
//            image:KEY=URL (a picture uploaded to an image control)
//            text:KEY=TEXT (typing into a rich-text editor)  tab:TABKEY=PAGEKEY (opening a tab page)
//            template:ENTRY (an entry import's template)  import:ENTRY=FILE.json (rows imported into an entry)
//            rowclick:PK,PK (a click on list rows; logs the selected rows' number and name)
//            rowclick:GRID=ROW (a click on a row of an entry grid)
//            filterinit (a list's filter bar is built; logs its columns' defaults)
//            filtervalue:FIELD=VALUE[,VALUE] (a value chosen in a list's filter bar)
//            focus:TREE=NODE_ID (focus a node of a list's tree)  export:COL,COL (export the list's rows)
//            closed:ACTION=result: (an operation result returns: success; result:PK=MESSAGE a failure)
//            @FORM_ID:ACTION runs ACTION on the latest open view of FORM_ID
//            treenode:TREE=NODE_ID (the user clicks a node of a form's tree)
//            callback:ACTION=VALUE (a dialog another form opened with this form's callback ACTION closes returning VALUE)
//   A form whose metadata says "type": "base" opens with a base-data show parameter.
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public final class FormHost {
    private FormHost() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FormHost FORM_ID PLUGIN_CLASS[,PLUGIN_CLASS] [options] [actions]");
            System.exit(2);
        }
        run(args).forEach(System.out::println);
    }

    /** Runs one form as main does and returns the printed lines: the view's log, then the store's changes. */
    public static List<String> run(String... args) throws IOException {
        Run.reset();
        String formId = args[0];
        Run.formPlugins.put(formId, Arrays.asList(args[1].split(",")));
        List<String> actions = new ArrayList<>();
        Object pk = null;
        List<String> parents = new ArrayList<>();
        OperationStatus status = null;
        FormShowParameter parameter = newParameter(formId);
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("--")) {
                actions.add(arg);
                continue;
            }
            String value = args[++i];
            switch (arg) {
                case "--data":
                    Run.store.load(value);
                    break;
                case "--pk":
                    pk = Values.parse(value);
                    break;
                case "--param":
                    parameter.setCustomParam(value.substring(0, value.indexOf('=')), json(value.substring(value.indexOf('=') + 1)));
                    break;
                case "--user":
                    Run.userId = Long.parseLong(value);
                    break;
                case "--setting":
                    Run.settings.put(value.substring(0, value.indexOf('=')), json(value.substring(value.indexOf('=') + 1)));
                    break;
                case "--bill":
                    ((ListShowParameter) parameter).setBillFormId(value);
                    break;
                case "--lookup":
                    ((ListShowParameter) parameter).setLookUp(Boolean.parseBoolean(value));
                    break;
                case "--parent":
                    parents.add(value);
                    break;
                case "--status":
                    status = OperationStatus.valueOf(value);
                    break;
                case "--model":
                    Run.models.put(value.substring(0, value.indexOf('=')), longs(JSON.parseObject(value.substring(value.indexOf('=') + 1))));
                    break;
                case "--form":
                    Run.formPlugins.put(value.substring(0, value.indexOf('=')), Arrays.asList(value.substring(value.indexOf('=') + 1).split(",")));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + arg);
            }
        }
        if (pk != null) {
            BillShowParameter bill = parameter instanceof BillShowParameter ? (BillShowParameter) parameter : new BaseShowParameter();
            bill.setFormId(formId);
            bill.setCustomParams(parameter.getCustomParams());
            bill.setPkId(pk instanceof Integer ? (Object) ((Integer) pk).longValue() : pk);
            bill.setStatus(OperationStatus.EDIT);
            parameter = bill;
        }
        if (status != null) {
            parameter.setStatus(status);
        }
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        parameter.setRootPageId("root");
        FormView opener = null;
        for (String parent : parents) {
            opener = openParent(parent, opener);
        }
        FormView main = open(parameter, opener);
        for (String action : actions) {
            Run.log("> " + action);
            FormView view = main;
            if (action.startsWith("@")) {
                view = latest(action.substring(1, action.indexOf(':')));
                action = action.substring(action.indexOf(':') + 1);
            }
            try {
                act(view, action);
            } catch (RuntimeException e) {
                Run.log("exception " + e);
                e.printStackTrace();
            }
        }
        List<String> out = new ArrayList<>(Run.log);
        out.add("-- store changes --");
        out.addAll(Run.store.changes());
        return out;
    }

    /** A model's values as the platform holds them: whole numbers are longs. */
    private static java.util.Map<String, Object> longs(java.util.Map<String, Object> values) {
        values.replaceAll((key, value) -> value instanceof Integer ? (Object) ((Integer) value).longValue() : value);
        return values;
    }

    private static Object json(String text) {
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** The show parameter of the started form: a list's when a plug-in is a list plug-in, a bill's for bill
     * plug-ins (base data's for HR base-data plug-ins or a "base" form). */
    private static FormShowParameter newParameter(String formId) {
        FormShowParameter parameter = "base".equals(new FormMeta(formId).type()) ? new BaseShowParameter() : new FormShowParameter();
        for (IFormPlugin plugin : plugins(formId)) {
            if (plugin instanceof AbstractReportFormPlugin) {
                parameter = new ReportShowParameter();
                break;
            }
            if (plugin instanceof AbstractListPlugin) {
                ListShowParameter list = new ListShowParameter();
                list.setBillFormId(formId);
                parameter = list;
                break;
            }
            if (plugin instanceof AbstractBillPlugIn && !(parameter instanceof BillShowParameter)) {
                parameter = plugin instanceof HRDataBaseEdit ? new BaseShowParameter() : new BillShowParameter();
            }
        }
        parameter.setFormId(formId);
        return parameter;
    }

    private static List<IFormPlugin> plugins(String formId) {
        List<IFormPlugin> plugins = new ArrayList<>();
        for (String name : Run.formPlugins.get(formId)) {
            try {
                plugins.add((IFormPlugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no plug-in " + name, e);
            }
        }
        return plugins;
    }

    /** Opens a form with the plug-ins the run names for its id, as a child of the opener when there is one. */
    public static FormView open(FormShowParameter parameter, FormView opener) {
        FormView view = parameter instanceof ReportShowParameter ? new ReportView(parameter)
                : parameter instanceof ListShowParameter ? new ListView(parameter)
                : parameter instanceof BillShowParameter ? new BillView(parameter) : new FormView(parameter);
        view.setParent(opener);
        plugins(parameter.getFormId()).forEach(view::addPlugin);
        try {
            view.open();
        } catch (RuntimeException e) {
            Run.log("exception " + e);
            e.printStackTrace();
        }
        return view;
    }

    /** Opens an opener of the started form: FORM_ID[={custom params}], with the plug-ins the run names for it. */
    private static FormView openParent(String parent, FormView opener) {
        String formId = parent.contains("=") ? parent.substring(0, parent.indexOf('=')) : parent;
        Run.formPlugins.putIfAbsent(formId, new ArrayList<>());
        FormShowParameter parameter = newParameter(formId);
        if (parent.contains("=")) {
            parameter.setCustomParams(JSON.parseObject(parent.substring(parent.indexOf('=') + 1)));
        }
        return open(parameter, opener);
    }

    private static FormView latest(String formId) {
        for (int i = Run.views.size() - 1; i >= 0; i--) {
            if (Run.views.get(i).getFormShowParameter().getFormId().equals(formId) && !Run.views.get(i).isClosed()) {
                return Run.views.get(i);
            }
        }
        throw new IllegalArgumentException("no open view of " + formId);
    }

    private static void act(FormView view, String action) {
        int colon = action.indexOf(':');
        String kind = colon < 0 ? action : action.substring(0, colon);
        String rest = colon < 0 ? "" : action.substring(colon + 1);
        String key = rest.contains("=") ? rest.substring(0, rest.indexOf('=')) : rest;
        String value = rest.contains("=") ? rest.substring(rest.indexOf('=') + 1) : null;
        int at;
        switch (kind) {
            case "set":
                at = value.lastIndexOf('@');
                if (at >= 0 && value.substring(at + 1).matches("\\d+")) {
                    view.getModel().setValue(key, Values.parse(value.substring(0, at)), Integer.parseInt(value.substring(at + 1)));
                } else {
                    view.getModel().setValue(key, Values.parse(value));
                }
                break;
            case "click":
                view.click(key);
                break;
            case "item":
                view.itemClick(key, value);
                break;
            case "op":
                view.invokeOperation(key);
                break;
            case "confirm":
                view.answerConfirm(key, MessageBoxResult.valueOf(value));
                break;
            case "select":
                ((ListView) view).select(Values.items(Values.parse("[" + rest + "]")));
                break;
            case "f7":
                at = rest.lastIndexOf('@');
                view.f7(at < 0 ? rest : rest.substring(0, at), at < 0 ? -1 : Integer.parseInt(rest.substring(at + 1)));
                break;
            case "rows":
                view.<EntryGrid>getControl(key).selectRows(Values.items(Values.parse("[" + value + "]")).stream()
                        .mapToInt(v -> ((Number) v).intValue()).toArray());
                break;
            case "check":
                view.<TreeView>getControl(key).toggle(value);
                break;
            case "search":
                view.<Search>getControl(key).enter(value);
                break;
            case "filter":
                ((ListView) view).filter();
                break;
            case "node":
                ((ListView) view).treeNodeClick(rest);
                break;
            case "list":
                ((ListView) view).showList(Arrays.asList(rest.split(",")));
                break;
            case "filterf7":
                if (value != null) {
                    view.<FilterGrid>getControl(key).f7(value);
                } else {
                    ((ListView) view).filterF7(rest);
                }
                break;
            case "show":
                view.showForm(newParameter(rest));
                break;
            case "custom":
                String[] event = (value == null ? "" : value).split("=", 2);
                Object source = view.getControl(key);
                CustomEventArgs custom = new CustomEventArgs(source == null ? view : source, key, event[0], event.length > 1 ? event[1] : null);
                view.getPlugins().forEach(p -> p.customEvent(custom));
                break;
            case "upload":
                view.<AttachmentPanel>getControl(key).upload(value.split(","));
                break;
            case "image":
                view.<Image>getControl(key).upload(value.split(","));
                break;
            case "text":
                view.<RichTextEditor>getControl(key).setText(value);
                break;
            case "tab":
                view.<Tab>getControl(key).activeTab(value);
                break;
            case "close":
                view.close();
                break;
            case "get":
                at = rest.lastIndexOf('@');
                view.log("value " + rest + "=" + Values.show(at < 0 ? view.getModel().getValue(rest)
                        : view.getModel().getValue(rest.substring(0, at), Integer.parseInt(rest.substring(at + 1)))));
                break;
            case "hyperlink":
                at = rest.lastIndexOf('@');
                if (view instanceof ReportView) {
                    ((ReportView) view).hyperLinkClick(rest.substring(0, at), Integer.parseInt(rest.substring(at + 1)));
                } else {
                    ((ListView) view).hyperlink(rest.substring(0, at), Integer.parseInt(rest.substring(at + 1)));
                }
                break;
            case "filtercolumn":
                ((ListView) view).filterColumn(rest);
                break;
            case "pick":
                for (int i = Run.views.size() - 1; i >= 0; i--) {
                    if (Run.views.get(i) instanceof ListView && !Run.views.get(i).isClosed()
                            && key.equals(((ListView) Run.views.get(i)).getBillFormId())) {
                        ((ListView) Run.views.get(i)).select(Values.items(Values.parse("[" + value + "]")));
                        break;
                    }
                }
                break;
            case "listbox":
                view.<kd.bos.ext.form.control.Listbox>getControl(key).click(value);
                break;
            case "gridlink":
                at = rest.lastIndexOf('@');
                view.<EntryGrid>getControl(view.getMeta().entryOf(rest.substring(0, at)))
                        .hyperLinkClick(rest.substring(0, at), Integer.parseInt(rest.substring(at + 1)));
                break;
            case "changed":
                view.log("changed " + view.getModel().getDataEntity().getDataEntityState().getBizChangedProperties().stream()
                        .map(IDataEntityProperty::getName).collect(Collectors.toList()));
                break;
            case "closed":
            case "closedmap":
                CloseCallBack callBack = view.shownCallBack(key);
                if (callBack == null) {
                    view.log("no shown form with callback " + key);
                } else {
                    view.closedCallBack(callBack, "closedmap".equals(kind) ? JSON.parseObject(value) : returned(value));
                }
                break;
            case "treenode":
                view.<TreeView>getControl(key).click(value);
                break;
            case "callback":
                view.closedCallBack(new CloseCallBack(view.getPlugins().get(0).getClass().getName(), key), returned(value));
                break;
            case "quickadd":
                view.quickAdd(key);
                break;
            case "query":
                ((ReportView) view).query(rest.isEmpty() ? null : rest);
                break;
            case "condition":
                view.<FilterGrid>getControl(key).addCondition(value);
                break;
            case "template":
                EntryImport.template(view, rest);
                break;
            case "import":
                try {
                    EntryImport.run(view, key, value);
                } catch (IOException e) {
                    throw new IllegalArgumentException("no import file " + value, e);
                }
                break;
            case "rowclick":
                if (value != null) {
                    view.<EntryGrid>getControl(key).rowClick(Integer.parseInt(value));
                    break;
                }
                ((ListView) view).rowClick(Values.items(Values.parse("[" + rest + "]")));
                break;
            case "filterinit":
                ((ListView) view).filterInit();
                break;
            case "filtervalue":
                ((ListView) view).getControlFilters().setFilter(key, Values.items(Values.parse("[" + value + "]")));
                break;
            case "focus":
                kd.bos.entity.tree.TreeNode node = ((ListView) view).getTreeListView().getTreeModel().getRoot().getTreeNode(value);
                view.<TreeView>getControl(key).focusNode(node == null ? new kd.bos.entity.tree.TreeNode(null, value, null) : node);
                break;
            case "export":
                ((ListView) view).export(Arrays.asList(rest.split(",")));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Data a closing form returns: rows:PK,PK is a list's selection, anything else a value. */
    private static Object returned(String value) {
        if (value != null && value.startsWith("result:")) {
            kd.bos.entity.operate.result.OperationResult result = new kd.bos.entity.operate.result.OperationResult();
            if (value.length() > 7) {
                result.setSuccess(false);
                result.getAllErrorOrValidateInfo().add(new kd.bos.entity.operate.result.OperateInfo(
                        Values.parse(value.substring(7, value.indexOf('='))), value.substring(value.indexOf('=') + 1)));
            }
            return result;
        }
        if (value == null || !value.startsWith("rows:")) {
            return value == null ? null : Values.parse(value);
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : Values.items(Values.parse("[" + value.substring(5) + "]"))) {
            rows.add(new ListSelectedRow(pk instanceof Number ? (Object) ((Number) pk).longValue() : pk));
        }
        return rows;
    }
}
