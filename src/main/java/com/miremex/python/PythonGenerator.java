/*
 * Generates the source text of two Python modules from the element classes listed in
 * ElementManager.availableItems: one holds a class per element plus a dispatching wrap function,
 * the other holds StrEnum classes. createPythonLib must run before getClassesText or getEnumsText,
 * because it fills classesMap, classTexts and enumsMap, which those methods only format. For each
 * element class it turns section-filtered annotated fields, and then the parameters of the
 * matching OM class's active object class, into getter and setter pairs. Each pair is built from a
 * FieldTypeDescriptor whose SupportedTypes value supplies the Python type hints and the value
 * conversion expressions. Enums those properties refer to are registered along the way, one per
 * class name.
 */
package com.miremex.python;

import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.util.SectionName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PythonGenerator {
    // Constant values
    private static final String OM_PREFIX = "OM";
    /**
     * Parent class for every generated class except those built for EmbeddedObject and
     * ActiveObjectClass themselves; it must match the name imported in FILE_TEMPLATE and used by
     * its fallback case.
     */
    private static final String BASE_CLASS_NAME = "BaseWorkspaceElement";

    /**
     * Any field whose Java name starts with this prefix is skipped in createPythonLib, even if it
     * passes the section filter.
     */
    private static final String FAKE_PREFIX = "fake";

    // File parts templates
    private final String ENUM_FILE_TEMPLATE = """
            from enum import StrEnum

            """;
    /**
     * The match cases come from the keys of classesMap, so a Python wrapper is picked only when
     * item.typeName() equals the generated class name; any other type name falls back to a plain
     * BaseWorkspaceElement.
     */
    private final String FILE_TEMPLATE = """
            from __future__ import annotations
            from datetime import datetime
            from functools import reduce
            from typing import List, Tuple

            from ..BaseWorkspaceElement import BaseWorkspaceElement
            from .GeneratedEnums import *

            %s

            class GeneratedClasses:
            	def wrap(workspace, item):
            		if item is None:
            			return None
            		match item.typeName():
            %s
            			case _:
            				return BaseWorkspaceElement(workspace, item)

            """; // 1. All classes text (String.join). 2. Class matches.
    /**
     * wrapCaseFor passes the same title to both placeholders, so the matched type name and the
     * Python class name are always identical.
     */
    private final String CLASS_CASE_TEMPLATE = """
            			case '%s':
            				return %s(workspace, item)
            """; // 1. Type name. 2. Class name.
    /**
     * create() passes the class name as the element type to createElement, since the constructable
     * branch of createClass fills all four slots with className.
     */
    private final String CLASS_TEMPLATE = """
            class %s(%s):
            	def create(parent: BaseWorkspaceElement):
            		return %s(parent.pyWorkspace, parent.workspace.getElementManager().createElement(parent.item, '%s'))

            	def __init__(self, workspace, item):
            		super().__init__(workspace, item)

            """; // 1. This class name. 2. BaseClassName class. 3. This class name. 4. Item name.
    /**
     * Used for classes in NON_CONSTRUCTABLE_CLASSES, whose create() raises at run time instead of
     * asking the element manager for a new element.
     */
    private final String NON_CONSTRUCTABLE_CLASS_TEMPLATE = """
            class %s(%s):
            	def create(parent: BaseWorkspaceElement):
            		raise RuntimeError('The %s object cannot be created manually.')

            	def __init__(self, workspace, item):
            		super().__init__(workspace, item)

            """; // 1. This class name. 2. BaseClassName class. 3. This class name.
    /**
     * Has no trailing newline; createEnum appends the line separator and then one indented member
     * per line.
     */
    private final String ENUM_TEMPLATE = """
            class %s(StrEnum):""";
    /**
     * Picked by appendPropertyGet when the type's getValue expression is exactly "result", meaning
     * no conversion is needed. The fourth format argument is then passed but unused, which
     * String.format allows.
     */
    private final String GET_TEMPLATE_SIMPLE = """
            	def %s(self) -> %s:
            		return self.getPropertyValue("%s")

            """; // 1. getXxx function name. 2. Type. 3. Property name.
    /**
     * The fourth placeholder is the SupportedTypes.getValue expression, which is written in terms
     * of the local variable result assigned on the line above.
     */
    private final String GET_TEMPLATE = """
                    	def %s(self) -> %s:
                    		result = self.workspace.getPropertyManager().getPropertyValue(self.item, "%s")
                    		return %s

                    """; // 1. getXxx function name. 2. Type. 3. Property name. 4. Field modifier.
    /**
     * The type hint may differ from the getter's hint, because it comes from setPythonType or, for
     * typed code values, from appendPropertySet's "X | str" rule.
     */
    private final String SET_TEMPLATE = """
            	def %s(self, value: %s):
            		self.setPropertyValue("%s", %s)

            """; // 1. setXxx function name. 2. Type. 3. Property name. 4. Field modifier.
    /**
     * Appended to classes assignable to IConnectable; every returned connection is passed through
     * self.wrap, so it comes back as its generated Python class.
     */
    private final String CONNECTABLE_TEMPLATE = """
            	def getIncomingConnections(self):
            		return list(map(self.wrap, self.workspace.getElementManager().getIncomingConnections(self.item)))

            	def getOutgoingConnections(self):
            		return list(map(self.wrap, self.workspace.getElementManager().getOutgoingConnections(self.item)))

            """;
    /**
     * Appended to classes assignable to IConnection; setSource and setTarget both delegate to
     * connectTo, with the flag telling which end is set (True for source, False for target).
     */
    private final String CONNECTION_TEMPLATE = """
            	def getSource(self):
            		return self.wrap(self.workspace.getElementManager().getSource(self.item))

            	def setSource(self, source: 'BaseWorkspaceElement'):
            		BaseWorkspaceElement.connectTo(self, source, True)

            	def setTarget(self, target: 'BaseWorkspaceElement'):
            		BaseWorkspaceElement.connectTo(self, target, False)

            	def getTarget(self):
            		return self.wrap(self.workspace.getElementManager().getTarget(self.item))

            """;

    /**
     * Extra Python methods keyed by exact element class, with no subclass lookup. They are
     * appended only after an active object class was resolved for that element.
     */
    private static Map<Class<?>, List<AdditionalClassAPI>> ADDITIONAL_CLASS_API = new LinkedHashMap<>();
    static {
        // RackStorage gets a helper that returns its first direct child whose Python type is
        // exactly StackerCraneSystem, or None.
        ADDITIONAL_CLASS_API.put(RackStorage.class, new ArrayList<>());
        ADDITIONAL_CLASS_API.get(RackStorage.class).add(AdditionalClassAPI.GET_STORAGE_STACKER_CRANE_SYSTEM_TEMPLATE);
    }

    /**
     * Property names accepted even when the entry has no section; every other property must carry
     * at least one section name to be exported.
     */
    public static Set<String> ALLOWED_PROPERTIES_WITHOUT_SECTION = new HashSet<>() {{
        add("On Right Side"); add("On Forward Side");
    }};

    // Text output
    private List<StringBuilder> classTexts = new ArrayList<>();
    /**
     * Keyed by Python class name and used both to reuse classes and to build the wrap cases. Being
     * a HashMap, it leaves the order of the match cases unspecified, whereas classTexts keeps
     * creation order.
     */
    private Map<String, ClassItem> classesMap = new HashMap<>();
    /**
     * Keyed by enum class name, so two enums with the same simple Python name share one entry.
     * getEnumsText emits them in HashMap order.
     */
    private Map<String, ClassItem> enumsMap = new HashMap<>();

    // Debug info
    private List<String> invalidProps = new ArrayList<>();

    // Fixtures
    private Set<Class<?>> NON_CONSTRUCTABLE_CLASSES = Set.of(
            StackerCraneSystem.class
    );

    /**
     * Creates an entire Python library:
     * For each available class:
     * - create a proper class and link it to a base class
     * - process class fields for getters(setters) and append to the class if appropriate getter(setter) were found
     *
     */
    public void createPythonLib() {
        // A class already created as someone's base class is reused by getOrCreateItem, so its
        // properties are appended to the same text builder.
        for (var elementClass : ElementManager.availableItems) {
            final List<PropertyEntry> propertyEntries = AnnotationAnalyser.getPropertyEntries(elementClass);

            var item = getOrCreateItem(elementClass);
            // A class that is both a connection and connectable gets the connection methods first.
            if (IConnection.class.isAssignableFrom(elementClass)) {
                item.classText.append(CONNECTION_TEMPLATE);
            }

            if (IConnectable.class.isAssignableFrom(elementClass)) {
                item.classText.append(CONNECTABLE_TEMPLATE);
            }

            for (var propertyEntry : propertyEntries) {
                // An entry passes if it has a non-empty section or an allow-listed name, has a
                // property name, lists neither the Omniverse nor the inspection-window section,
                // and is backed by a field. For example, "On Right Side" with a null section
                // passes, while any entry whose sections include the Omniverse section is dropped.
                if ((!(propertyEntry.getSectionName() == null || propertyEntry.getSectionName().length == 0) ||
                        ALLOWED_PROPERTIES_WITHOUT_SECTION.contains(propertyEntry.getPropertyName()) )
                        && propertyEntry.getPropertyName() != null
                        && (propertyEntry.getSectionName() == null || (Arrays.stream(propertyEntry.getSectionName()).noneMatch(it -> (it.equals(SectionName.OMNIVERSE_SECTION) || it.equals(SectionName.INSPECTION_WINDOW_SECTION)))))
                        && propertyEntry.isField()) {
                    final var field = propertyEntry.getField();
                    // Inspection-window properties are also excluded by name prefix, in addition
                    // to the section check above.
                    if (field.getName().startsWith(FAKE_PREFIX) || propertyEntry.getPropertyName().startsWith("INSPECTION_WINDOW")) {
                        continue;
                    }
                    // skip fields of unrelated class to avoid duplication
                    if (                propertyEntry.getComplexPropertyClass() == null
                                        || propertyEntry.getComplexPropertyClass().equals(LibraryElementController.class)
                                        || propertyEntry.getComplexPropertyClass().equals(DimensionProperties.class))
                        if (! propertyEntry.getCurrentClass().isAssignableFrom(elementClass))
                            continue;
                    final var fieldName = field.getName();
                    // The descriptor comes from the raw Java type; the LINKS_LENGTH property is
                    // then forced to ROBOT_LINKS whatever its declared field type is.
                    FieldTypeDescriptor descr = FieldTypeDescriptor.create(field.getType());
                    if (propertyEntry.getPropertyName().equals("LINKS_LENGTH")) {
                        descr = FieldTypeDescriptor.create(SupportedTypes.ROBOT_LINKS);
                    }
                    // Unit values are generic, so the raw type alone cannot give the Python hint;
                    // createFieldDescriptor reads the two type arguments instead.
                    if (descr.type() == SupportedTypes.UNITVALUE || descr.type() == SupportedTypes.CODEUNITVALUE)
                        descr = createFieldDescriptor(field, descr.type());
                    // NONE covers both unsupported Java types and unit fields whose generic
                    // arguments could not be resolved.
                    if (descr.type() == SupportedTypes.NONE)
                        continue; // field not supported
                    // Duplicates are detected by name plus type, so a second field with the same
                    // name and the same SupportedTypes value is silently skipped.
                    if (!checkUniquePropertyName(fieldName, descr.type().name(), item))
                        continue;
                    // Java enums are registered non-bare, so each member's value is prefixed with
                    // the enum class name.
                    if (field.getType().isEnum())
                        createEnum((Class<? extends Enum>) field.getType(), false);
                    appendPropertyGet(item.classText, fieldName, descr, propertyEntry.getPropertyName());
                    appendPropertySet(item.classText, fieldName, descr, propertyEntry.getPropertyName());
                }
            }

            // obtain parameters from the OM counterpart class
            final var omName = OM_PREFIX + elementClass.getSimpleName();
            // The counterpart is looked up by prefixed simple name, e.g. RackStorage becomes
            // OMRackStorage; when none exists, parameter processing is skipped entirely.
            final var omClass = ObjectModelFactory.getBySimpleName(omName);
            OMActiveObjectClass aoc = null;
            if (omClass != null) {
                // An instance is created only so that its active object class can be reached; a
                // second argument of null is passed.
                var obj = ObjectModelFactory.newAME(omClass, null);
                if (obj instanceof EmbeddedObject) {
                    aoc = InternalPythonAPIUtils.resolveAOC((EmbeddedObject) obj);
                }
                // When the object is also library-controlled and its controller is an
                // EmbeddedObject, the controller's active object class replaces the one resolved
                // just above.
                if (obj instanceof ILibraryControlledElement controlled) {
                    OMLibraryElementController controller = controlled.getLibraryController();
                    if (controller instanceof EmbeddedObject) {
                        aoc = InternalPythonAPIUtils.resolveAOC((EmbeddedObject) controller);
                    }
                }
            }
            // The additional class API is appended inside this branch, so classes without a
            // resolved active object class never get it.
            if (aoc != null) {
                for (OMParameter parameter : (List<OMParameter>) (List) aoc.getParameters()) {
                    if (parameter.isIgnored())
                        continue;
                    FieldTypeDescriptor descriptor;
                    // Unit parameters use the unit enum as their type; action parameters become
                    // plain code values; all others depend on how many predefined values the
                    // parameter editor offers.
                    if (parameter.isUnitParameter()) {
                        Class enumClass = parameter.getUnitType().getEnumClass();
                        descriptor = new FieldTypeDescriptor(SupportedTypes.CODEUNITVALUE_WITH_VALUE, Wrapper.getClassName(enumClass));
                        createEnum(enumClass, false);

                    } else if (parameter.getModificator() == ModificatorEnum.ACTION) {
                        descriptor = FieldTypeDescriptor.create(SupportedTypes.CODEVALUE);
                    } else {
                        // Keys are enum member names derived from each code and values are the raw
                        // codes. Collectors.toMap throws IllegalStateException if two codes yield
                        // the same member name.
                        var values = parameter.getParamEditor().getPredefParamValues().stream().collect(Collectors.toMap(
                                m -> InternalPythonAPIUtils.getEnumValueName(m.getValue().getCode()),
                                m -> m.getValue().getCode()
                        ));
                        // With two or more predefined values, a bare enum named after the
                        // parameter type is created, so its members hold raw codes. With zero or
                        // one, the lowercased type name is looked up instead: unknown types fall
                        // back to CODEVALUE, and known ones keep their Python type in
                        // additionalValue.
                        if (values.size() > 1) {
                            createEnum(Wrapper.formatClassName(parameter.getType()), true, values);
                            descriptor = new FieldTypeDescriptor(SupportedTypes.ENUM_CODE, Wrapper.formatClassName(parameter.getType()));
                        } else {
                            descriptor = FieldTypeDescriptor.create(parameter.getType().toLowerCase());
                            if (descriptor.type() == SupportedTypes.NONE)
                                descriptor = FieldTypeDescriptor.create(SupportedTypes.CODEVALUE);
                            else
                                descriptor = new FieldTypeDescriptor(SupportedTypes.CODEVALUE_WITH_VALUE, descriptor.type().getPythonType.apply(descriptor));
                        }
                    }
                    // The parameter name serves both as the base of the accessor names and as the
                    // property name passed to the workspace.
                    final var fieldName = parameter.getName();
                    if (!checkUniquePropertyName(fieldName, descriptor.type().name(), item)) {
                        continue;
                    }
                    appendPropertyGet(item.classText, fieldName, descriptor, parameter.getName());
                    appendPropertySet(item.classText, fieldName, descriptor, parameter.getName());
                }
                appendAdditionalClassAPI(item.classText, elementClass);
            }
        }
    }

    /**
     * The key concatenates name and type, e.g. "speed" with type UNITVALUE becomes
     * "speedUNITVALUE". The key is recorded on first sight, which then returns true.
     */
    private boolean checkUniquePropertyName(String fieldName, String type, ClassItem item) {
        if (item.properties.contains(fieldName + type))
            return false;
        else {
            item.properties.add(fieldName + type);
            return true;
        }
    }

    /**
     * Creates a field descriptor for generic types.
     */
    private FieldTypeDescriptor createFieldDescriptor(Field field, SupportedTypes type) {
        // For a field with two type arguments, the hint is built as "<first arg type>/<second arg
        // type>", with a wildcard first argument treated as Double. Any exception, such as a field
        // that is not parameterized, an unloadable class or a failed cast, yields NONE, which the
        // caller skips.
        try {
            Type[] typeArguments = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
            if (typeArguments[0] instanceof WildcardType) {
                typeArguments[0] = Double.class;
            }
            String pythonType = getPythonTypeForGet(FieldTypeDescriptor.create(Class.forName(typeArguments[0].getTypeName()))) + "/" +
                    getPythonTypeForGet(FieldTypeDescriptor.create(Class.forName(typeArguments[1].getTypeName())));
            // The second type argument is registered as a non-bare enum as a side effect of
            // building the descriptor.
            createEnum((Class<Enum>) typeArguments[1], false);
            return new FieldTypeDescriptor(type, pythonType);
        } catch (Exception e) {
            return FieldTypeDescriptor.create(SupportedTypes.NONE);
        }
    }

    /**
     * Class bodies are separated by a blank line and appear in the order they were created, so
     * generated base classes come before the classes that derive from them.
     */
    public String getClassesText() {
        return String.format(FILE_TEMPLATE,
                String.join(System.lineSeparator() + System.lineSeparator(), classTexts.stream().map(StringBuilder::toString).collect(Collectors.toList())),
                getWrapText()
        );
    }

    public String getEnumsText() {
        return ENUM_FILE_TEMPLATE + String.join(System.lineSeparator() + System.lineSeparator(), enumsMap.values().stream().map(cl -> cl.classText).collect(Collectors.toList()));
    }

    /**
     * One case per generated class, including those created only as base classes.
     */
    public String getWrapText() {
        return String.join(System.lineSeparator(), classesMap.keySet().stream().map(this::wrapCaseFor).collect(Collectors.toList()));
    }

    // Private functions
    private ClassItem getOrCreateItem(Class<?> elementClass) {
        var name = Wrapper.getClassName(elementClass);
        var classBuilder = classesMap.get(name);
        if (classBuilder == null) {
            return createClass(elementClass);
        }
        return classBuilder;
    }

    /**
     * Reuses an existing entry by name. Otherwise the same StringBuilder is stored in both
     * classesMap and classTexts, so later property appends show up in getClassesText.
     */
    private ClassItem createClass(String className, String baseClassName, boolean constructable) {
        var item = classesMap.get(className);
        if (item != null) {
            return item;
        }
        String classText;
        if (constructable) {
            classText = String.format(CLASS_TEMPLATE, className, baseClassName, className, className);
        } else {
            classText = String.format(NON_CONSTRUCTABLE_CLASS_TEMPLATE, className, baseClassName, className);
        }
        item = new ClassItem(className, new StringBuilder(classText), new ArrayList<>());
        classesMap.put(className, item);
        classTexts.add(item.classText);
        return item;
    }

    /**
     * Creates class text for a provided element.
     * The class will be inherited from a proper base class (i.e. BaseWorkspaceElement)
     * @param elementClass Class of created element
     */
    private ClassItem createClass(Class<?> elementClass) {
        String className = Wrapper.getClassName(elementClass);
        // Only EmbeddedObject and ActiveObjectClass themselves, matched by exact equality, derive
        // from their superclass's generated class. That superclass is created first by recursion;
        // every other class derives from BaseWorkspaceElement.
        String baseName = elementClass.equals(EmbeddedObject.class) || elementClass.equals(ActiveObjectClass.class) ? createClass(elementClass.getSuperclass()).className() : BASE_CLASS_NAME;
        boolean constructable = !NON_CONSTRUCTABLE_CLASSES.contains(elementClass);
        return createClass(className, baseName, constructable);
    }

    /**
     * Only the setter is redirected to the custom property name; the getter still reads
     * STORAGE_SERVICE_TYPE.
     */
    private static String getCustomPythonSetterProperty(String propertyName) {
        if ("STORAGE_SERVICE_TYPE".equals(propertyName)) {
            return "STORAGE_SERVICE_TYPE_CUSTOM_PY";
        }
        return propertyName;
    }

    /**
     * The getter name is the field name with an "is" prefix for BOOLEAN and a "get" prefix
     * otherwise.
     */
    private void appendPropertyGet(StringBuilder classText, String fieldName, FieldTypeDescriptor descr, String originalName) {
        classText.append(String.format("result".equals(descr.type().getValue.apply(descr)) ? GET_TEMPLATE_SIMPLE : GET_TEMPLATE,
                StringUtilities.fieldName2JavaBeanAccessorConvention(fieldName, getGetJavaBeanPrefix(descr.type())),
                getPythonTypeForGet(descr),
                originalName,
                descr.type().getValue.apply(descr)
        ));
    }

    private void appendPropertySet(StringBuilder classText, String fieldName, FieldTypeDescriptor descr, String originalName) {
        String setText;
        // Typed code values accept their own type or a string, e.g. an additionalValue of "float"
        // gives "float | str", while "str" stays just "str". All other types take their hint from
        // setPythonType.
        if (descr.type() == SupportedTypes.CODEVALUE_WITH_VALUE && descr.additionalValue() != null && !"".equals(descr.additionalValue())) {
            String text = "str".equals(descr.additionalValue()) ? "str" : descr.additionalValue() + " | str";
            setText = String.format(SET_TEMPLATE,
                    StringUtilities.fieldName2JavaBeanAccessorConvention(fieldName, StringUtilities.JavaBeanPrefix.SET),
                    text,
                    getCustomPythonSetterProperty(originalName),
                    descr.type().setValue.apply(descr)
            );
        } else {
            setText = String.format(SET_TEMPLATE,
                    StringUtilities.fieldName2JavaBeanAccessorConvention(fieldName, StringUtilities.JavaBeanPrefix.SET),
                    getPythonTypeForSet(descr),
                    getCustomPythonSetterProperty(originalName),
                    descr.type().setValue.apply(descr)
            );
        }
        classText.append(setText);
    }

    private List<AdditionalClassAPI> getAdditionalClassAPI(Class<?> clazz) {
        var additionalAPI = ADDITIONAL_CLASS_API.get(clazz);
        if (additionalAPI == null) {
            return Collections.emptyList();
        }
        return additionalAPI;
    }

    private void appendAdditionalClassAPI(StringBuilder classText, Class<?> clazz) {
        for (var api : getAdditionalClassAPI(clazz))
            classText.append(api.code());
    }

    private ClassItem createEnum(Class<? extends Enum> enumClass, Boolean bare) {
        // Each constant name maps to itself; with the non-bare prefix, a constant BAR of an enum
        // named Foo becomes the member BAR='Foo.BAR'.
        return createEnum(Wrapper.getClassName(enumClass), bare, Arrays.stream(enumClass.getEnumConstants()).map(Enum::name).collect(Collectors.toMap(i -> i, i -> i)));
    }

    /**
     * The first registration under a name wins: later calls return it unchanged even if their
     * values differ. Member order follows the map's key iteration.
     */
    private ClassItem createEnum(String className, Boolean bare, Map<String, String> values) {
        var item = enumsMap.get(className);
        if (item != null) {
            return item;
        }
        StringBuilder classText = new StringBuilder(String.format(ENUM_TEMPLATE, className) + System.lineSeparator());
        item = new ClassItem(className, classText, new ArrayList<>());
        enumsMap.put(className, item);
        for (var k : values.keySet()) {
            String prefix = !bare ? className + "." : "";
            // Member names are uppercased and values single-quoted; bare enums store the raw value
            // with no class prefix.
            classText.append(String.format("\t%s='%s'", k.toUpperCase(), prefix + values.get(k)) + System.lineSeparator());
        }
        return item;
    }

    /**
     * Maps Field.getType() to Python type wrapper.
     * @param descriptor Field type
     * @return Python type code notation for get field method
     */
    private static String getPythonTypeForGet(FieldTypeDescriptor descriptor) {
        return descriptor.type().getPythonType.apply(descriptor);
    }

    public static String getPythonTypeForSet(FieldTypeDescriptor descriptor) {
        return descriptor.type().setPythonType.apply(descriptor);
    }

    private static StringUtilities.JavaBeanPrefix getGetJavaBeanPrefix(SupportedTypes fieldType) {
        StringUtilities.JavaBeanPrefix prefix = StringUtilities.JavaBeanPrefix.GET;
        if (fieldType == SupportedTypes.BOOLEAN) {
            prefix = StringUtilities.JavaBeanPrefix.IS;
        }
        return prefix;
    }

    private String wrapCaseFor(String title) {
        return String.format(CLASS_CASE_TEMPLATE, title, title);
    }

    /**
     * Represents a class structure: its name and text representation
     */
    record ClassItem(String className, StringBuilder classText, List<String> properties) {}

    /**
     * Each code string goes through String.format, so a literal percent sign in a template would
     * need escaping; appendAdditionalClassAPI calls code with no arguments.
     */
    private enum AdditionalClassAPI {
        GET_STORAGE_STACKER_CRANE_SYSTEM_TEMPLATE("""
                	def getStackerCraneSystem(self) -> StackerCraneSystem | None:
                		return next((child for child in self.getChildren() if type(child) is StackerCraneSystem), None)

                """);
        final private String code;
        AdditionalClassAPI(String code) {
            this.code = code;
        }
        public String code(String ...args) {
            return String.format(code, args);
        }
    }

}
