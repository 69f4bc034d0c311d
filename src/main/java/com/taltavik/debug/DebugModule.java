/*
 * Base for debug overlays that keeps the active flag in step with start and stop; subclasses react
 * in onStart and onStop, which run after the flag changes.
 */
package com.taltavik.debug;

import com.taltavik.collision.BaseRenderer;

public abstract class DebugModule extends BaseRenderer
{
   public boolean active;

   public abstract void onStart(String include);

   public abstract void onStop(String item);

   public final void start(String include)
   {
      active = true;
      onStart(include);
   }

   public final void stop(String item)
   {
      active = false;
      onStop(item);
   }

   public void toggle(String include)
   {
      if (active)
         stop(include);
      else
         start(include);
   }
}
