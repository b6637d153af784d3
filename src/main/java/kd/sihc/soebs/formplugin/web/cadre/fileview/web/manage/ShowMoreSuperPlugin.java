/*
 * Builds, at runtime, the contents of a dialog that shows more department leaders and supervisors,
 * each as an avatar with a name. The two lists arrive as JSON custom parameters, "depleader" and
 * "supers". loadCustomControlMetas turns each non-empty list into a tree of flex-panel metadata
 * and injects that tree's items into the containers content2 and content1. beforeBindData hides
 * the depleader and supers areas when their parameter is empty. The static factories build each
 * control with fixed ids, styles and sizes, and per-person controls get a running index suffix in
 * their id and key.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.util.StyleBuilder;

/**
 * Description: 我的档案-单位与任职信息-更多主管/部门负责人展示
 *
 */
public final class ShowMoreSuperPlugin extends HRDynamicFormBasePlugin {

    /**
     * 姓名
     */
    private static final String NAME = "name";

    /**
     * 展示的相片数量
     */
    private static final int SHOW_SIZE = 10;

    /**
     * Logger
     */
    private static final Log LOGGER = LogFactory.getLog(ShowMoreSuperPlugin.class);

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        // The leader list goes into content2 and the supervisor list into content1. The same param
        // key also selects which map fields createLeadersFlexPanelAp reads.
        super.loadCustomControlMetas(args);
        // 部门负责人
        drawFlex(args, "depleader", "content2");
        // 主管
        drawFlex(args, "supers", "content1");
    }

    private void drawFlex(LoadCustomControlMetasArgs args, String paramKey, String flexKey) {
        FormShowParameter source = (FormShowParameter)args.getSource();
        String param = (String)source.getCustomParam(paramKey);
        if (HRStringUtils.isNotEmpty(param)) {
            // Each list element is a map from field name to value, parsed from the JSON array.
            List<Map<String, Object>> infoList = SerializationUtils.fromJsonString(param, List.class);
            // 获取要展示的最大数量
            int size = infoList.size() <= ShowMoreSuperPlugin.SHOW_SIZE ? infoList.size() : ShowMoreSuperPlugin.SHOW_SIZE;
            List<Map<String, Object>> realList = infoList
                    .subList(0, size >= ShowMoreSuperPlugin.SHOW_SIZE ? ShowMoreSuperPlugin.SHOW_SIZE : size);
            // 把集合的顺序反转一下，然后添加到格子布局里
            Collections.reverse(realList);
            // createLeadersFlexPanelAp walks the list from its end, which undoes the reversal. For
            // example, [A, B, C] becomes [C, B, A] and is then drawn as A, B, C, so the original
            // order is kept.
            FlexPanelAp leadersFlexPanelAp = ShowMoreSuperPlugin.createLeadersFlexPanelAp(realList, paramKey);

            // Only the generated panel's "items" are injected into the container keyed flexKey.
            // The outer myflex panel is used just to collect them.
            Map<String, Object> mapHeadMap = new HashMap<>();
            mapHeadMap.put("id", flexKey);
            mapHeadMap.put("items", leadersFlexPanelAp.createControl().get("items"));
            args.getItems().add(mapHeadMap);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String depleader = (String)formShowParameter.getCustomParam("depleader");
        String supers = (String)formShowParameter.getCustomParam("supers");
        if (HRStringUtils.isEmpty(depleader)) {
            // An empty parameter also means drawFlex drew nothing, so the empty area is hidden
            // rather than shown blank.
            this.getView().setVisible(false, "depleader");
        }
        if (HRStringUtils.isEmpty(supers)) {
            this.getView().setVisible(false, "supers");
        }
    }

    /**
     * 领导布局FlexPanelAp
     *
     * @return flexPanelAp
     */
    public static FlexPanelAp createLeadersFlexPanelAp(List<Map<String, Object>> personList, String paramKey) {
        // 外部的flex的key
        FlexPanelAp myFlexFlexPanelAp = ShowMoreSuperPlugin.getMyFlexFlexPanelAp();
        // 控件的索引值
        int index = 1;
        // 倒序遍历反转后的集合
        for (int i = personList.size() - 1; i >= 0; i--) {
            Map<String, Object> map = personList.get(i);
            // 人员概况面板的flex
            FlexPanelAp personFlexPanelAp = ShowMoreSuperPlugin.getPersonFlexPanelAp(index++);
            // 人员面板的flex
            FlexPanelAp personFlex1PanelAp = ShowMoreSuperPlugin.getPersonFlex1PanelAp(index++);
            // 人员名字
            LabelAp personNameLabelAp = ShowMoreSuperPlugin.getPersonNameLabelAp(index++);

            // 头像
            ImageAp headSculptureImageAp = ShowMoreSuperPlugin.getHeadSculptureImageAp(index++);
            // 部门负责人、主管的头像
            String pic = "";
            // Leaders read the fields name and headsculpture, while supervisors read employee.name
            // and employee.headsculpture. With any other key, the label gets no name and the
            // default avatar is kept.
            if ("depleader".equals(paramKey)) {
                // 我的档案-岗位与单位信息中的部门负责人姓名与头像
                personNameLabelAp.setName(new LocaleString((String)map.getOrDefault("name", "")));
                pic = (String)map.getOrDefault("headsculpture", "");
            }
            if ("supers".equals(paramKey)) {
                // 我的档案-岗位与单位信息中的主管姓名与头像
                personNameLabelAp.setName(new LocaleString((String)map.getOrDefault("employee.name", "")));
                pic = (String)map.getOrDefault("employee.headsculpture", "");
            }

            // Without a picture path, the image keeps the default head icon set in
            // getHeadSculptureImageAp. Otherwise the stored path is turned into a full URL.
            if (HRStringUtils.isNotEmpty(pic)) {
                headSculptureImageAp.setImageKey(HRImageUrlUtil.getImageFullUrl(pic));
            }
            // 加入到flex中
            personFlexPanelAp.getItems().add(headSculptureImageAp);
            personFlex1PanelAp.getItems().add(personNameLabelAp);
            personFlexPanelAp.getItems().add(personFlex1PanelAp);
            myFlexFlexPanelAp.getItems().add(personFlexPanelAp);
        }
        return myFlexFlexPanelAp;
    }

    /**
     * @return detailLayoutFlexPanel Flex面板
     */
    public static FlexPanelAp getMyFlexFlexPanelAp() {
        // The fixed id kVcGY4BJCq is the parentId that each person panel points to. The panel lays
        // people out in a single row, since wrapping is off.
        FlexPanelAp ap = new FlexPanelAp();
        ap.setId("kVcGY4BJCq");
        ap.setDirection("row");
        ap.setAlignContent("flex-start");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(6);
        ap.setKey("myflex");
        ap.setWrap(false);
        ap.setGrow(0);
        return ap;
    }

    /**
     * @return personFlexPanel子Flex面板
     */
    public static FlexPanelAp getPersonFlexPanelAp(int index) {
        // The id and key get the index suffix, so each person's panel stays distinct. Each panel
        // has a fixed 133px by 50px box.
        FlexPanelAp ap = new FlexPanelAp();
        ap.setId("P6iQxj89uf" + index);
        ap.setDirection("row");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "hr-hspm-formplugin", new Object[0])));
        ap.setKey("personflex" + index);
        ap.setParentId("kVcGY4BJCq");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("133px"));
        ap.setHeight(new LocaleString("50px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("0px", "5px", "5px", "5px").build());
        return ap;
    }

    /**
     * @return personFlexPanel子Flex面板
     */
    public static FlexPanelAp getPersonFlex1PanelAp(int index) {
        // The column direction stacks the contents vertically, and the 12px top margin matches the
        // avatar's top margin, so the name sits level with the image.
        FlexPanelAp ap = new FlexPanelAp();
        ap.setId("P6iQDUj89uf" + index);
        ap.setDirection("column");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "hr-hspm-formplugin", new Object[0])));
        ap.setKey("personflex1" + index);
        ap.setParentId("P6iQxj89uf");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("100px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("12px", "0px", "0px", "2px").build());
        return ap;
    }

    /**
     * @return personFlexPanel子Flex面板
     */
    public static FlexPanelAp getPersonFlex2PanelAp(int index) {
        // Unlike the other factories, the id and key here carry no index suffix, so index only
        // sets the panel's ordering position.
        FlexPanelAp ap = new FlexPanelAp();
        ap.setId("P6iAUxj89uf");
        ap.setDirection("row");
        ap.setAlignItems("center");
        ap.setJustifyContent("space-between");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "hr-hspm-formplugin", new Object[0])));
        ap.setKey("personflex2");
        ap.setParentId("P6iQxj89uf");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("100px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("0px", "0px", "0px", "0px").build());
        return ap;
    }

    /**
     * 人员头像
     *
     * @return 人员头像ImageAp
     */
    public static ImageAp getHeadSculptureImageAp(int index) {
        // The 12px radius on a 24px square image renders the avatar as a circle. The default head
        // icon stays in place unless a picture path replaces it.
        ImageAp ap = new ImageAp();
        ap.setImageKey("/icons/pc/other/default_head.png");
        ap.setId("micCxIk7ib" + index);
        ap.setRadius("12px");
        ap.setKey("headsculpture" + index);
        ap.setHeight(new LocaleString("24px"));
        ap.setParentId("P6iQxj89uf");
        ap.setWidth(new LocaleString("24px"));
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("12px", "0px", "0px", "0px").build());
        return ap;
    }

    /**
     * 人员姓名
     *
     * @return 人员姓名LabelAp
     */
    public static LabelAp getPersonNameLabelAp(int index) {
        // The label's ordering index is fixed at 1 no matter which index is passed, and that
        // argument only makes the id and key unique. The 90px width fits inside the 100px column
        // panel.
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("1");
        ap.setId("dB4fWptkAU" + index);
        ap.setKey("personname" + index);
        ap.setIndex(1);
        ap.setParentId("P6iQxj89uf");
        ap.setName(new LocaleString(ResManager.loadKDString("标签", "ShowMoreSuperPlugin_1", "hr-hspm-formplugin", new Object[0])));
        ap.setFontSize(14);
        ap.setWidth(new LocaleString("90px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("3px", "4px", "0px", "4px").build());
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }
}
