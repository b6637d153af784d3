/*
 * Keeps the organization, company, position and job fields of a rotation record consistent with
 * each other while the user edits it. registerListener hooks the position lookup so that
 * beforeF7Select can limit it to positions of the chosen administrative organization.
 * propertyChanged reacts to three fields in a chain: the unit type decides which set of fields is
 * wiped, the organization fills in or clears the company, and the position fills in or clears the
 * job. It also locks or unlocks the job field.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 调动记录插件
 */
public final class RotationInfoPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Subscribes this plugin to the position control's lookup, so beforeF7Select only runs for
     * selectors that were registered here.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit aPosition = this.getView().getControl("position");
        aPosition.addBeforeF7SelectListener(this);
    }

    /**
     * Only the position lookup is narrowed. For example, an organization with id 100 adds the
     * filter adminorg = 100. When no organization is chosen, no filter is added and every position
     * is offered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
        String name = beforeF7SelectEvent.getProperty().getName();
        if("position".equals(name)){
            DynamicObject rotdep = this.getModel().getDataEntity().getDynamicObject("adminorg");
            if (null != rotdep) {
                QFilter qFilter = new QFilter("adminorg","=",rotdep.getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 调动类型变更时
        if(HRStringUtils.equals(e.getProperty().getName(),"rotunittype")) {
            // Only the first entry of the change set is read, and its new value is compared as a
            // string.
            String newValue = (String) (e.getChangeSet()[0].getNewValue());
            // 内部调动时
            if (HRStringUtils.equals(newValue, "0")) {
                getModel().setValue("adminorgtext",null);
                getModel().setValue("companytext",null);
                getModel().setValue("positiontext",null);
            }
            // 外部调动时
            if(HRStringUtils.equals(newValue,"1")){
                getModel().setValue("adminorg",null);
                getModel().setValue("company",null);
                getModel().setValue("position",null);
                getModel().setValue("job",null);
            }
        }
        //行政组织变更时，带出其归属公司
        if ("adminorg".equals(e.getProperty().getName())) {
            DynamicObject rotdep = this.getModel().getDataEntity(true).getDynamicObject("adminorg");
            if (null != rotdep) {
                // The company comes straight from the loaded organization when it carries
                // belongcompany. Otherwise the organization is looked up again by id in
                // haos_adminorghrf7, and if that lookup finds nothing, the company keeps its
                // previous value.
                if(rotdep.containsProperty("belongcompany")){
                    this.getModel().setValue("company", rotdep.getDynamicObject("belongcompany"));
                }else {
                    DynamicObject adminOrg = HRBaseServiceHelper.create("haos_adminorghrf7").queryOriginalOne("belongcompany", rotdep.getLong("id"));
                    if(null!=adminOrg){
                        this.getModel().setValue("company", adminOrg.get("belongcompany"));
                    }
                }
            } else {
                // Clearing the organization also empties company, position and job. The job is
                // re-enabled because an earlier position may have locked it.
                this.getModel().setValue("company", null);
                this.getModel().setValue("position", null);
                this.getModel().setValue("job", null);
                this.getView().setEnable(Boolean.TRUE, new String[]{"job"});
            }
        }
        // A position with a job copies that job and locks the field. A position without a job only
        // unlocks it and leaves the current job in place. Clearing the position empties the job
        // and unlocks it.
        if ("position".equals(e.getProperty().getName())) {
            DynamicObject position = this.getModel().getDataEntity(true).getDynamicObject("position");
            //判断岗位是否为空
            if (position == null) {
                getModel().setValue("job", null);
                getView().setEnable(Boolean.TRUE, new String[]{"job"});
            }else {
                if (position.getDynamicObject("job") != null) {
                    getModel().setValue("job", position.getDynamicObject("job"));
                    getView().setEnable(Boolean.FALSE, new String[]{"job"});
                } else {
                    getView().setEnable(Boolean.TRUE, new String[]{"job"});
                }
            }
        }
    }

}
