/*
 * Three-state cycle for a clicker handle: each nextState call moves NONE to INPUT, INPUT to OUTPUT
 * and OUTPUT back to NONE.
 */
package com.miremex.graphicaleditor.operations;

public enum StackerCraneIOClickerHandleState implements ClickerHandleOperationState {
	NONE,
	INPUT,
	OUTPUT,
	;

	@Override
	public ClickerHandleOperationState nextState() {
		ClickerHandleOperationState state;
		switch (this) {
			case NONE: {
				state = INPUT;
				break;
			}
			case INPUT: {
				state = OUTPUT;
				break;
			}
			case OUTPUT: {
				state = NONE;
				break;
			}
			default:
				throw new IncompatibleClassChangeError();
		}
		return state;
	}
}
