package com.velrerix.tcruntime.instance.internal.instances;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents the result of the instance detection algorithm.
 * 
 */
public final class Instances {

    private List<Instance> instances;

    private Map<String, ControlCommand> instanceControlCommands;

    /**
     * Both collections are kept by reference, not copied.
     */
    public Instances(List<Instance> instances, Map<String, ControlCommand> instanceControlCommands) {
        this.instances = instances;
        this.instanceControlCommands = instanceControlCommands;
    }

    /**
     * Returns the optionally set ControlCommand parameter.
     * 
     * @param name
     * @return
     */
    public ControlCommand getInstanceControlCommand(String name) {
        // Returns null for names with no command. The map must not be null.
        return this.instanceControlCommands.get(name);
    }

    /**
     * Checks whether an instance name is valid. A name is valid if it matches the name of one previously detect
     * instance.
     * 
     * @param name
     * @return
     */
    public boolean isValidInstance(String name) {
        return getInstance(name) != null;
    }

    /**
     * List of instances that were detected. Invalid instances are not included.
     * 
     * @return all detect instances
     */
    public List<Instance> getValidInstances() {
        // This is the stored list itself, so changes by the caller are visible here.
        return this.instances;
    }

    /**
     * Returns a comma delimited list of the names of instances detected
     * 
     * @return valid instances as a string
     */
    public String getValidInstancesString() {
        StringBuilder instancesBuilder = new StringBuilder();
        // A null list yields an empty string.
        if (instances != null) {
            Iterator<Instance> instancesIterator = getValidInstances().iterator();
            while (instancesIterator.hasNext()) {
                instancesBuilder.append(instancesIterator.next().getName());
                if (instancesIterator.hasNext()) {
                    instancesBuilder.append(", ");
                }
            }
        }
        return instancesBuilder.toString();
    }

    public Instance getInstance(String instanceName) {
        // Unlike getValidInstancesString, this requires a non-null list. Names are compared
        // case-sensitively, and the first instance with the name wins.
        for (Instance instance : instances) {
            if (instance.getName().equals(instanceName)) {
                return instance;
            }
        }
        return null;
    }
}
