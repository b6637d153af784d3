/*
 * Hides field-group panels in which every field is hidden, once data is bound. Starting from
 * "conentpanel", visible child containers are walked recursively. Invisible controls and
 * non-container controls are skipped. A container whose key starts with "flexpanel_fieldgroup" is
 * not walked further. Instead, FileViewUtil collects its fields, and the panel is hidden when none
 * of them is shown.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * 通用页面打开时自动判断信息项是否要展示
 *
 */
public final class ERManFileCommonFieldGroupViewPlugin extends AbstractFormPlugin {

    /**
     * 整个页面的容器
     */
    private static final String CONENTPANEL = "conentpanel";

    /**
     * 字段分组的flexpanel
     */
    private static final String FLEXPANEL_FIELDGROUP = "flexpanel_fieldgroup";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 获取到当前页面全部信息项
        Container conentPanel = this.getControl(CONENTPANEL);
        if (conentPanel == null) {
            // Pages without the content panel are left unchanged.
            return;
        }
        // 判断字段分组flexpanel是否要展示
        this.checkFieldGroupContainer(conentPanel);
    }

    /**
     * 判断字段分组flexpanel是否要展示
     *
     * @param container 整个页面的容器
     */
    private void checkFieldGroupContainer(Container container) {
        // 获取到整个页面容器的所有控件
        List<Control> fieldGroupPanel = container.getItems();
        fieldGroupPanel.forEach(ctrl -> {
            // 查看控件是否隐藏,不是容器就不进下层循环
            if (ctrl.isInvisible() || !(ctrl instanceof Container)) {
                return;
            }
            // A matching group panel is judged as a whole, so any group panels nested inside it
            // are counted among its fields rather than checked on their own.
            String ctrlKey = ctrl.getKey();
            // 找到管理干部+当事人所有基础信息中的信息组flexpanel
            if (ctrlKey.startsWith(FLEXPANEL_FIELDGROUP)) {
                // 获取字段分组flexpanel下的所有信息项
                List<Control> allFieldInContainer = FileViewUtil.getAllFieldInContainer((Container) ctrl);
                // A field counts as shown only if it is not invisible and its visible value is
                // above 0; a value of 0 counts as hidden.
                List<Control> collect = allFieldInContainer.stream().filter(item -> !item.isInvisible() && item.getVisibleIntegerVal() > 0)
                        .collect(Collectors.toList());
                // 判断是不是所有的信息项都是隐藏的
                if (collect.isEmpty()) {
                    // 是则当前字段分组flexpanel隐藏
                    this.getView().setVisible(false, ctrlKey);
                }
            } else {
                // Other visible containers are searched recursively, to any depth of nesting.
                this.checkFieldGroupContainer((Container) ctrl);
            }
        });
    }

}
