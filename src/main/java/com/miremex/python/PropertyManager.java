/*
 * Connects Python scripts to model element properties, reading and writing them by key. A read
 * resolves which element owns the key and under what name, fetches the value from a property
 * source, and turns it into Python-friendly forms: arrays, code values and wrapped elements. A
 * write converts the Python value to match the type of the current value, validates it, checks the
 * rack storage rules, and runs a property change command on the display thread. Names of
 * embedded-object and library-controlled parameters become indexed parameter keys, the latter on
 * the library controller. The shared Wrapper converts elements to and from their Python wrappers.
 */
package com.miremex.python;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageServiceTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public class PropertyManager {

	/**
	 * Used both to unwrap elements passed in from Python and to wrap elements returned to it.
	 */
	private final Wrapper wrapper;

	public PropertyManager(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	@PythonAPI
	public ICodeValue getCodeValue(String code) {
		return new CodeValue(code);
	}

	@PythonAPI
	public ICodeUnitValue getCodeUnitValue(String code, String unit) {
		return new CodeUnitValue(code, getUnitEnum(unit));
	}

	@PythonAPI
	public IUnitValue getUnitValue(Object value, String unit) {
		return (IUnitValue) new UnitValue(value, getUnitEnum(unit));
	}

	@PythonAPI
	public OMPointList<OMPoint3D> getPointsList(Double[] points) {
		// The input is a flat run of x, y, z triplets, so [1,2,3,4,5,6] gives the points (1,2,3)
		// and (4,5,6); a length that is not a multiple of three reads past the end and throws.
		GPointList3D result = new GPointList3D(points.length);

		for (int i = 0; i < points.length; i += 3) {
			double x = points[i];
			double y = points[i + 1];
			double z = points[i + 2];

			result.addPointByRef(new GVector3DImpl(x, y, z));
		}

		return (OMPointList) result;
	}

	@PythonAPI
	public Object getPropertyValue(PythonOMElementWrapper wrapper, String property) {
		// Refreshes the wrapped element before reading, so the value comes from the element's
		// current state.
		return getPropertyValue(this.wrapper.unwrapElementWithRefresh(wrapper), property);
	}

	/**
	 * The mapped key is used only to convert and validate the value; the command itself is still
	 * built with the name resolved by getActualProperty.
	 */
	private String unwrapCustomSetterProperty(OMAbstractModelElement activeElement, String property) {
		// Transforms custom rack storage setters to their corresponding primitive property
		if (activeElement instanceof OMRackStorage && property.equals("STORAGE_SERVICE_TYPE_CUSTOM_PY"))
			return "STORAGE_SERVICE_TYPE";

		return property;
	}

	@PythonAPI
	public void setProperty(PythonOMElementWrapper wrapper, String property, Object pythonValue) {
		try {
			OMAbstractModelElement activeElement = this.wrapper.unwrapElementWithRefresh(wrapper);
			// The runnable passed to syncExec cannot throw checked exceptions, so any failure is
			// stored here and rethrown once syncExec returns.
			AtomicReference<Exception> outerException = new AtomicReference<>();

			// syncExec runs the change on the display thread and blocks the calling thread until
			// it finishes.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				try {
					var pair = getActualProperty(activeElement, property);
					var newProperty = pair.getSecond();
					var newElement = pair.getFirst();
					var haskey = unwrapCustomSetterProperty(newElement, property);

					var value = convertPythonValue(pythonValue, haskey, newElement);

					// The validator receives a string, and unit values are reduced to their bare
					// value, so a unit value passes only its value's text, not its unit.
					var stringValue =

							value == null ? null :
							switch (value) {
								case IUnitValue iUnitValue -> iUnitValue.getValue().toString();
								case ICodeUnitValue iCodeUnitValue -> ((ICodeUnitValue) value).getValue().toString();
								default -> value.toString();
	                        };

					// Status is compared by identity, so any status object other than the shared
					// OK instance rejects the value.
					var status = UserInputValidator.validatePropertyValue(newElement, haskey, stringValue);
					if (status != Status.OK_STATUS)
						throw new IllegalArgumentException(status.getMessage());

					// Stacker cranes are allowed only with selective racks, and this is checked
					// from both sides: changing the rack type and changing the service type.
					if (newElement instanceof OMRackStorage rackStorage) {
						if (haskey.equals("RACK_TYPE") && rackStorage.getServiceType() == StorageServiceTypeEnum.STACKER_CRANES && value != RackTypeEnum.SELECTIVE)
							throw new IllegalArgumentException(GraphicalEditorMessages.be);
						else if (haskey.equals("STORAGE_SERVICE_TYPE") && rackStorage.getRackType() != RackTypeEnum.SELECTIVE && value == StorageServiceTypeEnum.STACKER_CRANES)
							throw new IllegalArgumentException(GraphicalEditorMessages.be);
					}

					var command = PropertyChangeCommandFactory.createCommand(newElement, newProperty, value);
					// Property sheet notifications are switched off while the command runs, and
					// the finally block switches them back on even if execute throws.
					PropertySheetPage.disableNotifications = true;
					try {
						MiremexWorkspace.getCommandStack().execute(command);
					} finally {
						PropertySheetPage.disableNotifications = false;
					}
				} catch (ClassCastException e) {
					// A failed cast anywhere in conversion or command creation is reported to
					// Python as a wrong value type.
					outerException.set(new InvalidPropertyTypeException());
				} catch (Exception e) {
					outerException.set(e);
				}
			});

			if (outerException.get() != null)
				throw outerException.get();
		} catch (Throwable e) {
			// Checked and unchecked throwables leave this method unchanged, without being
			// declared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Expects "EnumClass.CONSTANT", where the class lives in UnitType's package; "Foo.BAR" loads
	 * that package's Foo and returns its BAR constant. A string without a dot, or an unknown class
	 * or constant, throws.
	 */
	private IUnitEnum getUnitEnum(String unitValue) {
		try {
			var arr = unitValue.split("\\.");
			var clazz = (Class<?>) UnitType.class;
			return (IUnitEnum) Enum.valueOf((Class) clazz.getClassLoader().loadClass(clazz.getPackageName() + "." + arr[0]), arr[1]);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The index counts every parameter, matched or not: if the third parameter has the name, the
	 * result is "Parameter Value 2". It returns null when no name matches.
	 */
	private String getActualProperty(Iterable<? extends OMParameter> parameters, String property) {
		var paramCounter = 0;
		for (var parameter : parameters) {
			if (parameter.getName().equals(property))
				return String.format("%s%s", "Parameter Value ", paramCounter);
			paramCounter++;
		}

		return null;
	}

	private String getLCEActualPropertyName(ILibraryControlledElement lceElement, String property) {
		// The parameters come from the active object class that the element's library controller
		// refers to.
		var parameters = ((OMActiveObjectClass) lceElement.getLibraryController().getAocReference().getElement()).getParameters();
		return getActualProperty(parameters, property);
	}

	private String getEOActualPropertyName(OMEmbeddedObject eoElement, String property) {
		// Keeps the order of the param values, so the computed index lines up with their
		// positions.
		var parameters = eoElement.getParamValues().stream()
			.map(param -> param.getParameter())
			.collect(Collectors.toList());
		return getActualProperty(parameters, property);
	}

	/**
	 * An embedded object keeps itself as owner, while a library-controlled element hands the
	 * property to its library controller; an unmatched name falls back to the element and the key
	 * unchanged.
	 */
	private Pair<OMAbstractModelElement, String> getActualProperty(OMAbstractModelElement activeElement, String property) {
		if (activeElement instanceof OMEmbeddedObject eoElement) {
			var eoProperty = getEOActualPropertyName(eoElement, property);
			if (eoProperty != null)
				return new Pair<>(activeElement, eoProperty);
		}

		else if (activeElement instanceof ILibraryControlledElement lceElement) {
			var lceProperty = getLCEActualPropertyName(lceElement, property);
			if (lceProperty != null)
				return new Pair<>(lceElement.getLibraryController(), lceProperty);
		}

		return new Pair<>(activeElement, property);
	}

	private Object getPropertyValue(OMAbstractModelElement element, String key) {
		var newProperty = getActualProperty(element, key);
		if (newProperty == null)
			return null;

		// The property source is built for the resolved owner, which may differ from the element
		// that was passed in.
		var source = OMBasicWorkPreferences.getPropertySourceFactory().createPropertySource(newProperty.getFirst());
		var value = source.getPropertyValue(newProperty.getSecond());
		return convertPropertyValue(value, newProperty.getSecond());
	}

	/**
	 * Works recursively: iterables and arrays become Object arrays of converted items, entity code
	 * values become plain code values, and model elements are wrapped for Python.
	 */
	private Object convertPropertyValue(Object value, String property) {
		if (value == null)
			return null;

		if (Iterable.class.isAssignableFrom(value.getClass())) {
			var list = new ArrayList<>();
			for (var item : (Iterable<?>) value) {
				if ("LINKS_LENGTH".equals(property))
					list.add(convertPropertyValue(((RobotLink) item).getLength(), property));
				else
					list.add(convertPropertyValue(item, property));
			}

			return list.toArray(Object[]::new);
		}
		else if (value.getClass().isArray()) {
			var srcArray = (Object[]) value;
			var convertedArray = new Object[srcArray.length];

			for (var i = 0; i < srcArray.length; i++)
				convertedArray[i] = convertPropertyValue(srcArray[i], property);

			return convertedArray;
		}
		else if (value instanceof EntityCodeValue entityCodeValue)
			return new CodeValue(entityCodeValue.getCode());
		else if (value instanceof OMAbstractModelElement) {
			return wrapper.wrap((OMAbstractModelElement) value);
		}

		return value;
	}

	/**
	 * The property's current value decides the conversion. When it is null, the Python value is
	 * passed through as is, except that element wrappers are still unwrapped.
	 */
	private Object convertPythonValue(Object value, String property, OMAbstractModelElement activeElement) {
		var convertedValue = value;
		// Reads through the same conversion as Python reads do, so lists arrive as arrays and
		// elements arrive wrapped.
		var currentValue = getPropertyValue(activeElement, property);

		if (currentValue != null || value instanceof PythonOMElementWrapper) {
			// With no current value, only the element-wrapper branch can apply, because
			// Object.class is neither an enum, Date nor Float.
			Class clazz = currentValue != null ? currentValue.getClass() : Object.class;

			if (clazz.isEnum()) {
				// Takes either "NAME" or "Type.NAME"; "RackTypeEnum.SELECTIVE" is reduced to
				// "SELECTIVE" before the lookup.
				var stringValue = value.toString();
				var stringPieces = stringValue.toString().split("\\.");
				if (stringPieces.length > 1)
					stringValue = stringPieces[1];
				convertedValue = Enum.valueOf(clazz, stringValue);
			}

			else if (clazz == java.util.Date.class) {
				convertedValue = new Date(value.toString());
			}
			else if (clazz == Float.class) {
				convertedValue = Float.valueOf(value.toString());
			}
			else if (value instanceof PythonOMElementWrapper) {
				try {
					convertedValue = wrapper.unwrapElementWithRefresh((PythonOMElementWrapper)value);
				} catch (ElementNotFoundException e) {
					// ElementNotFoundException is wrapped because the caller declares no checked
					// exceptions.
					throw new RuntimeException(e);
				}
			}

			else if ("LINKS_LENGTH".equals(property)) {
				if (value instanceof Object[]) {
					var params = (Object[]) value;

					var result = new ArrayList<>();

					for (var i = 0; i < params.length; i++) {
						result.add(new RobotLink("Link " + i, (double)params[i]));
					}

					return result;
				};
			}
		}

		return convertedValue;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure, the cast to T does nothing at runtime, so the original throwable
		// propagates; the RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
