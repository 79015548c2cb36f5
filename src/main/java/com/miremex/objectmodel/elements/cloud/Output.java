package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An output of the agent type: a value its runs report (shown as an output icon).
 */
public class Output extends AbstractGraphicalElement implements OMOutput {
}
