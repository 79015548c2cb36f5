/*
 * Turns a drag of a stacker-crane handle into new crane-system geometry. Both the pointer and the
 * start positions are unscaled, moved into the system's frame and unrotated, and the pointer is
 * snapped unless ALT is held. Its local Y then drives one of five edits chosen by the handle type.
 * The result is validated to mark the operation valid or invalid.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.handles.AbstractStackerCraneHandle;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StackerCraneOperation extends AbstractHandleOperation {
	private EditableStackerCraneSystem craneSystem;

	public StackerCraneOperation(EditableStackerCraneSystem craneSystem) {
		this.craneSystem = craneSystem;
	}

	public StackerCraneOperation(EditableStackerCrane editableStackerCrane) {
		this.craneSystem = editableStackerCrane.getEditableStackerCraneSystem();
	}

	@Override
	public void update() {
		float rotation = craneSystem.getRotation();

		double scale = this.handle.getScale();
		PrecisionPoint position = new PrecisionPoint(getLocation());
		PrecisionPoint pLast = new PrecisionPoint(getStartLocation());

		// The view scale is undone first, then the location is translated with factor -1 and the
		// rotation is reversed, so Y runs along the system's own axis.
		position.performScale(1.0 / scale);
		pLast.performScale(1.0 / scale);

		PointGeometry.translateByLocation(position, craneSystem.getModel(), -1.0);
		PointGeometry.translateByLocation(pLast, craneSystem.getModel(), -1.0);
		PointGeometry.rotate(position, -rotation);
		PointGeometry.rotate(pLast, -rotation);

		if (!isModifier(ALT)) {
			getSnapManager().snap(position);
		}

		var castedHandle = (AbstractStackerCraneHandle) getHandle();

		double offsetPx = position.preciseY();

		double minimalRailOffsetPx = MaterialUtilities.calculateMinimalStackerCraneRailOffsetPx((OMStackerCraneSystem) craneSystem.getModel());

		switch (castedHandle.getHandleType()) {
			case CRANE_OFFSET: {
				// Centres the base on the pointer, measured from the rail start, and clamps the
				// result to 0..height-baseLength. Example: Y 50, rail offset 10 and base 40 give
				// 50+10-20 = 40.
				double newCraneOffset = offsetPx + craneSystem.getRailOffset() - craneSystem.getBaseLength() / 2.0;
				craneSystem.setCraneOffset(Math.min(Math.max(0.0, newCraneOffset), craneSystem.getHeight() - craneSystem.getBaseLength()));
				break;
			}
			case RAIL_OFFSET_TOP: {
				// The top handle lies above the origin, so the rail offset is the negated Y, kept
				// at or above the minimum. The base length and crane offset are then refitted.
				craneSystem.setRailOffset(Math.max(minimalRailOffsetPx, -offsetPx));

				if (craneSystem.getBaseLength() > craneSystem.getHeight()) {
					craneSystem.setBaseLength(craneSystem.getHeight());
				}

				MaterialUtilities.fixStackerCraneCraneOffsetPosition((OMStackerCraneSystem) craneSystem.getModel());

				break;
			}
			case RAIL_OFFSET_BOTTOM: {
				double newRailOffset = Math.max(minimalRailOffsetPx, position.preciseY() - craneSystem.getEditableStorage().getHeight());
				craneSystem.setRailOffset(newRailOffset);

				if (craneSystem.getBaseLength() > craneSystem.getHeight()) {
					craneSystem.setBaseLength(craneSystem.getHeight());
				}

				MaterialUtilities.fixStackerCraneCraneOffsetPosition((OMStackerCraneSystem) craneSystem.getModel());

				break;
			}
			case BASE_LENGTH_TOP: {
				if (offsetPx + craneSystem.getRailOffset() < 0) break;

				// The base's bottom end stays fixed, and the length is never below the minimum for
				// the cell width. Example: crane offset 20, base 40, rail offset 10 and Y 0 give
				// length 50, and the offset moves to 20+40-50 = 10.
				double newBaseLength = Math.max(craneSystem.getCraneOffset() - offsetPx + craneSystem.getBaseLength() - craneSystem.getRailOffset(),
						MaterialUtilities.calculateMinimalStackerCraneBaseLengthPx(craneSystem.getEditableStorage().getCellWidth()));
				if (Math.abs(newBaseLength - craneSystem.getBaseLength()) < 1e-6) break;
				craneSystem.setCraneOffset(craneSystem.getCraneOffset() + craneSystem.getBaseLength() - newBaseLength);
				craneSystem.setBaseLength(newBaseLength);

				break;
			}
			case BASE_LENGTH_BOTTOM: {
				// The top end stays fixed, and the length is clamped between the minimum and the
				// room left below the crane offset.
				double newBaseLength = offsetPx - craneSystem.getCraneOffset() + craneSystem.getRailOffset();
				double maxBaseLength = craneSystem.getHeight() - craneSystem.getCraneOffset();
				newBaseLength = Math.min(Math.max(newBaseLength, MaterialUtilities.calculateMinimalStackerCraneBaseLengthPx(craneSystem.getEditableStorage().getCellWidth())),
						maxBaseLength);
				craneSystem.setBaseLength(newBaseLength);
				break;
			}
			default:
				throw new RuntimeException("Unrecognized Handle Type");
		}

		setValid(craneSystem.validate(Collections.emptySet()));
	}
}
