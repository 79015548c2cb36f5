/*
 * Keeps an off-screen image of the viewport's visible area and paints this pane by copying from
 * that image. Each paint compares the viewport client area with the one seen last time, then grows
 * or shifts the cached image to match. It re-renders only the newly exposed strips, flushes any
 * dirty region collected from children, and finally blits the clip rectangle from the cache.
 * Children's repaint requests reach the private UpdateManager built in getUpdateManager, which
 * renders them into a temporary image and copies that into the cache. So previousBounds,
 * cacheImage and cacheGc are shared between the paint path and that manager.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GraphicsSource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;

/**
 * <code>CachedLayeredPane</code> stores cached painted area in memory.
 *
 */
public class CachedLayeredPane extends FreeformLayeredPane implements Disposable {

  /**
   * Read once when the class loads; it selects the drawImage path in copyCachedArea instead of
   * copyArea.
   */
  private static final boolean carbonPlatform = "carbon".equals(Platform.getWS());
  private Image cacheImage;
  private Image newImage;

  private GC cacheGc;
  private GC newGc;
  private Viewport viewport;
  /**
   * Viewport client area seen at the previous paint; cache pixel (0,0) stands for its top-left
   * corner.
   */
  private Rectangle previousBounds = new Rectangle();
  private Rectangle clientBounds = new Rectangle();
  private Rectangle clipBounds = new Rectangle();
  private UpdateManager updateManager = null;


  /**
   * Walks up the parent chain and remembers the first Viewport ancestor, after which it never
   * searches again. paintClientArea needs such an ancestor; without one the field stays null.
   */
  private void findViewport() {
    if (viewport == null) {
      IFigure parent;
      parent = this;
      while (parent.getParent() != null) {
        if (parent.getParent() instanceof Viewport) {
          viewport = (Viewport) parent.getParent();
          break;
        }
        parent = parent.getParent();
      }
    }
  }

  /**
   * ${@inheritDoc}
   *
   * @see org.eclipse.draw2d.Figure#paint(Graphics)
   */
  public void paint(Graphics g) {
    paintClientArea(g);
  }

