package com.miremex.templates;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.ErrorHandlingUtils;

/**
 * The user's element templates. They are kept in a file (the system property
 * {@value #FILE_PROPERTY}, else .miremex/templates.bin in the user's home), read on first use and
 * written on every change, unless it exists but could not be read.
 */
public class ElementTemplateManager {
	public static final String FILE_PROPERTY = "miremex.templatesFile"; //$NON-NLS-1$

	private static List<ElementTemplate> templates;

	private static boolean unreadable;

	/**
	 * Makes a template of the element's values of the properties and keeps it (a template of the
	 * same name for the same kind of element is replaced).
	 */
	public static ElementTemplate addNewTemplate(String name, OMAbstractModelElement element, Collection<?> properties) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Object property : properties) {
			values.put((String) property, element.getPropertyValue((String) property));
		}
		ElementTemplate template = new ElementTemplate(name, element.getClass(), values);
		List<ElementTemplate> all = load();
		all.removeIf(t -> t.getName().equals(name) && t.isFor(element.getClass()));
		all.add(template);
		save();
		return template;
	}

	/** The templates made from elements of that class. */
	public static List<ElementTemplate> getTemplates(Class<?> elementClass) {
		List<ElementTemplate> result = new ArrayList<>();
		for (ElementTemplate t : load()) {
			if (t.isFor(elementClass)) {
				result.add(t);
			}
		}
		return result;
	}

	/** The command that gives the element the template's values (one step to undo). */
	public static ICommand createApplyTemplateCommand(ElementTemplate template, OMAbstractModelElement element) {
		CompoundCommand command = new CompoundCommand(template.getName());
		template.getValues().forEach((property, value) -> command.addCommand(
				PropertyChangeCommandFactory.createCommand(element, property, value)));
		return command;
	}

	private static File file() {
		String path = System.getProperty(FILE_PROPERTY);
		return path != null ? new File(path) : new File(System.getProperty("user.home"), ".miremex/templates.bin"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@SuppressWarnings("unchecked")
	private static synchronized List<ElementTemplate> load() {
		if (templates == null) {
			templates = new ArrayList<>();
			File file = file();
			if (file.isFile()) {
				try (InputStream in = Files.newInputStream(file.toPath()); ObjectInputStream objects = new ObjectInputStream(in)) {
					templates.addAll((List<ElementTemplate>) objects.readObject());
				} catch (IOException | ClassNotFoundException | ClassCastException e) {
					unreadable = true;
					ErrorHandlingUtils.log(e, "Cannot read the templates in " + file); //$NON-NLS-1$
				}
			}
		}
		return templates;
	}

	private static synchronized void save() {
		if (unreadable) {
			return;
		}
		File file = file();
		try {
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			try (OutputStream out = Files.newOutputStream(file.toPath()); ObjectOutputStream objects = new ObjectOutputStream(out)) {
				objects.writeObject(new ArrayList<>(templates));
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(e, "Cannot write the templates to " + file); //$NON-NLS-1$
		}
	}
}
