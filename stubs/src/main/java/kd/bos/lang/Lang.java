// Stand-in for the platform: the languages of a request.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
