/*
 * Fills a services group in its constructor with two service points 20 apart in y and a 60 by 40
 * waiting rectangle to their left; createUnit supplies a ServicePoint when units are added to an
 * empty group.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;

/**
 * Services with a waiting area: service points and an area where pedestrians wait to be called.
 * A new one has two service points and a rectangular waiting area.
 */
public class ServiceWithArea extends Services implements OMServiceWithArea {
	private static final long serialVersionUID = 1L;

	public ServiceWithArea() {
		addMember(new ServicePoint(), "servicePoint", 0, 0);
		addMember(new ServicePoint(), "servicePoint", 0, 20);
		RectangleNode area = new RectangleNode();
		area.setWidth(60);
		area.setHeight(40);
		// The waiting area's top-left corner goes 80 left of and 10 above the first point, so its
		// 40 height spans both points at y 0 and 20.
		addMember(area, "waitingArea", -80, -10);
	}

	@Override
	protected AbstractServiceUnit createUnit() {
		return new ServicePoint();
	}
}
