/*
 * Records gameplay as numbered PNG frames and turns them into a video with an external ffmpeg
 * process; it also saves single screenshots. onKeyReleased is the entry point: one key saves a
 * screenshot, and another toggles recording, which also starts an audio capture process. While
 * recording, each drawPolygons call flushes the batch, reads the framebuffer at half size and
 * hands the PNG write to a thread pool. stopRecording drains the pool and runs the encoder.
 * Recording state lives in static fields.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.GameManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VideoRecorder extends DebugModule
{
   @Override public void onAdDownloadFailed(String previous)
   {

   }

   @Override public void onAdDownloadEvent(String label)
   {

   }

   public void onSwipe(int width, int height)
   {
   }

   public void onStart(String include)
   {
   }

   public void onStop(String item)
   {
   }

   public void onBackKey()
   {
   }

   public void pause()
   {
   }

   public void resume()
   {
   }

   public void deallocate()
   {
   }

   public void onPointerReleased(int keyCode, int x, int y)
   {
   }

   public void onPointerPressed(int keyCode, int x, int y)
   {
   }

   public void onPointerDragged(int keyCode, int x, int y)
   {
   }

   public void onUserSelection(int keyCode, int value)
   {
   }

   public void onKeyPressed(int keyCode)
   {
   }

   public void onUserInput(String label)
   {
   }

   public void onKeyReleased(int keyCode)
   {
      // Key 157 saves a full-size screenshot, named by the current time, into a debug folder on
      // the desktop; a green flash and a message confirm it.
      if (keyCode == 157)
      {
         Calendar dateNow = Calendar.getInstance();
         // The name uses 12-hour time with AM/PM plus day and month, so two screenshots in the
         // same second get the same name.
         SimpleDateFormat formatter = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
         String fileName = formatter.format(dateNow.getTime());
         // Backslashes in the home path become forward slashes, so the joined path uses one
         // separator.
         String screenshotFolder = (System.getProperty("user.home") + "/Desktop/debug/").replace("\\", "/");
         new File(screenshotFolder).mkdirs();
         String filepath = screenshotFolder + fileName + ".png";
         VideoRecorder.saveScreenshot(filepath);
         DebugStats.startFlash(0, 255, 0, 150, 200);
         DebugStats.addMessage("Screenshot Saved", 3000);
      }
      // Key 156 toggles recording.
      if (keyCode == 156)
      {
         if (VideoRecorder.isRecording())
         {
            DebugManager.setEnabled(true);
            // This happens before stopRecording because encodeVideo checks for audio.mp3 in the
            // recording folder when it chooses its command.
            GameApp.instance.platform.putKeyValue(ffmpegProcess, "q");
            VideoRecorder.stopRecording();
            DebugStats.startFlash(255, 255, 255, 150, 200);
            DebugStats.addMessage("Saved Video", 6000);
         }
         else
         {
            // Each recording gets its own time-named folder for its frames; the video is written
            // beside that folder, with the same name plus .mp4.
            DebugManager.setEnabled(true);
            Calendar dateNow = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
            String fileName = formatter.format(dateNow.getTime());
            String folderPath = System.getProperty("user.home") + "/Desktop/debug/" + fileName + "/";
            folderPath = folderPath.replace("\\", "/");
            File folder = new File(folderPath);
            folder.mkdirs();
            VideoRecorder.startRecording(folderPath);
            // The ffmpeg binary is found by cutting the class-path root at a project directory
            // name and appending a tools path; substring(1) drops the leading character.
            String ffmpegPath = VideoRecorder.class.getClassLoader().getResource("").getPath();
            ffmpegPath = ffmpegPath.substring(1, ffmpegPath.lastIndexOf("NewGameProject")) + "NewGameProject/tools/ffmpeg/bin/ffmpeg";
            String command = ffmpegPath + " -y -f dshow -i audio=\"Stereo Mix (Realtek High Definition Audio)\" \"" + folderPath + "audio.mp3\"";
            // The returned handle is kept, so the stop branch can pass it to putKeyValue.
            ffmpegProcess = GameApp.instance.platform.getValue(command);
            PlatformUtils.sleep(1000);
            DebugStats.addMessage("Recording", 3000);
            DebugStats.startFlash(255, 0, 0, 150, 200);
         }
      }
   }

   public void update()
   {
   }

   public void drawModels(ModelBatch batch)
   {
   }

   private static Bitmap pointerImage;

   public void drawPolygons(PolygonSpriteBatch batch)
   {
      if (recording)
      {
         // The pointer image is drawn only while the batch is drawing. flush then pushes pending
         // sprites to the framebuffer, so the capture includes them.
         if (batch.isDrawing())
         {
            Bitmap.drawBitmap(batch, pointerImage, Gdx.input.getX(), Gdx.input.getY());
         }
         batch.flush();
         captureFrame();
      }
   }

   /**
    * Frame numbers restart at 0 for each recording and match the %d.png pattern that encodeVideo
    * passes to ffmpeg.
    */
   private static int frameIndex = 0;
   private static String folderPath;
   private static ExecutorService executor;
   private static long chunkStartTime;

   public static void startRecording(String folder)
   {
      // A second start is logged and ignored, so the current folder and pool are kept.
      if (recording)
      {
         DebugManager.logLevel("Already recording video!!!", (short) 2);
         return;
      }
      String folderName = folder;
      // A trailing slash is ensured because frame and video paths are built by plain
      // concatenation.
      if (!folderName.endsWith("/"))
         folderName = folderName + "/";
      frameIndex = 0;
      folderPath = folderName;
      executor = Executors.newFixedThreadPool(threadCount);

      recording = true;
      chunkStartTime = PlatformUtils.currentTimeMillis();
   }

   Object ffmpegProcess = null;

   private static void captureFrame()
   {
      Calendar dateNow = Calendar.getInstance();
      SimpleDateFormat formatter = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
      String filepath = folderPath + frameIndex++ + ".png";
      ScreenshotTask task = new ScreenshotTask(filepath);
      // Each frame is read on the render thread at half size; only the PNG encoding and file write
      // run in the pool.
      task.captureRegion(0, 0, GameManager.screenWidth, GameManager.screenHeight, .5f);
      executor.execute(task);

      // chunk the video every 5 mins
      if (PlatformUtils.currentTimeMillis() - chunkStartTime > 300000)
      {
         // Draining blocks the render thread for up to timeoutSeconds while queued frames finish
         // writing; then a fresh pool takes over.
         stopExecutor();
         executor = Executors.newFixedThreadPool(threadCount);
         chunkStartTime = PlatformUtils.currentTimeMillis();
      }
   }

   public static void stopRecording()
   {
      if (!recording)
      {
         DebugManager.logLevel("Not recording video!!!", (short) 2);
         return;
      }
      // recording is cleared before encoding, so drawPolygons stops adding frames.
      recording = false;
      encodeVideo();
   }

   private static void encodeVideo()
   {
      // Pending frame writes are awaited first, because ffmpeg reads the numbered PNGs.
      stopExecutor();
      String ffmpegPath = VideoRecorder.class.getClassLoader().getResource("").getPath();
      ffmpegPath = ffmpegPath.substring(1, ffmpegPath.lastIndexOf("NewGameProject")) + "NewGameProject/tools/ffmpeg/bin/ffmpeg";
      String folder = "\"" + folderPath + "%d.png" + "\"";
      // The video path drops the folder's trailing slash, so a folder .../X/ gives .../X.mp4
      // beside it.
      String videoPath = "\"" + folderPath.substring(0, folderPath.length() - 1) + ".mp4\"";
      File f = new File(folderPath + "audio.mp3");
      f = f.getAbsoluteFile();
      if (f.exists())
      {
         // Frames are read at 30 per second and output at 60. vflip is needed because frames were
         // saved without flipping, and glReadPixels returns rows bottom-up.
         String command = "\"" + ffmpegPath + "\" -framerate 30 -i " + folder + " -i \"" + folderPath + "audio.mp3\" -c:v libx264 -r 60 -pix_fmt yuv420p -vf vflip " + videoPath;
         GameApp.instance.platform.getValue(command);
      }
      else
      {
         String command = "\"" + ffmpegPath + "\" -framerate 30 -i " + folder + " -c:v libx264 -r 60 -pix_fmt yuv420p -vf vflip " + videoPath;
         GameApp.instance.platform.getValue(command);
      }
   }

   private static void stopExecutor()
   {
      executor.shutdown();
      try
      {
         // Waits at most timeoutSeconds; after a timeout, unfinished tasks keep running. An
         // interrupt instead calls shutdownNow to try to cancel them.
         executor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
      }
      catch (InterruptedException e)
      {
         executor.shutdownNow();
      }
   }

   public static void saveScreenshot(String path)
   {
      ScreenshotTask task = new ScreenshotTask(path);
      task.captureRegion(0, 0, GameManager.screenWidth, GameManager.screenHeight, 1);
      // Written on the calling thread at full size and flipped by the PNG writer, because the
      // framebuffer is read bottom-up.
      task.writePng(true);
   }

   private static boolean recording = false;

   public static boolean isRecording()
   {
      return recording;
   }

   public void drawPolygonsAlpha(PolygonSpriteBatch batch, float alpha)
   {
   }

   private static VideoRecorder instance;
   private static int threadCount;
   private static long timeoutSeconds;

   public static VideoRecorder getInstance()
   {
      // The first call fixes the pool at 2 threads and the drain timeout at 60 seconds.
      if (instance == null)
         instance = new VideoRecorder(2, 60);
      return instance;
   }

   private VideoRecorder(int nThreads, int iTimeoutSeconds)
   {
      // The constructor writes static fields, so these settings govern the static recording
      // methods.
      threadCount = nThreads;
      timeoutSeconds = iTimeoutSeconds;

      pointerImage = new Bitmap("/donotdelete/pointer.png");
   }
};
