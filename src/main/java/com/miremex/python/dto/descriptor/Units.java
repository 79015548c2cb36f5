package com.miremex.python.dto.descriptor;

import java.util.List;

/**
 * A units class of the descriptors: the unit names a value of its type may carry ("/UNIT/code").
 */
public class Units {
	private List<String> typeOptions;

	public Units() {
	}

	public Units(List<String> typeOptions) {
		this.typeOptions = typeOptions;
	}

	public List<String> getTypeOptions() {
		return typeOptions == null ? List.of() : typeOptions;
	}
}
