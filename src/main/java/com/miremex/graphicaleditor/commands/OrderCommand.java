/*
 * Changes the stacking order of selected sibling elements within their parent's animation layer:
 * one step forward or backward, or all the way to front or back. The constructor scans the layer
 * list once. It collects the selected elements in layer order, notes their unselected neighbours,
 * picks the element they will be moved before, and saves each element's current follower. execute
 * moves every selected element before that target, and undo moves them back before their saved
 * followers in reverse order.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Command changes ordering of graphical elements on the same layer. 
 */
public class OrderCommand extends AbstractCommand
{
	public static final int BRING_FORWARD = 1;
	public static final int BRING_TO_FRONT = 2;
	public static final int SEND_TO_BACK = 3;
	public static final int SEND_BACKWARD = 4;
  
  private List<AbstractModelElement> elements;
	private List<AbstractModelElement> followingElements;
	private AbstractModelElement targetElement;
  private boolean noChange = false;
  
  private IOrderableContainer container3 = null;
  
  public OrderCommand(
		  AbstractContainerElement container,
			Collection<AbstractModelElement> aElements, 
			int convertCode) {
		super(container);
		if (aElements == null || aElements.size() == 0)
			throw new IllegalArgumentException("One or more elements should be specified.");
		// The parent of the first element is used as the container for all of them.
		container3 = (IOrderableContainer)aElements.iterator().next().getParent();
		elements = new ArrayList<AbstractModelElement>(aElements.size());
		AbstractModelElement before1 = null;
		AbstractModelElement before2 = null;
		AbstractModelElement after = null;
		boolean inside = false;
		// The scan sets three markers. before1 is the last unselected element before the first
		// selected one. before2 is the first unselected element sitting in a gap between selected
		// ones. after is the first unselected element after the last selected one. Example: for
		// [A, S1, B, S2, C] with S1 and S2 selected, before1=A, before2=B and after=C.
		for (AbstractModelElement current : (List<AbstractModelElement>) (List) container3.getAnimationLayerElements()) {
				if (aElements.contains(current)) {
					if (inside && after != null) {
						if (before2 == null)
							before2 = after;
						after = null;
					}
					inside = true;
					elements.add(current);
				}
				else 
					if (inside) {
						if (after == null)
							after = current;
					}
					else before1 = current;
		}
		// The target is the element just before the selection, or the first gap element when the
		// selection starts the list. If neither exists, nothing changes.
		if (convertCode == SEND_BACKWARD) {
			targetElement = before1 != null ? before1 : before2;
      
      if (targetElement == null)
        noChange = true;
		}
		else if (convertCode == BRING_FORWARD){
			// Moving before the element that follows `after` places the selection just past
			// `after`. Nothing changes when the selection is already contiguous at the end.
			targetElement = after != null ? container3.getFollowingElement(after) : null;
      
      if (after == null && before2 == null)
        noChange = true;
		}
		else if (convertCode == BRING_TO_FRONT){
      if (after == null && before2 == null)
        noChange = true;
			targetElement = null;
		}
		else // SEND_TO_BACK
    { 
      if (before1 == null && before2 == null)
        noChange = true;
			// The target is the first layer element when anything precedes the selection;
			// otherwise it is the first gap element.
			targetElement = before1 != null ? (AbstractModelElement) container3.getAnimationLayerElements().get(0) : before2;
		}
    
    // Followers are recorded only when something will move; otherwise followingElements stays null
    // and executeInStack never runs the command.
    if (!noChange) {
      followingElements = new ArrayList<AbstractModelElement>(elements.size());
      for(int i = 0; i < elements.size(); i++) {
        followingElements.add(container3.getFollowingElement(elements.get(i)));
      }
    }
	}
	
	@Override
	public void execute() {
		for (int i = 0; i < elements.size(); i++) {
			container3.moveBefore(elements.get(i), targetElement);
		}
	}
	
	@Override
	public void redo() {
		execute();
		super.redo();
	}
	
	@Override
	public void undo() {
		// Restoring from the last element backwards means that each saved follower, which may
		// itself be a selected element, is already back in place.
		int i = elements.size() - 1; 
		while (i >= 0) {
			container3.moveBefore(elements.get(i), followingElements.get(i));
			i--;
		}
		super.undo();
	}
	
  @Override
  public void executeInStack() {
    // Commands that would change nothing are never pushed onto the stack.
    if(!noChange)
      super.executeInStack();
  }
  
  @Override
  protected void redoEpilogue() {
	  // After redo or undo, the moved elements are selected again in the viewer.
	  getOpenedEditor().getViewer().setSelectionToElements(elements, true);
  }
  
  @Override
  protected void undoEpilogue() {
	  getOpenedEditor().getViewer().setSelectionToElements(elements, true);
  }
}