  /**
   * Paints only a visible area. Stores paint result into a {@link Image}
   *
   * @param g a graphics object to paint with
   */
  protected void paintClientArea(Graphics g) {
    // find a viewport in a figure hierarchy.
    findViewport();
    viewport.getClientArea(clientBounds);
    // When the bounds are unchanged, cache maintenance is skipped; the pane only flushes pending
    // dirty regions and blits.
    if (!(clientBounds.equals(previousBounds))) {
      int deltaX = clientBounds.x - previousBounds.x;
      int deltaY = clientBounds.y - previousBounds.y;
      int deltaWidth = clientBounds.width - previousBounds.width;
      int deltaHeight = clientBounds.height - previousBounds.height;
      previousBounds.setBounds(clientBounds);
      // A new image is needed when none exists yet or when either dimension grew. When the area
      // shrinks, the larger old image is kept and only its top-left part is used.
      boolean resize = !(cacheImage != null && deltaWidth <= 0 && deltaHeight <= 0);
      if (resize) {
        newImage = new Image(null, clientBounds.width, clientBounds.height);
        newGc = new GC(newImage);
        configureGc(newGc);
        if (cacheImage != null) {
          // Old pixels are drawn shifted by the movement. Moving the client area from x=0 to x=20
          // draws the old image at -20, so old column 20 lands at new column 0.
          newGc.drawImage(cacheImage, -deltaX, -deltaY);
        }
        Utilities.dispose(cacheImage);
        Utilities.dispose(cacheGc);
        cacheImage = newImage;
        cacheGc = newGc;
      }
      else if ((deltaX != 0) || (deltaY != 0)) {
        int dstPosX = 0;
        int dstPosY = 0;
        int srcPosX = 0;
        int srcPosY = 0;
        if (deltaX > 0) {
          dstPosX += deltaX;
        }
        else {
          srcPosX -= deltaX;
        }
        if (deltaY > 0) {
          dstPosY += deltaY;
        }
        else {
          srcPosY -= deltaY;
        }
        copyCachedArea(dstPosX, dstPosY,
                Math.max(0, clientBounds.width - Math.abs(deltaX)),
                Math.max(0, clientBounds.height - Math.abs(deltaY)),
                srcPosX, srcPosY);
      }

      // The product is positive only when all four deltas are non-zero and an even number of them
      // are negative. For example, deltaX=5, deltaY=3, deltaWidth=2 and deltaHeight=1 give 30, and
      // the whole client area is re-rendered instead of strips.
      if (deltaX * deltaY * deltaWidth * deltaHeight > 0) {
        getUpdateManager().performUpdate(clientBounds);
      }
      else {
        // Each branch rebuilds clientBounds from previousBounds, which now holds the new bounds.
        // It then re-renders one strip: first the columns or rows exposed by the move, then those
        // added by growth.
        if (deltaX != 0) {
          clientBounds.setBounds(previousBounds);
          // Moving right exposes the right edge. With x=20 and width 100 after a move of 20, the
          // strip starts at 20+100-20=100 and is 20 wide. Moving left keeps the strip at the left
          // edge.
          if (deltaX > 0) clientBounds.x = clientBounds.x + clientBounds.width - deltaX;
          clientBounds.width = Math.abs(deltaX);
          getUpdateManager().performUpdate(clientBounds);
        }
        if (deltaY != 0) {
          clientBounds.setBounds(previousBounds);
          if (deltaY > 0) clientBounds.y = clientBounds.y + clientBounds.height - deltaY;
          clientBounds.height = Math.abs(deltaY);
          getUpdateManager().performUpdate(clientBounds);
        }
        if (deltaWidth > 0) {
          clientBounds.setBounds(previousBounds);
          // The width stays the full width; performUpdate clamps it to the cache, so only the last
          // deltaWidth columns are rendered.
          clientBounds.x = clientBounds.x + clientBounds.width - deltaWidth;
          getUpdateManager().performUpdate(clientBounds);
        }
        if (deltaHeight > 0) {
          clientBounds.setBounds(previousBounds);
          clientBounds.y = clientBounds.y + clientBounds.height - deltaHeight;
          getUpdateManager().performUpdate(clientBounds);
        }
      }
    }
    // Flushes regions that children marked dirty through addDirtyRegion since the last paint.
    getUpdateManager().performUpdate();
    if (cacheImage != null) {
      // resetting client bounds to previous bounds
      clientBounds.setBounds(previousBounds);
      int shiftX = -clientBounds.x;
      int shiftY = -clientBounds.y;
      g.getClip(clipBounds);
      // A cache pixel sits at its client-area position minus the client origin. So the clip
      // rectangle is read from the cache at clip minus origin and drawn at the clip itself.
      int dstPosX = shiftX + clipBounds.x;
      int dstPosY = shiftY + clipBounds.y;
      g.setAntialias(SWT.OFF);
      try {
        g.drawImage(cacheImage,
                dstPosX, dstPosY,
                clipBounds.width, clipBounds.height,
                clipBounds.x, clipBounds.y,
                clipBounds.width, clipBounds.height);
      }
      catch (IllegalArgumentException e) {
        // drawImage rejects a source rectangle outside the image; in that case nothing is drawn
        // for this paint.
        return;
      }
      finally {
        // Runs on both paths and restores the Graphics state, including the antialias setting
        // changed above.
        g.restoreState();
      }
    }
  }

  /**
   * Sets the solid, flat-capped, mitered line style used by each GC that draws into the cache or
   * its temporary images.
   */
  private void configureGc(GC gc) {
    LineAttributes attributes = gc.getLineAttributes();
    attributes.style = SWT.LINE_SOLID;
    attributes.cap = SWT.CAP_FLAT;
    attributes.join = SWT.JOIN_MITER;
    attributes.miterLimit = 4.0f;
    gc.setLineAttributes(attributes);
  }

  /**
   * Disposing resources
   */
  public void dispose() {
    Utilities.dispose(cacheImage);
    Utilities.dispose(cacheGc);

    Utilities.dispose(newImage);
    Utilities.dispose(newGc);
  }

