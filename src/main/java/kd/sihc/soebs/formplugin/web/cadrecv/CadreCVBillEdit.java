/*
 * Drives a resume bill's detail page through the form plugin lifecycle. preOpenForm and
 * afterBindData adapt the page to the record's resumeviewconf version and view configuration:
 * field visibility, captions, mandatory flags, date masks and anchors. afterBindData also decides
 * which compare buttons to show and caches entry snapshots in the page cache. beforeDoOperation
 * validates saves and caps new entry rows at 100, while afterDoOperation switches status,
 * archives, previews, downloads and opens the compare forms. A compare form's close callback
 * stores its returned rows in instance fields, then invokes "modifyedit", whose afterDoOperation
 * branch rebuilds the matching entry from those fields. Photo uploads and headportrait changes are
 * checked for extension and a 4:5 shape.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import com.alibaba.fastjson.JSON;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataUpdateService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrecv.impl.ViewConfServiceImpl;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.enums.resume.FlexViewFormEnum;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @ClassName CadreCVBillEdit
 * @Description 干部简历表-详情页插件
 */
public final class CadreCVBillEdit extends HRCoreBaseBillEdit implements CadreCVConstants, UploadListener {

    private static final Log logger = LogFactory.getLog(CadreCVBillEdit.class);
    /**
     * Mask pairs picked by setDateMaskAndFormat: the _1999 pair when resumeviewconf is "0", the
     * _2015 pair when it is "1". The YMD mask goes to full-date fields such as birthdays; the YM
     * mask goes to month-level entry columns such as admission and work start dates.
     */
    private static final String DATE_MASK_YMD_1999 = "yyyy年MM月dd日";
    private static final String DATE_MASK_YMD_2015 = "yyyy.MM.dd";
    private static final String DATE_MASK_YM_1999 = "yyyy年MM月";
    private static final String DATE_MASK_YM_2015 = "yyyy.MM";

    /**
     * Display formats, applied only for version "0" by setDateFormat. Unlike the masks they use
     * single M and d, so they are the unpadded counterparts of DATE_MASK_YMD_1999 and
     * DATE_MASK_YM_1999.
     */
    private static final String DATE_FORMAT_YMD_1999 = "yyyy年M月d日";
    private static final String DATE_FORMAT_YM_1999 = "yyyy年M月";

    /**
     * Looked up once per class and used by initPageByCadreCVVerConfg to fetch the record's field
     * configuration by its viewconfid.
     */
    private static final IViewConfService viewConfService = ServiceFactory.getService(ViewConfServiceImpl.class);

    /**
     * Bound to the soebs_cadrecv entity; viewOnFileVer uses it to reload the current record by
     * primary key and read fullname and employee_id.
     */
    private static final HRBaseServiceHelper SOEBS_CADRECV_SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");
    private static final CadreCVApplicationService cadreCVApplicationService = ServiceFactory.getService(CadreCVApplicationService.class);
    /**
     * Maps each "newentry_" operation key to the entry whose row count beforeDoOperation checks
     * against the 100-row cap; filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> entryOpAndKeyMap = new ConcurrentHashMap<>(16);

    static {
        entryOpAndKeyMap.put("newentry_eduexp", "eduexpentry");
        entryOpAndKeyMap.put("newentry_workexp", "workexpentry");
        entryOpAndKeyMap.put("newentry_elect", "electcondentry");
        entryOpAndKeyMap.put("newentry_othmem", "othmementry");
        entryOpAndKeyMap.put("newentry_socialrel", "socialrelentry");
    }

    /**
     * Carries the rows returned by the education, work or social relation compare form from
     * closedCallBack to the "modifyedit" branch of afterDoOperation; each callback replaces the
     * whole list rather than merging into it.
     */
    private List<DynamicObject> RETURN_DATA_LIST = new ArrayList<>(10);
    /**
     * Same hand-off as RETURN_DATA_LIST for the family compare form, whose return value is a map
     * holding an "othmementry" row list and a single "spouse" row.
     */
    private Map<String, Object> RETURN_DATA_MAP = new ConcurrentHashMap<>(16);


    /**
     * Called in beforeDoOperation on save, before the compare result that decides which compare
     * buttons stay visible is recomputed.
     */
    private static final CadreCVDataChangeService cadreCVDataChangeService = ServiceFactory.getService(CadreCVDataChangeService.class);

