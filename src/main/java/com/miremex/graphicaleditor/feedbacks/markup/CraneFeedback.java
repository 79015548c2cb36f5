/*
 * Draws crane feedback with several parts. A dotted reach outline sized by the scaled jib length
 * surrounds the crane position, filled when the crane has a target. The body is drawn rotated by
 * the crane rotation plus the jib angle, with its shape chosen by crane type. When enabled, a
 * shaded sector shows the blocked zone. paintFigure changes the alpha, colours, line style and
 * rotation of the Graphics as it goes, and the jib rotation is undone before the blocked zone is
 * drawn. getBounds returns a square twice the scaled jib length, centred on the position, plus a
 * 5-pixel margin.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class CraneFeedback extends AbstractFeedback {
    EditableCrane crane;

    public CraneFeedback(EditableCrane crane) {
        this.crane = crane;
    }

    @Override
    public Rectangle getBounds() {
        double lenght = crane.getLenght();
        // For example, length 10, scale 3 and position (20,20) give w = 60 and x = 30; expand(5,5)
        // then makes x 25 and width 70.
        double w = 2 * lenght * scale;
        double h = 2 * lenght * scale;
        bounds.x = (int) Math.round(crane.getX() * scale - w / 2);
        bounds.y = (int) Math.round(crane.getY() * scale - h / 2);
        bounds.width = (int) Math.floor(w);
        bounds.height = (int) Math.floor(h);
        bounds.expand(5, 5);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        DrawUtilities.translateGraphics(g, crane, scale);
        Crane craneModel = crane.getModel();
        float jibAng = (float) craneModel.getJibAngle();
        float blockZoneAng = (float) craneModel.getBlockedZoneAngle();
        float blockZoneStartAngle = (float) craneModel.getBlockedZoneStartAngle();
        float jibLength = (float) (crane.getLenght() * scale);
        float jibHeight = (float) (crane.getHeight() * scale);
        // The jib rectangle starts at -L/3 and has width L + L/3, so it ends at L; with L = 30 it
        // runs from -10 to 30.
        float width2 = -jibLength / 3;
        float width1 = jibLength - width2;
        // The entry alpha and foreground are kept so later steps can restore them.
        int alph = g.getAlpha();
        Color defColor = g.getForegroundColor();
        Path path = new Path(null);
        DrawUtilities.addOval(path, PointGeometry.ORIGIN, jibLength);
        g.setAntialias(SWT.ON);
        g.setLineStyle(SWT.LINE_CUSTOM);
        g.setLineDash(FigureConstants.LINE_DOTTED_PATTERN);
        g.setAlpha(alph);
        g.drawPath(path);
        if (crane.getTarget() != null) {
            // In the wrong state the fill uses the default colour at alpha 45; otherwise green at
            // alpha 120.
            g.setBackgroundColor(wrong ? defColor : ColorConstants.green);
            g.setAlpha(wrong ? 45 : 120);
            g.fillPath(path);
        }
        path.dispose();
        // Returns to solid, non-antialiased lines in the default colour before drawing the body.
        g.setAntialias(SWT.OFF);
        g.setLineStyle(SWT.LINE_SOLID);
        g.setForegroundColor(defColor);
        // Rotates first by the crane rotation, then by the jib angle, so the body points along the
        // jib.
        DrawUtilities.rotateGraphics(g, crane.getRotation());
        DrawUtilities.rotateGraphics(g, jibAng);
        switch (craneModel.getType()) {
            case industrial:
                Path path1 = new Path(null);
                // The industrial body is a rectangle 0.6 jib heights thick from the pivot to the
                // jib end, plus a filled circle at the pivot.
                float dj = jibHeight * 0.6f;
                path1.addRectangle(0, -dj / 2, jibLength, dj);
                g.drawPath(path1);
                path1.dispose();
                path1 = new Path(null);
                g.setAntialias(SWT.ON);
                DrawUtilities.addOval(path1, new PrecisionPoint(), jibHeight * 0.8);
                // The fill uses whatever background colour and alpha the Graphics holds at this
                // point, including those set by the target step if it ran.
                g.fillPath(path1);
                g.drawPath(path1);
                path1.dispose();
                break;
            case towerFlatTop:
            case towerCatHead:
                path1 = new Path(null);
                // The tower body has three parts: the jib rectangle, a square of jibHeight centred
                // on the pivot and, when visible, a cabin 1.9 times as long as wide just below the
                // jib.
                path1.addRectangle(width2, -jibHeight / 2, width1, jibHeight);
                path1.addRectangle(-jibHeight / 2, -jibHeight / 2, jibHeight, jibHeight);
                if (CraneFigure.cabinVisible(craneModel)) {
                    float width = (float) (scale * MaterialUtilities.getCraneCabinWidth(crane.getOrigin()));
                    float length = 1.9f * width;
                    path1.addRectangle(-length / 2, jibHeight / 2, length, width);
                }
                g.drawPath(path1);
                path1.dispose();
                break;
        }
        // Undoes only the jib rotation, so the blocked zone is measured from the crane rotation.
        DrawUtilities.rotateGraphics(g, -jibAng);
        if (craneModel.isBlockedZoneEnabled()) {
            g.setBackgroundColor(defColor);
            g.setAlpha(50);
            Path path1 = new Path(null);
            // Both angles are negated because SWT arc angles count counterclockwise, so the sector
            // runs the other way round.
            path1.addArc(-jibLength, -jibLength, jibLength * 2, jibLength * 2, -blockZoneStartAngle, -blockZoneAng);
            // Closing to the centre turns the arc into a pie slice.
            path1.lineTo(0, 0);
            path1.close();
            g.fillPath(path1);
            path1.dispose();
        }
    }
}
