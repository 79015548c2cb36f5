/*
 * Supplies cached SWT gradient patterns for diagram figures, one enum constant per figure style.
 * Each constant holds a gradient line and a light and dark color, and derives gray versions of
 * both colors when it is constructed. getPattern builds or reuses a colored gradient for a given
 * alpha, and getGrayPattern builds or reuses an opaque gray gradient. Both methods read and fill
 * the same per-constant cache.
 */
package com.miremex.graphicaleditor;

import com.miremex.util.ColorTools;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;

public enum FigurePatterns {
    SD(0, 0, 0, 14, new RGB(230, 245, 255), new RGB(169, 189, 204)),
    CUSTOM_DISTRIBUTION(-8, -8, 8, 8, new RGB(53, 205, 175), new RGB(23, 150, 105)),
    SHADOW(0, 0, 0, 14, new RGB(230, 245, 255), new RGB(169, 189, 204)),
    FUNCTION(-8, -8, 8, 8, new RGB(134, 173, 213), new RGB(94, 133, 163)),
    PLAIN_VARIABLE(-8, -8, 8, 8, new RGB(224, 152, 100), new RGB(184, 92, 0)),
    ANALYSIS_DATA(-8, -8, 8, 8, new RGB(178, 123, 246), new RGB(138, 63, 226)),
    EO(-8, -8, 8, 8, new RGB(234, 32, 32), new RGB(194, 0, 0)),
    AGENT(-8, -8, 8, 8, new RGB(128, 128, 128), new RGB(64, 64, 64)),
    DYNAMIC_EVENT(-3, 2, 13, 18, new RGB(128, 224, 128), new RGB(0, 160, 0)),
    VIEWAREA(0, 0, -20, -20, new RGB(236, 120, 45), new RGB(252, 158, 79)),
    DATABASE(-14, 0, 14, 0, new RGB(255, 183, 0), new RGB(192, 128, 0)),
    KEY_VALUE(-8, -8, 7, 7, new RGB(255, 255, 255), new RGB(224, 244, 255)),
    KEY_VALUE2(-14, 0, 14, 0, new RGB(255, 183, 0), new RGB(192, 128, 0)),
    CONNECTIVITY(-8, -8, 7, 7, new RGB(255, 255, 255), new RGB(224, 244, 255)),
    AGENT_LINK_GREEN(-12, 2, -2, 12, new RGB(100, 200, 50), new RGB(12, 121, 20)),
    AGENT_LINK_RED(4, -2, 12, 6, new RGB(240, 120, 120), new RGB(120, 13, 17)),
    AGENT_LINK_BLUE(-5, -6, 1, 0, new RGB(170, 165, 250), new RGB(20, 15, 200)),
    CONTAINER_LINK(0, 14, 0, -14, new RGB(100, 100, 100), new RGB(200, 200, 200)),
    GIS_POINT_FILL(0, 0, 0, 29, FigureConstants.GIS_POINT_FILL_RGB_LIGHT, FigureConstants.GIS_POINT_FILL_RGB_DARK),
    GIS_POINT_OUTLINE(0, 0, 0, 29, FigureConstants.GIS_POINT_OUTLINE_RGB_LIGHT, FigureConstants.GIS_POINT_OUTLINE_RGB_DARK),
    ROUTE_PROVIDER(-8, -8, 8, 8, new RGB(224, 152, 100), new RGB(184, 92, 0));


    /**
     * Start and end points of the gradient line passed to Pattern; for example, DYNAMIC_EVENT
     * shades from (-3, 2) toward (13, 18).
     */
    float x1, y1, x2, y2;
    private RGB lightColor, darkColor, grayLightColor, grayDarkColor;
    /**
     * Keyed by the alpha value, plus GRAY_PATTERN_KEY for the gray pattern, so each constant
     * creates at most one Pattern per key and returns the same object on later calls.
     */
    private Map<Integer, Pattern> patternCache = new HashMap<Integer, Pattern>();
    private static final int GRAY_PATTERN_KEY = -1;

    FigurePatterns(float x1, float y1, float x2, float y2, RGB lightColor, RGB darkColor) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        // Gray colors are computed once here, so neither getter converts colors on each call.
        grayLightColor = Utilities.getGray(lightColor);
        grayDarkColor = Utilities.getGray(darkColor);
    }

    /**
     * Looks up the cache first; on a miss it builds a two-stop gradient with the same alpha at
     * both ends and stores it before returning.
     */
    public Pattern getPattern(int alpha) {
        Pattern pattern = patternCache.get(alpha);
        if (pattern == null) {
            // alpha 0x78 is drawn with the gray colors
            if (alpha == 0x78) {
                pattern = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(grayLightColor), alpha, ColorTools.createColor(grayDarkColor), alpha);
            } else {
                pattern = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(lightColor), alpha, ColorTools.createColor(darkColor), alpha);
            }
            // Stored under the alpha itself, so later calls with 0x78 also get the gray variant
            // from the cache.
            patternCache.put(alpha, pattern);
        }
        return pattern;
    }

    /**
     * Uses the reserved key -1 rather than 0xff, so the opaque gray pattern never replaces the
     * opaque colored one that getPattern(0xff) caches.
     */
    public Pattern getGrayPattern() {
        Pattern pattern = patternCache.get(GRAY_PATTERN_KEY);
        if (pattern == null) {
            pattern = new Pattern(null, x1, y1, x2, y2, ColorTools.createColor(grayLightColor), 0xff, ColorTools.createColor(grayDarkColor), 0xff);
            patternCache.put(GRAY_PATTERN_KEY, pattern);
        }
        return pattern;
    }
}
