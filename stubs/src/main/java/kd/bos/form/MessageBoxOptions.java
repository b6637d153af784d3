// Stand-in for the platform: the buttons a message box offers.
package kd.bos.form;

public enum MessageBoxOptions {
    None, OK, OKCancel, YesNo, YesNoCancel
}
