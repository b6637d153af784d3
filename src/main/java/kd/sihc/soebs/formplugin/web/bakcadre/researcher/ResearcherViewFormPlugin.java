/*
 * Drives the researcher view and edit form. beforeBindData chooses the window title from the
 * resourceType custom parameter and shows a save notice when opened with saveOp set to success. It
 * also fills an optional header of labels, hiding any whose value is empty through setLabelValue.
 * afterDoOperation chains pages: a successful save reopens the record in the view form with
 * saveOp=success, which that form's beforeBindData turns into the notice. Update reopens the
 * record in the edit form. Each path closes the current page after opening the new one.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * @className: ResearcherViewFormPlugin
 * @packageName:kd.sihc.soebs.formplugin.web.bakcadre.researcher
 * @description: 调研人员查看插件
 */
public final class ResearcherViewFormPlugin extends HRDataBaseEdit {

	private static final HRBaseServiceHelper person = new HRBaseServiceHelper("hrpi_person");
	private static final HRBaseServiceHelper employee = new HRBaseServiceHelper("hrpi_employee");
	private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory
			.getService(ResearcherDomainService.class);

	/**
	 * @param e
	 * @description 绑定数据前事件
	 * @return void
	 */
	@Override
	public void beforeBindData(EventObject e) {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// Any resourceType other than the two report-add and recommendation keys, including none
		// at all, gets the reporting-person title and loses the save-and-new button.
		if (!ResourceType.REPORT_APPR_ADD.key
				.equals(this.getView().getFormShowParameter().getCustomParam("resourceType")) && !ResourceType.RECOMMENDATION.key
				.equals(this.getView().getFormShowParameter().getCustomParam("resourceType"))) {
			// 设置页面标题
			this.getView().setFormTitle(new LocaleString(String.format(
					ResManager.loadKDString("呈报人员-%s", "ResearcherView_1", "sihc-soebs-formplugin"),
					dataEntity.getString("fullname"))));
			// 隐藏保存并新增按钮
			this.getView().setVisible(Boolean.FALSE, "bar_saveandnew");
		}
		// This check runs after the block above, so for this resource type its research-person
		// title replaces any title set there.
		if (ResourceType.SURVER_PLAN_TASK_DET.key.equals(this.getView().getFormShowParameter().getCustomParam("resourceType"))) {
			this.getView().setFormTitle(new LocaleString(String.format(
					ResManager.loadKDString("调研人员-%s", "ResearcherView_2", "sihc-soebs-formplugin"),
					dataEntity.getString("fullname"))));
		}

		super.beforeBindData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// A missing saveOp and any value other than success both take the else branch, which hides
		// baritemap.
		if (null != formShowParameter.getCustomParam("saveOp") && HRStringUtils
				.equals("success", (String) formShowParameter.getCustomParam("saveOp"))) {
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "TobeIntoPoolListPlugin_6",
					"sihc-soebs-formplugin", new Object[0]));
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[]{"baritemap"});
		}

		// The header is filled only when the form has a headname control. The other label lookups
		// may still return null, which setLabelValue ignores, except headorg, whose text is set
		// directly.
		if(this.getControl("headname") != null){
			Label headName = this.getControl("headname");
			setLabelValue(headName, dataEntity.getString("fullname"), "headname");

			Label headNumber = this.getControl("headnumber");
			setLabelValue(headNumber, dataEntity.getString("fullnumber"), "headnumber");

			Label seniority = this.getControl("headseniority");
			BigDecimal seniorityInfo = (BigDecimal) this.getModel().getValue("seniority");
			// Seniority text is built only when the stored value is non-empty. setScale with mode
			// 1 (ROUND_DOWN) truncates to one decimal, e.g. 3.47 gives the localized seniority
			// word, 3.4 and the year word. An empty value leaves null, which hides headseniority.
			String text = !Objects.isNull(dataEntity.getString("seniority")) && !HRStringUtils.isEmpty(dataEntity.getString("seniority")) ?
							   ResManager.loadKDString("司龄","TobeIntoPoolListPlugin_4",
									"sihc-soebs-formplugin") + seniorityInfo
									.setScale(1, 1) + ResManager.loadKDString("年","TobeIntoPoolListPlugin_5",
									"sihc-soebs-formplugin") : null;
			setLabelValue(seniority,text, "headseniority");


			Label headEmpStatus = this.getControl("headempstatus");
			setLabelValue(headEmpStatus, dataEntity.getString("empstatus.name"), "headempstatus");

			Label headLaborrelStatus = this.getControl("headlaborrelstatus");
			setLabelValue(headLaborrelStatus, dataEntity.getString("laborrelstatus.name"), "headlaborrelstatus");

			Label headGender = this.getControl("headgender");
			// From here on, the element hidden is a flex container wrapping the label rather than
			// the label key itself.
			setLabelValue(headGender, dataEntity.getString("gender.name"), "flexheadgender");

			Label headCompany = this.getControl("headcompany");
			setLabelValue(headCompany, dataEntity.getString("company.name"), "flexheadcompany");

			Label headDepartment = this.getControl("headdepartment");
			setLabelValue(headDepartment, dataEntity.getString("adminorg.name"), "flexheaddepartment");

			Label headPosition = this.getControl("headposition");
			setLabelValue(headPosition, dataEntity.getString("position.name"), "flexheadposition");

			Label headJob = this.getControl("headjob");
			setLabelValue(headJob, dataEntity.getString("job.name"), "flexheadjob");

			Label headLocation = this.getControl("headlocation");
			setLabelValue(headLocation, dataEntity.getString("worklocation"), "flexheadlocation");

			Label headOrg = this.getControl("headorg");
			headOrg.setText(dataEntity.getString("org.name"));

			// Needs the employee field set. The photo is set only when headsculpture is non-empty,
			// after it is turned into a full image URL.
			DynamicObject employeeInfo = (DynamicObject) this.getModel().getValue("employee");

			if(HRStringUtils.isNotEmpty(employeeInfo.getString("headsculpture"))){
				Image image = this.getControl("imageap");
				image.setUrl(HRImageUrlUtil.getImageFullUrl(employeeInfo.getString("headsculpture")));

			}
		}

	}

	/**
	 * @description 设置label值
	 * @param label
	 * @param value
	 * @param container
	 * @return void
	 */
	private void setLabelValue(Label label, String value, String container){
		// A control not on the form is skipped silently. Otherwise a null or empty value hides the
		// container key, which may differ from the label's own key, and leaves the label text
		// unchanged.
		if(Objects.isNull(label)){
			return;
		}

		if(Objects.isNull(value) || HRStringUtils.isEmpty(value)){
			this.getView().setVisible(Boolean.FALSE, container);
		}else {
			label.setText(value);
		}

	}

	/**
	 * @param afterDoOperationEventArgs
	 * @description 保存成功后打开查看页面，修改时打开编辑页面
	 * @return void
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		final AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
		final String operateKey = operate.getOperateKey();
		// Only a successful save reopens the record in the view form; a failed save falls through
		// with no page change.
		if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			// A true result from checkResource ends handling here, so no view page opens and the
			// current page stays open.
			if (RESEARCHER_DOMAINSERVICE.checkResource(this.getView(), operate)) {
				return;
			}
			BaseShowParameter formShowParameter = new BaseShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			formShowParameter.setStatus(OperationStatus.VIEW);
			formShowParameter.setFormId("soebs_researcherview");
			formShowParameter.setCaption(String.format(
					ResManager.loadKDString("呈报人员-%s", "ResearcherView_1", "sihc-soebs-formplugin"),
					this.getModel().getDataEntity().getString("name")));
			// The new tab shows the same record by primary key, and the current page is closed
			// only after the new one is shown.
			formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
			formShowParameter.setCustomParam("saveOp", "success");
			this.getView().showForm(formShowParameter);
			this.getView().close();
		} else if (HRStringUtils.equals("update", operateKey)) {
			BaseShowParameter formShowParameter = new BaseShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			formShowParameter.setStatus(OperationStatus.EDIT);
			formShowParameter.setFormId("soebs_researchernew");
			formShowParameter.setCaption(String.format(
					ResManager.loadKDString("呈报人员-%s", "ResearcherView_1", "sihc-soebs-formplugin"),
					this.getModel().getDataEntity().getString("name")));
			formShowParameter.setPkId(this.getModel().getDataEntity().getPkValue());
			this.getView().showForm(formShowParameter);
			this.getView().close();
		}
	}

}
