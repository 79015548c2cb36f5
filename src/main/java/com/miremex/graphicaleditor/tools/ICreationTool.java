/*
 * A tool contract for receiving the element factory used to create elements.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.ui.ElementFactory;

public interface ICreationTool extends ITool {

    public void setElementFactory(ElementFactory elementFactory);
}
