/*
 * Drives the form for adding one reserve cadre. Choosing an employee fills the header from that
 * employee's on-duty primary position record and embeds a child form in flex_backinfo, whose page
 * id is kept in the page cache under childPageId. The savebak operation validates this form and
 * then the child. It refuses employees that already have an effective file. It passes the
 * pre-generated backFileId, the child's serialized data and its attachment panels' data to the
 * operation as option variables. A successful savebak returns "1" to the parent and closes the
 * form. The manageorg and employee pickers are narrowed by custom params and permission filters.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

/**
 * 新增后备干部
 */

public final class AddSingleBakCadrePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static Log LOG =LogFactory.getLog(AddSingleBakCadrePlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers this plugin as the before-F7 listener on both manageorg and employee, so
        // beforeF7Select receives lookups from either field; both keys must resolve to
        // BasedataEdit controls or the cast fails.
        BasedataEdit manageorg = this.getView().getControl("manageorg");
        manageorg.addBeforeF7SelectListener(this);

        BasedataEdit employee = this.getView().getControl("employee");
        employee.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();

        //过滤结构化人力项目
        if ("manageorg".equals(beforeF7SelectEvent.getProperty().getName())) {
            parameter.setCustomParam("struct_project_is_to_all_areas", "true");
            //默认选中过滤的结构化项目
            List<Long> ids = Collections.singletonList(1040L);
            parameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(ids));
            this.getView().getPageCache().put("fastFilterStructProjectId", "1040");
        }else if("employee".equals(beforeF7SelectEvent.getProperty().getName())){
            // The permission lookup uses the app id this form was opened with, so the org scope
            // follows the calling application; both the permitted org list and the all-org flag
            // are handed to handleEmployee.
            String appId = this.getView().getFormShowParameter().getCheckRightAppId();

             HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25", appId, "soebs_bakcadrefile", "47150e89000000ac");
             List<Long> HasPermOrgsList= allPermOrgs.getHasPermOrgs();
             handleEmployee(HasPermOrgsList, beforeF7SelectEvent, allPermOrgs.hasAllOrgPerm());

        }

    }
    /**
     * 根据用户身份处理：当前在岗/超编在岗
     */
    public void handleEmployee(List<Long> hasPermOrgsList,BeforeF7SelectEvent beforeF7SelectEvent , boolean isHasAllOrgPerm) {
        // Builds a single filter: labour status marked hired AND labour relation type class in
        // 1010 or 1020. The org restriction from hasPermOrgsList is added only when the user lacks
        // all-org permission; with that permission the list is ignored and every hired employee of
        // those classes is offered.
        QFilter qFilter = new QFilter("hrpi_empentrel.laborrelstatus.ishired", QCP.equals, "1");
        qFilter.and(new QFilter("hrpi_empentrel.laborreltype.laborreltypecls", QCP.in, Arrays.asList(1010L, 1020L)));//只看：在岗 和 超编在岗
        if (!isHasAllOrgPerm) {
            qFilter.and(new QFilter("hrpi_assignment.org", QCP.in, hasPermOrgsList));//管理范围
        }
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        // 隐藏板块
        this.getView().setVisible(Boolean.FALSE, new String[]{"flex_head", "flex_backinfo"});
        // A new long id is generated each time data is bound and cached as backFileId;
        // beforeDoOperation forwards it unchanged to savebak, so the file id exists before the
        // save rather than being assigned by it.
        this.getView().getPageCache().put("backFileId", String.valueOf(ID.genLongId()));
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // Clears org on a new record so that it stays empty until setEmployeeData fills it from
        // the chosen employee.
        this.getModel().setValue("org",null);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Only the first change-set entry is read, so the handler treats every change as a
        // single-row change.
        ChangeData changeData = evt.getChangeSet()[0];
        String name = evt.getProperty().getName();

        if ("employee".equals(name)) {
            // With employee cleared, flex_nodata shows and the header and child panels hide; with
            // employee set, the reverse. org is cleared on every employee change, so a value from
            // an earlier employee never remains, even when isEffectFile rejects the new one.
            this.getView().setVisible(changeData.getNewValue() == null, new String[]{"flex_nodata"});
            this.getView().setVisible(changeData.getNewValue() != null, new String[]{"flex_head","flex_backinfo"});
            this.getModel().setValue("org", null);
            if(changeData.getNewValue()!=null){
                DynamicObject employee = (DynamicObject) changeData.getNewValue();

                //判断预选后备封存信息是否生效 如果生效就不能编辑
                if(isEffectFile(employee)){
                    return;
                }
                //给新增后备保存的加载页面的值
                setEmployeeData(employee);
            }

            String id = MetadataDao.getIdByNumber("soehrr_gzxcvalidateres", MetaCategory.Form);
            FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);


        }

    }

    /**
     * Fills company, adminorg, position, job and empposorgrel from the employee's on-duty primary
     * position-org relation, then fills org from the application service. With no such relation,
     * it removes childPageId and returns without opening the child form; a later savebak then
     * cancels because no child view is found. Otherwise the child form is opened before the fields
     * are set.
     */
    public void setEmployeeData(DynamicObject employee) {

        IDataModel model = this.getView().getModel();

        DynamicObject primaryEmpPosOrgRel = IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employee.getLong("id"),null);
        if(HRObjectUtils.isEmpty(primaryEmpPosOrgRel)){
            this.getView().getPageCache().remove("childPageId");
            return;
        }
        //打开过去任职记录
        showBakCadReperiodPage();

        model.setValue("company",primaryEmpPosOrgRel.get("company"));
        model.setValue("adminorg",primaryEmpPosOrgRel.get("adminorg"));
        model.setValue("position",primaryEmpPosOrgRel.get("position"));
        model.setValue("job",primaryEmpPosOrgRel.get("job"));
        model.setValue("empposorgrel", primaryEmpPosOrgRel);

        //设置管理组织(c端视角的所属组织)
        DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employee.getLong("id"));
        model.setValue("org",orgDyn);//所属组织

    }
    /**
     * Looks up effective cadre files by the employee's global person id. Any hit clears employee,
     * shows an error and returns true. The check runs both on selection and again in savebak, so a
     * file that becomes effective after selection still blocks the save.
     */
    private boolean isEffectFile(DynamicObject employee){
        Long globalPersonId = employee.getLong("globalperson.id");
        DynamicObject[] result = BakCadreFileService.queryEffectBakCadreFileByGlobalPersonId(globalPersonId);
        if (result.length > 0){
            this.getModel().setValue("employee",null);
            this.getView().showErrorNotification(ResManager.loadKDString("已存在“生效中”后备干部档案。","AddSingleBakCadrePlugin_1","sihc-soebs-formplugin",new Object[0]));
            return true;
        }
        return false;

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // For savebak the steps run in a fixed order, and each failure cancels the operation:
        // savecheck on this form, presence of the child view, the effective-file check, then
        // checksave on the child. Option variables are set only after all of these pass.
        if(HRStringUtils.equals("savebak",operate.getOperateKey())){

            //当页面校验
            OperationResult resultParent = this.getView().invokeOperation("savecheck");
            if(!resultParent.isSuccess()){
                args.setCancel(true);
                 return ;
            }

            FormView childFormView = (FormView)this.getView().getView(this.getView().getPageCache().get("childPageId"));
            if(childFormView == null){
                args.setCancel(true);
                return;
            }

            //判断预选后备封存信息是否生效 如果生效就不能编辑
            if(isEffectFile(this.getModel().getDataEntity().getDynamicObject("employee"))){
                args.setCancel(true);
                return;
            }
            //子页面校验
            OperationResult resultChild = childFormView.invokeOperation("checksave");
            // The child's pending client actions, such as messages from checksave, are pushed
            // before the result is tested, so a failing child check still shows its feedback.
            this.getView().sendFormAction(childFormView);
            if(!resultChild.isSuccess()){
                args.setCancel(true);
                return ;
            }
            OperateOption operateOption = operate.getOption();
            operateOption.setVariableValue("backFileId",this.getView().getPageCache().get("backFileId"));
            // The child's full data entity is Base64-serialized into childEntity, so the operation
            // receives the child form's data without needing the child view.
            operateOption.setVariableValue("childEntity", SerializationUtils.serializeToBase64(childFormView.getModel().getDataEntity(true)));

            // idensubject and reportorg are copied from the child model into this model before the
            // operation continues, so the saved record carries them.
            this.getModel().setValue("idensubject",childFormView.getModel().getValue("idensubject"));
            this.getModel().setValue("reportorg",childFormView.getModel().getValue("reportorg"));

            // 处理附件
            Map<String, List<Map<String, Object>>> attachmentDatas = new HashMap<>(16);

            setAttachmentData(attachmentDatas, childFormView, "attachmentpanelap");//任职方案报告
            setAttachmentData(attachmentDatas, childFormView, "surveyattachment");//民主测评
            setAttachmentData(attachmentDatas, childFormView, "talkattachment");//考察谈话
            setAttachmentData(attachmentDatas, childFormView, "reviewattachment");//省委常委会
            setAttachmentData(attachmentDatas, childFormView, "applyattachment");//干部任前公示
            setAttachmentData(attachmentDatas, childFormView, "partyattachment");//干部任命
            setAttachmentData(attachmentDatas, childFormView, "reportattachment");//定期报告
            operateOption.setVariableValue("attachmentData", SerializationUtils.toJsonString(attachmentDatas));

        }

    }

    /**
     * attachName must name an AttachmentPanel on the child form; put replaces any earlier entry
     * stored under the same key.
     */
    private void setAttachmentData(Map<String, List<Map<String, Object>>> attachmentDatas,FormView childFormView,String attachName){
        AttachmentPanel attachmentPanel = (AttachmentPanel)childFormView.getControl(attachName);
        attachmentDatas.put(attachName,attachmentPanel.getAttachmentData());

    }

    /**
     * Builds a warning back-card tip for fieldKey, marked not successful, with a delete rule that
     * removes the tip when the name field changes.
     */
    public static FieldTip getFieldTip(String tips,String fieldKey){
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);

        // 改变值，提醒消失
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        tip.setSuccess(false);
        tip.setDeleteRule(deleteRule);
        return tip;

    }
    /**
     * Same as getFieldTip except that the success state comes from flag; passing false gives an
     * identical tip.
     */
    public static FieldTip getFieldTipListenValue(String tips,String fieldKey,boolean flag){
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);

        // 改变值，提醒消失
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList("name"));
        tip.setSuccess(flag);
        tip.setDeleteRule(deleteRule);
        return tip;

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        // Only a successful savebak returns "1" to the parent and closes the form; a failed save
        // leaves the form open.
        if(StringUtils.equals(operate.getOperateKey(),"savebak")&&afterDoOperationEventArgs.getOperationResult().isSuccess()){
            this.getView().returnDataToParent("1");
            this.getView().close();
        }

    }

    private void showBakCadReperiodPage(){

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setFormId("soebs_addbakcadreperi_inf");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flex_backinfo");
        showParameter.setCustomParam("source", "soebs_bakcadrefile");
        // The child form is opened in ADDNEW status inside flex_backinfo with source
        // soebs_bakcadrefile. Its UUID-suffixed page id is cached as childPageId before showForm,
        // and beforeDoOperation uses that cached id to find the child view. Each employee
        // selection opens a new child and overwrites the cached id.
        String pageId = "addbakcadreperiod" + UUID.randomUUID().toString();
        showParameter.setPageId(pageId);
        this.getView().getPageCache().put("childPageId", pageId);

        this.getView().showForm(showParameter);


    }

}
