/*
 * Backs a list of research personnel: it narrows the rows to a plan or task passed in by the
 * opening page, fills two computed columns and turns three columns into links. For each page,
 * beforePackageData queries the researchers and the attachment counts in bulk, then stores one
 * string per row in two maps keyed by row id. packageData then reads those maps cell by cell.
 * billListHyperLinkClick opens an attachment dialog, the linked report bill or the researcher's
 * detail page, depending on the clicked column.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * @className: ResearcherListPlugin
 * @packageName:kd.sihc.soebs.formplugin.web.bakcadre.researcher
 * @description: 调研人员列表插件
 */
public final class ResearcherListPlugin extends HRDynamicListBasePlugin {

	private static final Log logger = LogFactory.getLog(ResearcherListPlugin.class);
	/**
	 * 附件数量
	 */
	private final Map<Long, String> attachmentCountMap = new NullableConcurrentHashMap(1000);

	/**
	 * 推荐内部机构
	 */
	private final Map<Long, String> textsMap = new NullableConcurrentHashMap(1000);

	/**
	 * 附件服务
	 */
	private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);

	/**
	 * 查询服务
	 */
	private ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

	private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);
	/**
	 * @param e
	 * @description 添加过滤条件
	 * @return void
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// Both params are optional and must be Long when present. Each one given adds an equality
		// filter, so passing both keeps only rows matching the plan and the task, and passing
		// neither leaves the list unfiltered.
		Long researcherPlanId = (Long) getView().getFormShowParameter().getCustomParam("researcherPlanId");
		Long researcherTaskId = (Long) getView().getFormShowParameter().getCustomParam("researcherTaskId");
		if (Objects.nonNull(researcherPlanId)){
			e.addCustomQFilter(new QFilter("researchplan.id","=",researcherPlanId));
		}
		if (Objects.nonNull(researcherTaskId)){
			e.addCustomQFilter(new QFilter("researchtask.id","=",researcherTaskId));
		}
	}

	/**
	 * @param e
	 * @description 修改列表数据
	 * @return void
	 */
	@Override
	public void beforePackageData(BeforePackageDataEvent e) {
		super.beforePackageData(e);
		DynamicObjectCollection collection = e.getPageData();
		// Only the current page's ids are collected, so the researchers are loaded in one query
		// per page rather than once per cell.
		List<Long> dataIds = collection.stream().map(col ->col.getLong("id")).collect(Collectors.toList());
		DynamicObject[] researchers = researcherQueryService.queryResearchers(dataIds);
		for (DynamicObject dynObj : researchers) {
			DynamicObjectCollection dynObjColl = dynObj.getDynamicObjectCollection("recominfo");
			// Joins the non-empty recomorgtext values of the recommendation entries with commas,
			// e.g. entries "X", empty and "Y" give "X,Y". A researcher with no such entries maps
			// to an empty string.
			StringJoiner joiner = new StringJoiner(",");
			for (DynamicObject dynEntity:dynObjColl){
				if (!HRObjectUtils.isEmpty(dynEntity.get("recomorgtext"))){
					joiner.add(String.valueOf(dynEntity.get("recomorgtext")));
				}
			}

			textsMap.put(dynObj.getLong("id"),joiner.toString());
		}
		List<String> researchIdList = collection.stream().map(dy -> dy.getString("id")).collect(Collectors.toList());
		// The service takes the ids as strings, while the map it returns is read by long id below.
		Map<Long,Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(researchIdList,"0");
		//修改表格为可超链接的附件数量
		for (DynamicObject object : collection) {
			//没有附件时记为0
			Long attachmentNum= Optional.ofNullable(attNumberMap.get(object.getLong("id"))).orElse(0L);
			attachmentCountMap.put(object.getLong("id"), ResManager.loadKDString("附件%s",
					"ResearcherListPlugin_0", "sihc-soebs-formplugin", attachmentNum));
		}
		// Both maps are also saved to the page cache as JSON under these keys; nothing in this
		// class reads them back.
		getPageCache().put("attachmentsize", JSONObject.toJSONString(attachmentCountMap));
		getPageCache().put("recomorgtexts", JSONObject.toJSONString(textsMap));
	}
	/**
	 * @param pkd
	 * @description 修改列表数据
	 * @return void
	 */
	@Override
	public void packageData(PackageDataEvent pkd) {
		super.packageData(pkd);
		// Called per cell; only the attachmentcount and recomorgtexts columns are replaced, using
		// the maps filled in beforePackageData. A row id not found there yields a null format
		// value.
		String fieldKey = ((AbstractColumnDesc) pkd.getSource()).getFieldKey();
		Object id = pkd.getRowData().get("id");
		if (fieldKey.equals("attachmentcount")) {
			String size = attachmentCountMap.get(Long.valueOf(id.toString()));
			pkd.setFormatValue(size);
		}
		if (fieldKey.equals("recomorgtexts")) {
			String text = textsMap.get(Long.valueOf(id.toString()));
			pkd.setFormatValue(text);
		}
	}

	/**
	 * @param args
	 * @description 超链接事件监听
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		if (HRStringUtils.equals("attachmentcount", fieldName)) {
			// Cancelling stops the default link handling, so each branch opens its own page
			// instead.
			args.setCancel(true);
			IListView listView = (IListView) this.getView();
			// The focused row's primary key is cast to long, so the list's key must be a Long.
			long fileId = (long) listView.getFocusRowPkId();
			ATTACHMENT_SERVICE.showAttParameter(listView, fileId, "0");
		} else if (HRStringUtils.equals("reportapprbillno", fieldName)) {
			args.setCancel(true);
			IListView listView = (IListView) this.getView();
			long fileId = (long) listView.getFocusRowPkId();
			DynamicObject[] researchers = researcherQueryService.queryResearchers(Collections.singletonList(fileId));
			// Long.valueOf below needs reportapprid to hold a numeric string. When no report bill
			// is found for it, the click ends with nothing shown.
			String appFormId = researchers[0].getString("reportapprid");
			DynamicObject reportApprById = reportApprQueryService.getReportApprById(Long.valueOf(appFormId));

			if (reportApprById != null) {
				String billStatus = reportApprById.getString("billstatus");
				// The creator is checked only for status A or G: there, a different current user
				// gets a permission tip. Any other status opens the bill for every user.
				boolean ownStatus = "A".equals(billStatus) || "G".equals(billStatus);
				// 当前用户Id与创建人Id比较
				if (ownStatus && UserServiceHelper.getCurrentUserId()
						!= reportApprById.getDynamicObject("creator").getLong("id")) {
					this.getView().showTipNotification(ResManager.loadKDString("无“后备呈报单”的权限，请联系管理员。",
							"ResearchTaskListPlugin_7", "sihc-soebs-formplugin", new Object[0]));
				}else {
					BillShowParameter formShowParameter = new BillShowParameter();
					formShowParameter.setFormId("soebs_reportappr");
					// The page id joins the list page id, the field name and the row key, so it
					// differs per list, column and row.
					formShowParameter.setPageId(listView.getPageId() + "reportapprbillno" + listView.getFocusRowPkId().toString());
					formShowParameter.setCaption(ResManager.loadKDString("后备呈报单", "ResearcherListPlugin_0",
							"sihc-soebs-formplugin"));
					formShowParameter.setStatus(OperationStatus.EDIT);
					formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					formShowParameter.setPkId(appFormId);

					this.getView().showForm(formShowParameter);
				}
			}
		} else if (HRStringUtils.equals("fullname", fieldName)) {
			args.setCancel(true);
			IListView listView = (IListView) this.getView();
			long fileId = (long) listView.getFocusRowPkId();
			DynamicObject[] researchers = researcherQueryService.queryResearchers(Collections.singletonList(fileId));
			BillShowParameter formShowParameter = new BillShowParameter();
			formShowParameter.setFormId("soebs_researcherdeta");
			formShowParameter.setPageId(listView.getPageId() + "fullname" + listView.getFocusRowPkId().toString());
			formShowParameter.setCaption(String.format(ResManager.loadKDString("调研人员-%s", "ResearcherView_2", "sihc-soebs-formplugin"), researchers[0].getString("fullname")));
			formShowParameter.setStatus(OperationStatus.VIEW);
			// This resource type makes the detail form's beforeBindData title the page as a
			// research person.
			formShowParameter.setCustomParam("resourceType", ResourceType.SURVER_PLAN_TASK_DET.key);
			formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			formShowParameter.setPkId(fileId);

			this.getView().showForm(formShowParameter);
		}
	}
}
