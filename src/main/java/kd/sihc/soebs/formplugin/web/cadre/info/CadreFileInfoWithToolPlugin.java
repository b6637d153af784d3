/*
 * Runs a cadre file page whose toolbar switches an embedded area between a full information set
 * form and an appointment and removal approval form, and exports that approval form as an lrmx or
 * docx file. Page creation and a successful "changecadre" operation load soebs_cadrefileinfo into
 * flex_cadre, while a successful "changeapproval" loads soebs_appediform into flex_approval; each
 * switch swaps which containers are visible and rewrites the mode label labelap. Before every
 * operation the page checks the parent view's data-right flag and, for soebs_cadrefile records,
 * the business status and management right. Both exports pass a licence check, build a Person list
 * from saved approval records or from the cadre's employee, let IPersonInfoExtPlugin extensions
 * replace it, then download the generated file. The custom params "fileId" and "entity" on this
 * page's show parameter are the state all steps share.
 */
package kd.sihc.soebs.formplugin.web.cadre.info;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

import org.apache.commons.collections4.CollectionUtils;

public final class CadreFileInfoWithToolPlugin extends HRDynamicFormBasePlugin {
  /**
   * The services are looked up once through ServiceFactory and held in static fields, so every
   * instance of this plugin shares them.
   */
  private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
  private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = (AppEdiRecQueryService) ServiceFactory.getService(AppEdiRecQueryService.class);
  private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);
  /**
   * 扩展插件
   */
  private static final PluginProxy<IPersonInfoExtPlugin> personProxy = PluginProxy.create(IPersonInfoExtPlugin.class,
      "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IPersonInfoExtPlugin");

  /**
   * The full information set is always the first mode shown. The approval form is only loaded
   * later, by the "changeapproval" operation.
   */
  @Override
  public void afterCreateNewData(EventObject e){
    super.afterCreateNewData(e);
    // 默认显示全信息集
    showCadreForm();
    // The custom param is cast to String, so it must be a String when present. When it equals "1",
    // the toolbar items baritemap3 and baritemap4 are hidden.
    String formAppEdiForm = (String)this.getView().getFormShowParameter().getCustomParam("formAppEdiForm");
    if (HRStringUtils.equals(formAppEdiForm, "1")) {
      this.getView().setVisible(false, new String[] { "baritemap3", "baritemap4" });
    }
  }

  /**
   *@description 操作前事件
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    // The data-right check runs only when the page has a parent view. If the parent's show
    // parameter has cancelDataRight set, every operation is cancelled after a confirm box is
    // shown.
    if (Objects.nonNull(this.getView().getParentView())) {
      // 数据权限变更检查
      boolean cancelDataRight = this.getView().getParentView().getFormShowParameter().isCancelDataRight();
      if(cancelDataRight){
        this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
            "CadreFileListPlugin_12", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
        args.setCancel(true);
        return;
      }
    }
    FormShowParameter formShowParameter = getView().getFormShowParameter();
    // "entity" names the entity that is loaded. The record is loaded for every operation, even
    // when the entity is not soebs_cadrefile and the checks below do not run.
    String billFormId = (String) formShowParameter.getCustomParam("entity");
    Object fileId = formShowParameter.getCustomParam("fileId");
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
    DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
    // The status and management checks apply only to soebs_cadrefile records.
    if (HRStringUtils.equals(billFormId, "soebs_cadrefile")) {
      // 状态检查 只能查在职干部
      if (Objects.nonNull(dynamicObject) && !HRStringUtils.equals(dynamicObject.getString("businessstatus"),"1")) {
        this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13", "sihc-soebs-formplugin", new Object[0]));
        args.setCancel(true);
        return;
      }
      //管理权检查
      Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
      // The cast needs fileId to be a Long, and the result map must hold an entry for it because
      // the Boolean is unboxed. An entry of false cancels the operation with the same message as
      // the status check.
      if (!result.get((Long) fileId)) {
        this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13", "sihc-soebs-formplugin", new Object[0]));
        args.setCancel(true);
      }
    }
  }

  /**
   * 操作后事件
   * @param afterDoOperationEventArgs
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    // The view switches happen only on a successful operation. The two export keys run whatever
    // the operation result.
    String operateKey = afterDoOperationEventArgs.getOperateKey();
    OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
    if (HRStringUtils.equals(operateKey, "changecadre") && operationResult.isSuccess()) {
      showCadreForm();
    }
    if (HRStringUtils.equals(operateKey, "changeapproval") && operationResult.isSuccess()){
      showApprovalForm();
    }
    if (HRStringUtils.equals(operateKey, "donothing_approval")){
      downloadLRMX();
    }
    if (HRStringUtils.equals(operateKey, "donothing_approvaldoc")){
      downloadDoc();
    }
  }

  /**
   * 干部管理权校验
   * @param cadreFileIdList
   * @return
   */
  public Map<Long, Boolean> validateManageOrg(List<Object> cadreFileIdList) {
    String appId = this.getView().getFormShowParameter().getCheckRightAppId();
    return (Map) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService",
        "matchDataRule", new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile",
            "47150e89000000ac", new QFilter[]{new QFilter("id", "in", cadreFileIdList)}, Maps.newHashMapWithExpectedSize(1)});
  }


  /**
   * 导出任免审批表lrmx
   */
  private void downloadLRMX() {
    // This export loads the cadre record from soebs_cadrefile by fileId, whatever entity the page
    // was opened with.
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    Object fileId = showParameter.getCustomParam("fileId");
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_cadrefile");
    DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
    // A failed licence check ends the export. verifyCert has already shown the prompt form, so no
    // extra message is needed here.
    if (!this.verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表lrmx", "CadreFileDetailPlugin_0", "sihc-soebs-formplugin", new Object[0]))) {
      return;
    } else {
      // A null fileId becomes id 0, so the query below runs with 0 instead of null.
      Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
      // Saved approval records for this cadre are fetched with flag "0", the same flag used when
      // opening the approval form.
      DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecByCadId(Collections.singletonList(cadId), "0");
      List<Person> personObject;
      // When saved records exist, their real-time fields are refreshed before Person objects are
      // built from them with mode "2". Otherwise a single person is built from the cadre's
      // employee.
      if (appEdiDyn.length > 0) {
        // 实时渲染数据
        APP_EDI_FORM_SERVICE.setRealTimeField(appEdiDyn);
        List<DynamicObject> appEdiDynList = Arrays.stream(appEdiDyn).collect(Collectors.toList());
        personObject = AppointEdiFormHelper.genPersonObjectByDyn(appEdiDynList, "2");
      } else {
        // The map holds the three keys that AppointEditorHelper.getPersonObject reads here:
        // globalpersonid, employeeid and resource "0". The record must have loaded, or getLong
        // cannot be called on it.
        List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(1);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        map.put("globalpersonid", dynamicObject.getLong("employee.globalperson.id"));
        map.put("employeeid", dynamicObject.getLong("employee.id"));
        map.put("resource", "0");
        personList.add(map);
        personObject = AppointEditorHelper.getPersonObject(personList);
      }
      // The lambda below needs an effectively final variable, but personObject is reassigned
      // afterwards.
      List<Person> finalPersonObject = personObject;
      // callReplace runs the IPersonInfoExtPlugin extensions. When it returns a non-empty list,
      // its first element replaces the default Person list; an empty or null result keeps the
      // default.
      List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(finalPersonObject));
      if (CollectionUtils.isNotEmpty(genPersonList)) {
        personObject = genPersonList.get(0);
      }
      String downLoadUrl = AppointEditorHelper.appointEditorUrl(personObject);
      this.getView().download(downLoadUrl);
    }
  }

  /**
   * 导出任免审批表docx
   */
  private void downloadDoc() {
    // This export follows the same steps as the lrmx export. It differs in building Person objects
    // with mode "3" and in requesting a Word URL.
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    Object fileId = showParameter.getCustomParam("fileId");
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_cadrefile");
    DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
    if (!this.verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表docx", "CadreFileDetailPlugin_1", "sihc-soebs-formplugin", new Object[0]))) {
      return;
    } else {
      Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
      DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecByCadId(Collections.singletonList(cadId), "0");
      List<Person> personObject;
      if (appEdiDyn.length > 0) {
        // 实时渲染数据
        APP_EDI_FORM_SERVICE.setRealTimeField(appEdiDyn);
        List<DynamicObject> appEdiDynList = Arrays.stream(appEdiDyn).collect(Collectors.toList());
        personObject = AppointEdiFormHelper.genPersonObjectByDyn(appEdiDynList, "3");
      } else {
        List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(1);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        map.put("globalpersonid", dynamicObject.getLong("employee.globalperson.id"));
        map.put("employeeid", dynamicObject.getLong("employee.id"));
        map.put("resource", "0");
        personList.add(map);
        personObject = AppointEditorHelper.getPersonObject(personList);
      }
      List<Person> finalPersonObject = personObject;
      List<List<Person>> genPersonList = personProxy.callReplace(plugin -> plugin.onGeneratePersonInfo(finalPersonObject));
      if (CollectionUtils.isNotEmpty(genPersonList)) {
        personObject = genPersonList.get(0);
      }
      String wordUrl = AppointEditorHelper.appointEditorWordUrl(personObject);
      // An empty URL means the Word file was not generated, so a tip is shown instead of starting
      // a download.
      if (HRStringUtils.isNotEmpty(wordUrl)) {
        this.getView().download(wordUrl);
      } else {
        this.getView().showTipNotification("Word生成失败，如需下载Word文件，请联系管理员。");
      }

    }
  }

  /**
   * 许可校验，未通过或有警告时弹出提示
   * @param dynamicObjects
   * @param operateName
   * @return
   */
  private boolean verifyCert(DynamicObject[] dynamicObjects, String operateName) {
    // The map goes from global person id to employee id; a duplicate global person id keeps the
    // first employee id. For example, records (10, 100) and (10, 200) give {10=100}, and pidList
    // is [10].
    Map<Long, Long> employeeIdPidMap = Arrays.stream(dynamicObjects).collect(
        Collectors.toMap(entry -> entry.getLong("employee.globalperson.id"), entry -> entry.getLong("employee.id"), (globalpersonOne, globalpersonTwo) -> globalpersonOne));
    List<Long> pidList = new ArrayList<>(employeeIdPidMap.keySet());
    // The licence is verified for these global person ids against soebs_cadrefile under a fixed
    // code, with the operation name passed along for the prompt.
    CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", pidList, operateName);
    if (certResDTO != null) {
      String result = certResDTO.getResult();
      // A WARNING or EXCEED result shows the prompt form but does not block the export by itself.
      // Only getSuccess() decides the return value below.
      if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
        FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
        this.getView().showForm(showParameter);
      }
    }
    // A null response passes the check. An unsuccessful response shows the prompt form and returns
    // false.
    if (certResDTO != null && !certResDTO.getSuccess()) {
      FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
      this.getView().showForm(showParameter);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Entering approval mode hides flex_cadre and the tool area, then opens soebs_appediform inside
   * flex_approval.
   */
  private void showApprovalForm() {
    this.getView().setVisible(Boolean.TRUE, new String[]{"flex_approval"});
    this.getView().setVisible(Boolean.FALSE, new String[]{"flex_cadre", "flex_tool"});
    FormShowParameter showParameter = this.getView().getFormShowParameter();
    Object fileId = showParameter.getCustomParam("fileId");
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_cadrefile");
    DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(fileId);
    Label nameLabel = (Label) this.getView().getControl("labelap");
    nameLabel.setText(ResManager.loadKDString("当前模式：任免审批表", "CadreFileListPlugin_8", "sihc-soebs-formplugin", new Object[0]));
    BaseShowParameter pageFormShowParameter = new BaseShowParameter();
    pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
    pageFormShowParameter.getOpenStyle().setTargetKey("flex_approval");
    pageFormShowParameter.setFormId("soebs_appediform");
    // The cadre record must have loaded, because its employee id is read here without a null
    // check.
    pageFormShowParameter.setCustomParam("employeeid", dynamicObject.getLong("employee.id"));
    pageFormShowParameter.setCustomParam("resource", "0");
    pageFormShowParameter.setCustomParam("page_resource", "1");
    pageFormShowParameter.setCustomParam("fileId", fileId);
    // As in the exports, a null fileId becomes id 0 for the lookup of saved approval records.
    Long cadId = fileId != null ? Long.parseLong(fileId.toString()) : 0L;
    DynamicObject[] appEdiDyn = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecByCadId(Collections.singletonList(cadId),
        "0");
    // An existing saved record is opened by the primary key of the first one found. Without one,
    // the form instead gets a JSON Person list in param_personlist, built from the cadre's
    // employee.
    if(appEdiDyn.length>0) {
      pageFormShowParameter.setPkId(appEdiDyn[0].getLong("id"));
    } else {
      List<Map<String,Object>> personParam = Lists.newArrayListWithExpectedSize(16);
      Map<String,Object> map = Maps.newHashMapWithExpectedSize(16);
      map.put("globalpersonid",dynamicObject.getLong("employee.globalperson.id"));
      map.put("employeeid",dynamicObject.getLong("employee.id"));
      map.put("resource","0");
      personParam.add(map);
      List<Person> personList = AppointEdiFormHelper.getPersonObject(personParam);
      pageFormShowParameter.setCustomParam("param_personlist", JSON.toJSONString(personList));
    }
    pageFormShowParameter.setHasRight(true);
    this.getView().showForm(pageFormShowParameter);
    // updateView pushes the visibility and label changes to the client after the child form is
    // shown.
    this.getView().updateView();
  }


  /**
   * Entering full information mode reverses the approval-mode visibility. It shows
   * soebs_cadrefileinfo in flex_cadre.
   */
  private void showCadreForm() {
    this.getView().setVisible(Boolean.FALSE, new String[]{"flex_approval"});
    this.getView().setVisible(Boolean.TRUE, new String[]{"flex_cadre", "flex_tool"});
    FormShowParameter showParameter = new FormShowParameter();
    showParameter.getOpenStyle().setTargetKey("flex_cadre");
    showParameter.getOpenStyle().setShowType(ShowType.InContainer);
    // The child form receives all of this page's custom params, including fileId and entity, so it
    // works on the same cadre record.
    showParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
    showParameter.setFormId("soebs_cadrefileinfo");
    this.getView().showForm(showParameter);
    Label nameLabel = (Label) this.getView().getControl("labelap");
    nameLabel.setText(ResManager.loadKDString("当前模式：全信息集", "CadreFileListPlugin_9", "sihc-soebs-formplugin", new Object[0]));
    this.getView().updateView();
  }
}
