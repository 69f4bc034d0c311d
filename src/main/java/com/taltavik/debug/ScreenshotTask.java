/*
 * Reads part of the current GL framebuffer into a pixmap, optionally scales it, and writes it as a
 * PNG. captureRegion must run first, on the thread that owns the GL context; writePng then saves
 * and disposes the pixmap. run lets an executor do that write on another thread, without a flip.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

class ScreenshotTask implements Runnable
{
   private Pixmap pixmap;
   private String filePath;

   public ScreenshotTask(String path)
   {
      this.filePath = path;
   }

   public void captureRegion(int x, int y, int width, int height, float scale)
   {
      // create
      Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
      pixmap = new Pixmap(width, height, Pixmap.Format.RGB888);

      // read
      Gdx.gl.glReadPixels(x, y, width, height, GL20.GL_RGB, GL20.GL_UNSIGNED_BYTE, pixmap.getPixels());

      // scale
      Pixmap tempPixmap = new Pixmap((int)(width * scale), (int)(height * scale), Pixmap.Format.RGB888);
      // The whole source is stretched into the scaled size; at scale 0.5, a 1280x720 capture
      // becomes 640x360.
      tempPixmap.drawPixmap(pixmap, 0, 0, width, height, 0, 0, (int)(width * scale), (int)(height * scale));

      // switch
      pixmap.dispose();
      pixmap = tempPixmap;
   }

   public void writePng(boolean flip)
   {
      PixmapIO.PNG writer = new PixmapIO.PNG();
      writer.setFlipY(flip);
      try
      {
         // Write failures are only printed; the pixmap is still disposed below.
         writer.write(Gdx.files.absolute(filePath), pixmap);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      pixmap.dispose();
      pixmap=null;
   }

   @Override
   public void run()
   {
      writePng(false);
   }
}
