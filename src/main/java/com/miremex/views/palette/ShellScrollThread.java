/*
 * Background loop for hover scrolling. Each step runs a ShellScrollTask on the UI thread through
 * syncExec, which waits for it to finish, then sleeps 90 ms.
 */
package com.miremex.views.palette;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;

class ShellScrollThread extends ScrollThread
{

  final PopupShell       popupShell;
  private final Display  display;
  private final int      direction;
  private final GridData data;

  ShellScrollThread(final PopupShell popupShell, final Display display,
      final int direction, final GridData data)
  {
    this.popupShell = popupShell;
    this.display = display;
    this.direction = direction;
    this.data = data;
  }

  @Override
  public void run()
  {
    super.running = true;
    int i = 0;
    // After stop, the loop keeps going while the step count is odd, so the count ends even: two
    // half-button steps per page button. An interrupt ends the loop at once.
    while (super.running || (i % 2 != 0))
    {

      try
      {
        i++;
        display.syncExec(new ShellScrollTask(this, direction, data));
        Thread.sleep(90);

      }
      catch (InterruptedException e)
      {
        return;
      }

    }

  }
}
