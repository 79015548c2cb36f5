/*
 * Computes layout sizes for action charts, whose elements form chains linked by getNext, with a
 * Decision owning true and false branch chains and a loop owning a body chain, and builds two
 * editor commands over those chains. getBranchOffset relies on getBranchWidth, which recursively
 * measures how far a chain reaches to one side. getElementHeight, getDoWhileHeight and
 * getElementSpacing call each other to sum heights. setVariableNameCommand picks an unused
 * one-letter name, and createOrderingCommand moves a chain with its nested chains into one run in
 * the active object class's element order, recording what undo and redo need.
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

/**
 * Helper class for Action chart.
 */
public class ActionChartHelper {

    /**
     * Returns where a decision's branch starts relative to the decision. XOR 4 on the appearance,
     * together with swapping the branch roles, lets both sides share one switch: codes 0 and 2
     * give a positive x, codes 4 and 5 a negative x, both at half height, and any other code
     * leaves (0, height). Example: appearance 0, left true, width 60, height 40, true chain
     * measuring 30: x = 30 + 10 = 40, raised to 60 / 2 + 20 = 50, giving (50, 20).
     */
    public static Point getBranchOffset(Decision decision, boolean left) {
        Point offset = new Point(0, decision.getHeight());
        int relationship = decision.getAppearance() ^ (left ? 0 : 4);
        AbstractActionElement trueBranch = (left ? decision.getTrueAction() : decision.getFalseAction());
        AbstractActionElement falseBranch = (left ? decision.getFalseAction() : decision.getTrueAction());
        switch (relationship) {
            case 2:
                // Code 2 adds the other branch's reach first, so the true-role branch lands past
                // it.
                offset.x += getBranchWidth(falseBranch, true) + 10;
                // falls through
            case 0:
                offset.x += getBranchWidth(trueBranch, false) + 10;
                offset.x = Math.max((int) decision.getWidth() / 2 + 20, offset.x);
                offset.y /= 2;
                break;
            case 5:
                offset.x += getBranchWidth(falseBranch, false) + 10;
                // falls through
            case 4:
                offset.x += getBranchWidth(trueBranch, true) + 10;
                // Negated after the same minimum, so this mirrors codes 0 and 2.
                offset.x = -Math.max((int) decision.getWidth() / 2 + 20, offset.x);
                offset.y /= 2;
                break;
        }
        return offset;
    }

    /**
     * Returns how far a chain reaches to the side chosen by the boolean, as the maximum over all
     * elements along getNext; a null chain gives 0. Plain elements count half their width. Loops
     * count at least half width + 20, or their body's reach + 20. Decisions count the span of
     * their branches on that side, with codes 4 and up swapping the true and false roles.
     */
    public static int getBranchWidth(OMAbstractActionElement element, boolean left) {
        int width = 0;
        while (element != null) {
            if (element instanceof Decision) {
                Decision decision = (Decision) element;
                int decisionWidth = (int) decision.getWidth() / 2 + 20;
                int relationship = decision.getAppearance();
                AbstractActionElement trueBranch = (relationship < 4 ? decision.getTrueAction() : decision.getFalseAction());
                AbstractActionElement falseBranch = (relationship < 4 ? decision.getFalseAction() : decision.getTrueAction());
                int branch = 0;
                if (left) {
                    // Only the low two bits choose the layout; 3 matches no case and leaves branch
                    // at 0.
                    switch (relationship & 0x3) {
                        case 0:
                            branch = getBranchWidth(trueBranch, false) + 10;
                            // Example: decisionWidth 50, true chain reaching 30 and 25 on its two
                            // sides: max(50, 30 + 10) + 25 = 75.
                            branch = Math.max(decisionWidth, branch) + getBranchWidth(trueBranch, true);
                            break;
                        case 1:
                            branch = Math.max((int) decision.getWidth() / 2, getBranchWidth(trueBranch, true));
                            break;
                        case 2:
                            // Both branches lie on this side, so the true branch's outer reach is
                            // added to room for its inner reach, the false branch and two 10-unit
                            // gaps, but never less than the decision's own reach.
                            branch = getBranchWidth(trueBranch, true) + Math.max(decisionWidth,
                                    getBranchWidth(trueBranch, false) + getBranchWidth(falseBranch, true) + 20);
                            break;
                    }
                } else {
                    switch (relationship & 0x3) {
                        case 0:
                            branch = getBranchWidth(falseBranch, false)
                                    + Math.max(decisionWidth, getBranchWidth(falseBranch, true) + 10);
                            break;
                        case 1:
                            branch = getBranchWidth(falseBranch, false) + Math.max(decisionWidth,
                                    getBranchWidth(falseBranch, true) + getBranchWidth(trueBranch, false) + 20);
                            break;
                        case 2:
                            branch = Math.max((int) decision.getWidth() / 2, getBranchWidth(falseBranch, false));
                            break;
                    }
                }
                width = Math.max(width, branch);
            } else if (element instanceof AbstractLoop) {
                AbstractLoop loop = (AbstractLoop) element;
                int loopWidth = (int) loop.getWidth() / 2 + 20;
                loopWidth = Math.max(loopWidth, getBranchWidth(loop.getBodyAction(), left) + 20);
                width = Math.max(width, loopWidth);
            } else {
                width = Math.max(width, (int) element.getWidth() / 2);
            }
            element = (OMAbstractActionElement) element.getNext();
        }
        return width;
    }

