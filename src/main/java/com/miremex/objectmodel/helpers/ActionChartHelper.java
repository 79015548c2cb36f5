/*
 * Computes layout sizes for action charts and builds commands that edit them. getBranchOffset,
 * getBranchWidth, getElementHeight, getDoWhileHeight and getElementSpacing call one another
 * recursively. They walk element chains through getNext and descend into decision branches and
 * loop bodies. The extra height of a do-while is counted in the spacing before it rather than in
 * its own height. setVariableNameCommand picks a free one-letter name, and createOrderingCommand
 * moves an element subtree within its parent; the ordering command's undo and redo depend on the
 * anchor and lists that its execute fills in.
 */
package com.miremex.objectmodel.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Point;

public class ActionChartHelper {

	/**
	 * Returns where a branch starts relative to the decision. The y value is half the decision
	 * height when the branch goes sideways and the full height otherwise. x is positive for
	 * appearances 0 and 2 and negative for 4 and 5. Example: width 100, height 40, appearance 0,
	 * true branch holding one element 60 wide gives x = max(50+20, 30+10) = 70 and y = 20, so (70,
	 * 20).
	 */
	public static Point getBranchOffset(Decision decision, boolean trueBranch) {
		Point result = new Point(0, decision.getHeight());
		// XOR with 4 flips bit 2 for the false branch, so one switch covers both branches. Any
		// other resulting value leaves (0, height), which means the branch goes straight down.
		int appearance = decision.getAppearance() ^ ( trueBranch ? 0 : 4);
		AbstractActionElement mainBranch = trueBranch ? decision.getTrueAction() : decision.getFalseAction();
		AbstractActionElement elseBranch = trueBranch ? decision.getFalseAction() : decision.getTrueAction();
		
		switch(appearance) {
		case 0:
		case 2:
			if(appearance == 2)
				result.x += getBranchWidth(elseBranch, true) + 10;
			result.x += getBranchWidth(mainBranch, false) + 10;
			// Clears the decision shape by at least half its width plus 20, even when the branch
			// is narrow.
			result.x = Math.max((int) decision.getWidth() / 2 + 20, result.x);
			result.y /= 2;
			break;
		case 4:
		case 5:
			if(appearance == 5)
				result.x += getBranchWidth(elseBranch, false) + 10;
			result.x += getBranchWidth(mainBranch, true) + 10;
			result.x = -Math.max((int) decision.getWidth() / 2 + 20, result.x);
			result.y /=2;
		}
		
		return result;
	}
	
	/**
	 * Returns how far a chain reaches to one side of its centre line. forward picks the side: the
	 * decision cases treat the main branch as forward and the else branch as backward. The result
	 * is the maximum over every element in the chain, not a sum. Example: plain elements 80 and
	 * 120 wide give max(40, 60) = 60. A null element gives 0.
	 */
	public static int getBranchWidth(OMAbstractActionElement element, boolean forward) {
		int result = 0;
		while(element != null) {
			if(element instanceof Decision) {
				Decision next = (Decision) element;
				int width = (int) next.getWidth() / 2 + 20;
				int br = 0;
				int appearance = next.getAppearance();
				// Appearance 0 to 3 treats the true action as main and 4 to 7 the false action.
				// Only the low two bits pick the case below.
				AbstractActionElement mainBranch = appearance < 4 ? next.getTrueAction() : next.getFalseAction();
				AbstractActionElement elseBranch = appearance < 4 ? next.getFalseAction() : next.getTrueAction();
				
				// In case 3 the decision adds nothing on either side, and in each other case one
				// side grows by a nested branch width plus a 10 or 20 gap.
				if(forward) 
					switch(appearance & 3) {
					case 0:
						br = Math.max(width, getBranchWidth(mainBranch, false) + 10) + getBranchWidth(mainBranch, true);
						break;
					case 1:
						br = Math.max((int) next.getWidth() / 2, getBranchWidth(mainBranch, true));
						break;
					case 2:
						br = getBranchWidth(mainBranch, true) + Math.max(width , getBranchWidth(mainBranch, false) + getBranchWidth(elseBranch, true) + 20);
						break;
					case 3:
						br = 0;
						break;
					}
				else
					switch(appearance & 3) {
					case 0:
						br = getBranchWidth(elseBranch, false) + Math.max(width, getBranchWidth(elseBranch, true) + 10 );
						break;
					case 1:
						br = getBranchWidth(elseBranch, false) + Math.max(width, getBranchWidth(elseBranch, true) + getBranchWidth(mainBranch, false) + 20);
						break;
					case 2:
						br = Math.max((int) next.getWidth() / 2, getBranchWidth(elseBranch, false));
						break;
					case 3:
						br = 0;
						break;
					}
				result = Math.max(result, br);
			}
			else if(element instanceof AbstractLoop) {
				AbstractLoop loop = (AbstractLoop) element;
				result = Math.max(result, (int) loop.getWidth() / 2 + 20);
				// The loop-back line is placed 20 beyond the body's own extent on the same side.
				int loopBack = getBranchWidth(loop.getBodyAction(), forward) + 20;
				result = Math.max(result, loopBack);
			}
			else 
				result = Math.max(result, (int) element.getWidth() / 2);
			element = element.getNext();
		}
		return result;
	}
	
