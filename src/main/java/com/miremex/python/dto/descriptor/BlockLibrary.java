package com.miremex.python.dto.descriptor;

import java.util.Map;

/**
 * The descriptors the AI side works from (descriptors.json): block descriptors and briefs, element
 * briefs and units, each by name. A map the JSON lacks is null.
 */
public class BlockLibrary {
	private Map<String, Block> blocks;
	private Map<String, BlockBrief> blockBriefs;
	private Map<String, ElementBrief> elementBriefs;
	private Map<String, Units> units;

	public BlockLibrary() {
	}

	public BlockLibrary(Map<String, Block> blocks, Map<String, BlockBrief> blockBriefs,
			Map<String, ElementBrief> elementBriefs, Map<String, Units> units) {
		this.blocks = blocks;
		this.blockBriefs = blockBriefs;
		this.elementBriefs = elementBriefs;
		this.units = units;
	}

	public Map<String, Block> getBlocks() {
		return blocks;
	}

	public Map<String, BlockBrief> getBlockBriefs() {
		return blockBriefs;
	}

	public Map<String, ElementBrief> getElementBriefs() {
		return elementBriefs;
	}

	public Map<String, Units> getUnits() {
		return units;
	}

	public boolean hasBlock(String name) {
		return blocks != null && blocks.containsKey(name);
	}
}
