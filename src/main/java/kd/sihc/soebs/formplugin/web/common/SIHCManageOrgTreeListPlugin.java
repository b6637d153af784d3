/*
 * Drives the administrative-organization tree on a main list page, following the same flow as the
 * F7 variant but passing Boolean.TRUE as the model's fourth argument. Initialization sets the
 * include-child flag from the chkincludechild design default and makes the tree a history tree
 * when a date parameter exists. A node click builds an "in" filter over the org ids the template
 * gathers. That filter normally matches adminorg.id, but on the soebs_cadrefilesnap list it
 * matches adminorg.boid instead.
 */
package kd.sihc.soebs.formplugin.web.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;
import kd.sihc.soebs.formplugin.web.cadre.CadreFileHisTreeListPlugin;

import org.apache.commons.lang.time.StopWatch;

/**
 * @Description 管理组织树(主页面)
 */
public final class SIHCManageOrgTreeListPlugin extends AdminOrgTreeListTemplate {
	private static final Log LOGGER = LogFactory.getLog(CadreFileHisTreeListPlugin.class);
	/**
	 * <构造函数>
	 */
	public SIHCManageOrgTreeListPlugin() {
		super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(), OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), null, Boolean.TRUE, false));
	}

	/**
	 * 初始化
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Takes the design default of chkincludechild rather than the on-screen state, so each
		// load starts from the same flag.
		orgTreeModel.setIncludeChild(getDefaultIsInCludeChild());
		orgTreeModel.setHisTree(getDateParam() != null);
	}

	@Override
	public void initializeTree(EventObject eventObject) {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		// Repeated right before the template builds the tree, so the build sees the default flag
		// and the current date parameter.
		orgTreeModel.setIncludeChild(getDefaultIsInCludeChild());
		orgTreeModel.setHisTree(getDateParam() != null);
		super.initializeTree(eventObject);
		stopWatch.stop();
		LOGGER.info("SIHCManageOrgTreeListPlugin.initializeTree.cost:{}", stopWatch);
	}

	/**
	 * 获取默认 包含直属下级属性值
	 */
	private boolean getDefaultIsInCludeChild() {
		MainEntityType metadata = MetadataServiceHelper.getDataEntityType(this.getView().getFormShowParameter().getFormId());
		DynamicProperty isInCludeChildProp = metadata.getProperty("chkincludechild");
		// Unboxing requires chkincludechild to carry a Boolean default in the form metadata.
		boolean isInCludeChild = (Boolean) isInCludeChildProp.getDefaultValue();
		LOGGER.info("initialize,isInCludeChild=={}", isInCludeChild);
		return isInCludeChild;
	}
	
	/**
	 * 画面上包含直属下级的选中状态
	 */
	public boolean isInCludeChild() {
		// Live checkbox state, which can differ from the default the model was started with.
		return this.getModel().getDataEntity().getBoolean("chkincludechild");
	}

	/**
	 * 构建树节点点击过滤条件
	 */
	protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent filterEvent) {
		StopWatch buildNodeClickFilterStopWatch = new StopWatch();
		buildNodeClickFilterStopWatch.start();
		List<Long> orgs = super.getAllOrgBoIdListFast();
		// With no gathered ids, no filter is returned and no cost is logged.
		if (orgs == null) {
			LOGGER.info("buildNodeClickFilter,allOrgBoIdList is null.");
			return null;
		}
		buildNodeClickFilterStopWatch.stop();
		LOGGER.info("SIHCManageOrgTreeListPlugin.buildNodeClickFilter.cost:{}", buildNodeClickFilterStopWatch);
		QFilter qFilter = new QFilter("adminorg.id", "in", orgs);
		// Only a list view exposes a bill form id. Other views keep the adminorg.id filter.
		if (this.getView() instanceof IListView) {
			IListView view = (IListView) this.getView();
			String billFormId = view.getBillFormId();
			if (HRStringUtils.equals(billFormId, "soebs_cadrefilesnap")) {
				// The same ids are matched against adminorg.boid here. A gathered id 10 selects
				// rows whose adminorg.boid is 10, not rows whose adminorg.id is 10.
				qFilter = new QFilter("adminorg.boid", "in", orgs);
			}
		}
		return qFilter;
		
	}

	protected String getListPermProKey() {
		// Names adminorg, the field both node-click filters are built on.
		return "adminorg";
	}
	
	@Override
	public FormShowParameter showAdminOrgTreeFilterDialog() {
		FormShowParameter showParameter = super.showAdminOrgTreeFilterDialog();
		// Keeps the template's dialog settings and swaps only the form that opens.
		showParameter.setFormId("soebs_mngorgtreefiter");
		return showParameter;
	}
}
