/*
 * Builds the editor's fixed set of cursors once, in a static initializer, from GIF icons looked up
 * through the graphical editor plug-in's image manager. Every cursor comes from createCursor,
 * which scales the given hot spot by the ratio of the icon's current-zoom width to its base width,
 * except on macOS, where the unscaled data and hot spot are used. Opposite resize directions share
 * one Cursor object.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Extended list of cursors, using custom icons instead of default OS rendering of some "standard" cursors
 */
public class MireMexCursors extends Cursors {
    public static final Cursor GE_CURVE;
    public static final Cursor GE_CLONE;
    public static final Cursor GE_CROSS;
    public static final Cursor GE_FIGURE;
    public static final Cursor GE_MOVE;
    public static final Cursor GE_DENIED;
    public static final Cursor GE_NORMAL;
    public static final Cursor GE_OVER;
    public static final Cursor GE_PANNING;
    public static final Cursor GE_READY_TO_PANNING;
    public static final Cursor GE_ROTATION;
    public static final Cursor GE_HANDLE;
    public static final Cursor GE_SIZEN;
    public static final Cursor GE_SIZES;
    public static final Cursor GE_SIZEW;
    public static final Cursor GE_SIZEE;
    public static final Cursor GE_SIZENW;
    public static final Cursor GE_SIZENE;
    public static final Cursor GE_SIZESW;
    public static final Cursor GE_SIZESE;
    public static final Cursor GE_LEGEND;
    public static final Cursor GE_ADD_TO_GROUP;
    public static final Cursor GE_GRAB_OPEN_HAND;
    public static final Cursor GE_GRAB_CLOSED_HAND;

    /**
     * Resolved during class initialization, before the static block that follows, so the plug-in's
     * getDefault() must already be callable then; every icon path below is looked up through this
     * manager.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    static {
        // Hot spot coordinates are given in pixels of the unscaled icon; createCursor scales them
        // to the current zoom.
        GE_CURVE = createCursor("icons/cursors/change-curve.gif", 0, 0);
        GE_CLONE = createCursor("icons/cursors/clone.gif", 0, 0);
        GE_CROSS = createCursor("icons/cursors/cross.gif", 7, 7);
        GE_FIGURE = createCursor("icons/cursors/figure.gif", 0, 0);
        GE_MOVE = createCursor("icons/cursors/move.gif", 0, 0);
        GE_DENIED = createCursor("icons/cursors/noop.gif", 0, 0);
        GE_NORMAL = createCursor("icons/cursors/normal.gif", 0, 0);
        GE_OVER = createCursor("icons/cursors/over.gif", 0, 0);
        GE_PANNING = createCursor("icons/cursors/pan.gif", 6, 4);
        GE_READY_TO_PANNING = createCursor("icons/cursors/topan.gif", 2, 4);
        GE_ROTATION = createCursor("icons/cursors/rotation.gif", 8, 8);
        GE_HANDLE = createCursor("icons/cursors/point.gif", 0, 0);
        GE_SIZEW = createCursor("icons/cursors/rhorizontal.gif", 8, 4);
        // East and west, and likewise each opposite pair below, reference the same Cursor
        // instance, so disposing one affects both fields.
        GE_SIZEE = GE_SIZEW;
        GE_SIZEN = createCursor("icons/cursors/rvertical.gif", 4, 8);
        GE_SIZES = GE_SIZEN;
        GE_SIZENW = createCursor("icons/cursors/rdiagonal2.gif", 8, 8);
        GE_SIZESE = GE_SIZENW;
        GE_SIZENE = createCursor("icons/cursors/rdiagonal1.gif", 8, 8);
        GE_SIZESW = GE_SIZENE;
        GE_LEGEND = createCursor("icons/cursors/legend.gif", 11, 11);
        GE_ADD_TO_GROUP = createCursor("icons/cursors/addtogroup.gif", 0, 0);
        GE_GRAB_OPEN_HAND = createCursor("icons/cursors/grab-open.gif", 8, 8);
        GE_GRAB_CLOSED_HAND = createCursor("icons/cursors/grab-closed.gif", 7, 6);
    }

    /**
     * Will create a cursor from given image and hot spot coords.
     * Takes into account the display zoom factor
     */
    private static Cursor createCursor(String imageName, int hotSpotX, int hotSpotY) {
        ImageDescriptor cursorImage = imageManager.findImage(imageName);

        Image cursorImg = cursorImage.createImage();
        ImageData cursorData = cursorImage.getImageData();

        // Stays 1.0 on macOS, so hot spots pass through unchanged there.
        double zoomFactor  = 1.0;

        //on macosx the descriptor's image data is used unscaled
        if (!Platform.OS_MACOSX.equals(Platform.getOS())) {
            cursorData = cursorImg.getImageDataAtCurrentZoom();

            ImageData imageData = cursorImg.getImageData();
            // Ratio of zoomed width to base width, e.g. a 16-pixel icon at 200% zoom gives 32 / 16
            // = 2.0.
            zoomFactor = 1.0 * cursorData.width / imageData.width;
        }

        // Rounded to the nearest pixel: with zoom 1.5, hot spot (7, 7) becomes (round 10.5, round
        // 10.5) = (11, 11).
        int hotX = (int) Math.round(hotSpotX * zoomFactor);
        int hotY = (int) Math.round(hotSpotY * zoomFactor);

        // The Image was needed only to read its zoomed data; disposing it releases its OS handle
        // before the cursor is built from the ImageData.
        cursorImg.dispose();
        return new Cursor(null, cursorData, hotX, hotY);
    }
}