    /**
     * Validates a new headportrait value. An empty value returns at once. A bad extension or a
     * wrong shape shows a tip and resets headportrait to null. A readable image with the right
     * shape sets headisedit to "1". An unreadable image only shows a tip and leaves the value in
     * place.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String name = args.getProperty().getName();
        if (HRStringUtils.equals("headportrait", name)) {
            ChangeData[] changeSet = args.getChangeSet();

            // Only the first entry of the change set is examined; a null or empty new value means
            // the photo was cleared, so there is nothing to check.
            if (ObjectUtils.isEmpty(changeSet[0].getNewValue())) {
                return;
            }
            String url = changeSet[0].getNewValue().toString();

            // The extension keeps its dot and is compared case-sensitively: "a/b.photo.png" yields
            // ".png" and passes, while "x.JPG" yields ".JPG" and is rejected.
            int lastIndex = url.lastIndexOf('.');
            String extension = url.substring(lastIndex);

            boolean isStaFormat = extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png");
            if (!isStaFormat) {
                this.getView().showTipNotification(ResManager.loadKDString("该照片不符合要求，请选择后缀为“.jpg,.jpeg,.png”的照片上传。", "CadreCVBillEdit_16", "sihc-soebs-formplugin", new Object[0]));
                this.getView().getModel().setValue("headportrait", null);
                return;
            }
            //照片明细
            FileService service = FileServiceFactory.getImageFileService();
            // Reads the stored file back from the image file service by the same url the field
            // holds, so the check runs on the file contents, not on the name.
            InputStream inputStream = service.getInputStream(url);

            try {
                // ImageIO.read returns null when no installed reader recognises the data, which is
                // why a null image gets its own tip instead of the ratio check.
                BufferedImage image = ImageIO.read(inputStream);
                logger.info(MessageFormat.format("图片:{0}", image));
                if (image != null) {

                    // Accepted when width*5 equals height*4, e.g. 400x500 gives 2000 == 2000.
                    // 376x460 is accepted by its own clause even though 376*5=1880 and 460*4=1840
                    // differ.
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // 检查宽高比例是否为4:5
                    // 检查宽高是否为376X460
                    if ((width * 5 == height * 4) || ((width == 376) && (height == 460))) {
                        // 标记头像已修改
                        this.getModel().setValue("headisedit", "1");
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("该照片不符合要求，请重新上传宽高比例为4:5的照片。", "CadreCVBillEdit_14", "sihc-soebs-formplugin", new Object[0]));
                        this.getView().getModel().setValue("headportrait", null);
                    }
                } else {
                    this.getView().showTipNotification("unable to read image file!");
                }
            } catch (IOException ioException) {
                // On a read failure the error is only logged: headportrait keeps the new value and
                // headisedit is not touched.
                logger.error("CadreCVBillEdit.upload.failed", ioException);
            }

        }

    }

    /**
     * Handles uploads to the imageap control and checks only the first url. A 4:5 image, or one of
     * exactly 376x460, is shown in the control, its url is stored in headportrait and headisedit
     * is set to "1". Otherwise only a tip appears and the model is left unchanged.
     */
    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        //个人照片件
        Control control = (Control) evt.getSource();
        // Uploads from any other control are ignored.
        if ("imageap".equals(control.getKey())) {
            Object[] urls = evt.getUrls();
            if (null != urls && urls.length > 0) {
                //照片明细
                FileService service = FileServiceFactory.getImageFileService();
                // The url is cast to String; the same relative url is what ends up stored in
                // headportrait.
                InputStream inputStream = service.getInputStream((String) urls[0]);
                try {
                    BufferedImage image = ImageIO.read(inputStream);
                    logger.info(MessageFormat.format("图片地址:{0}", evt.getUrls()));
                    logger.info(MessageFormat.format("图片:{0}", image));
                    if (image != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        // 检查宽高比例是否为4:5
                        // 检查宽高是否为376X460
                        if ((width * 5 == height * 4) || ((width == 376) && (height == 460))) {
                            // 使用图像
                            Image imageap = this.getView().getControl("imageap");
                            String url = urls[0].toString();
                            // The control needs the full address, while the model keeps the raw
                            // relative url so later reads, such as in afterBindData, can rebuild
                            // it the same way.
                            String imageFullUrl = UrlService.getImageFullUrl(url);
                            logger.info("imageFullUrl==={}", imageFullUrl);
                            imageap.setUrl(imageFullUrl);
                            this.getModel().setValue("headportrait", url);

                            // Builds the nested shape {item: {dik: url}} for the headportrait
                            // control, the same item-level shape that setDateMask and
                            // setDateFormat send.
                            Map<String, Object> params = new HashMap<>();
                            Map<String, Object> items = new HashMap<>();

                            items.put("dik", url);
                            params.put("item", items);

                            this.getView().updateControlMetadata("headportrait", params);

                            // 头像有值时标记已修改
                            if (Objects.nonNull(this.getView().getModel().getValue("headportrait"))) {
                                String headportrait = this.getView().getModel().getValue("headportrait").toString();
                                logger.info("headportrait111==={}", headportrait);
                                this.getModel().setValue("headisedit", "1");
                            }
                        } else {
                            this.getView().showTipNotification(ResManager.loadKDString("该照片不符合要求，请重新上传宽高比例为4:5的照片。", "CadreCVBillEdit_14", "sihc-soebs-formplugin", new Object[0]));
                        }
                    } else {
                        this.getView().showTipNotification("unable to read image file!");
                    }
                } catch (IOException ioException) {
                    // As in propertyChanged, an IO failure is only logged, and the view and model
                    // keep their previous photo.
                    logger.error("CadreCVBillEdit.upload.failed", ioException);
                }


            }
        }

    }

    /**
     * 注册事件侦听器
     *
     * @param evtObj 事件参数
     */
    @Override
    public void registerListener(EventObject evtObj) {
        // Routes uploads on the imageap control to upload and clicks on the familyupdate label to
        // this plugin; both controls must exist on the form, since the returned controls are used
        // without a null check.
        super.registerListener(evtObj);
        //个人照片件
        Image imgZipImageLabel = this.getControl("imageap");
        imgZipImageLabel.addUploadListener(this);

        Label label = this.getView().getControl("familyupdate");
        label.addClickListener(this);
    }

    /**
     * 打开表单事件
     *
     * @param evt 事件参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // When the page is opened with custom parameter buttonVisible equal to Boolean false, the
        // caption is replaced by the "concat" parameter. A String "false" does not match
        // equals(false), and "concat" must be a String or the cast fails.
        super.preOpenForm(evt);
        BaseShowParameter baseShowParameter = (BaseShowParameter) evt.getFormShowParameter();

        Object buttonVisible = baseShowParameter.getCustomParam("buttonVisible");
        if (Objects.nonNull(buttonVisible) && buttonVisible.equals(false)) {
            String concat = (String) baseShowParameter.getCustomParam("concat");
            baseShowParameter.setCaption(concat);
        }
    }

    /**
     * Runs after data is bound. In VIEW status it builds anchors, applies the view configuration
     * and sets date masks, then runs the count check. In every status it refreshes the photo and,
     * unless buttonVisible is false, decides which compare buttons stay visible and snapshots the
     * entries into the page cache. The compare buttons depend on those snapshots.
     */
    @Override
    public void afterBindData(EventObject e) {
        // Status comes from the show parameter, i.e. the status the page was opened with, not one
        // set later through setStatus.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            // 锚点控件
            anchorControlHandle();
            // 初始化
            initPageByCadreCVVerConfg();
            // 日期控件格式
            setDateMaskAndFormat();
        }
        // 当显示按钮隐藏时，隐藏工具栏按钮
        Object buttonVisible = this.getView().getFormShowParameter().getCustomParam("buttonVisible");
        // The same Boolean-false test as in preOpenForm; toolbar buttons are hidden here, after
        // binding, so it overrides any visibility the form itself set.
        if (Objects.nonNull(buttonVisible) && buttonVisible.equals(false)) {
            hideToolbarButtons();
        }

        // 用于刷新页面图片
        if (Objects.nonNull(this.getView().getModel().getValue("headportrait"))) {
            String headportrait = this.getView().getModel().getValue("headportrait").toString();
            logger.info("headportrait222==={}", headportrait);
            //照片明细
            Image imageap = this.getView().getControl("imageap");
            // An empty stored value leaves the image control untouched; any other value is turned
            // into a full url, as in upload.
            if (!"".equals(headportrait)) {
                String imageFullUrl = UrlService.getImageFullUrl(headportrait);
                imageap.setUrl(imageFullUrl);
            }
        }


        if (status == OperationStatus.VIEW) {
            // Calls verifyCertCount with fixed arguments. Only a non-null, successful response
            // whose result is "WARNING" or "EXCEED" opens the prompt form built by CertPromptUtil;
            // every other outcome shows nothing.
            SIHCCertApplicationServiceImpl certApplicationService = (SIHCCertApplicationServiceImpl) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
            CertResDTO<String> certResDTO = certApplicationService.verifyCertCount("358CTM781OMD", "soebs_cadrefile");
            if (certResDTO != null && certResDTO.getSuccess()) {
                String certResDTOResult = certResDTO.getResult();
                if (HRStringUtils.equals(certResDTOResult, "WARNING") || HRStringUtils.equals(certResDTOResult, "EXCEED")) {
                    FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                    this.getView().showForm(showParameter);
                }
            }
        }
        // With buttonVisible false all ten compare controls are hidden and no entry snapshot is
        // cached, so the compare forms would receive no cached data.
        if (Objects.nonNull(buttonVisible) && buttonVisible.equals(false)) {
            this.getView().setVisible(false, "educationupdate", "educationupdateflag", "workxpupdate", "workxpupdateflag", "familyupdate", "familyupdateflag", "socialrelationupdate", "socialupdateflag", "importantrelationupdate", "importantupdateflag");
        } else {
            // The map holds one flag per entry key; a missing key counts as false through
            // getOrDefault. This method only hides controls here, apart from the version-based
            // toggle for social relations.
            Map<String, Boolean> result = CadreCVDataUpdateService.getCadreCVCompareResult(getModel().getDataEntity(true));

            // 缓存分录数据，供对比查看使用
            setPageCatchInfo();

            Boolean educationResult = result.getOrDefault("eduexpentry", Boolean.FALSE);
            if (!educationResult) {
                this.getView().setVisible(Boolean.FALSE, "educationupdate", "educationupdateflag");
            }
            Boolean workExpResult = result.getOrDefault("workexpentry", Boolean.FALSE);
            if (!workExpResult) {
                this.getView().setVisible(Boolean.FALSE, "workxpupdate", "workxpupdateflag");
            }
            Boolean familyResult = result.getOrDefault("familyentry", Boolean.FALSE);
            if (!familyResult) {
                this.getView().setVisible(Boolean.FALSE, "familyupdate", "familyupdateflag");

            }
            // When social relations differ, which of the two control pairs is shown depends on the
            // resume version.
            Boolean socialRel = result.getOrDefault("socialrelentry", Boolean.FALSE);
            if (!socialRel) {
                this.getView().setVisible(Boolean.FALSE, "socialrelationupdate", "socialupdateflag", "importantrelationupdate", "importantupdateflag");
            } else {
                // 重要社会关系根据版本号判断
                String viewConfVer = this.getModel().getDataEntity().getString("resumeviewconf");
                this.handleSocialRelationVisible(viewConfVer);
            }
        }


    }

    /**
     * Version "0" shows the socialrelationupdate pair and hides the importantrelationupdate pair;
     * version "1" does the reverse; any other value changes neither.
     */
    private void handleSocialRelationVisible(String viewConfVer) {
        if ("0".equals(viewConfVer)) {
            this.getView().setVisible(Boolean.TRUE, "socialrelationupdate", "socialupdateflag");
            this.getView().setVisible(Boolean.FALSE, "importantrelationupdate", "importantupdateflag");
        } else if ("1".equals(viewConfVer)) {
            this.getView().setVisible(Boolean.FALSE, "socialrelationupdate", "socialupdateflag");
            this.getView().setVisible(Boolean.TRUE, "importantrelationupdate", "importantupdateflag");
        }
    }

    /**
     * Hides the modify, archive, preview and save buttons, leaving the page read-only from the
     * toolbar.
     */
    private void hideToolbarButtons() {
        this.getView().setVisible(false, new String[]{"bar_modify"});
        this.getView().setVisible(false, new String[]{"bar_onfile"});
        this.getView().setVisible(false, new String[]{"bar_preview"});
        this.getView().setVisible(false, new String[]{"bar_save"});
    }

    /**
     * Serializes four entries to Base64 under fixed page-cache keys read back by getPageCacheInfo.
     * An empty entry stores null so that a later read gets null rather than an older snapshot. It
     * runs on bind and again after a successful save check, so the compare forms always see the
     * latest saved snapshot.
     */
    private void setPageCatchInfo() {
        DynamicObjectCollection educationEntryDOC = getModel().getDataEntity().getDynamicObjectCollection("eduexpentry");
        if (educationEntryDOC.size() > 0) {
            this.getView().getPageCache().put("educationEntryCache", SerializationUtils.serializeToBase64(educationEntryDOC));
        } else {
            this.getView().getPageCache().put("educationEntryCache", null);
        }

        DynamicObjectCollection workexpEntryDOC = this.getModel().getDataEntity().getDynamicObjectCollection("workexpentry");
        if (workexpEntryDOC.size() > 0) {
            this.getView().getPageCache().put("workexpEntryCache", SerializationUtils.serializeToBase64(workexpEntryDOC));
        } else {
            this.getView().getPageCache().put("workexpEntryCache", null);
        }

        DynamicObjectCollection othmemEntryDOC = this.getModel().getDataEntity(true).getDynamicObjectCollection("othmementry");
        if (othmemEntryDOC.size() > 0) {
            this.getView().getPageCache().put("othmemEntryCache", SerializationUtils.serializeToBase64(othmemEntryDOC));
        } else {
            this.getView().getPageCache().put("othmemEntryCache", null);
        }

        DynamicObjectCollection socialrelEntryDOC = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("socialrelentry");
        if (socialrelEntryDOC.size() > 0) {
            this.getView().getPageCache().put("socialRelDOCCache", SerializationUtils.serializeToBase64(socialrelEntryDOC));
        } else {
            this.getView().getPageCache().put("socialRelDOCCache", null);
        }
    }

    /**
     * Returns the deserialized entry snapshot for a key, or null when the key was never written or
     * was stored as null by setPageCatchInfo for an empty entry.
     */
    private DynamicObjectCollection getPageCacheInfo(String cacheName) {
        DynamicObjectCollection dynObjColl = null;
        String pageCacheStr = this.getView().getPageCache().get(cacheName);
        if (pageCacheStr != null) {
            dynObjColl = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(pageCacheStr);
        }
        return dynObjColl;
    }

    /**
     * Version "0" gets the _1999 masks plus the unpadded display formats; version "1" gets the
     * _2015 masks only, so its display format stays as the form defines it; any other value
     * changes nothing.
     */
    private void setDateMaskAndFormat() {
        String viewConfVer = this.getModel().getDataEntity().getString("resumeviewconf");
        if ("0".equals(viewConfVer)) {
            this.setDateMaskByViewConfVer(DATE_MASK_YMD_1999, DATE_MASK_YM_1999);
            this.setDateFormat();
        } else if ("1".equals(viewConfVer)) {
            this.setDateMaskByViewConfVer(DATE_MASK_YMD_2015, DATE_MASK_YM_2015);
        }
    }

    /**
     * Header fields are changed through control metadata, while entry columns are changed by
     * calling setColEditorProp on the entry grid with (column, "df", format). The month-level
     * format goes to education, work and election dates; the full-date format goes to birthdays
     * and the spouse's inworktime.
     */
    private void setDateFormat() {
        IClientViewProxy view = this.getView().getService(IClientViewProxy.class);
        // 出生日期
        this.setDateFormat("item", "birthday", DATE_FORMAT_YMD_1999);
        // 学历
        view.invokeControlMethod("eduexpentry", "setColEditorProp", new Object[]{"admissiondate", "df", DATE_FORMAT_YM_1999});
        view.invokeControlMethod("eduexpentry", "setColEditorProp", new Object[]{"gradutiondate", "df", DATE_FORMAT_YM_1999});

        // 工作经历
        view.invokeControlMethod("workexpentry", "setColEditorProp", new Object[]{"startdate", "df", DATE_FORMAT_YM_1999});
        view.invokeControlMethod("workexpentry", "setColEditorProp", new Object[]{"enddate", "df", DATE_FORMAT_YM_1999});

        // 配偶基本信息
        this.setDateFormat("item", "sbirthday", DATE_FORMAT_YMD_1999);
        this.setDateFormat("item", "inworktime", DATE_FORMAT_YMD_1999);

        // 主要家庭成员及其社会关系情况
        view.invokeControlMethod("othmementry", "setColEditorProp", new Object[]{"ombirthday", "df", DATE_FORMAT_YMD_1999});
        view.invokeControlMethod("socialrelentry", "setColEditorProp", new Object[]{"srbirthday", "df", DATE_FORMAT_YMD_1999});

        view.invokeControlMethod("electcondentry", "setColEditorProp", new Object[]{"electdate", "df", DATE_FORMAT_YM_1999});
    }

    /**
     * Builds {mapKey: {df: format}} for the field's control; every call here passes "item" as
     * mapKey.
     */
    private void setDateFormat(String mapKey, String fieldKey, String format) {
        HashMap<String, Object> itemMap = new HashMap<>();
        itemMap.put("df", format);
        HashMap<String, Object> filedMap = new HashMap<>();
        filedMap.put(mapKey, itemMap);
        this.getView().updateControlMetadata(fieldKey, filedMap);
    }

    /**
     * Mirrors setDateFormat field by field but sets the "mask" property, with the YMD mask on full
     * dates and the YM mask on month-level entry columns.
     */
    private void setDateMaskByViewConfVer(String ymdFormat, String ymFormat) {
        IClientViewProxy view = this.getView().getService(IClientViewProxy.class);
        // 出生日期
        this.setDateMask("birthday", ymdFormat);
        // 学历
        view.invokeControlMethod("eduexpentry", "setColEditorProp", new Object[]{"admissiondate", "mask", ymFormat});
        view.invokeControlMethod("eduexpentry", "setColEditorProp", new Object[]{"gradutiondate", "mask", ymFormat});

        // 工作经历
        view.invokeControlMethod("workexpentry", "setColEditorProp", new Object[]{"startdate", "mask", ymFormat});
        view.invokeControlMethod("workexpentry", "setColEditorProp", new Object[]{"enddate", "mask", ymFormat});

        // 配偶基本信息
        this.setDateMask("sbirthday", ymdFormat);
        this.setDateMask("inworktime", ymdFormat);

        // 主要家庭成员及其社会关系情况
        view.invokeControlMethod("othmementry", "setColEditorProp", new Object[]{"ombirthday", "mask", ymdFormat});
        view.invokeControlMethod("socialrelentry", "setColEditorProp", new Object[]{"srbirthday", "mask", ymdFormat});

        view.invokeControlMethod("electcondentry", "setColEditorProp", new Object[]{"electdate", "mask", ymFormat});
    }

    /**
     * Builds {item: {mask: format}} and sends it to the control with the given key.
     */
    private void setDateMask(String key, String format) {
        HashMap<String, Object> itemMap = new HashMap<>();
        itemMap.put("mask", format);
        HashMap<String, Object> filedMap = new HashMap<>();
        filedMap.put("item", itemMap);
        this.getView().updateControlMetadata(key, filedMap);
    }

    /**
     * Loads the configuration referenced by viewconfid. For each configured field it sets
     * visibility, caption, the property's display name and the mandatory flag on both control and
     * property. It then titles the mainsr_flex panel by version. It runs on bind in VIEW status
     * and before every operation, so the mandatory flags are reapplied before each operation
     * starts.
     */
    private void initPageByCadreCVVerConfg() {
        // 更改字段显隐和名称
        Long viewConfId = getModel().getDataEntity().getLong("viewconfid");
        ViewConfResDTO viewConf = viewConfService.getViewConfById(viewConfId);
        List<ViewConfFieldVal> viewConfFieldValList = viewConf.getViewConfFieldValList();
        for (ViewConfFieldVal viewConfFieldVal : viewConfFieldValList) {
            // Each configured field number must be the key of a field control on this form, since
            // the result is used as a FieldEdit.
            FieldEdit control = getControl(viewConfFieldVal.getFieldNumber());
            control.setVisible("", viewConfFieldVal.getVisable());
            control.setCaption(new LocaleString(viewConfFieldVal.getViewName()));
            Map<String, IDataEntityProperty> allFields = getModel().getDataEntityType().getAllFields();
            IDataEntityProperty controlProp = allFields.get(viewConfFieldVal.getFieldNumber());

            // Sets the display name on the entity type's property as well as the control caption,
            // so the property's display name matches the configured one.
            controlProp.getDisplayName().setLocaleValue(viewConfFieldVal.getViewName());

            control.setMustInput(viewConfFieldVal.getMustInput());
            IDataEntityProperty property = control.getProperty();
            // Basedata properties carry their own mandatory flag; every other configured property
            // is treated as a FieldProp.
            if (property instanceof BasedataProp) {
                ((BasedataProp) property).setMustInput(viewConfFieldVal.getMustInput());
            } else {
                ((FieldProp) property).setMustInput(viewConfFieldVal.getMustInput());
            }
        }
        // 根据版本号修改flex名称
        String viewConfVer = getModel().getDataEntity().getString("resumeviewconf");
        // Stays empty for any version other than "0" or "1", which gives mainsr_flex an empty
        // title.
        String title = "";
        if ("0".equals(viewConfVer)) {
            title = ResManager.loadKDString("国内外主要社会关系情况", "CadreCVBillEdit_0", "sihc-soebs-formplugin", new Object[0]);
        } else if ("1".equals(viewConfVer)) {
            title = ResManager.loadKDString("重要社会关系情况", "CadreCVBillEdit_1", "sihc-soebs-formplugin", new Object[0]);
        }
        Map<String, Object> props = new HashMap<>(1);
        props.put("text", new LocaleString(title));
        this.getView().updateControlMetadata("mainsr_flex", props);
    }

    /**
     * The view configuration is reapplied before super so the mandatory flags are in place first.
     * On save, date order is checked, then education rows and the ID number; a failure cancels the
     * operation. On success the data-change handling and compare refresh run. A "newentry_"
     * operation is cancelled once its entry already has 100 rows.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 按简历版本配置初始化页面
        initPageByCadreCVVerConfg();
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if (HRStringUtils.equals(operateKey, "save")) {
            // Date-order errors cancel the save without the ID check, so the user sees only the
            // date messages first.
            if (verifyStartEndDate()) {
                if (!verifyIDNumber()) {
                    args.setCancel(true);
                } else {
                    // 变更后的数据
                    cadreCVDataChangeService.handleDataChange(getModel().getDataEntity(true));
                    DynamicObject dataEntity = getModel().getDataEntity(true);
                    Map<String, Boolean> result = CadreCVDataUpdateService.getCadreCVCompareResult(dataEntity);

                    // As in afterBindData, these checks only hide controls; the social relation
                    // pair is hidden when unchanged but not re-toggled by version here.
                    Boolean educationResult = result.getOrDefault("eduexpentry", Boolean.FALSE);
                    if (!educationResult) {
                        this.getView().setVisible(Boolean.FALSE, "educationupdate", "educationupdateflag");
                    }
                    Boolean workExpResult = result.getOrDefault("workexpentry", Boolean.FALSE);
                    if (!workExpResult) {
                        this.getView().setVisible(Boolean.FALSE, "workxpupdate", "workxpupdateflag");
                    }
                    Boolean familyResult = result.getOrDefault("familyentry", Boolean.FALSE);
                    if (!familyResult) {
                        this.getView().setVisible(Boolean.FALSE, "familyupdate", "familyupdateflag");
                    }
                    Boolean socialRel = result.getOrDefault("socialrelentry", Boolean.FALSE);
                    if (!socialRel) {
                        this.getView().setVisible(Boolean.FALSE, "socialrelationupdate", "socialupdateflag", "importantrelationupdate", "importantupdateflag");
                    }
                    // 缓存分录数据，供对比查看使用

                    setPageCatchInfo();

                }
            } else {
                args.setCancel(true);
            }
        } else if (operateKey.startsWith("newentry_")) {
            // Example: with 99 work rows "newentry_workexp" passes and adds the hundredth; with
            // 100 rows it shows the tip and is cancelled, so an entry never passes 100 rows this
            // way.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryOpAndKeyMap.get(operateKey));
            if (entryEntity.size() >= 100) {
                this.getView().showTipNotification(ResManager.loadKDString("最多可添加100行数据。", "CadreCVBillEdit_11", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }


    }

    /**
     * Checks more than the ID number: an empty education entry shows a tip and returns false
     * before the number is looked at. An empty ID number returns true without a service call;
     * otherwise the platform identity service decides.
     */
    private boolean verifyIDNumber() {
        DynamicObjectCollection eduEntry = getModel().getDataEntity().getDynamicObjectCollection("eduexpentry");
        logger.info("verifyIDNumber eduEntry size is :{}", eduEntry.size());
        if (eduEntry == null || eduEntry.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“学习简历”。", "CadreCVBillEdit_17", "sihc-soebs-formplugin", new Object[0]));
            return false;
        }
        String idNumber = getModel().getDataEntity().getString("idnumber");
        if (HRStringUtils.isEmpty(idNumber)) {
            return true;
        }

        // The service is given null, "CN01" and the number, and is expected to return a map with
        // an "isSuccess" entry.
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBOSService("bos", "IIdentityService",
                "validIdentityCardNo", new Object[]{null, "CN01", idNumber});
        // Boolean.parseBoolean yields true only for the text "true" in any case, so any other
        // value counts as a failed check.
        boolean isSuccess = Boolean.parseBoolean(result.get("isSuccess").toString());
        // The message wording follows the version; for any other version the method returns false
        // without a message.
        if (!isSuccess) {
            String viewConfVer = getModel().getDataEntity().getString("resumeviewconf");
            if ("0".equals(viewConfVer)) {
                this.getView().showErrorNotification(ResManager.loadKDString("身份证号码格式有误，请重新填写。", "CadreCVBillEdit_9", "sihc-soebs-formplugin", new Object[0]));
            } else if ("1".equals(viewConfVer)) {
                this.getView().showErrorNotification(ResManager.loadKDString("公民身份号码格式有误，请重新填写。", "CadreCVBillEdit_10", "sihc-soebs-formplugin", new Object[0]));
            }
        }
        return isSuccess;
    }

    /**
     * Collects date-order errors from both entries. One error shows as a tip; two or more open the
     * modal bos_operationresult form with a title and the whole list. Example: education rows 2
     * and 4 both wrong gives two messages, so the modal opens. Any error returns false.
     */
    private boolean verifyStartEndDate() {
        List<String> errorMsgList = new ArrayList<>(16);
        getEduExpVerifyInfo(errorMsgList);
        getWorkExpVerifyInfo(errorMsgList);
        if (ObjectUtils.isNotEmpty(errorMsgList)) {
            if (errorMsgList.size() == 1) {
                getView().showTipNotification(errorMsgList.get(0));
            } else {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("bos_operationresult");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCustomParam("title",
                        ResManager.loadKDString("本单保存失败", "CadreCVBillEdit_3", "sihc-soebs-formplugin", new Object[0]));
                formShowParameter.setCustomParam("errorMsg", errorMsgList);
                formShowParameter.setShowTitle(false);
                this.getView().showForm(formShowParameter);
            }
            return false;
        }
        return true;
    }

    /**
     * Row numbers in messages are 1-based (i+1). A row with either date empty is skipped, and
     * equal dates pass because after() is strict.
     */
    private void getEduExpVerifyInfo(List<String> errorMsgList) {
        DynamicObjectCollection eduExpColl = getModel().getEntryEntity("eduexpentry");
        if (ObjectUtils.isEmpty(eduExpColl)) {
            return;
        }
        for (int i = 0; i < eduExpColl.size(); i++) {
            Date admissionDate = eduExpColl.get(i).getDate("admissiondate");
            Date gradutionDate = eduExpColl.get(i).getDate("gradutiondate");
            if (null != admissionDate && null != gradutionDate && admissionDate.after(gradutionDate)) {
                errorMsgList.add(String.format(ResManager.loadKDString("学习简历第%s行，入学日期应早于毕业日期。", "CadreCVBillEdit_4", "sihc-soebs-formplugin", new Object[0]), (i + 1)));
            }
        }
    }

    /**
     * Same rule as the education check, applied to startdate and enddate; the local names are
     * reused from that method but hold the work start and end dates.
     */
    private void getWorkExpVerifyInfo(List<String> errorMsgList) {
        DynamicObjectCollection workExpColl = getModel().getEntryEntity("workexpentry");
        if (ObjectUtils.isEmpty(workExpColl)) {
            return;
        }
        for (int i = 0; i < workExpColl.size(); i++) {
            Date admissionDate = workExpColl.get(i).getDate("startdate");
            Date gradutionDate = workExpColl.get(i).getDate("enddate");
            if (null != admissionDate && null != gradutionDate && admissionDate.after(gradutionDate)) {
                errorMsgList.add(String.format(ResManager.loadKDString("工作经历第%s行，开始日期应早于结束日期。", "CadreCVBillEdit_5", "sihc-soebs-formplugin", new Object[0]), (i + 1)));
            }
        }
    }

    /**
     * Dispatches on the operation key. onfile, save, modify and downloadword change the page
     * status. preview, viewonfilever and downloadword open or send output. The four compare keys
     * open modal compare forms, and "modifyedit" applies data returned from those forms.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        boolean isSuccess = null != operationResult && operationResult.isSuccess();
        // The page returns to VIEW whether or not archiving worked; the archive form opens when
        // the result is successful or absent.
        if ("onfile".equals(operateKey)) {
            // 存档
            this.getView().setStatus(OperationStatus.VIEW);

            // 存档失败
            if (operationResult != null && !operationResult.isSuccess()) {
                // The validation errors are reduced in place so that only the chosen messages are
                // shown for the failed archive.
                List<ValidateResult> validateResultList = operationResult.getValidateResult().getValidateErrors();
                Iterator<ValidateResult> iterator = validateResultList.iterator();
                // With several validate results, every result that has no message containing
                // "数据规则" is removed through the iterator, so only data-rule failures remain.
                if (validateResultList.size() > 1) {
                    while (iterator.hasNext()) {
                        ValidateResult next = iterator.next();
                        List<OperateErrorInfo> allErrorInfo = next.getAllErrorInfo();
                        Optional<OperateErrorInfo> dataRuleError = allErrorInfo.stream()
                                .filter(operateErrorInfo -> operateErrorInfo.getMessage().contains("数据规则")).findAny();
                        if (!dataRuleError.isPresent()) {
                            iterator.remove();
                        }
                    }
                } else if (!validateResultList.isEmpty()) {
                    // With exactly one result and no data-rule message among its errors, that
                    // result is kept and reduced to a single generic message.
                    List<OperateErrorInfo> allErrorInfo = validateResultList.get(0).getAllErrorInfo();
                    Optional<OperateErrorInfo> dataRuleError = allErrorInfo.stream()
                            .filter(operateErrorInfo -> operateErrorInfo.getMessage().contains("数据规则")).findAny();
                    if (!dataRuleError.isPresent() && !validateResultList.isEmpty()) {
                        // Leaves only the last validate result, which is the only one here.
                        validateResultList.subList(0, validateResultList.size() - 1).clear();
                        ValidateResult validateResult = validateResultList.get(0);
                        List<OperateErrorInfo> allErrorInfos = validateResult.getAllErrorInfo();
                        if (!allErrorInfos.isEmpty()) {
                            // Keeps only the last error info and replaces its text. Example: three
                            // missing-field errors become one message asking to fill all mandatory
                            // fields.
                            allErrorInfos.subList(0, allErrorInfos.size() - 1).clear();
                            allErrorInfos.get(0).setMessage(ResManager.loadKDString("存档失败，请填写全部必填项。", "CadreCVBillEdit_8", "sihc-soebs-formplugin", new Object[0]));
                        }
                    }
                }

            } else {
                openOnFilePage();
            }
        } else if ("preview".equals(afterDoOperationEventArgs.getOperateKey()) && isSuccess) {
            // 预览
            Long pkId = (Long) this.getModel().getDataEntity().getPkValue();

            String resumeviewconf = this.getModel().getDataEntity().getString("resumeviewconf");
            cadreCVApplicationService.preview(this.getView(), pkId, resumeviewconf);
        } else
            // 查看存档版本
            if ("viewonfilever".equals(afterDoOperationEventArgs.getOperateKey()) && isSuccess) {
                // Opens the list of archived versions; it runs only when the operation succeeded.
                viewOnFileVer();
            }
        // 保存
        else if ("save".equals(operateKey)
                && isSuccess) {
            // 保存
            this.getView().setStatus(OperationStatus.VIEW);
        } else if ("modify".equals(operateKey) && isSuccess) {
            // A successful modify switches to EDIT; "modifyedit" relies on this when it invokes
            // "modify".
            this.getView().setStatus(OperationStatus.EDIT);
        } else if ("downloadword".equals(operateKey)) {
            // 下载
            DynamicObject dataEntity = getModel().getDataEntity(true);
            // The left value of the returned pair is the generated file location; when it is
            // present it is saved as an attachment on soebs_cadrecv with a fixed key and the saved
            // file's url is downloaded. With no pair or an empty left value an error is shown.
            // Either way the page ends in VIEW status.
            CadreCVWordService cadreCVWordService = ServiceFactory.getService(CadreCVWordService.class);
            Pair<String, String> wordUrl = cadreCVWordService.getCadreCVWordUrl(dataEntity);
            String wordDownloadUrl = null;
            if (wordUrl != null && !HRStringUtils.isEmpty(wordUrl.getLeft())) {
                wordDownloadUrl = cadreCVWordService.saveAndGetAttachmentUrl(
                        wordUrl.getLeft(),
                        "soebs_cadrecv",
                        "4+NBFN8C504L");
                this.getView().download(wordDownloadUrl);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "CadreCVBillEdit_12", "sihc-soebs-formplugin", new Object[0]));
            }
            this.getView().setStatus(OperationStatus.VIEW);
        } else if (HRStringUtils.equals("educationupdate", operateKey)) {
            //学习成长经历
            showEducationUpdateForm(operateKey);
        } else if (HRStringUtils.equals("workxpupdate", operateKey)) {
            //工作经历
            showWorkXpUpdateForm(operateKey);
        } else if (HRStringUtils.equals("socialrelationupdate", operateKey)) {
            //本人相关信息（重要社会关系）

            showSocialRelationUpdateForm(operateKey);
        } else if (HRStringUtils.equals("familyupdate", operateKey)) {
            //本人相关信息（家庭成员情况）

            showFamilyMemberUpdateForm(operateKey);
        } else if (HRStringUtils.equals("modifyedit", operateKey)) {
            // Second half of a compare round trip started in closedCallBack. If the page was not
            // opened in EDIT status, "modify" is invoked first. returnType in the page cache then
            // selects which entry is rebuilt from the instance field filled by the callback.
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                //修改数据
                OperationStatus status = this.getView().getFormShowParameter().getStatus();
                if (!OperationStatus.EDIT.equals(status)) {
                    this.getView().invokeOperation("modify");
                }

                String returnType = getPageCache().get("returnType");
                if (HRStringUtils.equals("educationupdate", returnType)) {
                    //使用对比查看时-学习成长经历
                    updateEducationEntry(RETURN_DATA_LIST);
                } else if (HRStringUtils.equals("workxpupdate", returnType)) {
                    //使用对比查看时-工作经历
                    updateWorkData(RETURN_DATA_LIST);
                } else if (HRStringUtils.equals("familyupdate", returnType)) {
                    //使用对比查看时-家庭成员
                    updateFamilyDate(RETURN_DATA_MAP);
                } else if (HRStringUtils.equals("socialrelationupdate", returnType)) {
                    //使用对比查看时-社会关系
                    updateSocialDate(RETURN_DATA_LIST);
                }
            }
        }
    }

    /**
     * The action id equals the operation key that the show*UpdateForm methods passed to
     * CloseCallBack. Non-null return data is stored in returnType and the matching instance field
     * before "modifyedit" is invoked, because that operation's handler reads both. Closing a form
     * without data does nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("educationupdate", actionId)) {
            //使用对比查看时-学习成长经历
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.getPageCache().put("returnType", actionId);
                // Unchecked cast: the education, work and social relation forms are expected to
                // return a List of DynamicObject.
                RETURN_DATA_LIST = (List<DynamicObject>) returnData;
                //重新赋值
                this.getView().invokeOperation("modifyedit");
            }
        } else if (HRStringUtils.equals("workxpupdate", actionId)) {
            //使用对比查看时-工作经历
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.getPageCache().put("returnType", actionId);
                RETURN_DATA_LIST = (List<DynamicObject>) returnData;
                //重新赋值
                this.getView().invokeOperation("modifyedit");
            }
        } else if (HRStringUtils.equals("familyupdate", actionId)) {
            //使用对比查看时-家庭成员
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.getPageCache().put("returnType", actionId);
                // The family form returns a Map instead, read by updateFamilyDate under
                // "othmementry" and "spouse".
                RETURN_DATA_MAP = (Map<String, Object>) returnData;
                //重新赋值
                this.getView().invokeOperation("modifyedit");
            }
        } else if (HRStringUtils.equals("socialrelationupdate", actionId)) {
            //使用对比查看时-社会关系
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.getPageCache().put("returnType", actionId);
                RETURN_DATA_LIST = (List<DynamicObject>) returnData;
                //重新赋值
                this.getView().invokeOperation("modifyedit");
            }
        }
    }

    /**
     * 使用对比查看 - 社会关系
     *
     * @param returnData 数据实体
     */
    private void updateSocialDate(List<DynamicObject> returnData) {
        // 主要家庭成员及其社会关系情况
        List<DynamicObject> socialRelationList = returnData;
        // Rebuilds the entry completely: all rows are deleted, one row per returned item is
        // created, and the rows are filled by index. The returned rows use family-member om* field
        // names, which are copied into the sr* columns. An empty datasource becomes "1". Example:
        // three returned rows give rows 0 to 2; an empty list leaves the entry empty.
        IDataModel model = this.getView().getModel();
        model.deleteEntryData("socialrelentry");
        model.batchCreateNewEntryRow("socialrelentry", socialRelationList.size());
        for (int index = 0; index < socialRelationList.size(); index++) {
            DynamicObject socialRelationDy = socialRelationList.get(index);
            model.setValue("srrelationship", socialRelationDy.getString("omrelationship"), index);
            model.setValue("srfullname", socialRelationDy.getString("omfullname"), index);
            model.setValue("srbirthday", socialRelationDy.getDate("ombirthday"), index);
            model.setValue("societydatasource", HRStringUtils.isNotEmpty(socialRelationDy.getString("familydatasource")) ? socialRelationDy.getString("familydatasource")
                    : "1", index);
            model.setValue("srpoliticalstatus", socialRelationDy.getLong("ompoliticalstatus.id"), index);
            model.setValue("srworkunitposition", socialRelationDy.getString("omworkunitposition"), index);
        }
        this.getView().updateView("socialrelentry");
    }

    /**
     * 使用对比查看 - 家庭成员
     *
     * @param returnData 数据实体
     */
    private void updateFamilyDate(Map<String, Object> returnData) {
        // Handles the spouse and the family entry separately. A spouse with a different name
        // replaces the spouse fields through setSpouseInfo. The same name updates only political
        // status and work unit. No spouse clears all spouse fields. An empty or absent family list
        // empties othmementry; otherwise the entry is rebuilt row by row.
        Map<String, Object> returnMap = returnData;
        Object family = returnMap.get("othmementry");
        Object spouse = returnMap.get("spouse");

        DynamicObject dataEntity = getModel().getDataEntity();

        if (spouse != null) {
            DynamicObject spouseDy = (DynamicObject) spouse;
            String newName = spouseDy.getString("omfullname");
            String oldName = dataEntity.getString("sfullname");
            if (!HRStringUtils.equals(newName, oldName)) {
                //名字不相同时，进行修改
                this.setSpouseInfo(spouseDy);
            } else {
                //名字相同时
                this.getModel().setValue("politicalstatus", spouseDy.getLong("ompoliticalstatus.id") == 0 ? null : spouseDy.getLong("ompoliticalstatus.id"));
                this.getModel().setValue("sworkunitposition", spouseDy.getString("omworkunitposition"));
            }
        } else {
            //清空配偶数据
            clearSpoiseInfo();
        }


        if (family != null && ((List<DynamicObject>) family).size() > 0) {
            List<DynamicObject> familyList = (List<DynamicObject>) family;
            //主要家庭成员及其社会关系情况
            IDataModel model = this.getView().getModel();
            // Delete-then-create, as for social relations; an empty datasource is written as "1".
            model.deleteEntryData("othmementry");
            model.batchCreateNewEntryRow("othmementry", familyList.size());
            for (int index = 0; index < familyList.size(); index++) {
                DynamicObject familyInfo = familyList.get(index);
                model.setValue("omrelationship", familyInfo.getString("omrelationship"), index);
                model.setValue("omfullname", familyInfo.getString("omfullname"), index);
                model.setValue("ombirthday", familyInfo.getDate("ombirthday"), index);
                model.setValue("ompoliticalstatus", familyInfo.getLong("ompoliticalstatus.id"), index);
                model.setValue("omworkunitposition", familyInfo.getString("omworkunitposition"), index);
                model.setValue("familydatasource", HRStringUtils.isNotEmpty(familyInfo.getString("familydatasource")) ? familyInfo.getString("familydatasource")
                        : "1", index);
            }
        } else {
            //清空家庭成员
            IDataModel model = this.getView().getModel();
            model.deleteEntryData("othmementry");
        }

        // Refreshes the entry in the view in both branches, since deleteEntryData and setValue
        // change only the model here.
        this.getView().updateView("othmementry");
    }

    /**
     * 使用对比查看 - 工作经历
     *
     * @param returnData 数据实体
     */
    private void updateWorkData(List<DynamicObject> returnData) {
        // Rebuilds workexpentry from the returned rows. whitherto is derived rather than copied:
        // true exactly when the returned enddate is empty. An empty datasource becomes "1".
        List<DynamicObject> workList = returnData;
        IDataModel model = this.getView().getModel();
        model.deleteEntryData("workexpentry");
        model.batchCreateNewEntryRow("workexpentry", workList.size());
        for (int index = 0; index < workList.size(); index++) {
            DynamicObject experience = workList.get(index);
            model.setValue("startdate", experience.getDate("startdate"), index);
            model.setValue("enddate", experience.getDate("enddate"), index);
            model.setValue("wworkunitposition", experience.getString("wworkunitposition"), index);
            model.setValue("workdatasource", HRStringUtils.isNotEmpty(experience.getString("workdatasource")) ? experience.getString("workdatasource")
                    : "1", index);
            model.setValue("wcertifier", experience.getString("wcertifier"), index);
            model.setValue("worktype", experience.getString("worktype"), index);
            model.setValue("whitherto", experience.getDate("enddate") == null, index);
        }
        this.getView().updateView("workexpentry");
    }

    /**
     * 使用对比查看 - 学习成长经历
     *
     * @param returnData 数据实体
     */
    private void updateEducationEntry(List<DynamicObject> returnData) {
        // Rebuilds eduexpentry from the returned rows, copying ehitherto as returned and writing
        // "1" when edudatasource is empty.
        List<DynamicObject> educationList = returnData;
        IDataModel model = this.getView().getModel();
        model.deleteEntryData("eduexpentry");
        model.batchCreateNewEntryRow("eduexpentry", educationList.size());
        for (int index = 0; index < educationList.size(); index++) {
            DynamicObject experience = educationList.get(index);
            model.setValue("admissiondate", experience.getDate("admissiondate"), index);
            model.setValue("gradutiondate", experience.getDate("gradutiondate"), index);
            model.setValue("collegedeptmajor", experience.getString("collegedeptmajor"), index);
            model.setValue("edudatasource", HRStringUtils.isEmpty(experience.getString("edudatasource")) ? "1" : experience.getString("edudatasource"), index);
            model.setValue("gradution", experience.getString("gradution"), index);
            model.setValue("ecertifier", experience.getString("ecertifier"), index);
            model.setValue("ehitherto", experience.getBoolean("ehitherto"), index);
        }

        this.getView().updateView("eduexpentry");
    }

    /**
     * 设置配偶信息
     *
     * @param spouseDy 数据实体
     */
    private void setSpouseInfo(DynamicObject spouseDy) {
        // The returned row supplies only name, birthday, political status and work unit, with
        // political status id 0 stored as null. The other eight spouse fields are cleared rather
        // than kept from the previous value.
        this.getModel().setValue("sfullname", spouseDy.getString("omfullname"));
        this.getModel().setValue("sbirthday", spouseDy.getDate("ombirthday"));
        this.getModel().setValue("politicalstatus", spouseDy.getLong("ompoliticalstatus.id") == 0 ? null : spouseDy.getLong("ompoliticalstatus.id"));
        this.getModel().setValue("sworkunitposition", spouseDy.getString("omworkunitposition"));

        this.getModel().setValue("sflok", null);
        this.getModel().setValue("snativeplace", null);
        this.getModel().setValue("inworktime", null);
        this.getModel().setValue("seducation", null);
        this.getModel().setValue("proftechposition", null);
        this.getModel().setValue("sbirthplace", null);
        this.getModel().setValue("wagesituation", null);
        this.getModel().setValue("scollegedeptmajor", null);
    }

    /**
     * 清空配偶信息
     */
    private void clearSpoiseInfo() {
        // Clears the same twelve spouse fields that setSpouseInfo writes or clears, used when the
        // family form returns no spouse.
        this.getModel().setValue("sfullname", null);
        this.getModel().setValue("sbirthday", null);
        this.getModel().setValue("politicalstatus", null);
        this.getModel().setValue("sworkunitposition", null);
        this.getModel().setValue("sflok", null);
        this.getModel().setValue("snativeplace", null);
        this.getModel().setValue("inworktime", null);
        this.getModel().setValue("seducation", null);
        this.getModel().setValue("proftechposition", null);
        this.getModel().setValue("sbirthplace", null);
        this.getModel().setValue("wagesituation", null);
        this.getModel().setValue("scollegedeptmajor", null);
    }

    /**
     * 重要社会关系 使用对比查看
     *
     * @param operateKey 标识
     */
    private void showSocialRelationUpdateForm(String operateKey) {
        // Opens the shared soebs_familyupdate form in social relation mode (type "1"), keyed back
        // to closedCallBack by operateKey. It sends the cached socialrelentry snapshot, not the
        // live entry. modifytime is lastuptime, else the record's modifytime reloaded through the
        // domain service, else the current time, in "yyyy-MM-dd HH:mm:ss".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_familyupdate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, operateKey);
        parameter.setCloseCallBack(callBack);
        //获取主要家庭成员及其社会关系情况
        DynamicObject dataEntity = getModel().getDataEntity();

        DynamicObjectCollection socialRelationEntry = this.getPageCacheInfo("socialRelDOCCache");
        parameter.setCustomParam("socialrelentry", SerializationUtils.serializeToBase64(socialRelationEntry));
        parameter.setCustomParam("cadrefileid", dataEntity.getLong("cadrefileid"));
        parameter.setCustomParam("resumeviewconf", this.getModel().getDataEntity().getString("resumeviewconf"));
        //社会关系
        parameter.setCustomParam("type", "1");

        // 修改时间
        CadreCVDomainService cadreCVDomainService = new CadreCVDomainServiceImpl();
        // The record is reloaded by id before lastuptime is checked, so its stored modifytime is
        // on hand as the fallback.
        DynamicObject cadreCV = cadreCVDomainService.getCadreCVById(dataEntity.getLong("id"));

        Date date = dataEntity.getDate("lastuptime");
        if (HRObjectUtils.isEmpty(date)) {
            date = cadreCV.getDate("modifytime");
        }

        String modifytime = HRDateTimeUtils.format(date != null ?
                date :
                new Date(), "yyyy-MM-dd HH:mm:ss");

        parameter.setCustomParam("modifytime", modifytime);

        this.getView().showForm(parameter);
    }

    /**
     * 主要家庭成员 使用对比查看
     *
     * @param controlKey 标识
     */
    private void showFamilyMemberUpdateForm(String controlKey) {
        // Opens the same soebs_familyupdate form in family mode (type "0") with the cached
        // othmementry snapshot. The spouse map is filled only when sfullname is non-empty, under
        // the keys ationship, sfullname, sbirthday, politicalstatus and sworkunitposition;
        // otherwise an empty map is sent.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_familyupdate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, controlKey);
        parameter.setCloseCallBack(callBack);
        //获取主要家庭成员及其社会关系情况
        DynamicObjectCollection othmemEntry = this.getPageCacheInfo("othmemEntryCache");
        parameter.setCustomParam("othmementry", SerializationUtils.serializeToBase64(othmemEntry));
        parameter.setCustomParam("cadrefileid", getModel().getDataEntity().getLong("cadrefileid"));
        //获取配偶相关信息
        String spouseName = getModel().getDataEntity().getString("sfullname");
        Map<String, Object> spouseMap = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(spouseName)) {
            spouseMap.put("ationship", getSpouseName());
            spouseMap.put("sfullname", getModel().getDataEntity().getString("sfullname"));
            spouseMap.put("sbirthday", getModel().getDataEntity().getDate("sbirthday"));
            spouseMap.put("politicalstatus", getModel().getDataEntity().getLong("politicalstatus.id"));
            spouseMap.put("sworkunitposition", getModel().getDataEntity().getString("sworkunitposition"));
        }

        parameter.setCustomParam("spouse", spouseMap);
        parameter.setCustomParam("resumeviewconf", getModel().getDataEntity().getString("resumeviewconf"));
        //家庭成员
        parameter.setCustomParam("type", "0");

        // 修改时间
        Date date = getModel().getDataEntity().getDate("lastuptime");
        if (HRObjectUtils.isEmpty(date)) {
            date = getModel().getDataEntity().getDate("modifytime");
        }

        String modifytime = HRDateTimeUtils.format(date != null ? date : new Date(), "yyyy-MM-dd HH:mm:ss");
        parameter.setCustomParam("modifytime", modifytime);

        this.getView().showForm(parameter);
    }

    /**
     * Localized relationship label put into the spouse map sent to the family compare form.
     */
    private String getSpouseName() {
        return ResManager.loadKDString("配偶", "CadreCVBillEdit_15", "sihc-soebs-formplugin", new Object[0]);
    }

    /**
     * 工作经历 使用对比查看
     *
     * @param operateKey 标识
     */
    private void showWorkXpUpdateForm(String operateKey) {
        // Opens soebs_workxpupdate with the cached work entry snapshot, the cadrefileid and the
        // version; no type or modifytime is sent.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_workxpupdate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, operateKey);
        parameter.setCloseCallBack(callBack);
        //获取工作经历信息
        DynamicObjectCollection workexpentry = this.getPageCacheInfo("workexpEntryCache");

        parameter.setCustomParam("workexpentry", SerializationUtils.serializeToBase64(workexpentry));
        parameter.setCustomParam("cadrefileid", getModel().getDataEntity().getLong("cadrefileid"));
        parameter.setCustomParam("resumeviewconf", getModel().getDataEntity().getString("resumeviewconf"));
        this.getView().showForm(parameter);
    }


    /**
     * 学习简历 使用对比查看
     *
     * @param operateKey 标识
     */
    private void showEducationUpdateForm(String operateKey) {
        // Converts the cached education snapshot into Experience objects sent as fastjson text,
        // plus a separate word list from the same snapshot, the employee id and the version.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_educationupdate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, operateKey);
        parameter.setCloseCallBack(callBack);
        //学习简历相关信息
        DynamicObjectCollection educationEntry = this.getPageCacheInfo("educationEntryCache");
        List<Experience> experienceList = CadreCVDataUpdateService.getEducationEntryExperience(educationEntry);
        parameter.setCustomParam("eduexpentry", JSON.toJSONString(experienceList));
        List<String> educationWordList = CadreCVDataUpdateService.getEducationWordList(educationEntry);
        parameter.setCustomParam("educationWord", educationWordList);
        parameter.setCustomParam("employee", getModel().getDataEntity().getLong("employee.id"));
        parameter.setCustomParam("resumeviewconf", getModel().getDataEntity().getString("resumeviewconf"));
        this.getView().showForm(parameter);
    }

    /**
     * Builds one anchor item per FlexViewFormEnum value in enum order, then renames the
     * mainsr_flex item by version before adding the list. Renaming after building works because
     * the found item is the same object held in the list. The captions match the panel titles set
     * in initPageByCadreCVVerConfg.
     */
    private void anchorControlHandle() {
        AnchorControl anchorControl = this.getControl("anchorcontrolap");
        List<AnchorItems> anchorItemList = Arrays.stream(FlexViewFormEnum.values())
                .map(e -> new AnchorItems(e.getFlexKey(), e.getFlexName(), null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        AnchorItems anchorItems = anchorItemList.stream()
                .filter(anchorItem -> "mainsr_flex".equals(anchorItem.getTarget()))
                .findFirst()
                .orElseGet(() -> null);

        // 根据版本号修改flex名称
        String viewConfVer = this.getModel().getDataEntity().getString("resumeviewconf");
        if ("0".equals(viewConfVer)) {
            anchorItems.setCaption(ResManager.loadKDString("国内外主要社会关系情况", "CadreCVBillEdit_0", "sihc-soebs-formplugin", new Object[0]));
        } else if ("1".equals(viewConfVer)) {
            anchorItems.setCaption(ResManager.loadKDString("重要社会关系情况", "CadreCVBillEdit_1", "sihc-soebs-formplugin", new Object[0]));
        }
        anchorControl.addItems(anchorItemList);
        anchorControl.setHighlight(true);
    }


    /**
     * Reloads the current record to read its fullname and employee_id. It then opens the
     * soebs_cadrecv list in a new main tab, titled "<fullname>-存档版本" and filtered to that
     * employee. The page id is derived through PageUtils from the record id and the root page id.
     * The page is returned to VIEW afterwards.
     */
    private void viewOnFileVer() {
        Long pkId = (Long) this.getView().getModel().getDataEntity().getPkValue();
        DynamicObject appRemRecDy = SOEBS_CADRECV_SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", pkId));
        String fullName = appRemRecDy.get("fullname").toString();
        Long employee = (Long) appRemRecDy.get("employee_id");
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId("soebs_cadrecv");
        formShowParameter.setFormId("bos_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCaption(String.format(ResManager.loadKDString("%s-存档版本", "CadreCVBillEdit_7", "sihc-soebs-formplugin", new Object[0]), fullName));
        ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
        listFilterParameter.getQFilters().add(new QFilter("employee", "=", employee));
        formShowParameter.setListFilterParameter(listFilterParameter);
        formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soebs", "soebs_cadrecvlist", this.getView().getFormShowParameter().getRootPageId()));
        this.getView().showForm(formShowParameter);
        this.getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * Opens the soebs_onfile form modally and passes only the record id as cadrecvid; it is
     * reached after onfile succeeds or returns no result.
     */
    private void openOnFilePage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_onfile");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("cadrecvid", getModel().getDataEntity().getLong("id"));
        this.getView().showForm(formShowParameter);
    }
}
