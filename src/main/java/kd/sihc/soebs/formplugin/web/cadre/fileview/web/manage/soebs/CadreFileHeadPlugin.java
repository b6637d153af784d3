/*
 * Fills the read-only header panel of a cadre personnel file page, which is embedded in a parent
 * view whose model supplies "entity", "fileid", "employee", "assignment" and "fileview". During
 * data binding it reads those values from the parent. For "soebs_cadrefile" and
 * "soebs_bakcadrefile" it loads live HR records by employee id; for the two snapshot entities it
 * loads records keyed by "cadresnapid" equal to the file id. It writes display strings into its
 * own model and hides fields that have no data or that the file view does not configure. Direct
 * superiors and department leaders are shown as avatar, name and hover tip, and are cached as JSON
 * under "supers" and "depleader" for a modal list form. Changing the head picture runs a
 * management-right check, an optional OCR face check and a save, with the page-cache key
 * "headsculpture" passing state between a rejected picture and the change event that follows it.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.model.FileRelationModel;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sihc.soebs.business.cadre.file.FileHeadHelper;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.mservice.IHspmOcrService;
import kd.sihc.soebs.business.util.FileViewUtil;
import kd.sihc.soebs.business.util.HpfsParamUtil;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

/**
 * 干部档案头信息<br>
 */
public final class CadreFileHeadPlugin extends AbstractFormPlugin implements TipsListener, HspmCommonConstants {
	/**
	 * Logger for lookups that find nothing and for OCR and picture-update results.
	 */
	private static final Log logger = LogFactory.getLog(CadreFileHeadPlugin.class);
	/**
	 * Key in the parent view's page cache under which beforeBindData records this header view's
	 * page id.
	 */
	private static String HEAD_PAGE_ID = "headpageid";
	/**
	 * Relative path of the default avatar; used when a person has no picture, and the OCR check
	 * skips it.
	 */
	private static final String HEADS_CULPTURE_DEFAULT = "/images/pc/emotion/default_person_82_82.png";

	/**
	 * Fills the header in a fixed order: the file-view filter first, then employment, service
	 * length, contact, organisation and base data, then cadre type and superiors. It returns
	 * early, leaving the fields empty, when the parent's entity type has no properties or has no
	 * "employee" property.
	 */
	@Override
	public void beforeBindData(EventObject args) {
		// Done before any early return, so the page id is recorded whenever binding starts.
		getView().getParentView().getPageCache().put(HEAD_PAGE_ID, getView().getPageId());
		super.beforeBindData(args);
		if (getView().getParentView() == null) {
			return;
		}
		DataEntityPropertyCollection properties = getView().getParentView().getModel().getDataEntityType().getProperties();
		if (properties == null || properties.isEmpty()) {
			return;
		}
		// Property names of the parent's entity type, used only to test whether "employee" exists.
		List<String> propertyList = properties.stream().map(IMetadata::getName).collect(Collectors.toList());
		if (!propertyList.contains("employee")) {
			return;
		}
		// Assignment id of the file owner; later used for the fallback superior lookup and the
		// hover tips.
		long assignmentId = getView().getParentView().getModel().getDataEntity().getLong("assignment.id");
		//按档案视图隐藏未配置的头信息字段
		dealFileView();
		//人员id
		long employeeId = getView().getParentView().getModel().getDataEntity().getLong("employee.id");
		//设置岗位，所属公司
		setEmpPosOrgRel();
		//设置就业关系
		setEmpEntRel(employeeId);
		//设置服务年限
		setPerSerLen();
		//设置联系方式
		setContract(employeeId);
		//设置管理机构与所属机构
		setFileInfo();
		//设置基本信息
		setBaseInfo(employeeId);
		// The entity name decides whether live records or snapshot records are read; fileid is the
		// primary key of the file record in that entity.
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		long fileid = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		DynamicObject cadreFileDO = null;
		// For live files, the owner counts as a cadre only if a current-version cadre file with
		// businessstatus "1" exists for the employee; that record also supplies the relation and
		// admin org used further down.
		if (HRStringUtils.equals(entity, "soebs_cadrefile") || HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
			cadreFileDO = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObject(new QFilter[]{
					new QFilter("employee", QCP.equals, employeeId),
					new QFilter("iscurrentversion", QCP.equals, "1"),
					new QFilter("businessstatus", QCP.equals, "1")});
			boolean isCadre = Objects.nonNull(cadreFileDO);
			this.getView().setVisible(isCadre, "cadretype");
			if (isCadre)
				getModel().setValue("cadretype", cadreFileDO.get("cadrecategory.name"));
		}
		// Snapshot files carry their own cadre category, so it is read from the snapshot record
		// itself rather than from the live cadre file.
		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
			DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
			getModel().setValue("cadretype", dynamicObject.getString("cadrecategory.name"));
		}