    /**
     * Returns the vertical space an element needs together with everything it owns. A decision's
     * false column starts at its full height for codes 2 and 5, and its true column for codes 1
     * and 6, otherwise at half. Each column then adds spacing and each branch element's height
     * recursively; the taller column wins, but the result is at least height + 30. Non-do-while
     * loops do the same for their body. Other elements, do-while included, return their own
     * height, as a do-while's body is counted in getElementSpacing.
     */
    public static double getElementHeight(OMAbstractActionElement element) {
        if (element instanceof Decision) {
            Decision decision = (Decision) element;
            int relationship = decision.getAppearance();
            int decisionHeight = (int) decision.getHeight() + 30;
            int trueBranchHeight = (relationship == 2 || relationship == 5 ? (int) decision.getHeight() : (int) decision.getHeight() / 2);
            int branchHeight = trueBranchHeight + getElementSpacing(decision, decision.getFalseAction());
            OMAbstractActionElement branch = decision.getFalseAction();
            while (branch != null) {
                // The last element also adds getElementSpacing(branch, null), 20 or 30, as a
                // bottom margin.
                branchHeight += (int) getElementHeight(branch) + getElementSpacing(branch, branch.getNext());
                branch = branch.getNext();
            }
            int trueHeight = branchHeight;
            branchHeight = (relationship == 1 || relationship == 6 ? (int) decision.getHeight() : (int) decision.getHeight() / 2);
            branchHeight += getElementSpacing(decision, decision.getTrueAction());
            branch = decision.getTrueAction();
            while (branch != null) {
                branchHeight += (int) getElementHeight(branch) + getElementSpacing(branch, branch.getNext());
                branch = branch.getNext();
            }
            trueHeight = Math.max(branchHeight, trueHeight);
            return Math.max(decisionHeight, trueHeight);
        } else if (element instanceof AbstractLoop && !(element instanceof DoWhileLoop)) {
            AbstractLoop loop = (AbstractLoop) element;
            int loopHeight = (int) loop.getHeight() + 30;
            int loopBody = (int) loop.getHeight() + getElementSpacing(loop, loop.getBodyAction());
            OMAbstractActionElement bodyAction = loop.getBodyAction();
            while (bodyAction != null) {
                loopBody += (int) getElementHeight(bodyAction) + getElementSpacing(bodyAction, bodyAction.getNext());
                bodyAction = bodyAction.getNext();
            }
            return Math.max(loopHeight, loopBody);
        } else {
            return (int) element.getHeight();
        }
    }

    /**
     * Sums the loop's height, the gap to its body, and every body element with its gap, without
     * getElementHeight's height + 30 minimum.
     */
    public static int getDoWhileHeight(DoWhileLoop loop) {
        int loopBody = (int) loop.getHeight() + getElementSpacing(loop, loop.getBodyAction());
        OMAbstractActionElement bodyAction = loop.getBodyAction();
        while (bodyAction != null) {
            loopBody += (int) getElementHeight(bodyAction) + getElementSpacing(bodyAction, bodyAction.getNext());
            bodyAction = bodyAction.getNext();
        }
        return loopBody;
    }

