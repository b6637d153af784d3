/*
 * Holds no behaviour: a final class whose only constructor is private, so nothing can create an
 * instance of it.
 */
package kd.sihc.soebs.formplugin.web.cadre;

/**
 * The cadre file history list's org tree plug-in; the org-tree plug-ins of common/ log under its name.
 */
public final class CadreFileHisTreeListPlugin {
    private CadreFileHisTreeListPlugin() {
    }
}
