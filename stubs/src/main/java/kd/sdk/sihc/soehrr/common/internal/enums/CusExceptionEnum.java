// Stand-in for the platform's SDK: messages of common failures.
package kd.sdk.sihc.soehrr.common.internal.enums;

public enum CusExceptionEnum {
    SAVE_ERROR("保存失败。");

    private final String name;

    CusExceptionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
