/*
 * Draws a small analysis-data icon for a graphical element, picking one of four pictures by the
 * kind passed to the constructor. paintFigure translates to the element's x and y, draws the
 * chosen picture around that point, then lays a patterned disc and a half-size letter polygon over
 * it. update keeps the bounds as a fixed square around the same point. Several pictures switch to
 * gray or ignored-state colors when isIgnored() is true.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class DataElementFigure extends AbstractSimpleFigure<AbstractGraphicalElement> {

    /**
     * Kind codes for the constructor; each selects one case in paintFigure, and any other value
     * draws only the disc and letter.
     */
    public static final int DATA_SET = 1;
    public static final int STATISTICS = 2;
    public static final int HISTOGRAM_DATA = 3;
    public static final int HISTOGRAM_2D_DATA = 4;

    private int figureKind;

    public DataElementFigure(AbstractGraphicalElement realElement, int figureKind) {
        super(realElement);
        this.figureKind = figureKind;
    }

    @Override
    public void paintFigure(Graphics g) {
        int figureHeight = 16;
        int figureWidth = 16;
        // After this, (0,0) is the element's position, so every offset below is relative to it.
        g.translate((float)getElement().getX(), (float)getElement().getY());
        g.setLineWidth(1);
        g.setLineStyle(SWT.LINE_SOLID);
        g.setAntialias(SWT.ON);

        switch (figureKind) {
            case DATA_SET:
                //create background and lines
                g.setLineWidth(1);
                g.setForegroundColor(ColorConstants.darkGray);
                g.setLineStyle(SWT.LINE_DASH);
                // The dashed outline spans x -4 to 11 and y -12 to 3; the gray lines at x 1 and 6
                // and y -7 and -2 split it every 5 pixels into a 3 by 3 grid.
                g.drawRectangle(-4, -12, 15, 15);
                g.setForegroundColor(ColorConstants.lightGray);
                g.setLineStyle(SWT.LINE_SOLID);
                // vertical line
                g.drawLine(1, -12, 1, 2);
                g.drawLine(6, -12, 6, 2);
                // horizontal line
                g.drawLine(-4, -2, 11, -2);
                g.drawLine(-4, -7, 11, -7);
                // draw cells
                if (isIgnored()) {
                    g.setBackgroundColor(ColorConstants.lightGray);
                    g.fillOval(3, -10, 2, 2);
                    g.fillOval(7, -9, 2, 2);
                    g.fillOval(9, -4, 2, 2);
                } else {
                    g.setBackgroundColor(ColorConstants.red);
                    g.fillOval(3, -10, 2, 2);
                    g.setBackgroundColor(ColorConstants.yellow);
                    g.fillOval(7, -9, 2, 2);
                    g.setBackgroundColor(ColorConstants.blue);
                    g.fillOval(9, -4, 2, 2);
                }
                break;
            case STATISTICS:
                g.setForegroundColor(ColorConstants.black);
                g.setLineWidth(1);
                // figure
                int[] points = new int[14];
                points[0] = 12;
                points[1] = -8;
                points[2] = 12;
                points[3] = -10;
                points[4] = 5;
                points[5] = -10;
                points[6] = 9;
                points[7] = -5;
                points[8] = 5;
                points[9] = 0;
                points[10] = 12;
                points[11] = 0;
                points[12] = 12;
                points[13] = -2;
                // The seven points give six segments; the width-2 lines below retrace the two
                // vertical ends and the two diagonals, so only the top and bottom horizontals stay
                // one pixel wide.
                g.drawPolyline(points);
                g.setLineWidth(2);
                g.drawLine(12, -8, 12, -10);
                g.drawLine(5, -10, 9, -5);
                g.drawLine(9, -5, 5, 0);
                g.drawLine(12, 0, 12, -2);
                break;
            case HISTOGRAM_DATA:
                g.setForegroundColor(ColorConstants.darkGray);
                g.setLineWidth(1);
                // X-axis
                g.setLineStyle(SWT.LINE_DASH);
                // The axis sits at y 3; each bar below ends at y 2 (for instance -10 + 12), one
                // pixel above it, so the bars differ only in height.
                g.drawLine(0, 3, 13, 3);
                // Bars
                g.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
                // main bar
                g.fillRectangle(1, -10, 2, 12);
                // larger bar
                g.fillRectangle(4, -12, 2, 14);
                // middle bar
                g.fillRectangle(7, -8, 2, 10);
                // smaller bar
                g.fillRectangle(10, -4, 2, 6);
                break;
            case HISTOGRAM_2D_DATA:
                g.setForegroundColor(ColorConstants.darkGray);
                g.setLineWidth(1);
                // Y-axis
                g.setLineStyle(SWT.LINE_DASH);
                g.drawLine(-5, -13, -5, 5);
                // X-axis
                g.drawLine(0, 3, 13, 3);
                // Bars (matrix)
                g.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
                // --- first row of matrix ---
                // first cell set transparency
                g.setAlpha(80);
                // Cells are 3 pixels wide on a 4-pixel pitch (x -3, 1, 5, 9; y -13, -9, -5, -1),
                // each with its own alpha from 30 to 255 over the shared histogram color.
                g.fillRectangle(-3, -13, 3, 3);
                // second cell
                g.setAlpha(128);
                g.fillRectangle(1, -13, 3, 3);
                // third cell
                g.setAlpha(80);
                g.fillRectangle(5, -13, 3, 3);

                // ---   second row of matrix ---
                // first cell
                g.setAlpha(192);
                g.fillRectangle(1, -9, 3, 3);
                // second cell
                g.setAlpha(255);
                g.fillRectangle(5, -9, 3, 3);
                // third cell
                g.setAlpha(30);
                g.fillRectangle(9, -9, 3, 3);

                // --- third row of matrix ---
                // cell
                g.setAlpha(128);
                g.fillRectangle(5, -5, 3, 3);
                // last cell
                g.setAlpha(192);
                g.fillRectangle(9, -5, 3, 3);

                // --- fourth row of matrix ---
                g.setAlpha(80);
                g.fillRectangle(9, -1, 3, 3);

                // restore full opacity
                g.setAlpha(255);
                break;
        }
        // Painted after the switch, so the disc, 16 pixels across and spanning -8 to 8, covers the
        // middle of whichever picture was drawn.
        g.setBackgroundPattern(FigurePatterns.ANALYSIS_DATA.getPattern(getAlpha()));
        g.fillOval(-figureWidth / 2, -figureHeight / 2, figureWidth, figureHeight);
        // Halves all later coordinates, so the letter polygon is drawn at half size around the
        // element position.
        g.scale(0.5);
        g.setBackgroundColor(ColorConstants.white);
        g.fillPolygon(FigureConstants.ANALYSIS_DATA_LETTER);
    }

    public void update() {
        // A 37-pixel square (2 × 18 + 1) centered on the element; an element at (100, 50) gets x
        // 82, y 32, and every painted offset above lies within 13 of the center.
        int padding = 18;
        bounds.setPreciseBounds(getElement().getX() - padding, getElement().getY() - padding, 2 * padding +1, 2 * padding +1);
    }
}
