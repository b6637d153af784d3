/*
 * Caps how many selected list rows a toolbar operation may run on. Before a click goes ahead, its
 * operation key is checked against two fixed key lists. When the selection is larger than that
 * list's cap, a tip naming the cap is shown and the click is cancelled. Keys in neither list pass
 * through unchecked.
 */
package kd.sihc.soebs.formplugin.web.common;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;

public final class LimitExecutionNumberPlugin extends AbstractListPlugin {
	private static final Log LOGGER = LogFactory.getLog(LimitExecutionNumberPlugin.class);
	
	/**
	 * Operation keys capped at 200 selected rows. Because the 100-row check sits in an else
	 * branch, a key found here is never held to the tighter cap.
	 */
	private static final List<String> opString = Arrays.asList("delete", "enable", "disable", 
			"audit", "unaudit", "his_disable", "submit", "unsubmit", 
			"instoreremin", "regstore", "notinreg", "repremain", "recremain", "returnremain", "replace", "regloan", "regterminloan",
			"returnreg", "outremain", "outreg", "preauditeff", "preignore", "preauditloseeff", "modpertype", "preexitignore",
			"submiteffect", "filings", "secfilings", "exportlrmx", "exportword", "sendnotice", "complete", "terminal");
	/**
	 * Keys held to the tighter 100-row cap.
	 */
	private static final List<String> oneHundredOpString = Arrays.asList("exportlrmxlist", "exportwordlist");
   
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    	super.beforeItemClick(evt);
    	String operationKey = evt.getOperationKey();
    	if(opString.contains(operationKey)) {
    		ListView view = (ListView)this.getView();
    		ListSelectedRowCollection selectedRows = view.getSelectedRows();
    		LOGGER.info("LimitExecutionNumberPlugin.beforeItemClick.operationKey:{},size:{}", operationKey, selectedRows.size());
    		// Exactly 200 rows still passes. With 201 rows, 200 is substituted into the %s of the
    		// tip and the operation is cancelled.
    		if (selectedRows.size() > 200) {
        		this.getView().showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "LimitExecutionNumberPlugin_1", "sihc-soebs-formplugin", new Object[] { 200 }));
    			evt.setCancel(true);
    		}
    	} else if (oneHundredOpString.contains(operationKey)) {
    		ListView view = (ListView) this.getView();
    		ListSelectedRowCollection selectedRows = view.getSelectedRows();
    		LOGGER.info("LimitExecutionNumberPlugin.beforeItemClick.operationKey:{},size:{}", operationKey, selectedRows.size());
    		// Same rule at 100: a selection of 100 runs, and 101 is stopped.
    		if (selectedRows.size() > 100) {
        		this.getView().showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "LimitExecutionNumberPlugin_1", "sihc-soebs-formplugin", new Object[] { 100 }));
    			evt.setCancel(true);
    		}
    	}
    }
}
