/*
 * Builds the feedback figure for an editable. Variables are dispatched first on their variable
 * type code to a specific feedback class. Everything else, including variables with other codes,
 * is looked up in the inherited feedbacks map by walking from the editable's class up through its
 * superclasses, so the nearest registered class wins. A null result means nothing matched.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.feedbacks.model.AuxVariableFeedback;
import com.miremex.graphicaleditor.feedbacks.model.CollectionVariableFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ModelElementFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ParameterFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ShadowFeedback;
import com.miremex.graphicaleditor.feedbacks.model.StockFeedback;

import java.util.function.Function;

public class FeedbackFactory extends AbstractFactory
{
	private FeedbackFactory()
	{
		// creation should be done only via static methods
	}

	public static IFeedback createFeedback(IEditable editable)
	{
		if(editable instanceof EditableVariable){
			int changeableVarType = ((EditableVariable) editable).getVariableType();
			// Codes 3 and 6 cast to EditableConnectableVariable and code 5 casts to EditableStock,
			// so a variable with one of these codes that is not of that type throws
			// ClassCastException.
			if (changeableVarType == 1){
				return new CollectionVariableFeedback((EditableVariable)editable);
			} else if (changeableVarType == 4){
				return new AuxVariableFeedback((EditableVariable)editable);
			} else if (changeableVarType == 2) {
				return new ParameterFeedback((EditableVariable)editable);
			} else if (changeableVarType == 3) {
				return new ModelElementFeedback((EditableConnectableVariable) editable);
			}else if (changeableVarType == 5) {
				return new StockFeedback((EditableStock) editable);				
			}else if (changeableVarType == 6) {
				return new ShadowFeedback((EditableConnectableVariable) editable);
			}
						
		}

		// For example, an EditableStock with an unmatched code is tried as EditableStock, then
		// EditableConnectableVariable, and so on up to Object.
		for (Class<?> clazz = editable.getClass(); clazz != null; clazz = clazz.getSuperclass())
		{
			Function function = feedbacks.get(clazz);
			if (function != null)
			{
				return (IFeedback) function.apply(editable);
			}
		}

		return null;
	}

	public static IFeedback createShadowFeedback(IEditable editable)
	{
		// Flows get an AuxVariableFeedback as their shadow; every other editable gets its normal
		// feedback.
		if (editable instanceof EditableFlow){
			return new AuxVariableFeedback((AbstractGraphicalEditable) editable);
		}else {
			return createFeedback(editable);
		}
	}
}
