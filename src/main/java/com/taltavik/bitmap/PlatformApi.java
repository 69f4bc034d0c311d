/*
 * Declares the platform calls used by the shared code; no implementation is shown here.
 * PlatformUtils posts setFlag and resumeService to the libGDX application thread and reads
 * getStatus as the device id. SoundEffect asks getSoundDuration for the length of each sound it
 * loads.
 */
package com.taltavik.bitmap;

/**
 * Platform services reached through GameApp.instance.platform. getStatus serves as the device id,
 * and getSoundDuration gives sound durations.
 */
public interface PlatformApi {
    public String getName();

    public void setPosition(int value, int id);

    public void putValue(Object str);

    public void putKeyValue(Object str, String value);

    public void openFile(String value);

    public void showAlert(String str, String value, String[] btnText);

    public void setFlag(String flagName, boolean flag);

    public Object getValue(String str);

    public String getLabel();

    public int getSoundDuration(String str);

    public void flush();

    public void close();

    public void removeKey(String str);

    public String getStatus();

    public void pauseService();

    public void resumeService();

    public void reset();

    public boolean isReady();

    public boolean isBusy();

    public void clearAll();

    public void startService();

    public void stopService();

}