	/**
	 * Returns the vertical space an element takes, including its nested branches or loop body.
	 * Each child's height is added together with its gap to the next child. A DoWhileLoop falls
	 * through to its bare height, because getElementSpacing adds its body.
	 */
	public static double getElementHeight(OMAbstractActionElement element) {
		if(element instanceof Decision) {
			Decision decision = (Decision) element;
			int appearance = decision.getAppearance(); 
			/* Reserve 30px under the decision */
			int h = (int)decision.getHeight() + 30;
			// Appearances 2 and 5 make the false branch start below the full decision height, and
			// other appearances start it at mid height. The true branch uses 1 and 6 for the same
			// purpose.
			int hfalse = appearance != 2 && appearance != 5 ? (int)decision.getHeight() / 2 : (int)decision.getHeight();
			OMAbstractActionElement elseAction = decision.getFalseAction();
			hfalse+= getElementSpacing(decision, elseAction);
			while(elseAction != null) {
				hfalse+=getElementHeight(elseAction) + getElementSpacing(elseAction, elseAction.getNext());
				elseAction = elseAction.getNext();
			}
			
			OMAbstractActionElement mainAction = decision.getTrueAction();
			int htrue = appearance != 1 && appearance != 6 ? (int)decision.getHeight() / 2 : (int)decision.getHeight();
			htrue += getElementSpacing(decision, mainAction);
			while(mainAction != null) {
				htrue += getElementHeight(mainAction)  + getElementSpacing(mainAction, mainAction.getNext());
				mainAction = mainAction.getNext();
			}
			
			return Math.max(Math.max(h, hfalse), htrue);
		}
		else if(element instanceof AbstractLoop && !(element instanceof DoWhileLoop)) {
			AbstractLoop loop = (AbstractLoop) element;
			int h = (int)loop.getHeight() + 30;
			int hbody = (int)loop.getHeight();
			OMAbstractActionElement body = loop.getBodyAction();
			hbody += getElementSpacing(loop, body); //Let every element inside loop to have at least 20px space between them 
			while(body != null) {
				hbody += getElementHeight(body) + getElementSpacing(body, body.getNext());
				body = body.getNext();
			}			
			
			return Math.max(h, hbody);
		}
		else return (int)element.getHeight();
	}
	
	/**
	 * Returns the do-while's own height plus its whole body chain and gaps. The body chain is
	 * walked in the same way as in getElementHeight.
	 */
	public static int getDoWhileHeight(DoWhileLoop element) {
		OMAbstractActionElement body = element.getBodyAction();
		int h = (int)element.getHeight();
		h+=getElementSpacing(element, body);
		while(body != null) {
			h += getElementHeight(body) + getElementSpacing(body, body.getNext());
			body = body.getNext();
		}
		return h;
	}
	
