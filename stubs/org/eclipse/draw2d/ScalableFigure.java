// Stands in for draw2d's ScalableFigure; written from the project's callers.
package org.eclipse.draw2d;

/** A figure that draws its contents magnified by a scale. */
public interface ScalableFigure extends IFigure {
	double getScale();

	void setScale(double scale);
}
