// Stand-in for the platform: named options handed to an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    /** Logged: what a plug-in hands to the operation. */
    public void setVariableValue(String name, String value) {
        variables.put(name, value);
        host.Run.log("option " + name + "=" + value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    @Override
    public String toString() {
        return new java.util.TreeMap<>(variables).toString();
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
