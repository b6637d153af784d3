// Stand-in for the platform: a print job of tasks, its language and export type.
package kd.bos.print.api;

import java.util.List;

public class PrintWork {
    private List<PrintTask> taskList;
    private String printLang;
    private String expType;

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }
}