  /**
   * Encapsulates platform specific calls
   */
  private void copyCachedArea(int destX, int destY, int width, int height, int sourceX, int sourceY) {
    if (carbonPlatform) {
      cacheGc.drawImage(cacheImage, destX, destY, width, height, sourceX, sourceY, width, height);
    } else {
      cacheGc.copyArea(destX, destY, width, height, sourceX, sourceY, false);
    }
  }


  /**
   * Draw2d figures ask their parent for an update manager, so children's repaint requests are
   * captured here instead of going straight to the canvas. The manager is created lazily and then
   * reused.
   */
  public UpdateManager getUpdateManager() {
    final CachedLayeredPane layeredPane = this;
    if (updateManager == null) {
      updateManager = new UpdateManager() {
        private Rectangle dirtyRegion = new Rectangle();
        private boolean dirty = false;
        private Rectangle tempBounds = new Rectangle();

        // Keeps one dirty rectangle as the union of all requests until an update covers it. Each
        // request is also forwarded to the parent's manager so the pane itself is repainted on
        // screen.
        public void addDirtyRegion(IFigure figure, int x, int y, int w, int h) {
          if (!dirty) {
            dirtyRegion.x = x;
            dirtyRegion.y = y;
            dirtyRegion.width = w;
            dirtyRegion.height = h;
            dirty = true;
          } else {
            dirtyRegion.union(x, y, w, h);
          }
          if (layeredPane.getParent() != null) {
            layeredPane.getParent().getUpdateManager().addDirtyRegion(layeredPane, x, y, w, h);
          }
        }

        public void addInvalidFigure(IFigure figure) {
          Rectangle r = figure.getBounds();
          addDirtyRegion(figure, r.x, r.y, r.width, r.height);
        }

        public void performUpdate() {
          if (dirty) {
            performUpdate(dirtyRegion);
          }
        }

        // Re-renders rectangle r into the cache after converting it to cache coordinates and
        // clamping it. With previousBounds x=100 and width 200, and r.x=250 with r.width=100,
        // localX is 150 and localWidth is min(100, 50)=50. Empty or negative results draw nothing.
        public void performUpdate(Rectangle r) {
          if (cacheImage != null) {
            tempBounds.setBounds(previousBounds);
            int localX = Math.min(Math.max(0, r.x - tempBounds.x), tempBounds.width);
            int localY = Math.min(Math.max(0, r.y - tempBounds.y), tempBounds.height);
            int localWidth = Math.min(r.width, tempBounds.width - localX);
            int localHeight = Math.min(r.height, tempBounds.height - localY);
            if ((localWidth * localHeight != 0) && (localWidth > 0) && (localHeight > 0)) {
              Image tempImage = new Image(cacheGc.getDevice(), localWidth, localHeight);
              GC tempGc = new GC(tempImage);
              configureGc(tempGc);
              SWTGraphics tempGraphics = new SWTGraphics(tempGc);
              // Translating by the client origin plus the local offset puts the top-left of the
              // target region at the temporary image's origin.
              tempGraphics.translate(-localX - tempBounds.x, -localY - tempBounds.y);

              tempGraphics.pushState();
              paintChildren(tempGraphics);
              tempGraphics.popState();

              tempGraphics.dispose();
              tempGc.dispose();
              // On the cocoa window system, the cache GC is recreated and reconfigured before each
              // copy.
              if ("cocoa".equals(Platform.getWS())) {
                cacheGc.dispose();
                cacheGc = new GC(cacheImage);
                configureGc(cacheGc);
              }
              cacheGc.drawImage(tempImage, 0, 0, localWidth, localHeight, localX, localY, localWidth, localHeight);
              tempImage.dispose();
            }
          }
          // The pending region is cleared only when r covers all of it; a partial update leaves it
          // dirty for the next performUpdate().
          if (r.contains(dirtyRegion)) {
            dirty = false;
          }
        }

        // The graphics source and root are ignored, because drawing always targets the cache.
        public void setGraphicsSource(GraphicsSource graphicsSource) {
        }

        public void setRoot(IFigure root) {
        }
      };
    }
    return updateManager;
  }

}