    /**
     * Before a do-while, the gap also holds that loop's body: loop height 40 with one 50-high
     * plain body element gives getDoWhileHeight 40 + 20 + 50 + 20 = 130, so the gap is 130 - 40 +
     * 30 = 120. After an OMActionChart, or from a decision to anything but its getNext, the gap is
     * 30; otherwise it is 20.
     */
    public static int getElementSpacing(OMAbstractActionElement element, OMAbstractActionElement next) {
        if (next instanceof DoWhileLoop) {
            return getDoWhileHeight((DoWhileLoop) next) - (int) next.getHeight() + 30;
        } else if (element instanceof OMActionChart || (element instanceof Decision && element.getNext() != next)) {
            return 30;
        } else {
            return 20;
        }
    }

    /**
     * Both patterns take a type name, then whitespace or a generic argument list, then one
     * lowercase letter as group 2; a loop variable with a longer name adds nothing to the taken
     * set.
     */
    private static final Pattern declarationPattern = Pattern
            .compile("^[A-Za-z][_0-9A-Za-z]*(\\s+|\\s*<[^>]++>\\s*)([a-z])\\s*=\\s*.++$"); // e.g. ^Person (\w) = .++$
                                                                                           // and ^double (\w) =
                                                                                           // .++$

    private static final Pattern iteratorPattern = Pattern
            .compile("^[A-Za-z][_0-9A-Za-z]*(\\s+|\\s*<[^>]++>\\s*)([a-z])$"); // e.g. ^Person (\w) $ and ^int (\w) $

    /**
     * The command's execute gives target the first one-letter name not taken by a LocalVariable
     * along its getPrevious or getNext chain, or by an enclosing ForLoop. A LocalVariable gets a
     * letter from a to z; a counting ForLoop gets one from i to z, written into its three code
     * fields. Collection-iterator loops and other elements are left unchanged, as is target when
     * every letter is taken.
     */
    public static ICommand setVariableNameCommand(final OMAbstractActionElement target) {
        return new ICommand() {
            @Override
            public void execute() {
                Set<String> varNames = new HashSet<>();
                OMAbstractActionElement sibling = target.getPrevious();
                while (sibling != null) {
                    if (sibling instanceof LocalVariable) {
                        varNames.add(sibling.getName());
                    }
                    sibling = (OMAbstractActionElement) sibling.getPrevious();
                }
                sibling = target;
                while (sibling.getPrevious() != null) {
                    // A previous element whose getNext is not this element reaches the chain some
                    // other way, as a container does, so only such ForLoops contribute their
                    // variable.
                    if (sibling.getPrevious() instanceof ForLoop && sibling.getPrevious().getNext() != sibling) {
                        ForLoop fl = (ForLoop) sibling.getPrevious();
                        Matcher matcher = fl.isCollectionIterator()
                                ? iteratorPattern.matcher(fl.getItemCode().trim())
                                : declarationPattern.matcher(fl.getInitializerCode().trim());
                        if (matcher.matches()) {
                            varNames.add(matcher.group(2));
                        }
                    }
                    sibling = (OMAbstractActionElement) sibling.getPrevious();
                }
                sibling = (OMAbstractActionElement) target.getNext();
                while (sibling != null) {
                    if (sibling instanceof LocalVariable) {
                        varNames.add(sibling.getName());
                    }
                    sibling = (OMAbstractActionElement) sibling.getNext();
                }
                if (target instanceof LocalVariable) {
                    for (char i = 'a'; i <= 'z'; i++) {
                        String substr = Character.toString(i);
                        if (!varNames.contains(substr)) {
                            target.setName(substr);
                            return;
                        }
                    }
                } else if (target instanceof ForLoop) {
                    ForLoop forLoop = (ForLoop) target;
                    if (!forLoop.isCollectionIterator()) {
                        for (char i = 'i'; i <= 'z'; i++) {
                            String substr = Character.toString(i);
                            if (!varNames.contains(substr)) {
                                // For example, with i and j taken, k gives int k = 0, k < 10, k++.
                                forLoop.setInitializerCode("int " + i + " = 0");
                                forLoop.setConditionCode(i + " < 10");
                                forLoop.setIterationCode(i + "++");
                                return;
                            }
                        }
                    }
                }
            }

            public final Set<OMModel> getModels() {
                return new TreeSet<>();
            }

            @Override
            public void undo() {

            }

            @Override
            public void redo() {

            }

            @Override
            public String getCommandName() {
                return "";
            }
        };
    }

