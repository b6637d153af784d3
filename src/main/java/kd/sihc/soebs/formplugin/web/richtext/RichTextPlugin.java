/*
 * Pushes extra font options to the client-side rich text editor once the form's data is bound.
 * Font files are read from attachment records, and each is parsed as a TrueType font to get its
 * family name. The resulting names and a fixed list of font sizes are then sent in one client
 * action. That action is addressed to the editor control that FORM_MAP assigns to the current
 * form.
 */
package kd.sihc.soebs.formplugin.web.richtext;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 动态加载富文本编辑器需要的字体等信息
 */
public final class RichTextPlugin extends AbstractFormPlugin {

    /**
     * 获取日志实例
     */
    public static final Log log = LogFactory.getLog(RichTextPlugin.class);

    /**
     * 表单标识与富文本控件标识的对应关系
     */
    private static final Map<String, String> FORM_MAP = new HashMap<>();

    static {
        // Keys are form entity ids as returned by getView().getEntityId(), and values are the
        // editor control keys sent as "k". A form missing from this map sends a null control key.
        FORM_MAP.put("soebs_tempreview", "emailrichtext");
        FORM_MAP.put("soebs_temmanage", "initformatrichtext");
    }

    /**
     * @Description 界面数据绑定完成后操作
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
        final QFilter qFilter = new QFilter("fbilltype", "=","bos_prt_font");
        // Every attachment whose bill type equals bos_prt_font is loaded. Its ffileid holds the
        // path passed to the attachment file service.
        final DynamicObject[] attachments = hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        final List<String> urlList = Arrays.stream(attachments).map(attach->attach.getString("ffileid")).collect(Collectors.toList());
        final List<String> fontList = urlList.stream().map(url->{
            // Paths with no stored file map to null and are dropped by the nonNull filter below.
            boolean isExists = FileServiceFactory.getAttachmentFileService().exists(url);
            if(!isExists){
                return null;
            }
            final InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            try{
                 // Non-TrueType or damaged data throws here. The catch logs it and yields null, so
                 // one bad file skips only that font.
                 final Font font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
                 String name = font.getFamily(Locale.ENGLISH).trim();
                // A font whose English family name matches this fixed value is left out of the
                // list.
                if("Microsoft YaHei".equals(name)){
                    return null;
                }else{
                       // The entry uses the simplified Chinese family name on both sides of '='.
                       // For example, family Foo gives "Foo=Foo".
                       name = font.getFamily(Locale.SIMPLIFIED_CHINESE).trim();
                       return name+"="+name;
                    }
                }catch(Exception exp){
                     log.error("RichTextPlugin.afterBindData.Font.error -> ",exp);
                     return null;
                 }finally{
                     // The stream is closed on every path, including the skip and error returns. A
                     // failure while closing is only logged.
                     if(Objects.nonNull(inputStream)){
                     try{
                          inputStream.close();
                         }catch(IOException exp){
                          log.error("RichTextPlugin.afterBindData.close.error -> ",exp);
                         }
                     }
                 }
             }).filter(Objects::nonNull).collect(Collectors.toList());
         // With no usable fonts, no action is sent and the editor keeps its own settings.
         if(CollectionUtils.isEmpty(fontList)){
             return;
         }
         final Map<String, Object> dataMap = new HashMap<>();
         final Map<String, Object> fontMap = new HashMap<>();
         fontMap.put("font",fontList);
         fontMap.put("fontSize",new String[] {"22px","35px","42px","48px"});
         dataMap.put("k", FORM_MAP.get(this.getView().getEntityId()));
         dataMap.put("configExt",fontMap);
         final IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
         // The client receives action "u" with the control key under "k" and the font and size
         // lists under configExt.
         proxy.addAction("u", dataMap);
     }
}
