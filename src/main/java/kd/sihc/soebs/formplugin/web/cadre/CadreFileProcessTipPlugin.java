/*
 * Fills the content field of the processing-tip form with a text summary of a cadre's processing
 * records. When new data is created, it reads the file id passed by the list and loads that file's
 * employee. It then queries organisational processing records and reminder records for that
 * employee that have a processing date and a nonzero impact period. CadreFileProcessUtil turns
 * both result sets into DTOs and formats them as text. The entries are joined with blank lines
 * between them, and when nothing is found the field is left as created.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.util.CadreFileProcessUtil;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

/**
 * @Description: 设置干部档案处理中提示动态表单插件
 */
public final class CadreFileProcessTipPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(CadreFileProcessTipPlugin.class);

    private static final HRBaseServiceHelper ORG_PROCESS_HELPER = new HRBaseServiceHelper("soecs_orgprocessing");
    private static final HRBaseServiceHelper REMIND_HELPER = new HRBaseServiceHelper("soecs_reminqadm");

    @Override
    public void afterCreateNewData(EventObject e){
        //获取当前选中行的档案
        Long cadreFileId = (Long)getView().getFormShowParameter().getCustomParam("id");
        HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
        DynamicObject cadreFileDy = cadreFileHelper.loadOne("employee",cadreFileId);
        // When the id matches no file, nothing is queried and the content stays empty.
        if (cadreFileDy != null){
            getProcessInfo(cadreFileDy);
        }
    }

    private void getProcessInfo(DynamicObject cadreFileDy){
        //获得整个干部档案的历史变动处理情况
        List<CadreFileProcessDto>  processDtoList = new ArrayList<>(10);
        long employeeId = cadreFileDy.getLong("employee.id");
        // The same three filters are applied to both queries, so both record types are selected by
        // the same rules.
        QFilter employeeFilter = new QFilter("employee","=",employeeId);
        QFilter dateFilter = new QFilter("processingdate","is not null","0");
        // 选择有影响期的
        QFilter periodFilter = new QFilter("impactperiod","!=",0);
        // 获取组织处理
        DynamicObject[] orgProcessQuery = ORG_PROCESS_HELPER.query("processingdate,processingtype,processingresult,handleopi,impactperiod",
            new QFilter[] {employeeFilter,dateFilter,periodFilter});
        if (orgProcessQuery != null && orgProcessQuery.length > 0){
            // The flag passed is true for organisational processing rows, which also select
            // processingresult, and false for reminder rows below, which do not.
            List<CadreFileProcessDto> dtoList = CadreFileProcessUtil.getProcessDtoByDynamicObject(Arrays.asList(orgProcessQuery),true);
            if (HRCollUtil.isNotEmpty(dtoList)){
                processDtoList.addAll(dtoList);
            }
        }
        DynamicObject[] remindQuery = REMIND_HELPER.query("processingdate,processingtype,handleopi,impactperiod",
            new QFilter[] {employeeFilter,dateFilter,periodFilter});
        if (remindQuery != null && remindQuery.length > 0){
            List<CadreFileProcessDto> dtoList = CadreFileProcessUtil.getProcessDtoByDynamicObject(Arrays.asList(remindQuery),false);
            if (HRCollUtil.isNotEmpty(dtoList)){
                processDtoList.addAll(dtoList);
            }
        }
        // An empty merged list skips formatting entirely, so the content field keeps its initial
        // value.
        if (processDtoList.size() > 0){
            showProcessingInfo(processDtoList);
        }
    }
    /**
     * 显示处理中提示信息
     */
    private void showProcessingInfo(List<CadreFileProcessDto> processDtoList){
        List<String> processingInfo = CadreFileProcessUtil.getProcessingInfo(processDtoList);
        if (HRCollUtil.isEmpty(processingInfo)){
            return;
        }
        // 拼接info页面
        String info = String.join("\n\n",processingInfo);
        this.getView().getModel().setValue("content",info);
    }
}
