/*
 * Wraps a sorted set of Runtime so callers can look runtimes up by version, add, remove or swap
 * them, and iterate in Runtime order, version first. The set given to the constructor is stored
 * rather than copied, and getRuntimes returns it, so changes made through either side are shared.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class Runtimes implements Iterable<Runtime> {
    private SortedSet<Runtime> runtimes;

    public Runtimes(SortedSet<Runtime> runtimes) {
        this.runtimes = runtimes;
    }

    public Runtimes() {
        runtimes = new TreeSet<Runtime>();
    }

    /**
     * Linear scan returning the first runtime with an equal version, or null.
     */
    public Runtime get(Version version) {
        for (Runtime runtime : runtimes) {
            if (runtime.getVersion().equals(version))
                return runtime;
        }
        return null;
    }

    public void removeRuntime(Runtime runtime) {
        runtimes.remove(runtime);
    }

    public void addRuntime(Runtime runtime) {
        runtimes.add(runtime);
    }
    
    /**
     * Removes the first entry with the same version and adds the new one; the break stops
     * iteration right after the removal. With no match, the final add inserts it, and after a
     * match adding it again leaves the set unchanged.
     */
    public void replaceRuntime(Runtime runtime) {
        for (Runtime currentRuntime : runtimes) {
        	if (currentRuntime.getVersion().equals(runtime.getVersion())) {
        		runtimes.remove(currentRuntime);
        		runtimes.add(runtime);
        		break;
        	}
        }
        runtimes.add(runtime);
    }

    public int size() {
        return runtimes.size();
    }

    public SortedSet<Runtime> getRuntimes() {
        return runtimes;
    }

    @Override
    public Iterator<Runtime> iterator() {
        return runtimes.iterator();
    }

    /**
     * Iteration is ascending, so the last match is the highest version with that major; for
     * example, 2.1, 2.5 and 3.0 with major 2 give 2.5. Returns null when nothing matches.
     */
    public Version getLatestFromMajorVersion(int majorVersion) {
        Version result = null;
        for (Runtime runtime : getRuntimes()) {
            Version version = runtime.getVersion();
            if (version.getMajorVersion() == majorVersion) {
                result = version;
            }
        }
        return result;
    }
}
