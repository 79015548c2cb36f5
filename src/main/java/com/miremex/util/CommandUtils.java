/*
 * Builds property-change commands and copies the files a 3D model refers to.
 * getEnvironmentPropertyChangeCommand turns a list of name/value pairs into one compound command
 * of property changes on a single active object class. copyObject3dWithResources asks FileUtils
 * for the resources of the source model and resolves each one through resolveUrlPath. It copies
 * absolute paths directly and hands relative ones to copyResourceFile, which refuses any target
 * outside its base directory. Absolute references that do not exist are collected and reported
 * together in one warning dialog after all copying.
 */
package com.miremex.util;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.EditorStrings;
import com.miremex.ui.EnvironmentProperties;
import com.miremex.ui.NoneOption;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CommandUtils {
  public static CompoundCommand getEnvironmentPropertyChangeCommand(
      ActiveObjectClass aoc, EnvironmentProperties properties) {
    CompoundCommand command = new CompoundCommand("Create population command");

    // With the NONE option an empty compound command is returned, not null.
    if (properties.option.getValue() == NoneOption.NONE)
      return command;

    StructuredSelection sel = new StructuredSelection(aoc);
    // Every element must be a ModifiablePair whose first item is a property name String; any other
    // element fails with a ClassCastException in the loop.
    @SuppressWarnings("unchecked")
    List<ModifiablePair> propertiesValues = (List<ModifiablePair>) properties.propertyValues
        .getValue();
    // Each pair adds one command, in list order, so an empty list leaves the compound command
    // empty.
    for (ModifiablePair item : propertiesValues) {
      command.addCommand(PropertyChangeCommandFactory.createCommand(sel,
          (String) item.getFirst(), item.getSecond()));
    }

    return command;
  }

  /**
   * Copy all resources the object3D file depends on.
   *
   *
   * @param modelPath
   *            base path of the copied resources
   * @param sourceFilePath
   *            source file path
   * @param destFilePath
   *            destination file path
   */
  public static void copyObject3dWithResources(String modelPath, String sourceFilePath,
      String destFilePath) {
    // Parent directories anchor relative resource paths on both sides; getParent returns null for
    // a bare file name.
    String sourceFileDirectory = new File(sourceFilePath).getParent();
    String destFileDirectory = new File(destFilePath).getParent();
    // If the lookup below fails, its error dialog is shown and this stays empty, so nothing is
    // copied and no warning follows.
    Collection<?> referencedFiles = Collections.emptyList();

    try {
      referencedFiles = FileUtils.getResourcesFor3DFile(sourceFilePath);
    } catch (IOException e) {
      ErrorHandlingUtils.showErrorDialog(MireMexGraphicalEditorPlugin.getDefault(),
          EditorStrings.ke, e);
    } catch (Exception e) {
      ErrorHandlingUtils.showErrorDialog(MireMexGraphicalEditorPlugin.getDefault(),
          EditorStrings.dd, e);
    }

    List<String> missingFiles = new ArrayList<String>();

    // Entries are single path strings or arrays of them; any other entry type is skipped.
    for (Object resourceObject : referencedFiles) {
      if (resourceObject instanceof String) {
        String resourceResolvedPath = resolveUrlPath((String) resourceObject);
        File resource = new File(resourceResolvedPath);
        // Absolute paths are handled inside this block and skip copyResourceFile; relative paths
        // reach it at the end of the branch.
        if (resource.isAbsolute()) {
          if (!resource.exists()) {
            missingFiles.add(resourceResolvedPath);
            continue;
          }

          try {
            // A .dae resource is copied to the same path relative to the destination directory
            // that it has relative to the source directory.
            if (StringUtilities.endsWithIgnoreCase(sourceFilePath, ".dae")) { //$NON-NLS-1$
              String absolutePath = resource.getAbsolutePath();
              String relativePath = FileUtils.getRelativePath(new File(sourceFileDirectory),
                  new File(absolutePath));
              File destinationFile = new File(destFileDirectory, relativePath);
              File resourceNewLocation = resource;
              FileUtils.copyFile(destinationFile, resourceNewLocation);
            } else {
              // For other formats only resources whose canonical path contains the canonical
              // source directory are copied, to the same relative path under modelPath; other
              // absolute resources are left in place.
              String canonicalSourceDirPath = new File(sourceFileDirectory)
                  .getCanonicalPath();

              if (resource.getCanonicalPath().contains(canonicalSourceDirPath)) {
                String relativePath = FileUtils.getRelativePath(
                    new File(sourceFileDirectory), new File(resourceResolvedPath));
                FileUtils.copyFile(new File(modelPath, relativePath), new File(
                    canonicalSourceDirPath, relativePath));
              }
            }
          } catch (IOException e) {
            // Copy failures are only logged, so one bad resource does not stop the rest.
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
          }

          continue;
        }

        copyResourceFile(modelPath, sourceFileDirectory, destFileDirectory,
            resourceResolvedPath);
      } else if (resourceObject instanceof String[]) {
        String[] resourceStrings = (String[]) resourceObject;

        // Array entries follow the same rules as single paths, without the .dae-specific branch.
        for (String resourceString : resourceStrings) {
          String resourceResolvedPath = resolveUrlPath(resourceString);

          File resource = new File(resourceResolvedPath);
          if (resource.isAbsolute()) {
            if (!resource.exists()) {
              missingFiles.add(resourceResolvedPath);
              continue;
            }

            try {
              String canonicalSourceDirPath = new File(sourceFileDirectory)
                  .getCanonicalPath();

              if (resource.getCanonicalPath().contains(canonicalSourceDirPath)) {
                String relativePath = FileUtils.getRelativePath(
                    new File(sourceFileDirectory), new File(resourceResolvedPath));
                FileUtils.copyFile(new File(modelPath, relativePath), new File(
                    canonicalSourceDirPath, relativePath));
              }
            } catch (IOException e) {
              ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
            }
          } else {
            copyResourceFile(modelPath, sourceFileDirectory, destFileDirectory,
                resourceResolvedPath);
          }
        }
      }
    }

    // Missing paths are joined one per line after a blank line and substituted into the warning
    // message format.
    if (missingFiles.size() > 0) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      String files = "\n\n"; //$NON-NLS-1$
      for (String fileName : missingFiles) {
        files = files.concat(fileName + '\n');
      }
      MessageDialog.openWarning(shell, EditorStrings.bgf, String.format(
          EditorStrings.fhl, files));
    }
  }

  /**
   * Turns a URL string into a file path, decoding escapes through its URI, e.g. file:/m/a%20b.png
   * becomes /m/a b.png. A string that is not a URL, such as tex/a.png, comes back unchanged. A
   * null URI path or a URI syntax error falls back to the URL's undecoded file part.
   */
  private static String resolveUrlPath(String path) {
    try {
      URL url = new URL(path);
      try {
        String decoded = url.toURI().getPath();
        return decoded != null ? decoded : url.getFile();
      } catch (URISyntaxException e) {
        return url.getFile();
      }
    } catch (MalformedURLException e) {
      return path;
    }
  }

  /**
   * Copies resourcePath from resourceBaseDir to the same relative path under modelPath joined with
   * relativeTargetPath, creating missing parent directories, and returns whether it copied. A
   * target that resolves to the base itself or to anything outside it is refused, e.g. base /m/d
   * with ../x resolves to /m/x and returns false. A canonicalization failure is logged and also
   * returns false.
   */
  private static boolean copyResourceFile(String modelPath, String resourceBaseDir,
      String relativeTargetPath, String resourcePath) {
    File sourceResource = new File(resourceBaseDir, resourcePath);
    String baseTargetPath = modelPath;
    if (relativeTargetPath != null) {
      baseTargetPath = new File(modelPath, relativeTargetPath).getAbsolutePath();
    }
    File targetResource = new File(baseTargetPath, resourcePath);
    try {
      // Resolving "." against the base yields the canonical base directory used by the containment
      // test.
      File canonicalBase = new File(baseTargetPath, ".").getCanonicalFile(); //$NON-NLS-1$
      File canonicalTarget = targetResource.getCanonicalFile();
      if (canonicalTarget.equals(canonicalBase)
          || !canonicalTarget.toPath().startsWith(canonicalBase.toPath())) {
        return false;
      }
    } catch (IOException e) {
      ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
      return false;
    }
    File targetDirectory = new File(targetResource.getParent());
    if (!targetDirectory.exists()) {
      targetDirectory.mkdirs();
    }
    FileUtils.copyResourceFile(targetResource, sourceResource);
    return true;
  }
}
