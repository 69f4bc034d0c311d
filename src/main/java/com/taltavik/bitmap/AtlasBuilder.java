/*
 * Packs single PNG images into a PixmapPacker and turns its pages into a TextureAtlas, either
 * building a new atlas with pack or refreshing an existing one with packInto. Calls from a thread
 * other than GameApp.mainThreadId post the image load and the atlas step to the main loop with
 * Gdx.app.postRunnable and wait on the shared uploadDone flag. Calls on the main thread run both
 * steps directly. The loaded image passes between steps through the static currentPixmap, which is
 * disposed once the packer has copied it. These static fields are shared by every instance, so
 * only one pack or packInto call may run at a time.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasBuilder {

    /**
     * Image loaded by loadPixmap and read by the following packer.pack call; null between calls.
     */
    private static Pixmap currentPixmap;
    private static TextureAtlas atlas;
    private static TextureAtlas atlasResult;
    /**
     * Set false before a runnable is posted and true at its end; the calling thread polls it until
     * the posted work has run.
     */
    private static boolean uploadDone;
    /**
     * Accumulates every image packed so far, so each generated or updated atlas covers all of
     * them; null after dispose.
     */
    private PixmapPacker packer;

    public AtlasBuilder(int width, int height, int padding, boolean duplicateBorder) {
        packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, padding, duplicateBorder);
    }

    private void loadPixmap(String name, float scale) {
        // A name such as "hero" loads "hero.png", while the packer still stores the region under
        // "hero".
        if (!name.endsWith(".png")) {
            name = name + ".png";
        }
        currentPixmap = new Pixmap(Gdx.files.internal(name));
    }


    public TextureAtlas pack(final String name, final float scale) {
        atlas = null;
        currentPixmap = null;
        atlasResult = null;


        // Off the main thread, the main loop runs the load while this thread spins, pausing with
        // PlatformUtils.sleep between checks, so the main thread must not be waiting on this
        // caller.
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            uploadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    loadPixmap(name, scale);
                    uploadDone = true;
                }
            });
            while (!uploadDone) {
                PlatformUtils.sleep(5);
            }
        } else {
            loadPixmap(name, scale);
        }

        packer.pack(name, currentPixmap);

        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            uploadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    // Builds a fresh atlas from all packer pages with linear filtering and no
                    // mipmaps; libGDX creates textures on the main thread, hence the posting.
                    atlasResult = packer.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
                    uploadDone = true;
                }
            });
            while (!uploadDone) {
                PlatformUtils.sleep(5);
            }
        } else {
            atlasResult = packer.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }


        // The packer has drawn the image into its page, so the source pixmap is no longer needed.
        if (currentPixmap != null) {
            currentPixmap.dispose();
            currentPixmap = null;

        }

        return atlasResult;
    }


    /**
     * Packs one more image and adds its region to the given atlas instead of creating a new one,
     * returning that same atlas.
     */
    public TextureAtlas packInto(final String name, final TextureAtlas atlas, final float scale) {

        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            uploadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    loadPixmap(name, scale);
                    uploadDone = true;
                }
            });
            while (!uploadDone) {
                PlatformUtils.sleep(5);

            }
        } else {
            loadPixmap(name, scale);
        }

        packer.pack(name, currentPixmap);

        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            uploadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    // Adds the regions packed since the last update to atlas and uploads the
                    // changed pages.
                    packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

                    uploadDone = true;
                }
            });
            while (!uploadDone) {
                PlatformUtils.sleep(5);
            }
        } else {
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }

        currentPixmap.dispose();
        currentPixmap = null;
        return atlas;

    }

    /**
     * Releases the packer's pages; the builder cannot pack afterwards because packer becomes null.
     */
    public void dispose() {
        if (packer != null) {
            packer.dispose();
        }
        atlasResult = null;
        currentPixmap = null;
        packer = null;
    }

}
