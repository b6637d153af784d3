/*
 * Backs a dialog that ends ("quits") cadre files chosen in a list. On creation it builds one entry
 * row per selected file; when none of the person's cadre-member records is open to the timeline
 * maximum date, it pre-fills the end date from the most recently created record. Pre-filled end
 * dates are locked and blank ones stay editable. The OK operation requires an end date for anyone
 * still a cadre; after it succeeds a confirm box appears, and on Yes the rows are packed into a
 * JSON map keyed by cadre file id and passed as a variable to the doquit operation, whose result
 * goes back to the parent. The labelap click copies the header quit reason and type into every
 * row.
 */
package kd.sihc.soebs.formplugin.web.cadre.operate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * @Description 干部档案退出插件
 */
public final class CadreFileQuitPlugin extends HRDynamicFormBasePlugin implements CadreFileQuitConstants {
	
	/**退出方式二次确认回调标识*/
    private static final String QUITTYPETALKCANCEL = "QuitTypeTalkCancel";

    /**
     * Reads the selected ids from the cadreFileId custom parameter; an empty or missing array
     * leaves the entry grid empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
        if(CollectionUtils.isEmpty(idArr)){
            return;
        }
        TableValueSetter tableValueSetter = new TableValueSetter();

        /*
        查询处理步骤：
        1、查出所有选中的档案信息
        2、再将个人相关的任干部成员全部查出
        3、对相关个人的任干部进行按个人分组
        4、判断一下，如果已经是任干部时间线的截止，则不需要带出退出信息，反之，则需要查询创建时间最晚的退出信息内容
        */
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
				.loadDynamicObjectArray(idArr.toArray());
        // 个人主键集合
        List<Long> pIdList = Arrays.stream(cadreFileDOArr)
				.map(dy -> dy.getLong("employee.globalperson.id")).collect(Collectors.toList());
        // 干部成员数据
        DynamicObject[] invalidEmpCadreDOArr = HRBaseServiceHelper.create("hrpi_empcadre")
				.queryOriginalArray("enddate,employee,employee.globalperson.id,createtime",
						new QFilter[] { new QFilter("employee.globalperson.id", "in", pIdList) });
        // Each loop pass adds one cadrefile value and exactly one enddate value, so the two
        // columns stay aligned row by row when the setter builds the rows.
        for (DynamicObject cadreFileDO : cadreFileDOArr){
            tableValueSetter.addField("cadrefile",cadreFileDO.get("id"));
            // 当前人员的所有任干部成员信息
            List<DynamicObject> currentPersonDOList = Arrays.stream(invalidEmpCadreDOArr)
					.filter(invalidEmpCadreDO -> invalidEmpCadreDO.getLong("employee.globalperson.id") == cadreFileDO
							.getLong("employee.globalperson.id"))
					.collect(Collectors.toList());
            // A record counts as open when its end date falls on the same day as the timeline
            // maximum date. If none of the person's records is open, the end date comes from the
            // record with the latest createtime; for example, if a later-created record ended
            // earlier than an older one, the later record's end date is still used. A person with
            // no cadre-member records gets null.
            if(!currentPersonDOList.stream().anyMatch(dynamicObject -> {
                try {
                    Date date = HRDateTimeUtils.parseDate(dynamicObject.getString("enddate"));
                    Date sysMaxDate = TimelineEndDateTool.getMaxDate();
                    return HRDateTimeUtils.dayEquals(date, sysMaxDate);
                } catch (ParseException ex) {
                   // A stored end date that cannot be parsed aborts row creation with an unchecked
                   // exception.
                   throw new RuntimeException(ex);
                }
            })){
                // 人员任干部信息没有到时间线的截止日期，需要选出最新的成员信息下的截止日期，做时间带出
                tableValueSetter.addField("enddate", currentPersonDOList.stream().max(Comparator.comparing(dy -> dy.getDate("createtime")))
						.map(dy -> dy.getDate("enddate")).orElse(null));
            } else {
                // Every row takes an end date value (none here), so each date stays on its own file's row.
                tableValueSetter.addField("enddate", (Object) null);
            }
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Creates all rows in one batch from the setter's collected values.
        model.batchCreateNewEntryRow("entryentity",tableValueSetter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            // Only blank end dates are editable; dates pre-filled from an ended cadre record are
            // locked per row.
            this.getView().setEnable(dynamicObjectCollection.get(index).getDate("enddate") == null,index,"enddate");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if(HRStringUtils.equals(operateKey,"ok")){
        	DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        	for (DynamicObject dynamicObject : entryEntity) {
        		long globalPersonId = dynamicObject.getDynamicObject("cadrefile").getLong("employee.globalperson.id");
        		// An end date is required only for people who are still cadres; the first row
        		// missing one cancels OK with a tip, and later rows are not checked.
        		if (CadreInfoConsumerHelper.isCadreOrNot(globalPersonId)) {
                	if (dynamicObject.get("enddate")== null) {
        				this.getView().showTipNotification(ResManager.loadKDString("请填写结束日期。",
        						"CadreFileQuitPlugin_6", "sihc-soebs-formplugin", new Object[0]));
                		args.setCancel(true);
                		return;
                	}
				}
			}
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(HRStringUtils.equals(operateKey,"ok")){
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if(!operationResult.isSuccess()){
                return;
            }
            // The confirm uses callback id btnok, which confirmCallBack handles below.
            this.getView().showConfirm(ResManager.loadKDString("干部退出后，已选在任干部档案将失效，确定继续操作？"
					, "CadreFileQuitPlugin_0","sihc-soebs-formplugin", new Object[0]),MessageBoxOptions.OKCancel,new ConfirmCallBackListener("btnok", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if(HRStringUtils.equals(callBackId,"btnok")){
            // Cancel only closes the dialog; the quit runs only on Yes, and any other result does
            // nothing.
            if(result == MessageBoxResult.Cancel){
                this.getView().close();
            }
            if(result == MessageBoxResult.Yes){
				DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
				Map<Long, Map<String, Object>> quitInfoMap = Maps.newHashMapWithExpectedSize(entryEntity.size());
				// Loads the full cadre file objects for the rows, because the doquit operation
				// runs against these objects.
				DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
						.loadDynamicObjectArray(entryEntity.stream()
								.map(dy -> dy.getLong(PropUtils.getIdDot("cadrefile")))
								.toArray());
				OperateOption operateOption = OperateOption.create();
				for (DynamicObject dynamicObject : entryEntity) {
					Map<String, Object> oneCadreFileRowMap = Maps.newHashMapWithExpectedSize(3);
					// 结束日期
					oneCadreFileRowMap.put("enddate", dynamicObject.get("enddate"));
					// 退出方式
					oneCadreFileRowMap.put("quittype", dynamicObject.get("detailquittype_id"));
					// 退出原因
					oneCadreFileRowMap.put("quitreason", dynamicObject.get("detailquitreason"));
					// Rows are keyed by cadre file id, so two rows for the same file would leave
					// only the last row's values.
					quitInfoMap.put(dynamicObject.getLong("cadrefile_id"), oneCadreFileRowMap);
				}
				String cadreFileInfoMapStr;
				try {
					cadreFileInfoMapStr = HRJSONUtils.toString(quitInfoMap);
				} catch (IOException e) {
					// A serialization failure becomes an unchecked exception, and doquit is not
					// executed.
					throw new RuntimeException(e);
				}
				// 干部档案退出参数
				operateOption.setVariableValue("quitInfoMap", cadreFileInfoMapStr);
				// Passes the app id the dialog checks rights in, alongside the quit map, as
				// variables read by the doquit operation.
				operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getCheckRightAppId());
				OperationResult operationResult = OperationServiceHelper.executeOperate("doquit",
						"soebs_cadrefile", cadreFileDOArr, operateOption);
				// The operation result is returned to the parent whether or not it succeeded, and
				// then the dialog closes.
				this.getView().returnDataToParent(operationResult);
				this.getView().close();
            }
        }
        // On Yes, the header quit type is copied into every row and the grid is refreshed. On
        // Cancel, the type cached under quittype is written to detailquittype without a row index.
        if (QUITTYPETALKCANCEL.equals(callBackId)) {
        	if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
        		Object type = this.getModel().getDataEntity(true).get("quittype");
        		DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        		for (int i = 0; i < dynamicObjectCollection.size(); i++) {
        			this.getModel().setValue("detailquittype", type, i);
        		}
        		this.getView().updateView("entryentity");
            }
        	if(MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())){
        		String type = this.getPageCache().get("quittype");
        		this.getModel().setValue("detailquittype",type);
        	}
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the click handler for labelap, which copies the header quit values into every
        // row.
        this.addClickListeners(new String[] {"labelap"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        if(HRStringUtils.equals("labelap",source.getKey())) {
        	Object reason = this.getModel().getDataEntity(true).get("quitreason");
        	Object type = this.getModel().getDataEntity(true).get("quittype");
            DynamicObjectCollection dot = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Overwrites each row's reason and type, including values already edited per row, with
            // the header values, even when those are empty.
            for (int i = 0; i < dot.size(); i++) {
            	this.getModel().setValue("detailquitreason", reason, i);
            	this.getModel().setValue("detailquittype", type, i);
            }
        }
    }
    
}