    /**
     * The command's execute moves current, its successors and all nested chains so they sit
     * together just before the element that follows firstElement in the active object class.
     * Nothing happens when current has no previous; firstElement then stays null, so undo and redo
     * do nothing.
     */
    public static ICommand createOrderingCommand(OMAbstractActionElement current) {
        return new ICommand() {

            private OMActiveObjectClass activeObjectClass;

            private OMAbstractActionElement firstElement;

            // Filled in move order; each element was put before the one added just before it, so
            // the list is the reverse of the final order.
            private List<OMAbstractActionElement> orderedElements = new ArrayList<>();

            // Holds each element's follower as it was just before that element moved, for undo.
            private HashMap<OMAbstractActionElement, OMAbstractActionElement> followingElements = new HashMap<>();

            // Successors are placed first, then the loop body, or the true branch and then the
            // false branch, each before whatever was placed last, and root goes before them all.
            // Example: chain A, B with target X: B goes before X, then A before B, giving A, B, X
            // and orderedElements [B, A]. A decision ends up followed by its false branch, then
            // its true branch, then its successors.
            private void moveSubtreeBefore(OMAbstractActionElement root, OMAbstractActionElement next) {
                if (root.getNext() != null) {
                    moveSubtreeBefore((OMAbstractActionElement) root.getNext(), next);
                }
                OMAbstractActionElement start = (OMAbstractActionElement) (root.getNext() == null ? next
                        : root.getNext());
                if (root instanceof Decision) {
                    Decision decision = (Decision) root;
                    if (decision.getTrueAction() != null) {
                        moveSubtreeBefore(decision.getTrueAction(), start);
                        start = decision.getTrueAction();
                    }
                    if (decision.getFalseAction() != null) {
                        moveSubtreeBefore(decision.getFalseAction(), start);
                        start = decision.getFalseAction();
                    }
                } else if (root instanceof AbstractLoop) {
                    AbstractLoop loop = (AbstractLoop) root;
                    if (loop.getBodyAction() != null) {
                        moveSubtreeBefore(loop.getBodyAction(), start);
                        start = loop.getBodyAction();
                    }
                }
                orderedElements.add(root);
                followingElements.put(root,
                        (OMAbstractActionElement) activeObjectClass.getFollowingElement(root));
                activeObjectClass.moveBefore(root, start);
            }

            @Override
            public void execute() {
                if (current.getPrevious() != null) {
                    activeObjectClass = (OMActiveObjectClass) current.getParent();

                    OMAbstractActionElement element = current;
                    // Steps back over plain predecessors; the first previous element whose getNext
                    // is not this element owns the chain and becomes firstElement.
                    while (element.getPrevious() != null) {
                        if (element.getPrevious().getNext() != element) {
                            firstElement = (OMAbstractActionElement) element.getPrevious();
                            break;
                        }
                        element = (OMAbstractActionElement) element.getPrevious();
                    }
                    if (firstElement == null) {
                        firstElement = (OMAbstractActionElement) element;
                    }

                    OMAbstractActionElement actionChart = (OMAbstractActionElement) activeObjectClass
                            .getFollowingElement(firstElement);
                    moveSubtreeBefore(current, actionChart);
                }
            }

            public final Set<OMModel> getModels() {
                return ModelUtilities.getAMEModels(activeObjectClass);
            }

            @Override
            public void undo() {
                if (firstElement != null) {
                    // Reverse order undoes the moves last to first, so each follower recorded at
                    // move time is in place again.
                    for (int i = orderedElements.size() - 1; i > -1; i--) {
                        OMAbstractActionElement element = orderedElements.get(i);
                        activeObjectClass.moveBefore(element, (OMAbstractActionElement) followingElements.get(element));
                    }
                }
            }

            @Override
            public void redo() {
                if (firstElement != null) {
                    // Replays execute's moves: the first recorded element goes before
                    // firstElement's follower, and each later one before the element recorded
                    // ahead of it.
                    for (int i = 0; i < orderedElements.size(); i++) {
                        OMAbstractActionElement element = orderedElements.get(i);
                        OMAbstractActionElement next = null;
                        if (i > 0) {
                            next = orderedElements.get(i - 1);
                        } else {
                            next = (OMAbstractActionElement) activeObjectClass.getFollowingElement(firstElement);
                        }
                        activeObjectClass.moveBefore(element, next);
                    }
                }
            }

            @Override
            public String getCommandName() {
                return null;
            }
        };
    }

}
