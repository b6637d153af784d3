/*
 * Drives a settings grid of ordered rows. It guards the row move-up and move-down operations,
 * renumbers the sort column after a move, and switches the form between view and edit state around
 * save, modify and cancel. A save also asks the cadre file application service to re-sort by the
 * rule configuration. Both the guard and the renumbering read the current selection from the
 * entryentity grid.
 */
package kd.sihc.soebs.formplugin.web.sort;

import java.util.Arrays;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @Description 干部档案排序参数设置界面
 */
public final class CadreSortParamConfigPlugin extends AbstractFormPlugin {
    
    /**
     * 干部档案Service
     */
    private static final CadreFileApplicationService cadreFileAppService = ServiceFactory.getService(CadreFileApplicationService.class);
    
    /**
     * 干部档案排序配置的主键
     */
    public static final long CADRE_FILE_SORT_CNF_PK = 1832740956953137152L;

    public static final String OP_MOVEENTRYUP = "moveentryup";

    public static final String OP_MOVEENTRYDOWN = "moveentrydown";

    /**
     * 操作前事件
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key decides which checks apply; only the two move keys are guarded.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        //获取选中行号
        int[] selectRows = getSelectRows();
        //验证是否是上移或下移操作
        boolean isUpOrDown = OP_MOVEENTRYUP.equals(operateKey) || OP_MOVEENTRYDOWN.equals(operateKey);
        if(ArrayUtils.isNotEmpty(selectRows) && isUpOrDown){
            //第一行不允许移动
            if(selectRows[0] == 0){
                cancelMove(args);
            }
            //如果上移动的是第二行直接就不让移动
            if(OP_MOVEENTRYUP.equals(operateKey)){
                // Moving row 1 up would push it above row 0, so any selection containing row 1
                // cancels a move-up. For example, selecting rows {1,3} moves neither row.
                boolean containsOneLine = Arrays.stream(selectRows).anyMatch(rowNum -> rowNum == 1);
                if(containsOneLine){
                    cancelMove(args);
                }
            }
        }
    }

    /**
     * 取消操作
     * @param args
     */
    private void cancelMove(BeforeDoOperationEventArgs args) {
        // Marks the pending operation as cancelled so the framework does not run it.
        args.setCancel(true);
    }

    /**
     * 操作后事件
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Save and modify change the status on the show parameter, which the
        // cacheFormShowParameter call below stores. Cancel instead sets the view status directly
        // and refreshes the page.
        BaseShowParameter formShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        //保存按钮
        if("save".equals(operateKey)){
            //保存按钮事件,刷新页面为浏览态
            formShowParameter.setStatus(OperationStatus.VIEW);
            //显示关闭按钮
            getView().setVisible(true,"bar_close");
            //按排序规则配置重新排序
            cadreFileAppService.sortByRuleConfig();
        }else if("modify".equals(operateKey)){
            //修改按钮,刷新页面的状态
            //设置为编辑态
            formShowParameter.setStatus(OperationStatus.EDIT);
            //隐藏关闭按钮
            getView().setVisible(false,"bar_close");
            //显示取消按钮
            getView().setVisible(true,"btncancel");
        }else if("cancel".equals(operateKey)){
            //设置浏览态
            getView().setStatus(OperationStatus.VIEW);
            //刷新页面
            getView().invokeOperation("refresh");
            //显示关闭按钮
            getView().setVisible(true,"bar_close");
        }
        // Executed for every operation key, not only the three handled above.
        this.getView().cacheFormShowParameter();
        //重新排序当前的排序值
        if(OP_MOVEENTRYUP.equals(operateKey) || OP_MOVEENTRYDOWN.equals(operateKey)){
            refreshSortNum();
        }
    }

    /**
     * 排序值进行重新排序
     */
    private void refreshSortNum() {
        // The selection is read before updateView redraws the grid, so the same rows can be
        // selected again afterwards.
        int[] selectRows = getSelectRows();
        DynamicObjectCollection objColl = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Sort numbers are rewritten 1-based from the current row order. After moving the last of
        // three rows up, the rows in their new order get 1, 2, 3.
        for(int i=0;i<objColl.size();i++){
            objColl.get(i).set("sortnum",i+1);
        }
        this.getView().updateView("entryentity");
        if(ArrayUtils.isNotEmpty(selectRows)){
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
            // Selects the same row indices again, passing the first of them as the second
            // argument.
            entryGrid.selectRows(selectRows,selectRows[0]);
        }
    }

    /**
     * 获取选中行
     * @return
     */
    private  int[] getSelectRows(){
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        return entryGrid.getSelectRows();
    }

}
