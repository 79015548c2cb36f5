package com.miremex.python.dto.descriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The short descriptor of a library block: its library and its in and out ports.
 */
public class BlockBrief {
	private String library;
	private List<String> inPorts;
	private List<String> outPorts;

	public BlockBrief() {
	}

	public BlockBrief(String library, List<String> inPorts, List<String> outPorts) {
		this.library = library;
		this.inPorts = inPorts;
		this.outPorts = outPorts;
	}

	public String getLibrary() {
		return library;
	}

	public List<String> getInPorts() {
		if (inPorts == null) {
			inPorts = new ArrayList<>();
		}
		return inPorts;
	}

	public List<String> getOutPorts() {
		if (outPorts == null) {
			outPorts = new ArrayList<>();
		}
		return outPorts;
	}
}
