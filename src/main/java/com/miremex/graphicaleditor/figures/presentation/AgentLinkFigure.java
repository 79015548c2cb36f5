/*
 * Draws an agent link as a small fixed icon of gradient-shaded dots joined by lines, centred near
 * the link's x/y. A SINGLE_LINK type uses two dots and any other type uses three. Dots 0 and 1 are
 * joined by a plain line when the link is bidirectional, or by a line with a mid-way arrow when it
 * is not. In the three-dot case dots 1 and 2 are always joined. Dots are painted after the lines,
 * so they sit on top of them. update() sets a fixed 30x20 box around the position.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

public class AgentLinkFigure extends AbstractFigure
{
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Agent Link Type", "AgentLink Bidirectional" });

    private AgentLink agentLink;

    public AgentLinkFigure(AgentLink agentLink)
    {
        super(agentLink);
        this.agentLink = agentLink;
    }

    @Override
    public Set<String> getRelevantProperties()
    {
        return AgentLinkFigure.relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        graphics.setAntialias(SWT.ON);
        graphics.translate((float) this.agentLink.getX(), (float) this.agentLink.getY());
        graphics.setLineWidth(1);
        graphics.setForegroundColor(ColorConstants.darkGray);
        graphics.setBackgroundColor(ColorConstants.darkGray);

        // Dot i has radius dotSizes[i] at (posX[i], posY[i]); index 0 is green, 1 red and 2 blue.
        int pointsCount = 3;
        float[] dotSizes = new float[pointsCount];
        float[] posX = new float[pointsCount];
        float[] posY = new float[pointsCount];

        dotSizes[0] = 5.0f;
        dotSizes[1] = 4.0f;
        dotSizes[2] = 3.0f;

        posX[0] = -7.0f;
        posY[0] = 7.0f;
        posX[1] = 9.0f;
        posY[1] = 2.0f;
        posX[2] = -2.0f;
        posY[2] = -3.0f;

        Color[] darkColors = new Color[pointsCount];
        Color[] lightColors = new Color[pointsCount];
        darkColors[0] = FigureColors.AGENT_LINK_DARK_GREEN.getColor(isIgnored());
        darkColors[1] = FigureColors.AGENT_LINK_DARK_RED.getColor(isIgnored());
        darkColors[2] = FigureColors.AGENT_LINK_DARK_BLUE.getColor(isIgnored());
        lightColors[0] = FigureColors.AGENT_LINK_LIGHT_GREEN.getColor(isIgnored());
        lightColors[1] = FigureColors.AGENT_LINK_LIGHT_RED.getColor(isIgnored());
        lightColors[2] = FigureColors.AGENT_LINK_LIGHT_BLUE.getColor(isIgnored());

        // Non-standard links draw their plain lines thinner and in gray.
        if (ModelUtilities.isAgentLinkStandard(this.agentLink))
        {
            graphics.setLineWidthFloat(1.0f);
        }
        else
        {
            graphics.setLineWidthFloat(0.5f);
            graphics.setForegroundColor(ColorConstants.gray);
        }

        if (this.agentLink.getType() == AgentLinkTypeEnum.SINGLE_LINK)
        {
            // The two-dot layout moves dots 0 and 1 to (-7,3) and (9,-2), and dot 2 is never
            // drawn.
            posX[0] = -7.0f;
            posY[0] = 3.0f;
            posX[1] = 9.0f;
            posY[1] = -2.0f;

            if (!this.agentLink.isBidirectional())
            {
                // drawDirectionArrow leaves the line width at 0.5 and the foreground gray, and
                // that state carries into any segment drawn after it.
                drawDirectionArrow(graphics, posX, posY, 0, 1);
            }
            else
            {
                drawSegment(graphics, posX, posY, 0, 1);
            }

            drawEndpoint(graphics, dotSizes, posX, posY, darkColors, lightColors, 0);
            drawEndpoint(graphics, dotSizes, posX, posY, darkColors, lightColors, 1);
        }
        else
        {
            if (!this.agentLink.isBidirectional())
            {
                drawDirectionArrow(graphics, posX, posY, 0, 1);
            }
            else
            {
                drawSegment(graphics, posX, posY, 0, 1);
            }

            drawSegment(graphics, posX, posY, 1, 2);

            drawEndpoint(graphics, dotSizes, posX, posY, darkColors, lightColors, 0);
            drawEndpoint(graphics, dotSizes, posX, posY, darkColors, lightColors, 1);
            drawEndpoint(graphics, dotSizes, posX, posY, darkColors, lightColors, 2);
        }
    }

    private void drawEndpoint(
        Graphics a_graphics,
        float[] a_dotSizes,
        float[] a_posX,
        float[] a_posY,
        Color[] a_darkColors,
        Color[] a_lightColors,
        int a_index)
    {
        // The oval's box is the centre minus the radius, sized by the diameter; dot 0 at (-7,7)
        // with radius 5 fills from (-12,2) at 10x10.
        int fillX = (int) (a_posX[a_index] - a_dotSizes[a_index]);
        int fillY = (int) (a_posY[a_index] - a_dotSizes[a_index]);
        int fillWidth = (int) (2.0f * a_dotSizes[a_index]);
        int fillHeight = (int) (2.0f * a_dotSizes[a_index]);

        // Math.sqrt(1.0) is 1, so pd equals the radius and the gradient runs from the light colour
        // at the top-left corner of the box to the dark colour at the bottom-right, both at the
        // figure alpha.
        float pd = (float) (a_dotSizes[a_index] / Math.sqrt(1.0));

        Pattern pattern = new Pattern(
            null,
            a_posX[a_index] - pd,
            a_posY[a_index] - pd,
            a_posX[a_index] + pd,
            a_posY[a_index] + pd,
            a_lightColors[a_index],
            this.getAlpha(),
            a_darkColors[a_index],
            this.getAlpha());

        a_graphics.setBackgroundPattern(pattern);
        a_graphics.fillOval(fillX, fillY, fillWidth, fillHeight);

        // A new Pattern is created for each dot and disposed once its fill is done.
        pattern.dispose();
    }

    private void drawSegment(
        Graphics a_graphics,
        float[] a_posX,
        float[] a_posY,
        int a_first,
        int a_second)
    {
        a_graphics.drawLine((int) a_posX[a_first], (int) a_posY[a_first], (int) a_posX[a_second], (int) a_posY[a_second]);
    }

    private void drawDirectionArrow(
        Graphics a_graphics,
        float[] a_posX,
        float[] a_posY,
        int a_first,
        int a_second)
    {
        // The arrow sits 62% of the way from the first dot to the second. From (-7,7) to (9,2) the
        // difference is (16,-5), which puts the arrow near (2.92,3.9), pointing along the unit
        // direction of the segment.
        PrecisionPoint p1 = new PrecisionPoint(a_posX[a_first], a_posY[a_first]);
        PrecisionPoint p2 = new PrecisionPoint(a_posX[a_second], a_posY[a_second]);
        Dimension diff = p2.getDifference(p1);

        PrecisionPoint arrowP = new PrecisionPoint(p1);
        arrowP.translate(diff.getScaled(0.62));

        Vector direction = PointGeometry.normalize(new Vector(p1, p2));

        a_graphics.setLineWidthFloat(0.5f);
        a_graphics.setForegroundColor(ColorConstants.gray);

        this.drawSegment(a_graphics, a_posX, a_posY, a_first, a_second);

        // Only the last foreground colour set here, gray, and the light gray background are in
        // effect when drawArrow runs.
        a_graphics.setForegroundColor(ColorConstants.black);
        a_graphics.setBackgroundColor(ColorConstants.lightGray);
        a_graphics.setForegroundColor(ColorConstants.darkGray);
        a_graphics.setForegroundColor(ColorConstants.gray);

        DrawUtilities.drawArrow(a_graphics, arrowP, direction, 1.5, 3.5, false);
    }

    @Override
    public void update()
    {
        double markersExpand = 1.0;
        double scale = 1.0;

        double width = scale * 30.0;
        double height = scale * 20.0;

        // With scale fixed at 1.0 the box is 30x20, centred on x and on y+3. A link at (100,50)
        // gets (85,43,30,20), and expanding by 1 on each side makes it (84,42,32,22).
        this.bounds.x = (int) Math.round(agentLink.getX() * scale - width / 2.0);
        this.bounds.y = (int) Math.round(agentLink.getY() * scale - height / 2.0 + 3.0);
        this.bounds.width = (int) Math.floor(width);
        this.bounds.height = (int) Math.floor(height);

        this.bounds.expand(markersExpand, markersExpand);
    }
}
