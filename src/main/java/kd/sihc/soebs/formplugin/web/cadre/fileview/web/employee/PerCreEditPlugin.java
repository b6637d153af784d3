/*
 * Drives the edit form for an employee's credential record. It shows, hides and clears fields
 * according to the selected credential type, fills default personal data from the chosen employee,
 * checks for duplicate numbers and duplicate identity cards, and runs OCR on identity-card images
 * to fill fields. afterBindData and propertyChanged both pass type changes through
 * setVisibleByType. That method looks up TYPE_FIELD_MAP, calls hiddenAndShow to toggle and clear
 * fields, reapplies the cached employee defaults and relabels the image controls. State is shared
 * through page-cache keys such as "showlist", "cacheingore", the credentialsType entries,
 * "fieldname" and PERNONTSPROP_CACHE_KEY.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.employee;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.application.service.IEmployeeAttApplicationService;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.entity.InfoclassifyPercreField;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sdk.hr.hspm.common.utils.HspmDateUtils;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;
import kd.sihc.soebs.business.mservice.IHspmOcrService;
import kd.sihc.soebs.business.util.HpfsParamUtil;
import kd.sihc.soebs.business.util.InfoClassifyPercreFieldUtil;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;
import kd.sihc.soebs.common.entity.ocr.IdCardBackResult;
import kd.sihc.soebs.common.entity.ocr.IdCardFrontResult;
import kd.sihc.soebs.formplugin.web.cadre.file.drawutil.PercreFieldUtils;

/**
 * 人员证件  编辑页插件
 */
public final class PerCreEditPlugin extends AbstractFormPlugin {

    /**
     * Logs raw OCR responses and date strings from OCR results that fail to parse.
     */
    private static final Log LOGGER = LogFactory.getLog(PerCreEditPlugin.class);

    /**
     * Shared for the whole class; this plugin uses it only to check the licence before starting
     * OCR.
     */
    private static final IOCRWrapperService OCR_WRAPPER_SERVICE = IOCRWrapperService.getInstance();


    /**
     * Every credential field this plugin may hide. Any field here that is not in a type's show
     * list is hidden, may be cleared, and is reported through the ignore set.
     */
    private static final Set<String> ALL_COLUMN = Collections.unmodifiableSet(Sets.newHashSet(
            "credentialstype", "number", "expirationdate", "countrycode", "issuingauthor", "issuedate",
            "isnofixedterm", "birthplace", "idcardaddress", "birthday", "lastnameen", "firstnameen",
            "lastnamecn", "firstnamecn", "nationality", "isidentity", "ismajor", "gender", "issuingplace",
            "folk", "faceimage", "reverseimage", "percardname", "description"));

    /**
     * Equals ALL_COLUMN minus credentialstype, ismajor and description. These are the fields
     * blanked on every type switch (hiddenClean false), so the type, the major flag and the
     * description survive a switch while all type-specific data is reset.
     */
    private static final Set<String> TRIGGER_CLEAN_COLUMN = Collections.unmodifiableSet(Sets.newHashSet(
            "number", "expirationdate", "countrycode", "issuingauthor", "issuedate",
            "isnofixedterm", "birthplace", "idcardaddress", "birthday", "lastnameen", "firstnameen",
            "lastnamecn", "firstnamecn", "nationality", "isidentity", "gender", "issuingplace",
            "folk", "faceimage", "reverseimage", "percardname"));

    /**
     * Holds a JSON map of the selected employee's defaults, keyed by model field names:
     * percardname, gender, folk, nationality and birthday. It is written when the employee changes
     * and read by resetPercreFieldByPernontspropCache.
     */
    private static final String PERNONTSPROP_CACHE_KEY = "pernontsprop_cache";

    /**
     * Per-type field configuration keyed by credential type id, built once per plugin instance. A
     * missing key means the type falls back to InfoClassifyPercreFieldUtil.DEFAULT_SHOW.
     */
    private final Map<Long, InfoclassifyPercreField> TYPE_FIELD_MAP = InfoClassifyPercreFieldUtil.buildFieldMap();

    /**
     * Type ids in this list get the attachment panel shown and both image labels hidden, instead
     * of image labels.
     */
    private final List<Long> TYPE_FIELD_OTHER_LIST = InfoClassifyPercreFieldUtil.buildOtherFieldList();

