/*
 * Wraps a stacker crane system for editing and derives its drawn size from the rack storage and
 * the rail offset. Wrappers for the storage and for each crane are built lazily and cached. Crane
 * wrappers are created in model order and pointed back at this system, and selectedIndex indexes
 * into that list. applyExtraInfo chooses the selected crane from editor info, and setModel
 * re-targets the cached wrappers to a new model, dropping the crane list when the crane count
 * changes. Lengths are converted between model units and pixels against this system's origin.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.ExtraEditableInfo;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.StackerCranesExtraEditableInfo;
import com.miremex.graphicaleditor.editable.markup.AbstractEditableCrane;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemLocationEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneMastTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EditableStackerCraneSystem extends AbstractEditableCrane<StackerCraneSystem> implements IValidateable, HasExtraInfo {
    private EditableRackStorage editableStorage;
    private List<EditableStackerCrane> editableCranes;
    /**
     * Index into getEditableCranes(). getSelectedCrane throws if the list is empty or absent.
     */
    private int selectedIndex = 0;

    public EditableStackerCraneSystem(StackerCraneSystem model) {
        super(model);
    }

    @Override
    public void applyExtraInfo(ExtraEditableInfo editableInfo) {
        if (editableInfo instanceof StackerCranesExtraEditableInfo) {
            StackerCranesExtraEditableInfo info = (StackerCranesExtraEditableInfo) editableInfo;
            selectCrane(info.selectedCrane());
        }
    }

    /**
     * If the selected crane is part of this model, make it as selected crane in editor
     */
    private void selectCrane(OMStackerCrane crane) {
        //select selected crane if it is part of the system
        selectedIndex = 0;
        // A linear search that compares each wrapper's origin by reference, not with equals. A
        // crane from another system, or null, runs the index to the end of the list.
        while (selectedIndex < getEditableCranes().size() && getEditableCranes().get(selectedIndex).getOrigin() != crane) {
            selectedIndex++;
        }

        // if we get to the end then safely select first
        if (selectedIndex == getEditableCranes().size()) {
            // For example, with 3 cranes and no match the index reaches 3 and is reset to the
            // first crane.
            selectedIndex = 0;
        }
    }

    @Override
    public void setModel(AbstractModelElement model) {
        super.setModel(model);
        final StackerCraneSystem craneSystem = (StackerCraneSystem) model;

        // Only a crane list that was already built is re-targeted. Otherwise it is built later
        // from the new model.
        if (editableCranes != null) {
            if (editableCranes.size() == craneSystem.getStackerCranes().size()) {
                // With equal counts, each wrapper is rebound to the crane at the same index. This
                // keeps the wrapper objects and the selection.
                for (int i = 0; i < editableCranes.size(); i++) {
                    editableCranes.get(i).setModel((AbstractModelElement) craneSystem.getStackerCranes().get(i));
                }
            } else {
                // With a different count, the list is dropped so the next getEditableCranes call
                // rebuilds it from the new model.
                editableCranes = null;
            }

            //send change to the selected crane if index is out of bounds
            selectedIndex = selectedIndex < craneSystem.getStackerCranes().size() ? selectedIndex : 0;
        }

        // A storage wrapper that was never created stays lazy and is built from the new model on
        // demand.
        if (editableStorage != null) {
            editableStorage.setModel(craneSystem.getStorage());
        }
    }


    @Override
    public boolean validate(Set<AbstractModelElement> ignore) {
        return true;
    }

    public double getWidth() {
        OMRackStorage storageModel = getEditableStorage().getModel();
        // Width is aisles times aisle width, plus units times slot depth, plus the left and right
        // passages. For example, 2 aisles of 30 px, 4 units of 50 px and passages of 10 px each
        // give 60 + 200 + 20 = 280.
        double aislesTotalPixels = MaterialUtilities.getNumberOfAisles(storageModel) * ScaleUtilities.toPixels(storageModel, storageModel.getAisleWidth());
        // A NaN aisle total is counted as 0 so the remaining terms still produce a width.
        if (Double.isNaN(aislesTotalPixels)) {
            aislesTotalPixels = 0;
        }
        return aislesTotalPixels + storageModel.getNumberOfUnits() * ScaleUtilities.toPixels(storageModel, storageModel.getSlotDepth()) + MaterialUtilities.getLeftPassagePx(getEditableStorage().getModel()) + MaterialUtilities.getRightPassagePx(getEditableStorage().getModel());
    }

    public double getHeight() {
        // The rail offset is added on both sides. For example, a storage height of 100 with an
        // offset of 5 gives 110.
        return getEditableStorage().getHeight() + (getRailOffset() * 2);
    }

    public float getRotation() {
        return getEditableStorage().getRotation();
    }

    public double getSingleCraneWidth() {
        // The cell width is converted against the storage element's own scale. carriageWidthOf
        // reads the same value but converts it against this system's origin.
        return ScaleUtilities.toPixels(getOrigin().getStorage(), getOrigin().getStorage().getCellWidth());
    }

    public double getSingleCraneHeight() {
        return getHeight();
    }

    @Override
    public boolean intersects(AbstractModelElement element) {
        return false;
    }

    private double toPixels(IUnitValue<Double, LengthUnits> value) {
        return ScaleUtilities.toPixels(getOrigin(), value);
    }

    /**
     * The unit argument is an existing model value, used only as the unit reference for the
     * conversion.
     */
    private IUnitValue<Double, LengthUnits> toUnits(double value, IUnitValue<Double, LengthUnits> unit) {
        return ScaleUtilities.toUnits(value, getOrigin(), unit);
    }

    public double getRailOffset() {
        return railOffsetOf(model);
    }

    private double railOffsetOf(StackerCraneSystem model) {
        return toPixels(model.getRailOffset());
    }

    public void setCraneOffset(double value) {
        // The unit reference is read from the origin, while the new value is written to
        // getModel().
        getModel().setCraneOffset(toUnits(value, getOrigin().getCraneOffset()));
    }

    public void setRailOffset(double value) {
        getModel().setRailOffset(toUnits(value, getOrigin().getRailOffset()));
    }

    public double getBaseLength() {
        return baseLengthOf(model);
    }

    private double baseLengthOf(StackerCraneSystem model) {
        return toPixels(model.getBaseLength());
    }

    public void setBaseLength(double value) {
        getModel().setBaseLength(toUnits(value, getOrigin().getBaseLength()));
    }

    public double getCraneOffset() {
        return craneOffsetOf(model);
    }

    private double craneOffsetOf(StackerCraneSystem model) {
        return toPixels(model.getCraneOffset());
    }

    public double getCarriageWidth() {
        return carriageWidthOf(model);
    }

    private double carriageWidthOf(StackerCraneSystem model) {
        return toPixels(model.getStorage().getCellWidth());
    }

    public int getMastCount() {
        // The mast count is fixed by the crane type, not stored separately.
        return model.getCraneType().mastCount();
    }

    public StackerCraneMastTypeEnum getCraneType() {
        return model.getCraneType();
    }

    public EditableRackStorage getEditableStorage() {
        // Created from the model's storage on first call and then cached. It stays null when the
        // model has no storage, and getWidth, getHeight and getRotation then throw.
        if (editableStorage != null) {
            return editableStorage;
        }
        if (model.getStorage() != null) {
            editableStorage = new EditableRackStorage((RackStorage) model.getStorage());
        }
        return editableStorage;
    }

    public EditableStackerCrane getSelectedCrane() {
        // Throws IndexOutOfBoundsException when the system has no cranes.
        return getEditableCranes().get(selectedIndex);
    }

    public List<EditableStackerCrane> getEditableCranes() {
        // Built once, in model order, which setModel relies on for positional rebinding. It
        // returns null when the model has no crane list.
        if (editableCranes != null) {
            return editableCranes;
        }
        if (model.getStackerCranes() != null) {
            editableCranes = new ArrayList<>();
            // The cast through a raw List retypes the elements as OMStackerCrane without a check.
            for (OMStackerCrane crane : (List<OMStackerCrane>) (List) model.getStackerCranes()) {
                EditableStackerCrane editable = new EditableStackerCrane(crane);
                // The back-reference lets each crane read its size from this wrapper instead of
                // building a separate system wrapper.
                editable.setEditableSystem(this);
                editableCranes.add(editable);
            }
        }
        return editableCranes;
    }

    public StackerCraneIOSystemLocationEnum getInputSystemLocation() {
        return getModel().getInputSystemLocation();
    }

    public StackerCraneIOSystemLocationEnum getOutputSystemLocation() {
        return getModel().getOutputSystemLocation();
    }

    public void setInputSystemLocation(StackerCraneIOSystemLocationEnum location) {
        getModel().setInputSystemLocation(location);
    }

    public void setOutputSystemLocation(StackerCraneIOSystemLocationEnum location) {
        getModel().setOutputSystemLocation(location);
    }

}
