// Stand-in for the platform: where a floating form (a drawer) is placed.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
