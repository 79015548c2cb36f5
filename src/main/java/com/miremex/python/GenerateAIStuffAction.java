/*
 * Viewer action that generates the AI descriptors JSON and writes it to a temporary file. It then
 * opens that file in an external editor and reports any generation issues to the console and in an
 * error dialog. add puts it in a context menu only when ScaleUtils reports it is available, and
 * adds a test action in test mode.
 */
package com.miremex.python;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.ScaleUtils;
import com.miremex.ui.PythonServiceHost;
import com.miremex.util.ErrorHandlingUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public class GenerateAIStuffAction extends AbstractViewerAction {
    public GenerateAIStuffAction(FigureCanvasViewer viewer) {
        super(viewer);
        setText("Generate AI stuff");
    }

    @Override
    public void run() {
        //todo execute in python service host thread
        try {
            var g = new AIDescriptorsJsonGenerator();
            Path p = Files.createTempFile("descriptors", ".json");

            // Deleted only when the JVM exits, so the file stays readable while the external
            // editor has it open.
            p.toFile().deleteOnExit();
            Files.writeString(p, g.getDescriptorsJsonText(false));

            var pb = new ProcessBuilder("C:/Program Files/Notepad++/notepad++.exe", p.toAbsolutePath().toString());

            // start does not wait for the editor; a launch failure throws an IOException that the
            // catch below shows in the dialog.
            pb.start();

            g.getIssues().forEach(System.err::println);
            String issuesSummary = "Total issues: %d".formatted(g.getIssues().size());
            System.err.println(issuesSummary);
            if (!g.getIssues().isEmpty()) {
                // Thrown after the file is written and opened, so the output is still shown; the
                // dialog then reads, for example, "Total issues: 3. See console for details."
                throw new RuntimeException(issuesSummary);
            }
        } catch (Exception e) {
            ErrorHandlingUtils.showErrorDialog(e.getMessage() + ". See console for details." , e);
        }
    }

    public static void add(FigureCanvasViewer viewer, IMenuManager manager) {
        if (!ScaleUtils.isAvailable())
            return;
        manager.add(new GenerateAIStuffAction(viewer));
        if (PythonServiceHost.isTestModeEnabled()) {
            manager.add(new TestAICreateModelElementsAction(viewer));
        }
        manager.add(new Separator());
    }

}
