/*
 * Editable GIS region that can also serve as an end of GIS routes. connect builds a tolerance
 * square around the region's position and walks the hanging connections. It attaches each hanging
 * end inside the square and detaches ends outside it that point at this region.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISRegion extends AbstractEditablePointableGIS<GISRegion> implements ConnectionConnectable{

	private Set<IHangingConnection> hangingConnections = Collections.emptySet();

	public EditableGISRegion(GISRegion model) {
		super(model);
	}

	/**
	 * Has no effect.
	 */
	public void drop(Set<AbstractModelElement> excludeElements) {
	}
	
	/**
	 * The square is centred on getX/getY. Under a projection these come from the map, not from the
	 * region's points. With t = 4 the square is 8 units wide. A new rectangle is made on each
	 * call. Every connection must be an EditableGISRoute.
	 */
	public void connect(Set<AbstractModelElement> excludeElements) {
		double t = ConnectionHelper.getTolerance(getOrigin());
		PrecisionRectangle hitArea = new PrecisionRectangle();
		hitArea.setPreciseLocation(getX(), getY());
		hitArea.setPreciseSize(0, 0);
		hitArea.expand(t, t);
		for (IHangingConnection hc : hangingConnections) {
			EditableGISRoute connection = (EditableGISRoute)hc;
			if (connection.isSourceHanging()) {
				if (hitArea.contains(connection.getSourcePoint())) {
					connection.setSource(getOrigin());
				} else if (((IConnection)connection.getModel()).getSource() == getOrigin()) {
					connection.setSource(null);
				}
			}
			if (connection.isTargetHanging()) {
				if (hitArea.contains(connection.getTargetPoint())) {
					connection.setTarget(getOrigin());
				} else if (((IConnection)connection.getModel()).getTarget() == getOrigin()) {
					connection.setTarget(null);
				}
			}
		}
	}

	/**
	 * Keeps the given set itself; it stays empty until this is called.
	 */
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		this.hangingConnections = hangingConnections;
	}

}
