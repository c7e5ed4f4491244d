package com.velrerix.tcruntime.instance.internal.getruntime;

/**
 * A null key asks for the list of runtimes.
 */
final class GetRuntimeContext {

	private final String key;

	GetRuntimeContext(String key) {
		this.key = key;
	}

	public boolean hasKey() {
		return key != null;
	}

	public String getKey() {
		return key;
	}
}
