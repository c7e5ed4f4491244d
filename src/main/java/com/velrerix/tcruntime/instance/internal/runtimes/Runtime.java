/*
 * Value object pairing a Version with a URL and an installed flag, made comparable so it can sit
 * in the TreeSet inside Runtimes. Equality and hashing use only the version and the URL, with URLs
 * compared as URIs, while ordering also looks at the installed flag.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;

public class Runtime implements Comparable<Runtime>, Serializable {
    private static final long serialVersionUID = -1340416491251068069L;
	private Version version;
    private URL url;
    private boolean installed;

    /**
     * installed keeps its default of false.
     */
    public Runtime(Version version, URL url) {
        this.version = version;
        this.url = url;
    }
    
    public Runtime(Version version, URL url, boolean installed) {
        this.version = version;
        this.url = url;
        this.installed = installed;
    }

    public Version getVersion() {
        return version;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isInstalled() {
        return installed;
    }

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Runtime runtime = (Runtime) o;

        try {
			return (version != null ? version.equals(runtime.version) : runtime.version == null) &&
			    (url != null ? runtime.url != null && url.toURI().equals(runtime.url.toURI()) : runtime.url == null);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e.getMessage());
		}
    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        try {
            result = 31 * result + (url != null ? url.toURI().hashCode() : 0);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return result;
    }

    @Override
    public String toString() {
        // Shows only the version, or "null" when it is unset.
        return String.format("%s", version);
    }

    @Override
    public int compareTo(Runtime runtime) {
        int comparision = version.compareTo(runtime.version);
        if (comparision != 0) {
            return comparision;
        }

        if (url == null && runtime.url != null) return -1;
        if (url != null && runtime.url == null) return 1;

        comparision = url == null ? 0 : url.toString().compareTo(runtime.url.toString());
        if (comparision != 0) {
            return comparision;
        }

        if (installed == runtime.installed)
            return 0;
        else if (!installed)
            return -1;
        else
            return 1;
    }
}
