/*
 * Holds the form, cache and panel names the message template pages share; as interface fields they
 * are implicitly public static final.
 */
package kd.sihc.soebs.common.constants;

/**
 * Constants of the message templates: the channels, the app cache the edit form shares with its preview,
 * the preview form and the variable labels of each channel.
 */
public interface MsgTemplateConstants {
    /** The fixed channels as the preview keys them: the sendchannel codes "0", "1" and "2". */
    Long EMAIL_CHANNEL_PRIMARY_KEY = 0L;
    /**
     * These are boxed Long values, so compare a channel key with equals rather than ==.
     */
    Long SMS_CHANNEL_PRIMARY_KEY = 1L;
    Long YZJ_CHANNEL_PRIMARY_KEY = 2L;

    String MSG_TEMPLATE_APP_CACHE = "cache_soebs_msgtemplate";
    String MSG_TEMPLATE_PREVIEW_FORM = "soebs_msgtemplatepreview";
    String SLIDE_PANEL = "slidepanelap";

    /** Variable label panels of the fixed channels and their label key prefixes. */
    String FLEX_EMAIL_VARIABLE_PANEL = "emailvarflexpanelap";
    String FLEX_SMS_VARIABLE_PANEL = "smsvarflexpanelap";
    String FLEX_SYS_VARIABLE_PANEL = "sysvarflexpanelap";
    /**
     * Each fixed channel's labels share one prefix, which lets all labels of a channel be found by
     * their key prefix.
     */
    String EMAIL_VARIABLE_PREFIX = "labelemail_";
    String SMS_VARIABLE_PREFIX = "labelsms_";
    String SYS_VARIABLE_PREFIX = "labelsys_";
    /** Variable label panel of a dynamic channel's letter page: this prefix and the letter. */
    String FLEX_DYNAMIC_VARIABLE_PANEL = "varflexpanelap";
}
