/*
 * Discovers tc Runtime instances by scanning the immediate children of a root directory. Each
 * child that InstanceUtils.isInstance accepts yields an Instance built from its name, runtime
 * version, layout and runtimes directory. It also yields a StandardControlCommand stored under the
 * same name. InstanceContext carries both collections so create can hand them to Instances
 * together.
 */
package com.velrerix.tcruntime.instance.internal.instances;

import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.layout.LayoutUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandardInstancesFactory implements InstancesFactory {

    @Override
    public Instances create(File root) {
        InstanceContext instanceContext = resolveInstances(root);
        return new Instances(instanceContext.getInstances(), instanceContext.getInstanceControlCommands());
    }

    private InstanceContext resolveInstances(File root) {

        List<Instance> instances = new ArrayList<Instance>();
        Map<String, ControlCommand> instanceControlCommands = new HashMap<String, ControlCommand>();

        // listFiles returns null when root is not a readable directory; that case yields empty
        // results rather than an exception.
        File[] candidates = root.listFiles();
        if (candidates != null) {
            for (File candidate : candidates) {
                if (InstanceUtils.isInstance(candidate)) {
                    String instanceName = candidate.getName();

                    // The command receives the parent root plus the name and rebuilds the same
                    // path as candidate itself.
                    ControlCommand controlCommand = new StandardControlCommand(instanceName, root);

                    Version runtimeVersion = VersionUtils.getVersion(candidate);

                    Layout layout = LayoutUtils.getLayout(candidate);

                    File runtimeDirectory = VersionUtils.getRuntimesDirectory(candidate);

                    instances.add(new Instance(root, instanceName, runtimeDirectory, runtimeVersion, layout));

                    // Keyed by directory name, the same instanceName given to the Instance, so a
                    // lookup by an instance's name finds its command.
                    instanceControlCommands.put(instanceName, controlCommand);
                }
            }
        }

        return new InstanceContext(instances, instanceControlCommands);
    }

    /**
     * Pairs the instance list and command map from one scan; both collections are stored as given,
     * without copying.
     */
    private static final class InstanceContext {

        private List<Instance> instances;

        private Map<String, ControlCommand> instanceControlCommands;

        public InstanceContext(List<Instance> instances, Map<String, ControlCommand> instanceControlCommands) {
            super();
            this.instances = instances;
            this.instanceControlCommands = instanceControlCommands;
        }

        public List<Instance> getInstances() {
            return this.instances;
        }

        public Map<String, ControlCommand> getInstanceControlCommands() {
            return this.instanceControlCommands;
        }

    }

}