		// Applies to every entity: if no branch set a category, or the category name is empty, the
		// cadre type field is hidden.
		String cadreType = (String) getModel().getValue("cadretype");
		if (HRStringUtils.isEmpty(cadreType)) getView().setVisible(Boolean.FALSE, "cadretype");
		// 头像可编辑
		this.getView().setEnable(true, "headsculpture");
		// Always true here, so setSuperAndDepCharge always resolves relations through
		// FileHeadHelper.
		boolean hasDepName = true;
		DynamicObject empPosRel = null;
		long adminOrgId = 0;
		// The live cadre file reuses cadreFileDO; any other entity reloads its record by fileid.
		// empposorgrel is read only if that entity declares it, because some entities lack the
		// property.
		if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
			if (cadreFileDO != null) {
				empPosRel = cadreFileDO.getDynamicObject("empposorgrel");
				adminOrgId = cadreFileDO.getLong("adminorg.id");
			}
		} else {
			DynamicObject fileDO = HRBaseServiceHelper.create(entity).loadSingle(fileid);
			if (fileDO != null) {
				if (fileDO.containsProperty("empposorgrel")) {
					empPosRel = fileDO.getDynamicObject("empposorgrel");
				}
				adminOrgId = fileDO.getLong("adminorg.id");
			}
		}

		// A relation id of 0 means none was found; FileHeadHelper receives it as it stands.
		long empPosRelId = empPosRel == null ? 0 : empPosRel.getLong("id");
		// Only "soebs_cadrefilesnap" shows the superiors stored in the snapshot; every other
		// entity, including "soebs_bakcadrefilesnap", computes them from current data.
		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap"))
			setSuperAndDepChargeSnap(assignmentId);
		else setSuperAndDepCharge(hasDepName, employeeId, adminOrgId, assignmentId, empPosRelId);

		// Runs after setBaseInfo has filled headsculpture, so the cached "oldpicpathcache" value
		// is the picture shown on load.
		boolean headPic = getModel().getDataEntity().containsProperty("headsculpture");
		if (headPic) {
			String headPath = (String) getModel().getValue("headsculpture");
			this.getView().getPageCache().put("oldpicpathcache", headPath);
		}
	}


	/**
	 * 设置分管领导与直接上级快照
	 *
	 * @param assignmentId
	 */
	private void setSuperAndDepChargeSnap(long assignmentId) {
		// Shows the superiors and department leaders stored on a snapshot record. Each multi-value
		// entry's "fbasedataid" is a relation record; it is converted to a map whose keys match
		// what handleDir, handleDepChargeInfo and the tip builders read. The JSON is cached for
		// openForm.
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		long fileid = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
		// Without a snapshot record there is nothing to show, so the whole status area is hidden.
		if (dynamicObject == null) {
			getView().setVisible(false, "flexstatusout");
			return;
		}
		DynamicObjectCollection superDOList = dynamicObject.getDynamicObjectCollection("super");
		// Hidden first; it is shown again below only when one of the lists has more than one
		// entry.
		this.getView().setVisible(Boolean.FALSE, new String[]{"moreinfoflex"});
		if (!CollectionUtils.isEmpty(superDOList)) {
			List<Map<String, Object>> resultList = superDOList.stream().map(superDO -> {
				DynamicObject doDynamicObject = superDO.getDynamicObject("fbasedataid");
				Map<String, Object> map = new HashMap<>(16);
				// An entry whose fbasedataid is null still adds an empty map, so list sizes count
				// entries, not resolved people.
				if (doDynamicObject != null) {
					map.put("employee.id", doDynamicObject.getLong("employee.id"));
					map.put("employee.name", doDynamicObject.getString("employee.name"));
					map.put("employee.empnumber", doDynamicObject.getString("employee.empnumber"));
					map.put("employee.headsculpture", doDynamicObject.getString("employee.headsculpture"));
					map.put("empposorgrel.id", doDynamicObject.getLong("id"));
					map.put("superioradminorg.id", doDynamicObject.getLong("adminorg.id"));
					map.put("superioradminorg.name", doDynamicObject.getString("adminorg.name"));
					map.put("superioradminorg.number", doDynamicObject.getString("adminorg.number"));
				}
				return map;
			}).collect(Collectors.toList());
			// Read back by openForm as the "supers" custom parameter of the modal list.
			getPageCache().put("supers", SerializationUtils.toJsonString(resultList));
			handleDir(resultList, assignmentId);
			// For example, two stored superiors give size 2, which shows the "more" link.
			if (resultList.size() > 1) {
				this.getView().setVisible(Boolean.TRUE, new String[]{"moreinfoflex"});
			}
		} else this.getView().setVisible(Boolean.FALSE, new String[]{"superap"});

		// Department-leader maps use short keys ("name", "number", "headsculpture",
		// "adminorg.name", "postype") because setTipsConentDep and handleDepChargeInfo read those
		// keys.
		DynamicObjectCollection depchargeDOList = dynamicObject.getDynamicObjectCollection("depcharge");
		if (!CollectionUtils.isEmpty(depchargeDOList)) {
			List<Map<String, Object>> resultList = depchargeDOList.stream().map(depchargeDO -> {
				Map<String, Object> map = new HashMap<>(16);
				DynamicObject doDynamicObject = depchargeDO.getDynamicObject("fbasedataid");
				if (doDynamicObject != null) {
					map.put("empposrel", doDynamicObject.getLong("id"));
					map.put("adminorg", doDynamicObject.getLong("adminorg.id"));
					map.put("employee", doDynamicObject.getLong("employee.id"));
					map.put("position.id", doDynamicObject.getLong("position.id"));
					map.put("number", doDynamicObject.getString("employee.empnumber"));
					map.put("headsculpture", doDynamicObject.getString("employee.headsculpture"));
					// The position type id is stored as a string, unlike the other ids in this
					// map.
					map.put("postype.id", doDynamicObject.getString("postype.id"));
					map.put("postype", doDynamicObject.getString("postype.name"));
					map.put("employee.id", doDynamicObject.getString("employee.id"));
					map.put("adminorg.number", doDynamicObject.getString("adminorg.number"));
					map.put("adminorg.name", doDynamicObject.getString("adminorg.name"));
					map.put("name", doDynamicObject.getString("employee.name"));
					map.put("position", doDynamicObject.getString("position.name"));
				}
				return map;
			}).collect(Collectors.toList());
			getPageCache().put("depleader", SerializationUtils.toJsonString(resultList));
			handleDepChargeInfo(assignmentId, resultList);
			if (resultList.size() > 1) {
				this.getView().setVisible(Boolean.TRUE, new String[]{"moreinfoflex"});
			}
		} else this.getView().setVisible(Boolean.FALSE, new String[]{"depchargeap"});

		// The message area disappears only when both lists are empty; one non-empty list keeps it.
		if (CollectionUtils.isEmpty(superDOList) && CollectionUtils.isEmpty(depchargeDOList))
			getView().setVisible(Boolean.FALSE, "messageap");
	}


	/**
	 * 显示管理机构与所属机构
	 */
	private void setFileInfo() {
		// Copies the owning org and management org names from the file record. When fileid is 0 or
		// the entity is empty, it logs and leaves both fields blank.
		long fileid = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		if (fileid == 0 || HRStringUtils.isEmpty(entity)) {
			logger.info("FileManageReformHeadPlugin get fileIdOrEntity is null,fileId:{},entity:{}", fileid, entity);
			return;
		}
		DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
		if (dynamicObject != null) {
			getModel().setValue("org", dynamicObject.getString("org.name"));
			getModel().setValue("manageorg", dynamicObject.getString("manageorg.name"));
		}

	}

	/**
	 * 设置基本信息
	 */
	private void setBaseInfo(long employeeId) {
		// Fills picture, name, number and gender. Live files read hrpi_employee by employee id;
		// snapshot files read soebs_emp by cadresnapid = fileid. Any other entity leaves the
		// fields unset.
		long fileid = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");

		if (HRStringUtils.equals(entity, "soebs_cadrefile") || HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
			DynamicObject employeeDO = HRBaseServiceHelper.create("hrpi_employee").loadSingle(employeeId);
			if (employeeDO != null) {
				// 头像
				getModel().setValue("headsculpture", employeeDO.getString("headsculpture"));
				// 姓名
				getModel().setValue("name", employeeDO.getString("name"));
				// 工号
				getModel().setValue("number", employeeDO.getString("empnumber"));
				// 性别
				getModel().setValue("gender", employeeDO.getString("gender.name"));
			}
		}

		// loadDynamicObject yields a single record or null; null leaves the four fields empty.
		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
			DynamicObject employeeSnapDO = HRBaseServiceHelper.create("soebs_emp").loadDynamicObject(new QFilter("cadresnapid", "=", fileid));
			if (employeeSnapDO != null) {
				// 头像
				getModel().setValue("headsculpture", employeeSnapDO.getString("headsculpture"));
				// 姓名
				getModel().setValue("name", employeeSnapDO.getString("name"));
				// 工号
				getModel().setValue("number", employeeSnapDO.getString("empnumber"));
				// 性别
				getModel().setValue("gender", employeeSnapDO.getString("gender.name"));
			}
		}

	}

	/**
	 * 电话与邮箱
	 */

	private void setContract(long employeeId) {
		// Fills email and phone. Live files query hrpi_percontact by employee; snapshot files
		// query soebs_percontact by cadresnapid. Only the first returned row is used when several
		// match.
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		long fileId = getView().getParentView().getModel().getDataEntity().getLong("fileid");

		if (HRStringUtils.equals(entity, "soebs_cadrefile") || HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
			HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hrpi_percontact");
			QFilter contractFilter = new QFilter("employee", QCP.equals, employeeId);
			DynamicObject[] contractQuery = contractServiceHelper.load("peremail,phone", new QFilter[]{contractFilter});
			// A null or empty result leaves both fields blank and visible.
			if (contractQuery != null && contractQuery.length > 0) {
				getView().getModel().setValue("peremail", contractQuery[0].getString("peremail"));
				getView().getModel().setValue("phone", contractQuery[0].getString("phone"));
			}

		}

		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
			HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("soebs_percontact");
			QFilter contractFilter = new QFilter("cadresnapid", QCP.equals, fileId);
			DynamicObject[] contractQuery = contractServiceHelper.load("peremail,phone", new QFilter[]{contractFilter});
			if (contractQuery != null && contractQuery.length > 0) {
				getView().getModel().setValue("peremail", contractQuery[0].getString("peremail"));
				getView().getModel().setValue("phone", contractQuery[0].getString("phone"));
			}
		}
	}

	/**
	 * 公司工龄 /司龄
	 */
	private void setPerSerLen() {
		// Shows company service years as a localized "司龄{0}年" text. Each successful branch returns
		// early, so the hide at the end runs only when no value was found or the entity is not one
		// of the four names.
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		if (HRStringUtils.isEmpty(entity)) {
			logger.info("FileManageReformHeadPlugin get entity is null,entity:{}", entity);
			return;
		}
		if (HRStringUtils.equals(entity, "soebs_bakcadrefile") || HRStringUtils.equals(entity, "soebs_cadrefile")) {
			// The assignment comes from the parent model; without one the method returns before
			// the final hide, so the field stays visible and empty.
			DynamicObject assignment = (DynamicObject) getView().getParentView().getModel().getValue("assignment");
			if (assignment == null) {
				return;
			}
			DynamicObject perSerLen = IAssignmentWrapperService.getInstance().
					queryPerserlenByAssignmentId(assignment.getLong("id"), "comserviceyear");
			if (!HRObjectUtils.isEmpty(perSerLen) && perSerLen.get("comserviceyear") != null) {
				// MessageFormat fills {0} with comserviceyear; for example a value of 3.5 gives
				// "司龄3.5年".
				String serviceLen = MessageFormat.format(ResManager.loadKDString("司龄{0}年", "FileManageReformHeadPlugin_11", "hr-hspm-formplugin"), perSerLen.get("comserviceyear"));
				getModel().setValue("servicelength", serviceLen);
				return;
			}

		}
		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
			long fileId = getView().getParentView().getModel().getDataEntity().getLong("fileid");
			HRBaseServiceHelper soebsPerSerLenHelper = HRBaseServiceHelper.create("soebs_perserlen");
			DynamicObject perSerLen = soebsPerSerLenHelper.loadDynamicObject(new QFilter("cadresnapid", "=", fileId));
			if (perSerLen != null && perSerLen.get("comserviceyear") != null) {
				String serviceLen = MessageFormat.format(ResManager.loadKDString("司龄{0}年", "FileManageReformHeadPlugin_11", "hr-hspm-formplugin"), perSerLen.get("comserviceyear"));
				getModel().setValue("servicelength", serviceLen);
				return;
			}
		}

		// Reached when no record or no comserviceyear exists, or the entity is not one of the four
		// names.
		this.getView().setVisible(false, "servicelength");
	}

	/**
	 * 用工关系类型与用工状态
	 */
	private void setEmpEntRel(long employeeId) {
		// Shows the labor relation type and status. Live files read the hrpi_empentrel row flagged
		// iscurrentdata = "1" for the employee. Snapshots read soebs_empentrel by cadresnapid, set
		// only the type, and hide the status field and its container.
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		long fileId = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		if (HRStringUtils.equals(entity, "soebs_cadrefile") || HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
			HRBaseServiceHelper empentrelServiceHelper = new HRBaseServiceHelper("hrpi_empentrel");
			QFilter empentFilter = new QFilter("employee", QCP.equals, employeeId);
			empentFilter.and(new QFilter("iscurrentdata", QCP.equals, "1"));
			DynamicObject[] empentQueryArr = empentrelServiceHelper.load("laborreltype,laborrelstatus", new QFilter[]{empentFilter});
			// First row only; no row leaves both fields blank.
			if (empentQueryArr != null && empentQueryArr.length > 0) {
				getModel().setValue("laborreltype",
						empentQueryArr[0].getString("laborreltype.name"));
				getModel().setValue("laborrelstatus",
						empentQueryArr[0].getString("laborrelstatus.name"));
			}

		}
		if (HRStringUtils.equals(entity, "soebs_cadrefilesnap") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
			HRBaseServiceHelper empentrelServiceHelper = new HRBaseServiceHelper("soebs_empentrel");
			QFilter empentFilter = new QFilter("cadresnapid", QCP.equals, fileId);
			DynamicObject[] empentQueryArr = empentrelServiceHelper.load("laborreltype,laborrelstatus", new QFilter[]{empentFilter});
			if (empentQueryArr != null && empentQueryArr.length > 0) {
				getModel().setValue("laborreltype", empentQueryArr[0].getString("laborreltype.name"));
			}
			//隐藏用工状态信息项
			this.getView().setVisible(Boolean.FALSE, "vectorap2", "laborrelstatus");
		}
	}

	/**
	 * 公司、部门、岗位、职位、工作地点
	 */
	private void setEmpPosOrgRel() {
		// Reads company, admin org, position and job names directly from the file record. The work
		// location comes from the linked relation's workplace, only when the entity has
		// "empposorgrel" and it is set.
		long fileId = getView().getParentView().getModel().getDataEntity().getLong("fileid");
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		if (HRStringUtils.isEmpty(entity)) {
			return;
		}
		DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileId);
		if (dynamicObject != null) {
			getModel().setValue("company", dynamicObject.getString("company.name"));
			getModel().setValue("adminorg", dynamicObject.getString("adminorg.name"));
			getModel().setValue("position", dynamicObject.getString("position.name"));
			getModel().setValue("job", dynamicObject.getString("job.name"));
			if (dynamicObject.containsProperty("empposorgrel")) {
				DynamicObject empposorgrelDO = dynamicObject.getDynamicObject("empposorgrel");
				if (empposorgrelDO != null) {
					getModel().setValue("location", empposorgrelDO.getString("workplace.name"));
				}
			}

		}
	}


	/**
	 * 隐藏档案视图中未配置的头信息字段
	 */
	private void dealFileView() {
		// Hides header fields that the parent's file view does not configure. For example, if the
		// view lacks "phone", then "phone", "phoneicon" and "phonetitle" are hidden. Fields
		// configured in the view stay visible.
		long fileViewId = getView().getParentView().getModel().getDataEntity().getLong("fileview.id");
		//没有档案视图时不做处理
		if (fileViewId == 0) {
			return;
		}
		String formId = getView().getFormShowParameter().getFormId();
		// The returned map is keyed by header field key; only key presence is checked below.
		Map<String, LinkedHashMap<String, Object>> fileViewField = FileViewUtil.getFileViewHeadField(fileViewId, "0");
		List<String> headAllFields = getHeadAllFields(formId);
		headAllFields.forEach(item -> {
			Map<String, Object> map = (Map<String, Object>) fileViewField.get(item);
			if (map == null) {
				this.getView().setVisible(Boolean.FALSE, new String[]{item});
				this.getView().setVisible(Boolean.FALSE, new String[]{item + "icon"});
				this.getView().setVisible(Boolean.FALSE, new String[]{item + "title"});
			}
		});
	}


	/**
	 * 获取formid的所有字段
	 *
	 * @param formId
	 * @return
	 */
	private List<String> getHeadAllFields(String formId) {
		// Resolves the form number to its metadata id, reads the runtime entity metadata, and
		// returns the keys of its Field items only; containers and other elements are excluded.
		// Returns an empty list when the metadata has no items.
		List<String> fieldSet = new ArrayList<>();
		String keyId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(keyId, MetaCategory.Entity);
		List<EntityItem<?>> items = entityMetadata.getItems();
		if (items != null) {
			return items.stream().filter(Field.class::isInstance).map(AbstractElement::getKey).collect(Collectors.toList());
		}
		return fieldSet;
	}

	/**
	 * True only when the parent view's entity id is "hspm_myermanfilereform"; setSuperAndDepCharge
	 * and the picture update both use this flag.
	 */
	private boolean isEmployee() {
		return Objects.nonNull(this.getView().getParentView())
				&& "hspm_myermanfilereform".equals(this.getView().getParentView().getEntityId());
	}

	/**
	 * Registers the click on the "more" link and tip listeners on both avatar images, so
	 * beforeShowTips fires when the pointer hovers over them.
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		addClickListeners("moredepleader");
		//注册图片控件提示监听
		Image superImg = this.getControl("superimg");
		superImg.addTipsListener(this);
		//注册图片控件提示监听
		Image depImg = this.getControl("depimg");
		depImg.addTipsListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if (HRStringUtils.equals(key, "moredepleader")) {
			openForm();
		}
	}

	/**
	 * Opens "soebs_moresuper" modally with the cached JSON lists; either parameter is null if its
	 * list was never cached.
	 */
	private void openForm() {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("soebs_moresuper");
		formShowParameter.setCustomParam("depleader", getPageCache().get("depleader"));
		formShowParameter.setCustomParam("supers", getPageCache().get("supers"));
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * Runs after binding. supername is shown unless handleDir already set the "showsuper" flag.
	 * The picture is editable only for "soebs_cadrefile", which overrides the unconditional enable
	 * in beforeBindData.
	 */
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);

		String showSuper = getView().getPageCache().get("showsuper");
		if (HRStringUtils.isEmpty(showSuper))
			this.getView().setVisible(Boolean.TRUE, new String[]{"supername"});

		//仅干部档案可修改头像
		String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
		if (HRStringUtils.equals(entity, "soebs_cadrefile"))
			this.getView().setEnable(true, "headsculpture");
		else
			this.getView().setEnable(false, "headsculpture");

	}

	/**
	 * 直接上级和分管领导
	 */
	private void setSuperAndDepCharge(boolean hasDepName, long employeeId, long adminOrgId, long assignmentId, long empPosRelId) {
		// Builds the superior and department-leader lists. For non-employee parents the superiors
		// come from FileHeadHelper using the file's relation id. For employee parents superList
		// stays null, so the fallback below always supplies it. The leader list comes from
		// whichever FileHelper model was fetched last.
		logger.info(MessageFormat.format("setSuperAndDepCharge-->{0}-->{1} -->{2}", hasDepName, employeeId, adminOrgId));
		boolean isEmployee = isEmployee();
		List<Map<String, Object>> superList = null;
		List<Map<String, Object>> depChargeInfoList = null;
		if (!isEmployee || hasDepName) {
			FileRelationModel fileRelationModel = FileHeadHelper.getFileRelationInfo(adminOrgId, empPosRelId);
			if (!isEmployee) superList = fileRelationModel.getSuperList();
			// The fallback runs when the first lookup gave no superiors. It takes the assignment's
			// latest, not-deleted hrpi_empposorgrel records and repeats the lookup with the chosen
			// relation id.
			if (CollectionUtils.isEmpty(superList)) {
				HRBaseServiceHelper empPosServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
				QFilter empPosOrgFilter = new QFilter("assignment", QCP.equals, assignmentId);
				QFilter currFilter = new QFilter("isseqlatestrecord", QCP.equals, true);
				DynamicObject[] empPosQueryArr = empPosServiceHelper.load("isprimary,company,adminorg,position,job", new QFilter[]{empPosOrgFilter, currFilter, buildNotDeletedQFilter()});
				DynamicObject empPosOrgRelDy = null;
				// Selection example: one record is used as is; with three records where only the
				// second has isprimary true, the second is used; with none primary, the first is
				// used.
				if (empPosQueryArr != null && empPosQueryArr.length == 1) {
					empPosOrgRelDy = empPosQueryArr[0];
				} else if (empPosQueryArr != null && empPosQueryArr.length > 1) {
					List<DynamicObject> filterEmpPosList = Arrays.stream(empPosQueryArr).filter(dy -> (boolean) dy.get("isprimary")).collect(Collectors.toList());
					if (!filterEmpPosList.isEmpty()) {
						empPosOrgRelDy = filterEmpPosList.get(0);
					} else {
						empPosOrgRelDy = empPosQueryArr[0];
					}
				}
				if (empPosOrgRelDy != null) {
					fileRelationModel = FileHeadHelper.getFileRelationInfo(adminOrgId, empPosOrgRelDy.getLong("id"));
					superList = fileRelationModel.getSuperList();
				}
			}
			// When the fallback found no relation, this is still the leader list from the first
			// lookup.
			depChargeInfoList = fileRelationModel.getDepChargeInfoList();
		}
		// Only non-empty lists are cached, so an earlier cached value under the same key is left
		// in place otherwise.
		if (superList != null && !superList.isEmpty()) {
			getPageCache().put("supers", SerializationUtils.toJsonString(superList));
		}
		logger.info("depChargeInfoList=={}", depChargeInfoList);
		if (depChargeInfoList != null && !depChargeInfoList.isEmpty()) {
			getPageCache().put("depleader", SerializationUtils.toJsonString(depChargeInfoList));
		}
		// For example, two superiors and one leader give superList.size() 2, so the "more" area is
		// shown.
		this.getView().setVisible(Boolean.FALSE, new String[]{"moreinfoflex"});
		if ((superList != null && superList.size() > 1) || (depChargeInfoList != null && depChargeInfoList.size() > 1)) {
			this.getView().setVisible(Boolean.TRUE, new String[]{"moreinfoflex"});
		}
		// Both handlers accept null or empty lists and hide their own area in that case.
		handleDir(superList, assignmentId);
		handleDepChargeInfo(assignmentId, depChargeInfoList);

		// 如果没数据, 隐藏提示消息
		if (CollectionUtils.isEmpty(superList) && CollectionUtils.isEmpty(depChargeInfoList))
			getView().setVisible(Boolean.FALSE, "messageap");
	}

	/**
	 * Shows only the first department leader: the hover tip, the avatar in "depimg" and the name
	 * in "depname". A null or empty list hides the leader area.
	 */
	private void handleDepChargeInfo(long assignmentId, List<Map<String, Object>> depChargeInfoList) {
		if (depChargeInfoList != null && !depChargeInfoList.isEmpty()) {
			setTipsConentDep("depimg", depChargeInfoList.get(0), assignmentId);
			int idx = 1;
			boolean supEmpty = false;
			logger.info(MessageFormat.format("mainCharge-->{0}", depChargeInfoList.toString()));
			//头像
			Map<String, Object> demMap = depChargeInfoList.get(0);
			String nameText = (String) demMap.get("name");
			Image image = this.getControl("depimg");
			Label label = this.getControl("depname");
			String headPic = (String) demMap.get("headsculpture");
			// An empty picture path falls back to the default avatar; a stored path is turned into
			// a full URL before being set on the image.
			if (HRStringUtils.isEmpty(headPic)) {
				headPic = HEADS_CULPTURE_DEFAULT;
			} else {
				headPic = HRImageUrlUtil.getImageFullUrl(headPic);
			}
			image.setUrl(headPic);
			label.setText(nameText);
			supEmpty = true;
			if (!supEmpty) {
				this.getView().setVisible(Boolean.FALSE, new String[]{"depchargeap"});
			}
			if (idx == 2) {
				this.getView().setVisible(Boolean.FALSE, new String[]{"depname2", "depimg2"});
			}
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[]{"depchargeap"});
		}
	}


	/**
	 * Restricts queries to records whose isdeleted field equals the character '0'.
	 */
	public static QFilter buildNotDeletedQFilter() {
		return new QFilter("isdeleted", QCP.equals, '0');
	}

	/**
	 * 获取关联对象名称的多语言值
	 *
	 * @param dynamicObject
	 * @return
	 */
	private String getLocaleValue(DynamicObject dynamicObject, String field) {
		// Returns the current-locale value of the referenced object's "name". It falls back to the
		// plain name when that value is null, and returns "" when the reference or its locale
		// string is missing.
		DynamicObject dy = dynamicObject.getDynamicObject(field);
		if (dy != null) {
			ILocaleString localeString = dy.getLocaleString("name");
			if (localeString != null) {
				String localeValue = localeString.getLocaleValue();
				if (localeValue == null) {
					return dy.getString("name");
				} else {
					return localeValue;
				}
			}
		}
		return "";
	}

	/**
	 * Shows the first superior in "superimg" and "supername". The loop stops at the second pass
	 * because supEmpty becomes true after the first. It also sets the page-cache flag "showsuper"
	 * that afterBindData checks. A null or empty list hides the superior area.
	 */
	private void handleDir(List<Map<String, Object>> superList, long assignmentId) {
		if (superList != null && !superList.isEmpty()) {

			// The hover tip is always built from the first superior.
			setTipsConent("superimg", superList.get(0), assignmentId);

			boolean supEmpty = false;
			for (Map<String, Object> supMap : superList) {
				String nameText = (String) supMap.get("employee.name");
				if (supEmpty)
					break;
				//头像
				Image image = this.getControl("superimg");
				String headPic = (String) supMap.get("employee.headsculpture");
				if (HRStringUtils.isEmpty(headPic)) {
					headPic = HEADS_CULPTURE_DEFAULT;
				} else {
					headPic = HRImageUrlUtil.getImageFullUrl(headPic);
				}
				image.setUrl(headPic);
				Label label = this.getControl("supername");
				label.setText(nameText);
				supEmpty = true;
				//标志
				this.getView().getPageCache().put("showsuper", "showsuper");
			}
			if (!supEmpty) {
				this.getView().setVisible(false, new String[]{"superap"});
			} else {
				this.getView().setVisible(Boolean.TRUE, new String[]{"supername"});
			}
		} else {
			this.getView().setVisible(false, new String[]{"superap"});
		}
	}


	/**
	 * Reacts only to head-picture changes: rights check, OCR check, default-avatar generation and
	 * save, with a notification of the outcome.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		if ("headsculpture".equals(name)) {
			long fileid = getView().getParentView().getModel().getDataEntity().getLong("fileid");
			String entity = getView().getParentView().getModel().getDataEntity().getString("entity");
			// Only live cadre files check the management right; validateManageOrg returns a
			// per-file flag, and false stops the save with an error.
			if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
				Map<Long, Boolean> map = FileViewUtil.validateManageOrg(Collections.singletonList(fileid), getView().getFormShowParameter().getCheckRightAppId());
				//当前人员没有 管理机构信息项 数据权限
				if (!map.get(fileid)) {
					getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "CadreFileListPlugin_13", "sihc-soebs-formplugin"));
					return;
				}
			}

			// A stored "false" marks a value cleared by ocrValidPass after a rejected picture.
			// Such a change removes the mark and stops here, so the cleared value is not saved.
			// Any other stored value, such as the "true" written after an OCR error, lets
			// processing continue.
			String headsculpturesuccess = getPageCache().get("headsculpture");
			if (headsculpturesuccess != null && !Boolean.parseBoolean(headsculpturesuccess)) {
				getPageCache().remove("headsculpture");
				return;
			}
			args.getChangeSet()[0].getOldValue();
			// Only the first change-set entry is used as the new picture.
			Object newValue = args.getChangeSet()[0].getNewValue();
			//ocr图片检测  true==检测成功
			if (!this.ocrValidPass(newValue)) {
				logger.info("ocrValidPass failed");
				return;
			}
			getPageCache().get("isaudit");
			// The employee reference from the parent model identifies whose picture is updated and
			// supplies the name for a generated avatar.
			DynamicObject employee = (DynamicObject) getView().getParentView().getModel().getValue("employee");
			long employeeId = employee.getLong("id");
			getPageCache().remove("headsculpture");
			// 头像新值为空, 生成默认头像
			if (newValue == null) {
				String personName = employee.getString("name");
				newValue = BusinessUtils.createAvatar(personName);
				logger.info("newValue is null ,createAvatar");
			}
			// The isEmployee flag is passed along; the success or failure message shown depends on
			// the returned OperationResult.
			OperationResult resultMap = FileViewUtil.updateHeadPic(newValue, employeeId, isEmployee());
			logger.info("updateHeadPic ->resultMap:{}", resultMap);
			if (resultMap.isSuccess()) {
				getView().showSuccessNotification(ResManager.loadKDString("头像修改成功。", "ManFileHeadMobilePlugin_10", "hr-hspm-formplugin"));
			} else {
				getView().showErrorNotification(resultMap.getMessage());
			}
		}
	}

	/**
	 * ocr图片检测
	 *
	 * @param newValue
	 */
	private boolean ocrValidPass(Object newValue) {
		// Returns true without calling OCR when OCR is switched off or the value is empty or the
		// default avatar. Otherwise it calls detectFaceImage and passes only when "face_number"
		// equals "1". Each failure shows an error, writes the "headsculpture" cache mark and
		// clears the field. The finally block hides the parent's loading mask on every path.
		String errMsg = ResManager.loadKDString("人脸识别失败，无法修改头像。", "FileManageReformHeadPlugin_10", "hr-hspm-formplugin");
		try {
			//未开启 OCR识别 , 不走OCR 检测
			if (!HpfsParamUtil.isOpenOcr())
				return true;

			//默认头像或空值不检测
			if (HEADS_CULPTURE_DEFAULT.equals(newValue) || HRStringUtils.isEmpty((String) newValue))
				return true;
			// The loading mask is shown on the parent view, which is why finally hides it there.
			getView().getParentView()
					.showLoading(new LocaleString(ResManager.loadKDString("OCR人脸识别中，请稍候...", "FileManageReformHeadPlugin_16", "hr-hspm-formplugin")));
			AlgoResultData data = IHspmOcrService.getInstance().detectFaceImage(newValue.toString());
			//识别失败或没有返回结果
			if (null == data || data.getErrorCode() != 0 || null == data.getData()) {
				getView().showErrorNotification(errMsg);
				getPageCache().put("headsculpture", "false");
				getModel().setValue("headsculpture", null);
				return false;
			}
			//检测到人脸数量
			if ("1".equals(((Map) data.getData()).get("face_number").toString())) {
				return true;
			} else {
				getView().showErrorNotification(ResManager.loadKDString("图片必须包含单个人像。", "FileManageReformHeadPlugin_11", "hr-hspm-formplugin"));
				getPageCache().put("headsculpture", "false");
				getModel().setValue("headsculpture", null);
				return false;
			}
		} catch (Exception exception) {
			logger.error(errMsg, exception);
			getView().showErrorNotification(errMsg);
			getPageCache().put("headsculpture", String.valueOf(true));
			getModel().setValue("headsculpture", null);
			return false;
		} finally {
			getView().getParentView().hideLoading();
		}
	}

	/**
	 * 设置图片key,供事件使用
	 *
	 * @param beforeShowTipsEvent
	 */
	@Override
	public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
		// Records which avatar image is being hovered under the page-cache key "key".
		getPageCache().put("key", ((Image) beforeShowTipsEvent.getSource()).getKey());

	}

	/**
	 * Required by TipsListener; no action after a tip is shown.
	 */
	@Override
	public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

	}

	/**
	 * Builds the hover tip for a superior image and pushes it to the client with
	 * updateControlMetadata. The title is "name  number". The content is "部门：" plus
	 * "superioradminorg.name" or "-", then a new line, "任职类型：" and the map's postype. That falls
	 * back to the postype of the primary relation queried for assigmentId, then to "-". Returns
	 * the data as JSON; callers here ignore the result.
	 */
	private String setTipsConent(String controlKey, Map<String, Object> data, long assigmentId) {
		String apositionType = "";
		String apositionTypeValue = "";
		String postype = "";
		String propertyField = "apositiontype,job,position,stdposition,postype";
		// Queried for the file owner's assignment, not for the person in data; it supplies the
		// fallback position type.
		DynamicObject dynamicObject = IEmpPosOrgRelApplicationService.getInstance().queryPrimaryEmpPosOrgRel(assigmentId, propertyField);
		if (dynamicObject != null) {
			apositionTypeValue = getLocaleValue(dynamicObject, "position");
			postype = getLocaleValue(dynamicObject, "postype");
		}

		ImageAp imageAp = new ImageAp();
		imageAp.setKey(controlKey);
		Tips ctlTips = new Tips();
		ctlTips.setType("text");
		StringBuilder titleSb = new StringBuilder();
		// Example: name "A", number "001" and no org gives title "A  001" and content starting
		// "部门：-".
		if (data.get("employee.name") != null) {
			titleSb.append(data.get("employee.name").toString()).append("  ");
		}
		if (data.get("employee.empnumber") != null) {
			titleSb.append(data.get("employee.empnumber").toString());
		}
		if (titleSb.length() > 0)
			ctlTips.setTitle(new LocaleString(titleSb.toString()));
		StringBuilder contentSb = new StringBuilder();
		contentSb.append(ResManager.loadKDString("部门：", "HeadDrawPlugin_9", "hr-hspm-formplugin"));
		String adminNameField = "superioradminorg.name";
		if (data.get(adminNameField) != null && HRStringUtils.isNotEmpty(data.get(adminNameField).toString())) {
			contentSb.append(data.get(adminNameField).toString());
		} else {
			contentSb.append("-");
		}
		if (HRStringUtils.isNotEmpty(apositionType)) {
			contentSb.append("\r\n").append(apositionType).append("：").append(apositionTypeValue);
		}
		contentSb.append("\r\n").append(ResManager.loadKDString("任职类型：", "HeadDrawPlugin_10", "hr-hspm-formplugin"));
		if (data.get("postype") != null && HRStringUtils.isNotEmpty(data.get("postype").toString())) {
			contentSb.append(data.get("postype").toString());
		} else if (HRStringUtils.isNotEmpty(postype)) {
			contentSb.append(postype);
		} else {
			contentSb.append("-");
		}
		ctlTips.setContent(new LocaleString(contentSb.toString()));
		ctlTips.setShowIcon(false);
		ctlTips.setTriggerType("hover");
		imageAp.setCtlTips(ctlTips);
		getView().updateControlMetadata(controlKey, imageAp.createControl());
		return SerializationUtils.toJsonString(data);
	}

	/**
	 * Same tip layout as setTipsConent, but it reads the department-leader keys "name", "number"
	 * and "adminorg.name". Those maps carry "postype", so their own position type is normally
	 * preferred over the fallback.
	 */
	private String setTipsConentDep(String controlKey, Map<String, Object> data, long assigmentId) {
		String apositionType = "";
		String apositionTypeValue = "";
		String postype = "";
		String propertyField = "apositiontype,job,position,stdposition,postype";
		// Fallback position type comes from the primary relation of the file owner's assignment.
		DynamicObject dynamicObject = IEmpPosOrgRelApplicationService.getInstance().queryPrimaryEmpPosOrgRel(assigmentId, propertyField);
		if (dynamicObject != null) {
			apositionTypeValue = getLocaleValue(dynamicObject, "position");
			postype = getLocaleValue(dynamicObject, "postype");
		}

		ImageAp imageAp = new ImageAp();
		imageAp.setKey(controlKey);
		Tips ctlTips = new Tips();
		ctlTips.setType("text");
		StringBuilder titleSb = new StringBuilder();
		if (data.get("name") != null) {
			titleSb.append(data.get("name").toString()).append("  ");
		}
		if (data.get("number") != null) {
			titleSb.append(data.get("number").toString());
		}
		// With neither name nor number present, no title is set and the tip shows content only.
		if (titleSb.length() > 0)
			ctlTips.setTitle(new LocaleString(titleSb.toString()));
		StringBuilder contentSb = new StringBuilder();
		contentSb.append(ResManager.loadKDString("部门：", "HeadDrawPlugin_9", "hr-hspm-formplugin"));
		String adminNameField = "adminorg.name";
		if (data.get(adminNameField) != null && HRStringUtils.isNotEmpty(data.get(adminNameField).toString())) {
			contentSb.append(data.get(adminNameField).toString());
		} else {
			contentSb.append("-");
		}
		if (HRStringUtils.isNotEmpty(apositionType)) {
			contentSb.append("\r\n").append(apositionType).append("：").append(apositionTypeValue);
		}
		contentSb.append("\r\n").append(ResManager.loadKDString("任职类型：", "HeadDrawPlugin_10", "hr-hspm-formplugin"));
		if (data.get("postype") != null && HRStringUtils.isNotEmpty(data.get("postype").toString())) {
			contentSb.append(data.get("postype").toString());
		} else if (HRStringUtils.isNotEmpty(postype)) {
			contentSb.append(postype);
		} else {
			contentSb.append("-");
		}
		ctlTips.setContent(new LocaleString(contentSb.toString()));
		ctlTips.setShowIcon(false);
		ctlTips.setTriggerType("hover");
		imageAp.setCtlTips(ctlTips);
		// Replaces the client-side metadata of the image so that hovering shows the new tip text.
		getView().updateControlMetadata(controlKey, imageAp.createControl());
		return SerializationUtils.toJsonString(data);
	}
}
