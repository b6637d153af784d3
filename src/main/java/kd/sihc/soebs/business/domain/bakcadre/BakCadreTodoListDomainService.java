/*
 * Updates the to-do pool of reserve-cadre changes. ignore only marks the to-dos, while remove
 * first has BakCadreFileService.exit take the effective files of the to-dos' employees out of the
 * reserve and then marks the to-dos done.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * The reserve-cadre change to-do pool (soebs_bakcadretodolist).
 */
public class BakCadreTodoListDomainService {
    private static final HRBaseServiceHelper TODO_HELPER = new HRBaseServiceHelper("soebs_bakcadretodolist");

    /**
     * The shared instance comes from ServiceFactory rather than from a new object.
     */
    public static BakCadreTodoListDomainService getInstance() {
        return ServiceFactory.getService(BakCadreTodoListDomainService.class);
    }

    /**
     * No status condition is applied; only the selected fields are loaded.
     */
    public DynamicObject[] queryByIds(String select, List<Long> ids) {
        return TODO_HELPER.query(select, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** The to-dos are ignored (operatestatus 3) with the reason. */
    public void ignore(DynamicObject[] todos, String reason) {
        for (DynamicObject todo : todos) {
            todo.set("operatestatus", "3");
            todo.set("ignorereason", reason);
        }
        TODO_HELPER.save(todos);
    }

    /**
     * The people of the to-dos leave the reserve: their effective files exit and the to-dos are done
     * (operatestatus 2) with the exit application.
     */
    public void remove(DynamicObject[] todos, Date exitDate, Object exitType, String appSituation, String reason,
        String removeBakAppId) {
        // Each to-do must carry its employee id, since the files to exit are found through it.
        List<Long> employeeIds = Arrays.stream(todos).map(todo -> todo.getLong("employee.id")).collect(Collectors.toList());
        // Only current-version files that are in effect are exited; employees without such a file
        // just get their to-do closed.
        DynamicObject[] files = new HRBaseServiceHelper("soebs_bakcadrefile").loadDynamicObjectArray(new QFilter[]{
            new QFilter("employee", "in", employeeIds), new QFilter("iscurrentversion", "=", "1"),
            new QFilter("businessstatus", "=", "1")});
        // The files exit before the to-dos are marked, so if the exit throws, the to-dos stay
        // unchanged and unsaved.
        BakCadreFileService.exit(files, exitDate, exitType, appSituation, reason, removeBakAppId);
        for (DynamicObject todo : todos) {
            todo.set("operatestatus", "2");
            // The same application id text is stored on both the files and the to-dos, parsed the
            // same way.
            todo.set("removebakappid", removeBakAppId == null ? null : Long.valueOf(removeBakAppId));
        }
        TODO_HELPER.save(todos);
    }
}
