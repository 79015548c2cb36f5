/*
 * One scroll step that runs on the UI thread. It scrolls the popup by half a page button up or
 * down, then ends the owning loop once the watched arrow strip has collapsed.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class ShellScrollTask implements Runnable
{

  final ShellScrollThread   thread;
  private final int         direction;
  private final GridData    data;

  ShellScrollTask(final ShellScrollThread o, final int direction, final GridData data)
  {
    this.thread = o;
    this.direction = direction;
    this.data = data;
  }

  @Override
  public void run()
  {
    if (direction == SWT.UP)
    {
      thread.popupShell.scrollShell(PaletteConstants.PAGE_BUTTON_SIZE / 2);
    }
    else
    {
      thread.popupShell.scrollShell(-PaletteConstants.PAGE_BUTTON_SIZE / 2);
    }
    // A zero hint on this arrow's strip means nothing is left to scroll that way.
    if (data.heightHint == 0)
    {
      thread.running = false;
    }

  }

}