	/**
	 * next may be null. In that case the first test fails, and the result is 30 or 20.
	 */
	public static int getElementSpacing(OMAbstractActionElement element, OMAbstractActionElement next) {
		// The gap before a do-while includes its body minus its own height, plus 30. Its body
		// therefore sits in the space above it.
		if(next instanceof DoWhileLoop)
			return getDoWhileHeight((DoWhileLoop)next) - (int)next.getHeight() + 30;
		else if(element instanceof OMActionChart || (element instanceof Decision && element.getNext() != next))
			return 30;
		else return 20;
	}
	
	/**
	 * Matches a type, optionally with generics, then a one-letter lowercase name and an
	 * initializer. Example: "int i = 0" captures "i" in group 2.
	 */
	private static final  Pattern initializerPattern = Pattern.compile( "^[A-Za-z][_0-9A-Za-z]*" +
            "(\\s+|\\s*<[^>]++>\\s*)([a-z])" +
            "\\s*=\\s*.++$");
	/**
	 * Matches a type, optionally with generics, followed by a one-letter lowercase name only.
	 * Example: "Item<Foo> x" captures "x" in group 2.
	 */
	private static final Pattern collectionIteratorPattern = Pattern.compile("^[A-Za-z][_0-9A-Za-z]*" +
            "(\\s+|\\s*<[^>]++>\\s*)([a-z])$");
	/**
	 * Returns a command that names a new LocalVariable or ForLoop with the first letter no nearby
	 * element uses.
	 */
	public static ICommand setVariableNameCommand(final OMAbstractActionElement element) {
		return new ICommand() {
			
			@Override
			public void undo() {
			}
			
			@Override
			public void redo() {
				
			}
			
			@Override
			public void execute() {
				//Pick a free single-letter variable name for the element
				Set<String> occupied = new HashSet<String>();
				// Collects LocalVariable names from the whole getPrevious chain, which includes
				// containers reached when a chain's first element points back to them.
				OMAbstractActionElement current = element.getPrevious();
				while(current != null) {
					if(current instanceof LocalVariable)
						occupied.add(current.getName());
					current = current.getPrevious();
				}
				
				current = element;
				while(current.getPrevious() != null) {
					// A previous ForLoop whose getNext is not current is one whose body current
					// lies in. Its loop letter is therefore taken.
					if(current.getPrevious() instanceof ForLoop && current.getPrevious().getNext() != current) {
						ForLoop forLoop = (ForLoop) current.getPrevious();
						Matcher m = forLoop.isCollectionIterator() ? 
								collectionIteratorPattern.matcher(forLoop.getItemCode().trim()) : 
								initializerPattern.matcher(forLoop.getInitializerCode().trim());
						if(m.matches())
							occupied.add(m.group(2));
					}
					current = current.getPrevious();
				}
				
				current = element.getNext();
				while(current != null) {
					if(current instanceof LocalVariable)
						occupied.add(current.getName());
					current = current.getNext();
				}
				
				if(element instanceof LocalVariable) {
					// If all 26 letters are taken, the name is left unchanged.
					for(char i = 'a'; i <= 'z'; i++) {
						if(!occupied.contains(Character.toString(i))) {
							element.setName(Character.toString(i));
							break;
						}
					}
				}
				else if(element instanceof ForLoop) {
					ForLoop forLoop = (ForLoop) element;
					if(!forLoop.isCollectionIterator()) {
						// Loop counters start from 'i'. Example: if 'i' is taken, 'j' gives "int j
						// = 0", "j < 10" and "j++".
						for(char i = 'i'; i <= 'z'; i++) {
							if(!occupied.contains(Character.toString(i))) {
								forLoop.setInitializerCode("int " + i + " = 0");
								forLoop.setConditionCode(Character.toString(i) + " < 10");
								forLoop.setIterationCode(Character.toString(i) + "++");
								break;
							}
						}
					}
				}
			}
			
			public final Set<OMModel> getModels() {
				return new TreeSet<OMModel>();
			}
			
			@Override
			public String getCommandName() {
				return "";
			}
		};
	}
	
