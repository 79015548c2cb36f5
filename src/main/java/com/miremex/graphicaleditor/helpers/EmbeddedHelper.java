/*
 * Keeps static registries of canvas viewers and standalone figures, so that the figure drawn for
 * an embedded object or its presentation can be found from the model element alone. Callers add
 * and remove viewers and figures explicitly. A lookup queries each registered viewer's figure
 * manager in turn. For embedded objects only, it falls back to scanning the registered figures by
 * identity. clearFigures disposes the disposable figures and empties the figure list, but leaves
 * the viewers in place.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.presentation.EmbeddedObjectPresentationFigure;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;

import java.util.ArrayList;

public class EmbeddedHelper {
  /**
   * Plain lists are used, so the same viewer or figure may be registered twice. remove takes out
   * only the first matching occurrence.
   */
  private static ArrayList<FigureCanvasViewer> viewers = new ArrayList<FigureCanvasViewer>();
  private static ArrayList<AbstractFigure> figures = new ArrayList<AbstractFigure>();

  /**
   * Viewers are searched in registration order, and the first viewer holding a matching figure
   * wins; then the registered figures, for the one built for that object.
   */
  public static EmbeddedObjectFigure findObjectFigure(EmbeddedObject embo) {
    for(FigureCanvasViewer v : viewers) {
      FigureManager fm = v.getFigureManager();
      if(fm != null) {
        AbstractFigure f = fm.getFigureByModelElement(embo);
        if(f != null && (f instanceof EmbeddedObjectFigure)) {
          return (EmbeddedObjectFigure)f;
        }
      }
    }
    for(AbstractFigure f : figures) {
      if(f != null && (f instanceof EmbeddedObjectFigure) && ((EmbeddedObjectFigure)f).getEmbeddedObject() == embo) {
        return (EmbeddedObjectFigure)f;
      }      
    }
    return null;
  }

  /**
   * Unlike findObjectFigure, this lookup checks only the viewers, never the registered figures. It
   * returns null when no viewer has a matching presentation figure.
   */
  public static EmbeddedObjectPresentationFigure findPresentationFigure(EmbeddedObjectPresentation eop) {
    for(FigureCanvasViewer v : viewers) {
      FigureManager fm = v.getFigureManager();
      AbstractFigure f = fm.getFigureByModelElement(eop);
      if(f != null && (f instanceof EmbeddedObjectPresentationFigure)) {
        return (EmbeddedObjectPresentationFigure)f;
      }      
    }
    return null;
  }

  public static void registerViewer(FigureCanvasViewer v) {
    viewers.add(v);
  }

  public static void unregisterViewer(FigureCanvasViewer v) {
    viewers.remove(v);
  }
  

  public static void registerFigure(AbstractFigure f) {
    figures.add(f);
  }

  public static void unregisterFigure(AbstractFigure f) {
    figures.remove(f);
  }
  
  /**
   * Every registered figure is removed, whether or not it implements Disposable; only the
   * disposable ones get dispose called first.
   */
  public static void clearFigures() {
    for(AbstractFigure f : figures) {
      if(f instanceof Disposable) {
        ((Disposable)f).dispose();        
      }
    }
    figures.clear();
  }
}
