/*
 * Lists the space choices offered for a population's environment, each mapped to a SpaceTypeEnum
 * value; NONE carries null, so callers must test for it.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;

/** The space the population's environment gets: NONE keeps it as it is. */
public enum NoneOption {
	NONE(null), CONTINUOUS(SpaceTypeEnum.CONTINUOUS), DISCRETE(SpaceTypeEnum.DISCRETE), GIS(SpaceTypeEnum.GIS);

	private final SpaceTypeEnum spaceType;

	NoneOption(SpaceTypeEnum spaceType) {
		this.spaceType = spaceType;
	}

	/** The space type chosen, null for NONE. */
	public SpaceTypeEnum getSpaceType() {
		return spaceType;
	}
}
