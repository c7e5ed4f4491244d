package com.velrerix.tcruntime.instance.internal.util;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {

	private Sets() {
	}

	/**
	 * @return the elements as a set, in the order given
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(T... elements) {
		Set<T> set = new LinkedHashSet<T>();
		for (T element : elements) {
			set.add(element);
		}
		return set;
	}
}
