/*
 * Tests that ObjectModelFactory resolves classes by simple name and by interface, and that newAME
 * makes distinct elements of a class.
 */
package com.miremex.objectmodel;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;

import org.junit.jupiter.api.Test;

/** ObjectModelFactory maps element interfaces to their classes and makes new elements. */
class ObjectModelFactoryTest {
	@Test
	void interfacesMapToTheirClasses() {
		assertSame(OMExperiment.class, ObjectModelFactory.getBySimpleName("OMExperiment"));
		assertSame(OMExperiment.class, ObjectModelFactory.impl2itfc(Experiment.class));
		// An unknown simple name gives null rather than an exception.
		assertNull(ObjectModelFactory.getBySimpleName("OMNoSuchElement"));

		OMExperiment e = ObjectModelFactory.newAME(OMExperiment.class);
		OMExperiment f = ObjectModelFactory.newAME(OMExperiment.class);
		assertInstanceOf(Experiment.class, e);
		// Two elements made from the same class get different ids.
		assertNotEquals(e.getId(), f.getId());
	}
}
