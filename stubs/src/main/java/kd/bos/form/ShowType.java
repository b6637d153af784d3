// Stand-in for the platform: how a shown form opens.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InContainer, InCurrentForm, Floating, NewWindow, PageDrawer
}