    @Override
    public void afterBindData(EventObject event) {
        DynamicObject credentialstypeDy = this.getModel().getDataEntity().getDynamicObject("credentialstype");
        // 0 stands for "no type selected". With 0 the edit branch is unaffected, but in other
        // statuses the tip label stays visible.
        long credentialstypeId = !HRObjectUtils.isEmpty(credentialstypeDy) ?
                credentialstypeDy.getLong("id") : 0;
        Set<String> igSet = new HashSet<>(16);
        // hiddenClean is true here, so every field hidden for the bound type is set to null,
        // dropping values that do not belong to that type.
        setVisibleByType(credentialstypeId, igSet, true);
        // 是否无固定期限
        BusinessUtils.dateChangedAfterSelected(this.getView(), "isnofixedterm", "expirationdate", true);
        // Records the fields hidden for the current type as a JSON set; this plugin only writes
        // it.
        this.getView().getPageCache().put("cacheingore", SerializationUtils.toJsonString(igSet));
        // The setValue calls made while binding (clearing hidden fields, applying defaults,
        // normalising ismajor) would otherwise mark the record as modified before the user touches
        // it.
        this.getModel().setDataChanged(false);
        // This cast assumes the form is always opened as a bill view.
        BillView view = (BillView) this.getView();
        if (view.getStatus() == OperationStatus.EDIT) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"percretips"});
            if (!HRObjectUtils.isEmpty(credentialstypeDy)) {
                // Caching the bound type lets a later type change compare numbers and clear images
                // that were uploaded for the old type.
                this.getView().getPageCache().put("credentialsTypeName", credentialstypeDy.getString("name"));
                this.getView().getPageCache().put("credentialsTypeNumber", credentialstypeDy.getString("number"));
                this.getView().getPageCache().put("credentialsTypeId", String.valueOf(credentialstypeDy.getLong("id")));
            }


            DynamicObject dataEntity = this.getModel().getDataEntity();
            long employeeId = dataEntity.getLong("employee.id");
            // When the employee has exactly one credential and this one is marked major, the flag
            // is locked so that the only record cannot be unmarked.
            int count = IEmployeeAttApplicationService.getInstance().countCreByEmployeeId(employeeId);
            boolean ismajor = dataEntity.getBoolean("ismajor");
            if (count == 1 && ismajor) {
                view.setEnable(Boolean.FALSE, new String[]{"ismajor"});
            }

        } else if (credentialstypeId != 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"percretips"});
        }


        super.afterBindData(event);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // Only the save operation is adjusted, and only when the form was opened with a non-zero
        // fileview parameter.
        if ("save".equals(operateKey)) {
            if (!isShowWithFileView()) {
                return;
            }

            // 隐藏的字段去掉必填
            Map<String, IDataEntityProperty> allFields = HREntityHelper.getAllFields(this.getView().getEntityId());
            // Fields outside the current type's show list are invisible, so their mandatory flag
            // is dropped to keep save validation from blocking on them. The list is the type's
            // list, not the intersection with the file-view fields.
            Set<String> showList = getFieldsWithCredentialsType(this.getModel().getDataEntity().getLong("credentialstype.id"));
            allFields.forEach((key, value) -> {
                if (!showList.contains(key)) {
                    // Fields with no control on this form return null and are skipped.
                    FieldEdit control = ((FieldEdit) getControl(key));
                    if (control != null) {
                        IDataEntityProperty property = control.getProperty();
                        // Each of the three property kinds needs its own cast to reach
                        // setMustInput; other property kinds keep their mandatory setting.
                        if (property instanceof BasedataProp) {
                            ((BasedataProp) property).setMustInput(false);
                        } else if (property instanceof FieldProp) {
                            ((FieldProp) property).setMustInput(false);
                        } else if (property instanceof MulBasedataProp) {
                            ((MulBasedataProp) property).setMustInput(false);
                        }
                    }
                }
            });
        }
    }

    private boolean isShowWithFileView() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object fileView = formShowParameter.getCustomParam("fileview");
        // A missing parameter or "0" means the form was not opened from the file view. A
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        return fileView != null && Long.parseLong(fileView.toString()) != 0L;
    }

    private Set<String> getFieldsWithFileView() {
        String fieldStr = this.getView().getPageCache().get("fieldname");
        // A missing or empty cache entry gives an empty set. In file-view mode that empties the
        // intersection in hiddenAndShow, so every ALL_COLUMN field is hidden.
        if (fieldStr == null || HRStringUtils.isEmpty(fieldStr)) {
            return new HashSet<>(0);
        }
        // The split does not trim: "number,birthday" gives {number, birthday}, but "number,
        // birthday" gives a key " birthday" that matches no field.
        return Stream.of(
                fieldStr.split(","))
                .collect(Collectors.toSet());
    }


    private Set<String> getFieldsWithCredentialsType(long credentialstypeId) {
        InfoclassifyPercreField percreField = TYPE_FIELD_MAP.get(credentialstypeId);
        // Same lookup as setVisibleByType, so save unlocks exactly the fields that the type hides.
        return percreField != null ? percreField.getFieldSet() : InfoClassifyPercreFieldUtil.DEFAULT_SHOW;
    }


    private void setVisibleByType(long credentialstypeId, Set<String> ignoreSet, boolean hiddenClean) {
        InfoclassifyPercreField percreField = TYPE_FIELD_MAP.get(credentialstypeId);
        Set<String> showList = percreField != null ? percreField.getFieldSet() : InfoClassifyPercreFieldUtil.DEFAULT_SHOW;
        // The show list is cached as JSON.
        this.getPageCache().put("showlist", SerializationUtils.toJsonString(showList));
        // The attachment panel is shown only for types in the other-field list.
        hiddenAndShow(showList, TYPE_FIELD_OTHER_LIST.contains(credentialstypeId), hiddenClean);
        // Must run after hiddenAndShow, because that method may have just blanked gender, birthday
        // and similar fields. The defaults for fields shown by the type are put back.
        resetPercreFieldByPernontspropCache();


        // The branches are tried in order. The identity-card type (per the comments in
        // propertyChanged) gets two specific labels. The next types hide the reverse label and
        // relabel the face image. Other-list types hide both labels. Any other configured type
        // gets the generic labels. Unconfigured types hide both labels.
        if (HspmCommonConstants.NUMBER_1010_ID.longValue() == credentialstypeId) {
            String imageName = ResManager.loadKDString("人像面", "PercreDrawPlugin_2", "hr-hspm-formplugin");
            String resImageName = ResManager.loadKDString("国徽面", "PercreDrawPlugin_3", "hr-hspm-formplugin");
            showDiffBackImg(imageName, resImageName, percreField != null ? percreField.getFaceUrl() : null, percreField != null ? percreField.getReverseUrl() : null);
        } else if (HspmCommonConstants.NUMBER_1020_ID.longValue() == credentialstypeId) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel"});
            String passportLab = ResManager.loadKDString("个人资料页", "PercreDrawPlugin_4", "hr-hspm-formplugin");
            showDiffBackImg(passportLab, null, percreField != null ? percreField.getFaceUrl() : null, null);
        } else if (HspmCommonConstants.NUMBER_1080_ID.longValue() == credentialstypeId) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel"});
            String officerLab = ResManager.loadKDString("内容页", "PercreDrawPlugin_37", "hr-hspm-formplugin");
            showDiffBackImg(officerLab, null, percreField != null ? percreField.getFaceUrl() : null, null);
        } else if (HspmCommonConstants.NUMBER_1110_ID.longValue() == credentialstypeId) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel"});
            String driverLab = ResManager.loadKDString("驾驶证主页", "PercreDrawPlugin_38", "hr-hspm-formplugin");
            showDiffBackImg(driverLab, null, percreField != null ? percreField.getFaceUrl() : null, null);
        } else if (HspmCommonConstants.NUMBER_1120_ID.longValue() == credentialstypeId
                || HspmCommonConstants.NUMBER_1130_ID.longValue() == credentialstypeId
                || HspmCommonConstants.NUMBER_1140_ID.longValue() == credentialstypeId) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel"});
            String workPermitLab = ResManager.loadKDString("个人信息面", "PercreDrawPlugin_39", "hr-hspm-formplugin");
            showDiffBackImg(workPermitLab, null, percreField != null ? percreField.getFaceUrl() : null, null);
        } else if (TYPE_FIELD_OTHER_LIST.contains(credentialstypeId)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"faceimageshowlabel", "reverseimageshowlabel"});
        } else if (percreField != null) {
            showDiffBackImg(null, null, percreField.getFaceUrl(), percreField.getReverseUrl());
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"faceimageshowlabel", "reverseimageshowlabel"});
        }
        // The ignore set receives ALL_COLUMN minus the type's show list; the file-view restriction
        // is not applied here.
        ignoreSet.addAll(ALL_COLUMN.stream().filter(p -> !showList.contains(p)).collect(Collectors.toSet()));
        // Without refreshing the panel, the visibility and label-metadata changes above would not
        // reach the client.
        this.getView().updateView("fs_percreinfo");
    }


    private void hiddenAndShow(Set<String> showList, boolean showAttachment, boolean hiddenClean) {
        // The visible set is the type's show list, intersected with the cached file-view fields
        // when in file-view mode. Example: show list {number, birthday, faceimage} and fieldname
        // "number,gender" give {number}. The face label is hidden, number is shown, and all other
        // ALL_COLUMN fields are hidden.
        Set<String> interSection = new HashSet<>(showList);
        Set<String> fieldsWithFileView = getFieldsWithFileView();
        if (isShowWithFileView()) {
            interSection.retainAll(fieldsWithFileView);
        }
        if (!interSection.contains("faceimage")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"faceimageshowlabel"});
        }
        if (!interSection.contains("reverseimage")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel"});
        }
        // Keys in the show list that are not in ALL_COLUMN are also made visible here.
        this.getView().setVisible(Boolean.TRUE, interSection.toArray(new String[0]));
        String[] hiddenArr = ALL_COLUMN.stream().filter(column -> !interSection.contains(column)).toArray(String[]::new);

        // 附件面板显示
        visibleAttachment(showAttachment, "attachmentpanelap_std");

        this.getView().setVisible(Boolean.FALSE, hiddenArr);
        // With hiddenClean true (bind time) only the hidden fields are nulled. With false (type
        // switch, or type cleared) every TRIGGER_CLEAN_COLUMN field is nulled whether visible or
        // not, and any visible defaults are refilled afterwards by the caller.
        if (hiddenClean) {
            for (String propName : hiddenArr) {
                this.getModel().setValue(propName, null);
            }
        } else {
            for (String propName : TRIGGER_CLEAN_COLUMN) {
                this.getModel().setValue(propName, null);
            }
        }

        Object value = this.getModel().getValue("ismajor");
        // A "0" or missing major flag is normalised to null, so an unset flag is stored the same
        // way in every case.
        if (value == null || HRStringUtils.equals("0", value.toString())) {
            this.getModel().setValue("ismajor", null);
        }
    }

    private void visibleAttachment(Boolean visible, String... ctlKeys) {
        // Sends a raw setVisible client action carrying an empty policy, the flag and the control
        // keys, rather than going through view.setVisible.
        Map<String, Object> visableMap = new HashMap<>(16);
        visableMap.put("policy", "");
        visableMap.put("visible", visible);
        visableMap.put("keys", ctlKeys);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("setVisible", visableMap);
    }


    private void showDiffBackImg(String imgLab, String resImgLab, String imgUrl, String resImgUrl) {

        // Null or empty labels fall back to the generic front and back texts, so both label
        // controls are always rebuilt with some text.
        if (HRStringUtils.isEmpty(imgLab)) {
            imgLab = ResManager.loadKDString("证件正面", "PercreDrawPlugin_5", "hr-hspm-formplugin");
        }
        // Because the id and key equal the existing control key, updateControlMetadata replaces
        // that label's metadata in place.
        LabelAp labelAp = createLabelAp("faceimageshowlabel", imgLab);
        this.getView().updateControlMetadata(labelAp.getKey(), labelAp.createControl());
        if (HRStringUtils.isEmpty(resImgLab)) {
            resImgLab = ResManager.loadKDString("证件反面", "PercreDrawPlugin_6", "hr-hspm-formplugin");
        }
        LabelAp resLabelAp = createLabelAp("reverseimageshowlabel", resImgLab);
        this.getView().updateControlMetadata(resLabelAp.getKey(), resLabelAp.createControl());

        // Image metadata is pushed only for a non-empty URL; otherwise the control's current
        // metadata is left as it is.
        if (HRStringUtils.isNotEmpty(imgUrl)) {
            Map<String, Object> map = new HashMap<>(16);
            Map<String, Object> item = new HashMap<>(16);
            map.put("dik", imgUrl);
            item.put("item", map);
            this.getView().updateControlMetadata("faceimage", item);
        }

        if (HRStringUtils.isNotEmpty(resImgUrl)) {
            Map<String, Object> map = new HashMap<>(16);
            Map<String, Object> item = new HashMap<>(16);
            map.put("dik", resImgUrl);
            item.put("item", map);
            this.getView().updateControlMetadata("reverseimage", item);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();
        // Only the first change-set entry is read. Its value is the new employee or type object,
        // or an image or number string, depending on the key.
        Object newValue = args.getChangeSet()[0].getNewValue();
        // Read before the type branch overwrites the cache, so this holds the previous type's
        // number and can be used to detect a switch.
        String cacheTypeNumber = this.getView().getPageCache().get("credentialsTypeNumber");

        // 证件类型变化
        if (HRStringUtils.equals("credentialstype", key)) {
            // Both image labels are made visible first. setVisibleByType then hides those that do
            // not apply to the new type.
            this.getView().setVisible(Boolean.FALSE, new String[]{"percretips"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"reverseimageshowlabel", "faceimageshowlabel"});
        }

        switch (key) {
            case "employee": {
                // 人员变化
                DynamicObject employeeNewDy = (DynamicObject) newValue;
                // Clearing the employee returns early, so any defaults cached for the previous
                // employee stay in the page cache.
                if (employeeNewDy == null) {
                    return;
                }
                long employeeId = employeeNewDy.getLong("id");
                // 根据人员id获取默认属性信息
                DynamicObject pernontspropDy = IEmployeeApplicationService.getInstance().queryEmployeeInfoById(employeeId, "name,gender,folk,nationality,birthday");
                // The old cache is removed before checking the result, so an employee without a
                // profile leaves no stale defaults to be reapplied later.
                this.getPageCache().remove(PERNONTSPROP_CACHE_KEY);
                if (HRObjectUtils.isEmpty(pernontspropDy)) {
                    this.getView().showTipNotification(String.format(Locale.ROOT,
                            ResManager.loadKDString("%s的默认属性不存在，请手动填写默认属性。",
                                    "PercreEditPlugin_0", "hr-hspm-formplugin"),
                            employeeNewDy.getString("name")));
                } else {
                    putPernontspropCache(pernontspropDy);
                    // Defaults are written only for fields in the current type's show list, and
                    // only when a type is selected (id above 0).
                    resetPercreFieldByPernontspropCache();
                }
                // 证件类型是中华人民共和国居民身份证时，员工证件信息不能重复新增
                DynamicObject credentialstypeDy = this.getModel().getDataEntity().getDynamicObject("credentialstype");
                if (!HRObjectUtils.isEmpty(credentialstypeDy)
                        && HspmCommonConstants.NUMBER_1010_ID.longValue() == credentialstypeDy.getLong("id")) {
                    // The duplicate identity-card check excludes this record's own id. Return only
                    // ends the handler; the selected employee stays set.
                    if (isMultiIdCard(credentialstypeDy.getLong("id"), employeeId)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("证件类型为“中国居民身份证”的证件信息已存在，请勿重复添加。",
                                "PercreDrawPlugin_33", "hr-hspm-formplugin"));
                        return;
                    }
                }
                break;
            }
            case "credentialstype": {
                // 证件类型变化处理
                DynamicObject newCredentialstypeDy = (DynamicObject) newValue;
                if (newCredentialstypeDy == null) {
                    // A cleared type resets to the default show list, blanks the type-specific
                    // fields, reapplies defaults, shows the tip and hides both image labels.
                    hiddenAndShow(InfoClassifyPercreFieldUtil.DEFAULT_SHOW, false, false);
                    resetPercreFieldByPernontspropCache();
                    this.getView().setVisible(Boolean.TRUE, new String[]{"percretips"});
                    this.getView().setVisible(Boolean.FALSE, new String[]{"reverseimageshowlabel", "faceimageshowlabel"});
                    this.getView().updateView("fs_percreinfo");
                    return;
                }
                String newType = newCredentialstypeDy.getString("number");
                long typeId = newCredentialstypeDy.getLong("id");
                // 证件类型切换时清空已上传的证件图片
                if (HRStringUtils.isNotEmpty(cacheTypeNumber) && HRStringUtils.isNotEmpty(newType) && !newType.equals(cacheTypeNumber)) {
                    this.getModel().setValue("reverseimage", "");
                    this.getModel().setValue("faceimage", "");
                }
                this.getView().getPageCache().put("credentialsTypeName", newCredentialstypeDy.getString("name"));
                this.getView().getPageCache().put("credentialsTypeNumber", newType);
                this.getView().getPageCache().put("credentialsTypeId", String.valueOf(typeId));
                // Unlike the employee branch, this check only warns; layout processing continues.
                if (HspmCommonConstants.NUMBER_1010_ID.longValue() == typeId) {
                    // 证件类型是中华人民共和国居民身份证时，该人的证件不能重复添加。
                    DynamicObject personDy = this.getModel().getDataEntity().getDynamicObject("employee");
                    if (!HRObjectUtils.isEmpty(personDy) && isMultiIdCard(typeId, personDy.getLong("id"))) {
                        this.getView().showErrorNotification(ResManager.loadKDString("证件类型为“中国居民身份证”的证件信息已存在，请勿重复添加。",
                                "PercreDrawPlugin_33", "hr-hspm-formplugin"));
                    }
                }


                Set<String> igSet = new HashSet<>(16);
                // hiddenClean false makes hiddenAndShow blank all TRIGGER_CLEAN_COLUMN fields for
                // the new type.
                setVisibleByType(typeId, igSet, false);
                this.getView().getPageCache().put("cacheingore", SerializationUtils.toJsonString(igSet));
                // The type's own isidentity flag is copied as "1" or "0", only if the entity
                // declares that field.
                boolean isIdentity = newCredentialstypeDy.getBoolean("isidentity");
                if (isFieldExist("isidentity")) {
                    this.getModel().setValue("isidentity", isIdentity ? "1" : "0");
                }
                break;
            }
            case "faceimage": {
                // 正面 OCR 识别
                if (newValue != null
                        && HRStringUtils.isNotEmpty((String) newValue)
                        && HspmCommonConstants.NUMBER_1010_ID.longValue() == this.getModel().getDataEntity().getLong("credentialstype.id")
                        && HpfsParamUtil.isOpenOcr()
                        && OCR_WRAPPER_SERVICE.checkCVPLicense()) {
                    refreshFieldFromFaceOcr(newValue.toString());
                }
                break;
            }
            case "reverseimage": {
                // 反面 OCR 识别
                if (newValue != null
                        && HRStringUtils.isNotEmpty((String) newValue)
                        && HspmCommonConstants.NUMBER_1010_ID.longValue() == this.getModel().getDataEntity().getLong("credentialstype.id")
                        && HpfsParamUtil.isOpenOcr()
                        && OCR_WRAPPER_SERVICE.checkCVPLicense()) {
                    refreshFieldFromReverseOcr(newValue.toString());
                }
                break;
            }
            case "number": {

                // The uniqueness check excludes this record's id. A conflict is shown on the
                // parent view, and sendFormAction pushes that notification to the parent's client.
                // Parsing of the number runs whether or not the check passes.
                DynamicObject dy = this.getModel().getDataEntity();
                long percreId = dy.getLong("id");
                Tuple<Boolean, String> checkResult = checkCardNo(percreId, dy.getLong("credentialstype.id"), dy.getString("number"), true);
                if (Boolean.FALSE.equals(checkResult.item1)) {
                    this.getView().getParentView().showErrorNotification(checkResult.item2);
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                PercreFieldUtils.parseNumber(dy.getString("number"), this.getView());
                break;
            }
            case "isnofixedterm":
                // 是否无固定期限
                BusinessUtils.dateChangedAfterSelected(this.getView(), "isnofixedterm", "expirationdate", false);
                break;
            default:
                break;
        }
    }

    /**
     * 校验证件号码并返回工号和姓名
     */
    public static Tuple<Boolean, String> checkCardNo(Long percreId, Long typeId, String cardNo, boolean detail) {
        // Only the first matching employee is named in the message. The result is (false, message)
        // on a conflict, otherwise (true, "success").
        DynamicObject[] employeeArray = IEmployeeAttApplicationService.getInstance().getOnBoardEmployeesIfPkIdNotInDB(percreId, typeId, cardNo);

        // 根据证件类型和证件编号、验证数据库内是否已经存在数据，如果已经存在，则返回已经存在员工的工号以及姓名
        if (ArrayUtils.isNotEmpty(employeeArray)) {
            DynamicObject employeeDy = employeeArray[0];
            return Tuple.create(false, getExTip(employeeDy, detail));
        }
        return Tuple.create(true, "success");
    }

    private static String getExTip(DynamicObject employeeDy, boolean detail) {
        // With detail true, the message names the conflicting employee and their number via
        // MessageFormat; otherwise a generic message is used.
        String repeatNumber = employeeDy.getString("number");
        String repeatName = employeeDy.getString("name");
        return detail ? ResManager.loadKDString(MessageFormat.format("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。", repeatName, repeatNumber),
                "UniquenessCheckUtil_2", "hr-hspm-business")
                : ResManager.loadKDString("“证件号码”与在职员工数据重复，请修改。", "UniquenessCheckUtil_3", "hr-hspm-business");
    }


    /**
     * 缓存人员非敏感信息
     */
    private void putPernontspropCache(DynamicObject pernontspropDy) {

        // Ids of the gender, folk and nationality base data are stored so that setValue can later
        // assign them by id to the matching fields.
        String name = pernontspropDy.getString("name");
        Long gender = pernontspropDy.getLong("gender.id");
        Long folk = pernontspropDy.getLong("folk.id");
        Long nationality = pernontspropDy.getLong("nationality.id");
        Date birthday = pernontspropDy.getDate("birthday");

        Map<String, Object> cacheMap = new HashMap<>(16);
        cacheMap.put("percardname", name);
        cacheMap.put("gender", gender);
        cacheMap.put("folk", folk);
        cacheMap.put("nationality", nationality);
        cacheMap.put("birthday", birthday);

        this.getPageCache().put(PERNONTSPROP_CACHE_KEY, SerializationUtils.toJsonString(cacheMap));
    }

    /**
     * 重置字段
     */
    private void resetPercreFieldByPernontspropCache() {

        // Without cached defaults nothing is written. The type's show list, not the file-view
        // intersection, decides which cached keys are applied.
        String cache = this.getPageCache().get(PERNONTSPROP_CACHE_KEY);
        if (HRStringUtils.isEmpty(cache)) {
            return;
        }
        Map<String, Object> cacheMap = (Map) SerializationUtils.fromJsonString(cache, Map.class);
        long credentialstypeId = this.getModel().getDataEntity().getLong("credentialstype.id");
        if (credentialstypeId > 0) {
            InfoclassifyPercreField percreField = TYPE_FIELD_MAP.get(credentialstypeId);
            Set<String> showList = percreField != null ? percreField.getFieldSet() : InfoClassifyPercreFieldUtil.DEFAULT_SHOW;
            for (Map.Entry<String, Object> entry : cacheMap.entrySet()) {
                if (showList.contains(entry.getKey())) {
                    this.getModel().setValue(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * 正面ocr识别，自动填充相关字段
     */
    private void refreshFieldFromFaceOcr(String url) {
        // The loading mask is removed in the finally block, including on the early return for a
        // null result and on any exception.
        this.getView().showLoading(new LocaleString(ResManager.loadKDString("“证件内容智能识别中，请稍候。", "PercreDrawPlugin_41", "hr-hspm-formplugin")));
        try {
            // Sends the form's entity id, the recognition code string "OPM-IdCardBack" and the
            // image URL. A null result and a non-zero error code each end with a notification and
            // no field changes.
            AlgoResultData data = IHspmOcrService.getInstance().distinguishOcrImage(this.getView().getEntityId(),
                    "OPM-IdCardBack", url);
            if (data == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("OCR识别失败，无法填充字段。", "PercreDrawPlugin_35", "hr-hspm-formplugin"));
                return;
            }
            LOGGER.info(String.format("PercreEditPlugin#refreshFieldFromFaceOcr data: %s", data));
            if (data.getErrorCode() != 0) {
                this.getView().showErrorNotification(data.getDescription());
            } else {
                // The result payload is converted via a JSON round trip into IdCardBackResult.
                // Each field below is filled only when the entity has it and the recognised value
                // is non-empty.
                IdCardBackResult result = SerializationUtils.fromJsonString(
                        SerializationUtils.toJsonString(data.getData()), IdCardBackResult.class);
                if (isFieldExist("percardname") && HRStringUtils.isNotEmpty(result.getName())) {
                    this.getModel().setValue("percardname", result.getName());
                }
                if (isFieldExist("gender") && HRStringUtils.isNotEmpty(result.getSex())) {
                    // Gender and folk are matched by exact name against base data; no match leaves
                    // the field unchanged.
                    DynamicObject sex = getAuditBaseDataByName("hbss_sex", result.getSex());
                    if (sex != null) {
                        this.getModel().setValue("gender", sex);
                    }
                }
                if (isFieldExist("folk") && HRStringUtils.isNotEmpty(result.getNation())) {
                    String suffix = ResManager.loadKDString("族", "PercreDrawPlugin_36", "hr-hspm-formplugin");
                    // The localised suffix is appended to the recognised nation text before
                    // looking it up by name in hbss_flok.
                    DynamicObject folk = getAuditBaseDataByName("hbss_flok", result.getNation() + suffix);
                    if (folk != null) {
                        this.getModel().setValue("folk", folk);
                    }
                }
                if (isFieldExist("birthday") && HRStringUtils.isNotEmpty(result.getBirth())) {
                    Date birthday = null;
                    try {
                        // The birth date is expected as yyyy-MM-dd. On failure, the error is
                        // logged and birthday is left unchanged.
                        birthday = HspmDateUtils.parseDate(result.getBirth(), "yyyy-MM-dd");
                    } catch (ParseException parseException) {
                        LOGGER.error("parse date error, birthday: {}", result.getBirth(), parseException);
                    }
                    if (birthday != null) {
                        this.getModel().setValue("birthday", birthday);
                    }
                }
                if (isFieldExist("idcardaddress") && HRStringUtils.isNotEmpty(result.getAddress())) {
                    this.getModel().setValue("idcardaddress", result.getAddress());
                }
                if (isFieldExist("number") && HRStringUtils.isNotEmpty(result.getIdNum())) {
                    // Setting number fires propertyChanged for "number", which runs the uniqueness
                    // check and parseNumber on the recognised value.
                    this.getModel().setValue("number", result.getIdNum());
                }
            }
        } finally {
            this.getView().hideLoading();
        }
    }

    /**
     * 反面ocr识别，自动填充相关字段
     */
    private void refreshFieldFromReverseOcr(String url) {
        this.getView().showLoading(new LocaleString(ResManager.loadKDString("“证件内容智能识别中，请稍候。", "PercreDrawPlugin_41", "hr-hspm-formplugin")));
        try {
            // Uses the code string "OPM-IDCardFront" and parses the result into IdCardFrontResult;
            // it handles null and error results the same way as the face path.
            AlgoResultData data = IHspmOcrService.getInstance().distinguishOcrImage(this.getView().getEntityId(),
                    "OPM-IDCardFront", url);
            if (data == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("OCR识别失败，无法填充字段。", "PercreDrawPlugin_35", "hr-hspm-formplugin"));
                return;
            }
            LOGGER.info(String.format("PercreEditPlugin#refreshFieldFromReverseOcr data: %s", data));
            if (data.getErrorCode() != 0) {
                this.getView().showErrorNotification(data.getDescription());
            } else {
                IdCardFrontResult result = SerializationUtils.fromJsonString(
                        SerializationUtils.toJsonString(data.getData()), IdCardFrontResult.class);

                if (HRStringUtils.isNotEmpty(result.getAuthority()) && isFieldExist("issuingauthor")) {
                    this.getModel().setValue("issuingauthor", result.getAuthority());
                }
                // 判断识别出的有效期是否需要填充发证日期或到期日期
                boolean isNeedSet = HRStringUtils.isNotEmpty(result.getValidDate())
                        && (isFieldExist("issuedate") || isFieldExist("expirationdate"));
                if (isNeedSet) {
                    // 有效期格式为（出证日期-到期日期），根据“-”解析到期日和出证日期
                    int sepIndex = result.getValidDate().indexOf('-');
                    if (sepIndex > 0) {
                        Date issueDate = null;
                        Date expirationDate = null;
                        try {
                            // The issue date is parsed first. If only the expiration part fails to
                            // parse, the issue date is still written.
                            issueDate = HspmDateUtils.parseDate(result.getValidDate().substring(0, sepIndex), "yyyy.MM.dd");
                            expirationDate = HspmDateUtils.parseDate(result.getValidDate().substring(sepIndex + 1), "yyyy.MM.dd");
                        } catch (ParseException parseException) {
                            LOGGER.error("parse date error, validDate: {}", result.getValidDate(), parseException);
                        }
                        if (issueDate != null && isFieldExist("issuedate")) {
                            this.getModel().setValue("issuedate", issueDate);
                        }
                        if (expirationDate != null && isFieldExist("expirationdate")) {
                            this.getModel().setValue("expirationdate", expirationDate);
                        }
                    }
                }
            }
        } finally {
            this.getView().hideLoading();
        }
    }

    protected boolean isFieldExist(String key) {
        // Checks only the entity metadata, not whether the field is visible for the current type.
        return this.getModel().getDataEntityType().getAllFields().containsKey(key);
    }

    private boolean isMultiIdCard(long typeId, long personId) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Passing this record's id lets an existing identity-card record be edited without it
        // counting as its own duplicate.
        long pkId = dataEntity.getLong("id");
        return IEmployeeAttApplicationService.getInstance()
                .isExistsByCredentialstype(pkId, personId, typeId);
    }

    public static DynamicObject getAuditBaseDataByName(String entityName,String name) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        // Matches name exactly, plus enable "1" and status "C", and returns whatever
        // loadDynamicObject yields for that filter.
        QFilter qFilter = new QFilter("name", "=", name)
                .and("enable", "=", "1").and("status", "=", "C");
        DynamicObject dynamicObject = helper.loadDynamicObject(qFilter);
        return dynamicObject;
    }

    public static LabelAp createLabelAp(String labelKey, String labelName) {
        // The id and key are both set to labelKey so the result can replace the existing control
        // of that key; labels get no grow and a fixed grey foreground colour.
        LabelAp labelAp = new LabelAp();
        labelAp.setId(labelKey);
        labelAp.setKey(labelKey);
        labelAp.setName(new LocaleString(labelName));
        labelAp.setGrow(0);
        labelAp.setForeColor("#666666");
        return labelAp;
    }


}
