package com.miremex.objectmodel;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;

import org.junit.jupiter.api.Test;

/** OM8 maps element interfaces to their classes and makes new elements. */
class OM8Test {
	@Test
	void interfacesMapToTheirClasses() {
		assertSame(OMExperiment.class, OM8.getBySimpleName("OMExperiment"));
		assertSame(OMExperiment.class, OM8.impl2itfc(Experiment.class));
		assertNull(OM8.getBySimpleName("OMNoSuchElement"));

		OMExperiment e = OM8.newAME(OMExperiment.class);
		OMExperiment f = OM8.newAME(OMExperiment.class);
		assertInstanceOf(Experiment.class, e);
		assertNotEquals(e.getId(), f.getId());
	}
}
