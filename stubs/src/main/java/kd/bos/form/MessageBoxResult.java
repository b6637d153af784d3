// Stand-in for the platform: the button a user pressed in a message box.
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No;

    /** The number of the button, as custom button names are keyed. */
    public int getValue() {
        return ordinal();
    }
}
