// Stand-in for the platform's part in starting a form: the project's start. It opens a form with
// its plug-ins, runs the given actions, and prints the view's log, then the store's changes.
//   FormHost FORM_ID PLUGIN_CLASS[,PLUGIN_CLASS] [options] [actions]
//   options: --data FILE.json  --pk ID  --param KEY=VALUE  --user ID  --setting KEY=VALUE
//            --form FORM_ID=PLUGIN_CLASS[,...]  (a form shown with that id opens as a child view)
//   actions: set:FIELD=VALUE[@ROW]  click:KEY  item:KEY[=OPKEY]  op:KEY  confirm:CALLBACK=Yes|No|OK|Cancel
//            select:PK,PK  filter  closed:ACTION=VALUE (VALUE may be rows:PK,PK)  f7:FIELD[@ROW]
//            rows:GRID=ROW,ROW (select entry grid rows)  quickadd:FIELD (a base-data field's quick add)
//            query[:SORT] (a report form: runs its query, printing the report list's columns and rows)
//            hyperlink:FIELD@ROW (a link cell of the report list)
//            condition:GRID=FIELD OP VALUE[,VALUE] | condition:GRID=FIELD ids ID[,ID] (a filter grid row)
//            filterf7:GRID=FIELD (the F7 list of a filter grid's base-data field)
//            @FORM_ID:ACTION runs ACTION on the latest open view of FORM_ID
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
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
                case "--form":
                    Run.formPlugins.put(value.substring(0, value.indexOf('=')), Arrays.asList(value.substring(value.indexOf('=') + 1).split(",")));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + arg);
            }
        }
        if (pk != null) {
            BillShowParameter bill = parameter instanceof BillShowParameter ? (BillShowParameter) parameter : new BillShowParameter();
            bill.setFormId(formId);
            bill.setCustomParams(parameter.getCustomParams());
            bill.setPkId(pk);
            parameter = bill;
        }
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        FormView main = open(parameter, null);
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

    private static Object json(String text) {
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** The show parameter of the started form: a list's when a plug-in is a list plug-in, a bill's for bill plug-ins. */
    private static FormShowParameter newParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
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
            if (plugin instanceof AbstractBillPlugIn) {
                parameter = new BillShowParameter();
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
            case "filter":
                ((ListView) view).filter();
                break;
            case "closed":
                CloseCallBack callBack = view.shownCallBack(key);
                if (callBack == null) {
                    view.log("no shown form with callback " + key);
                } else {
                    view.closedCallBack(callBack, returned(value));
                }
                break;
            case "quickadd":
                view.quickAdd(key);
                break;
            case "query":
                ((ReportView) view).query(rest.isEmpty() ? null : rest);
                break;
            case "hyperlink":
                ((ReportView) view).hyperLinkClick(rest.substring(0, rest.lastIndexOf('@')),
                        Integer.parseInt(rest.substring(rest.lastIndexOf('@') + 1)));
                break;
            case "condition":
                view.<FilterGrid>getControl(key).addCondition(value);
                break;
            case "filterf7":
                view.<FilterGrid>getControl(key).f7(value);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Data a closing form returns: rows:PK,PK is a list's selection, anything else a value. */
    private static Object returned(String value) {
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
