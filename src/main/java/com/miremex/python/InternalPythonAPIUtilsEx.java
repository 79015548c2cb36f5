/*
 * Runs a task synchronously on the workbench display thread and hands any exception it throws back
 * to the calling thread. The first overload rethrows the exception and the second appends it to a
 * caller-supplied list.
 */
package com.miremex.python;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.apache.commons.lang3.function.FailableRunnable;
import org.eclipse.ui.PlatformUI;

public class InternalPythonAPIUtilsEx {

    /**
     * @throws Exception
     */
    @SneakyThrows
    public static void syncExecInGUIThread(FailableRunnable<Exception> runnable) {
        @SuppressWarnings("ThrowableNotThrown")
        Exception occurredException = syncExecInGUIThreadExceptionAware(runnable);
        // SneakyThrows lets a checked exception be rethrown here without declaring it.
        if (occurredException != null) throw occurredException;
    }

    public static void syncExecInGUIThread(FailableRunnable<Exception> runnable, List<Exception> exceptions) {
        Exception occurredException = syncExecInGUIThreadExceptionAware(runnable);
        // Lets a caller gather failures from several calls and go on; the list must accept
        // additions.
        if (occurredException != null) exceptions.add(occurredException);
    }

    private static Exception syncExecInGUIThreadExceptionAware(FailableRunnable<Exception> runnable) {
        AtomicReference<Exception> occurredException = new AtomicReference<>();
        // syncExec blocks until the task has finished, so the reference is set before it is read;
        // the AtomicReference is needed because a lambda cannot assign a local variable.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                occurredException.set(e);
            }
        });
        return occurredException.get();
    }
}
