/*
 * Routes an error message to one outlet chosen by level: 0 throws an Error, 1 shows a dialog, 2
 * logs to the device, 3 shows an on-screen message for 100 seconds, and any other level logs like
 * 2. reportError uses level 1.
 */
package com.taltavik.debug;

import com.taltavik.bitmap.PlatformUtils;

public class DebugErrors
{
   public static void reportError(String message)
   {
      reportErrorTo(message, 1);
   }

   public static void reportErrorTo(String message, int errorLevel)
   {
      switch (errorLevel)
      {
         case 0:
            throwError(message);
            break;
         case 1:
            PlatformUtils.showMessageDialog("GAME ERROR", message);
            break;
         case 2:
            DebugManager.logDevice(message);
            break;
         case 3:
            DebugStats.addMessage(message, 100_000);
            break;
         default:
            DebugManager.logDevice(message);
            break;
      }
   }

   /**
    * Any active recording is stopped first, so its frames are encoded before the Error unwinds the
    * stack.
    */
   public static void throwError(String message)
   {
      if(VideoRecorder.isRecording())
         VideoRecorder.stopRecording();
      throw new Error(message);
   }
}