	/**
	 * Returns a command that moves the element, its following chain and all nested branches and
	 * bodies in front of whatever follows the anchor in parent.
	 */
	public static ICommand createOrderingCommand(final OMAbstractActionElement element) {
		return new ICommand() {
			
			private OMActiveObjectClass parent;
			private List<OMAbstractActionElement> currentElements = new ArrayList<OMAbstractActionElement>();
			private HashMap<OMAbstractActionElement, OMAbstractActionElement> old = new HashMap<OMAbstractActionElement, OMAbstractActionElement>();
			@Override
			public void undo() {
				// anchor stays null when execute returned early. Each element is restored in
				// reverse of recording order, before the element that followed it.
				if(anchor != null) {
					for(int i = currentElements.size() - 1; i > -1; i--) {
						OMAbstractActionElement e = currentElements.get(i);
						parent.moveBefore(e, old.get(e));
					}
				}
			}

			private OMAbstractActionElement anchor;
			@Override
			public void execute() {
				// An element with no previous element is not moved, and anchor stays null.
				if(element.getPrevious() == null) return;
				
				parent = (OMActiveObjectClass) element.getParent();
				OMAbstractActionElement current = element;
				// Stops at the first previous element whose getNext is not current, which is the
				// decision or loop containing this chain. If there is none, the chain's first
				// element becomes the anchor.
				while(current.getPrevious() != null) {
					if(current.getPrevious().getNext() != current) {
						anchor = current.getPrevious();
						break;
					}
					else current = current.getPrevious();
				}
				
				if(anchor == null) 
					anchor = current;
				
				moveWithChildren(element, (OMAbstractActionElement) parent.getFollowingElement(anchor));
			}
			
			// Moves the chain from current in post-order. The rest of the chain goes first, then
			// the false and true branches or the loop body, and current goes last. Each part is
			// handed to moveBefore with the target s that was moved just before it.
			private void moveWithChildren(OMAbstractActionElement current, OMAbstractActionElement next) {
				if(current.getNext() != null)
					moveWithChildren(current.getNext(), next);
				
				// The last element of a chain is placed before next, and every other element
				// before its own successor.
				OMAbstractActionElement s = current.getNext() == null ? next : current.getNext();
				
				if(current instanceof Decision) {
					Decision decision = (Decision) current;
					if(decision.getTrueAction() != null) {
						moveWithChildren(decision.getTrueAction(), s);
						s = decision.getTrueAction();
					}
					if(decision.getFalseAction() != null) {
						moveWithChildren(decision.getFalseAction(), s);
						s = decision.getFalseAction();
					}
				}
				else if(current instanceof AbstractLoop) {
					AbstractLoop loop = (AbstractLoop) current;
					if(loop.getBodyAction() != null) {
						moveWithChildren(loop.getBodyAction(), s);
						s = loop.getBodyAction();
					}
				}
				
				// The recording order puts later-placed elements first. redo rebuilds the order by
				// placing each element before the one recorded just before it.
				currentElements.add(current);
				old.put(current, (OMAbstractActionElement) parent.getFollowingElement(current));
				parent.moveBefore(current, s);
			}

			@Override
			public void redo() {
				if(anchor != null)  {
					for(int i = 0; i < currentElements.size(); i++) {
						OMAbstractActionElement e = currentElements.get(i);
						// The first recorded element goes before whatever currently follows the
						// anchor, as in execute.
						OMAbstractActionElement after = i > 0 ? currentElements.get(i - 1) : (OMAbstractActionElement) parent.getFollowingElement(anchor);
						parent.moveBefore(e, after);
					}
				}
			}

			@Override
			public String getCommandName() {
				return null;
			}

			public final Set<OMModel> getModels() {
				return ModelUtilities.getAMEModels(parent);
			}
		};
	}
}
