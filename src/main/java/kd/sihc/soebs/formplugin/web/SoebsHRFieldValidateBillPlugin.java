/*
 * Field-validation bill plugin whose getHRFields hands the base class a new set that holds only
 * the employee field key.
 */
package kd.sihc.soebs.formplugin.web;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.hr.hbp.formplugin.web.AbstractHRFieldValidateBillPlugin;

public class SoebsHRFieldValidateBillPlugin extends AbstractHRFieldValidateBillPlugin {
    public Set<String> getHRFields() {
        Set<String> hrFields = Sets.newHashSetWithExpectedSize(16);
        hrFields.add("employee");
        return hrFields;
    }
}
