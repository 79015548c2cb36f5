/*
 * Base runnable whose run does nothing; stop clears the running flag.
 */
package com.miremex.views.palette;

public class ScrollThread implements Runnable
{

  boolean running = true;

  @Override
  public void run()
  {

  }

  public void stop()
  {
    this.running = false;

  }

}
