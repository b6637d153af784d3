// Stand-in for the platform: the languages of a request.
package kd.bos.lang;

public enum Lang {
    /**
     * Only zh_CN exists in this stub; the platform's Lang also holds other languages such as
     * en_US.
     */
    zh_CN;

    public java.util.Locale getLocale() {
        return java.util.Locale.SIMPLIFIED_CHINESE;
    }
}
