/*
 * Wraps textures and atlas regions as Bitmap objects and offers static helpers that draw bitmaps,
 * filled and outlined rectangles, lines, pie-slice meshes and text onto a PolygonSpriteBatch.
 * Loading a Bitmap from a path first maps the path through an asset table read from
 * mapDataMapping.csv. It then looks for a region in the loaded or runtime-packed texture atlases,
 * and loads a standalone Texture only when none is found. The atlas map, the packers, the font
 * renderer, the one-pixel bitmap and the scratch tint objects are static, so initialize() must run
 * before any path-based Bitmap is built. GL work asked for from a thread other than
 * GameApp.mainThreadId is posted with Gdx.app.postRunnable, and the caller polls a flag every few
 * milliseconds until the main thread has run it.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.Color2;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import lombok.SneakyThrows;

import java.io.IOException;

public class Bitmap {

    /**
     * Spin flag held by loadAtlas for its whole read-and-rebase; waiters sleep 2 ms per check.
     * loadAtlas then takes readLock inside readAtlas and regionLock inside findRegion, in that
     * order.
     */
    public static boolean atlasLock;

    static GameApp gameApp;
    /**
     * Source of instance ids; every constructor takes idCounter++, and initialize resets it to
     * zero, so ids restart after a re-initialise.
     */
    static int idCounter;

    /**
     * Stretched, tinted and rotated by every rectangle and line helper; its resolved path normally
     * contains "pixel.png", which the outline debug code uses to skip it.
     */
    public static Bitmap pixelBitmap;
    public static BitmapFontRenderer fontRenderer;
    /**
     * Scratch colour overwritten by each drawBitmapFull call, so its value only means something
     * during that call.
     */
    static Color tintColor;
    /**
     * Scratch sprite used only by drawBitmapFull's sub-rectangle branch; its region, size and
     * transform are reset on each such draw.
     */
    static Sprite tintSprite;

    /**
     * Keys are either normalised ".atlas" file paths from loadPackage or names starting with
     * cachePrefix from addToPackage. The map is null until the first load or pack, and initialize
     * sets it back to null.
     */
    public static MapWrapper<String,TextureAtlas> packages;
    /**
     * Logical asset path to real path, filled by loadAssetMapping and read by the path
     * constructor.
     */
    public static MapWrapper<String,String> assetMap;

    public int id;
    public Texture texture;
    public Sprite sprite;
    public String path;
    /**
     * True when the sprite came from an atlas region, so texture is the atlas page shared with
     * other regions.
     */
    public boolean fromRegion;

    /**
     * Debug switch: draw helpers add a magenta box and the bitmap path around what they draw,
     * clearing the flag while they do so.
     */
    public static boolean showOutlines;

    /**
     * Keys starting with this prefix mark runtime-packed atlases. findRegion matches them by the
     * full region path, and unloadPackage disposes them directly.
     */
    public static String cachePrefix ="rt_";
    public static String decorationPrefix = cachePrefix+"decoration";
    public static String gameObjectPrefix = cachePrefix+"gameObject";

    public static AtlasBuilder packer;
    public static AtlasBuilder gameObjectPacker;
    public static boolean packingEnabled;
    /**
     * Chooses gameObjectPacker and the gameObjectPrefix key instead of packer and decorationPrefix
     * when findRegion packs a missing image.
     */
    public static boolean useGameObjectPacker;
    public static float packScale = 1;

    /**
     * Steps run in a fixed order: the asset map first, because the path constructor below reads
     * assetMap. Then the pixel bitmap and font, then the packers. Last, packages is cleared, so
     * lookups start with no atlases.
     */
    public static void initialize() {
        idCounter = 0;
        tintColor = new Color(Color.WHITE);
        try {
            // Keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            loadAssetMapping();
            pixelBitmap = new Bitmap("donotdelete/pixel");
            fontRenderer = new BitmapFontRenderer("/donotdelete/font");
            gameApp = GameApp.instance;
            tintSprite = new Sprite();
            showOutlines = false;

            //Initialize packers
            initPackers();

            packages = null;
        }catch (IOException e) {
            // The failure is logged and reported but not rethrown; statics assigned before the
            // failing step keep their new values, later ones keep their old ones.
            DebugManager.logException("Bitmap->static initializer",e);
            PlatformUtils.reportError("Bitmap->static initializer",e);
        }
    }

    public static int measureText(String str) {
        // Delegates to the font renderer, so the width is in the same units that the drawString
        // helpers use.
        return fontRenderer.measureWidth(str);
    }

    /**
     * The result shares the source's Texture object; only the sprite is new. x, y are measured
     * from the source's own region, and a cut from a packed region is a region too.
     */
    public static Bitmap subBitmap(Bitmap texture, int x, int y, int w, int h) {
        Bitmap bm = new Bitmap();
        bm.path = texture.path;
        bm.texture = texture.texture;
        bm.fromRegion = texture.fromRegion;

        // Every Bitmap sprite is flipped vertically, and for a flipped region getRegionY reports
        // the bottom edge. Subtracting the height gives back the top: a source region at y 100
        // with height 32 reports 132, 132 - 32 = 100, and then y is added. The new sprite is
        // flipped below to match.
        bm.sprite = new Sprite(bm.texture, texture.sprite.getRegionX() + x, texture.sprite.getRegionY() - texture.height() + y, w, h);
        bm.sprite.flip(false, true);
        return bm;
    }

    public static void draw(PolygonSpriteBatch polyBatch,float x, float y) {
        // A 5×5 marker with colour 50, 255, 255 and full alpha.
        drawRectFilled(polyBatch,(int)x, (int)y, 5, 5, 50, 255, 255, 255);
    }

    public static void drawRect(PolygonSpriteBatch polyBatch,float x, float y, float w, float h, int r, int g, int b, int a) {
        // Position is truncated to int while w and h go in as scale factors on the pixel bitmap,
        // so the rectangle's size comes from that scaling.
        drawBitmapFull(polyBatch,pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawRectOutlineAt(PolygonSpriteBatch polyBatch,float x, float y, float w, float h, int r, int g, int b, int a, int thickness) {
        // All arguments, size included, are truncated to whole pixels before drawing.
        drawRectOutline(polyBatch,(int)x, (int)y, (int)w, (int)h, r, g, b, a, thickness);
    }

    public static void drawOffset(PolygonSpriteBatch polyBatch, float x, float y, Vector3 offset) {
        // The offset is subtracted: x 100 with offset.x 20 draws at 80.
        draw(polyBatch, x - offset.x, y - offset.y);
    }

    public static void drawRectFilled(PolygonSpriteBatch polyBatch, int x, int y, int w, int h, int r, int g, int b, int a) {
        drawBitmapFull(polyBatch,pixelBitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawRectOutline(PolygonSpriteBatch polyBatch, int x, int y, int w, int h, int r, int g, int b, int a, int thickness) {
        // Corner pairs run (x,y), (x+w,y), (x+w,y+h), (x,y+h); order 4 makes drawOutline draw
        // three edges and the closing edge.
        float[] v = new float[]{x, y, x + w, y, x + w, y + h, x, y + h};
        drawOutline(polyBatch,v, thickness, 4, r, g, b, a, 0, 0);
    }

    public static void drawAtPoint(PolygonSpriteBatch polyBatch, Vector3 point) {
        draw(polyBatch, point.x, point.y);
    }

    public static void drawAtOffset(PolygonSpriteBatch polyBatch, Vector3 point, Vector3 offset) {
        // Point minus offset: point (100, 50) with offset (20, 10) draws the marker at (80, 40).
        draw(polyBatch, point.x - offset.x, point.y - offset.y);
    }

    public static void drawBitmap(PolygonSpriteBatch polyBatch,Bitmap bitmap, float x, float y) {
        // Untinted and untransformed: white tint, origin 0,0, angle 0, scale 1.
        drawBitmapFull(polyBatch,bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapTransformed(PolygonSpriteBatch polyBatch,Bitmap bitmap, float x, float y, float cx, float cy, float angle, float sx, float sy) {
        // cx and cy are the rotation and scale origin relative to the sprite's corner;
        // drawBitmapFull negates angle before using it.
        drawBitmapFull(polyBatch,bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, cx, cy, angle, sx, sy);
    }

    public static void drawBitmapTransformedAlpha(PolygonSpriteBatch polyBatch,Bitmap bitmap, float x, float y, float cx, float cy, float angle, float sx, float sy, float a) {
        // a is an alpha on the 0..255 scale and is truncated to int.
        drawBitmapFull(polyBatch,bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) a, cx, cy, angle, sx, sy);
    }

    /**
     * Draws a pie slice of the bitmap, fanned around its centre, starting at the +x axis and
     * sweeping angle degrees toward negative y. Each quadrant reached adds one more rectangle
     * corner, giving 4, 5, 6 or 7 vertices. The end vertex lies on the ellipse with half-axes
     * width/2 and height/2. At 90 degrees it is (0, -height/2), with u 0.5 and v 0.
     */
    public static void drawBitmapSector(PolygonSpriteBatch polyBatch,Bitmap bitmap, int x, int y, float angle, float rotation, float scaleX, float scaleY, int r, int g, int b, int a) {

        float[] vertices = null;
        short[] polygons = null;
        // Vertices start white; drawMesh multiplies each one by r, g, b, a, so the tint still
        // applies.
        float col = Color.toFloatBits(1f,1f,1f,1f);
        // Negative angles also fall into this first branch; angles over 360 match none, leave both
        // arrays null, and drawMesh then draws nothing.
        if (angle <= 90) {
            // Each vertex is x, y, colour, u, v. The u and v values map a position linearly across
            // the region, with centre (0.5, 0.5), so u = 0.5 + cos/2 follows the end point's x.
            vertices = new float[] {0, 0, col, 0.5f, 0.5f
                    , bitmap.width()/2, 0, col, 1, 0.5f
                    , bitmap.width()/2, -bitmap.height()/2, col, 1, 0
                    , (bitmap.width()/2)* GeometryUtils.cosDegrees(angle), -(bitmap.height()/2)*GeometryUtils.sinDegrees(angle), col, 0.5f + GeometryUtils.cosDegrees(angle)/2, 0.5f - GeometryUtils.sinDegrees(angle)/2};

            polygons = new short[] {0, 1, 3, 3, 1, 2};
        } else if (angle <= 180) {
            vertices = new float[] {0, 0, col, 0.5f, 0.5f
                    , bitmap.width()/2, 0, col, 1, 0.5f
                    , bitmap.width()/2, -bitmap.height()/2, col, 1, 0
                    , -bitmap.width()/2, -bitmap.height()/2, col, 0, 0
                    , (bitmap.width()/2)* GeometryUtils.cosDegrees(angle), -(bitmap.height()/2)*GeometryUtils.sinDegrees(angle), col, 0.5f + GeometryUtils.cosDegrees(angle)/2, 0.5f - GeometryUtils.sinDegrees(angle)/2};

            polygons = new short[] {4, 0, 1, 4, 1, 2, 3, 4, 2};
        } else if (angle <= 270) {
            vertices = new float[] {0, 0, col, 0.5f, 0.5f
                    , bitmap.width()/2, 0, col, 1, 0.5f
                    , bitmap.width()/2, -bitmap.height()/2, col, 1, 0
                    , -bitmap.width()/2, -bitmap.height()/2, col, 0, 0
                    , -bitmap.width()/2, bitmap.height()/2, col, 0, 1
                    , (bitmap.width()/2)* GeometryUtils.cosDegrees(angle), -(bitmap.height()/2)*GeometryUtils.sinDegrees(angle), col, 0.5f + GeometryUtils.cosDegrees(angle)/2, 0.5f - GeometryUtils.sinDegrees(angle)/2};

            polygons = new short[] {3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};
        } else if (angle <= 360) {
            vertices = new float[] {0, 0, col, 0.5f, 0.5f
                    , bitmap.width()/2, 0, col, 1, 0.5f
                    , bitmap.width()/2, -bitmap.height()/2, col, 1, 0
                    , -bitmap.width()/2, -bitmap.height()/2, col, 0, 0
                    , -bitmap.width()/2, bitmap.height()/2, col, 0, 1
                    , bitmap.width()/2, bitmap.height()/2, col, 1, 1
                    , (bitmap.width()/2)* GeometryUtils.cosDegrees(angle), -(bitmap.height()/2)*GeometryUtils.sinDegrees(angle), col, 0.5f + GeometryUtils.cosDegrees(angle)/2, 0.5f - GeometryUtils.sinDegrees(angle)/2};

            polygons = new short[] {3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};
        }

        // The mesh is placed at the bitmap's centre, (x + width/2, y + height/2); the z argument
        // of 0 is not used further by drawPolygonMesh.
        drawPolygonMesh(polyBatch,vertices,bitmap.width()/2 + x, bitmap.height()/2 + y, 0, rotation, scaleX, scaleY, polygons, bitmap, r, g, b, a);
    }

    public static void drawBitmapPart(PolygonSpriteBatch polyBatch,Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        // Draws the whole bitmap with tint r, g, b, a; the four -1 values select the full-sprite
        // path of drawBitmapFull.
        drawBitmapFull(polyBatch,bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
    }

    /**
     * px, py, pw, ph all -1 draw the bitmap's own sprite; any other value draws the sub-rectangle
     * (px, py, pw, ph) of its region through tintSprite. Colours are 0..255, cx and cy are the
     * origin, and sx and sy are scale factors. Transform setters run only when a value differs, so
     * an unchanged sprite keeps its computed vertices.
     */
    public static void drawBitmapFull(PolygonSpriteBatch polyBatch,Bitmap bitmap, int x, int y, int px, int py, int pw, int ph, int cr, int cg, int cb, int ca, float cx, float cy, float angle, float sx, float sy) {
        // Negated so that a positive angle turns the opposite way to the Sprite's own rotation.
        angle = -angle;
        // Channels are scaled from 0..255 to 0..1; 128 becomes about 0.502.
        tintColor.r = cr / 255f;
        tintColor.g = cg / 255f;
        tintColor.b = cb / 255f;
        tintColor.a = ca / 255f;

        if (px == -1 && py == -1 && pw == -1 && ph == -1) {
            // Tint, position, origin, rotation and scale stay on the bitmap's own sprite after the
            // draw; they are shared by every caller drawing this Bitmap.
            bitmap.sprite.setColor(tintColor);
            bitmap.sprite.setPosition(x, y);

            if(bitmap.sprite.getOriginX() != cx || bitmap.sprite.getOriginY() != cy) {
                bitmap.sprite.setOrigin(cx, cy);
            }
            if (bitmap.sprite.getRotation() != angle) {
                bitmap.sprite.setRotation(angle);
            }
            if (bitmap.sprite.getScaleX() != sx || bitmap.sprite.getScaleY() != sy) {
                bitmap.sprite.setScale(sx, sy);
            }
            bitmap.sprite.draw(polyBatch);
            // Bitmaps without a path, such as those built from a Texture, are outlined; the pixel
            // and font bitmaps are skipped so rectangles and text are not boxed.
            if (showOutlines && (bitmap.path == null || (!bitmap.path.contains("pixel.png")&&!bitmap.path.contains("font")))) {
                // Cleared while the outline and label are drawn, because those draws come back
                // through drawBitmapFull; it is restored afterwards.
                showOutlines = false;
                // A sprite's 20 vertex floats are x, y, colour, u, v per corner, so indices 0,1 /
                // 5,6 / 10,11 / 15,16 are the four corner positions.
                float[] v = bitmap.sprite.getVertices();
                if (px != -1 || py != -1 || pw != -1 || ph != -1) {
                    v = tintSprite.getVertices();
                }
                // Thickness shrinks as zoom grows: zoom 0.5 gives 2, zoom 2 gives round(0.5) = 1,
                // and zoom 4 gives 0.
                int thickness = Math.round(1 / GameManager.stateMachine.zoom);
                drawOutline(polyBatch,new float[]{v[0], v[1], v[5], v[6], v[10], v[11], v[15], v[16]}, thickness, 4, 226, 70, 226, 255, 0, 0);

                if(bitmap.path != null)
                    drawStringScaledColored(polyBatch,bitmap.path,x,y,0,0,255,255,0.5f);

                showOutlines = true;
            }

            if (DebugStats.showPixelValues) {
                if (px == -1 && py == -1 && pw == -1 && ph == -1) {
                    // Adds the drawn area: a 64×32 bitmap at scale 2, 1 adds 4096.
                    GameApp.pixelFillTotal += bitmap.width() * sx * bitmap.height() * sy;
                } else {
                    GameApp.pixelFillTotal += pw * ph;
                }
            }
        } else {
            // The flip is cleared so the region reads with its top-left as origin, px and py are
            // applied from there, and then the flip is restored.
            boolean fx = bitmap.sprite.isFlipX();
            boolean fy = bitmap.sprite.isFlipY();
            bitmap.sprite.setFlip(false, false);

            tintSprite.setTexture(bitmap.texture);
            tintSprite.setRegion(bitmap.sprite.getRegionX() + px, bitmap.sprite.getRegionY() + py, pw, ph);
            // A negative pw or ph gives a mirrored region in setRegion while the sprite size stays
            // positive.
            tintSprite.setSize(pw > 0 ? pw : -pw, ph > 0 ? ph : -ph);
            // Flipped vertically like every Bitmap sprite, so sub-rectangles appear the same way
            // up as whole bitmaps.
            tintSprite.flip(false, true);
            bitmap.sprite.setFlip(fx, fy);

            tintSprite.setColor(tintColor);
            tintSprite.setPosition(x, y);

            if(tintSprite.getOriginX() != cx || tintSprite.getOriginY() != cy) {
                tintSprite.setOrigin(cx, cy);
            }

            if (tintSprite.getRotation() != angle) {
                tintSprite.setRotation(angle);
            }
            if (tintSprite.getScaleX() != sx || tintSprite.getScaleY() != sy) {
                tintSprite.setScale(sx, sy);
            }

            tintSprite.draw(polyBatch);
        }
    }

    public static void drawAtPosition(PolygonSpriteBatch polyBatch,SpriteSheetParser spriteSheet, float posX, float posY, float centerX, float centerY, float rotation, float scaleX, float scaleY) {
        // The sheet's offsets are added to the position before it is truncated to int.
        drawBitmapFull(polyBatch,spriteSheet.region, (int) (posX + spriteSheet.offsetX), (int) (posY + spriteSheet.offsetY), -1, -1, -1, -1, 255, 255, 255, 255, centerX, centerY, rotation, scaleX, scaleY);
    }

    public static void drawString(PolygonSpriteBatch polyBatch,String text, float x, float y) {
        // Default text colour is opaque red (255, 0, 0, 255).
        drawStringInts(polyBatch,text, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawStringScaled(PolygonSpriteBatch polyBatch,String text, float x, float y, float scale) {
        fontRenderer.drawScaled(text, polyBatch, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawStringColored(PolygonSpriteBatch polyBatch,String text, float x, float y, int r, int g, int b, int a) {
        fontRenderer.drawColored(text, polyBatch, (int) x, (int) y, r, g, b, a);
    }

    public static void drawStringScaledColored(PolygonSpriteBatch polyBatch,String text, float x, float y, int r, int g, int b, int a, float scale) {
        fontRenderer.drawScaled(text, polyBatch, x, y, r, g, b, a, scale);
    }

    public static void drawStringRotated(PolygonSpriteBatch polyBatch,String text, float x, float y, int r, int g, int b, int a, float scale, float cx, float cy, float angle) {
        fontRenderer.drawRotated(text, polyBatch, x, y, r, g, b, a, scale, cx, cy, angle);
    }

    public static void drawStringInts(PolygonSpriteBatch polyBatch,String text, int x, int y, int r, int g, int b, int a) {
        fontRenderer.drawColored(text, polyBatch, x, y, r, g, b, a);
    }

    public static void drawStringAt(PolygonSpriteBatch polyBatch,String text, float x, float y, Vector3 point) {
        // x is truncated before point.x is subtracted, and drawStringColored truncates again: x
        // 10.7 and point.x 0.4 give 10 - 0.4 = 9.6, drawn at 9.
        drawStringColored(polyBatch, text, (int) x - point.x, (int) y - point.y, 255, 0, 0, 255);
    }

    public static void drawStringAtOffset(PolygonSpriteBatch polyBatch,String text, Vector3 point, Vector3 offset) {
        // Point minus offset, drawn in the default red.
        drawString(polyBatch, text, point.x - offset.x, point.y - offset.y);
    }

    /**
     * Draws the mesh and, when outlines are on, boxes the axis-aligned bounds of the untransformed
     * vertex positions shifted by x, y. Rotation and scale do not enter the box; vertex x from -16
     * to 16 at x 100 gives 84..116.
     */
    public static void drawPolygonMesh(PolygonSpriteBatch polyBatch,float[] verticesData, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] polygons, Bitmap texture, int r, int g, int b, int a) {
        drawMesh(polyBatch, verticesData, x, y, rotation, scaleX, scaleY, polygons, texture, r, g, b, a);
        if (showOutlines && (!texture.path.contains("pixel.png"))) {
            showOutlines = false;
            int thickness = Math.round(1 / GameManager.stateMachine.zoom);

            float minX = verticesData[0];
            float maxX = verticesData[0];

            // Vertex data has a stride of 5. The first vertex seeds the minimum and maximum, so x
            // starts at index 5 and y at index 6.
            for (int i = 5; i < verticesData.length; i+=5) {
                if (verticesData[i] < minX) {
                    minX = verticesData[i];
                }
                if (verticesData[i] > maxX) {
                    maxX = verticesData[i];
                }
            }
            float minY = verticesData[1];
            float maxY = verticesData[1];
            for (int i = 6; i < verticesData.length; i+=5) {
                if (verticesData[i] < minY) {
                    minY = verticesData[i];
                }
                if (verticesData[i] > maxY) {
                    maxY = verticesData[i];
                }
            }

            minX += x;
            maxX += x;
            minY += y;
            maxY += y;

            drawOutline(polyBatch,new float[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY}, thickness, 4, 226, 70, 226, 255, 0, 0);
            drawStringScaledColored(polyBatch,texture.path,x,y,0,0,255,255,0.5f);

            showOutlines = true;
        }
    }

    /**
     * Shared output buffer for drawMesh. It grows to the largest vertex array seen and never
     * shrinks; only the first vertices.length entries are sent each draw.
     */
    private static float[] meshVertices = new float[0];

    /**
     * Vertices are x, y, packed colour, u, v, relative to (x, y); they are scaled and rotated by
     * rotation degrees the way GeometryUtils.rotatedPointX turns collider points, u and v are mapped onto the bitmap's region, and each colour is
     * multiplied by r, g, b, a (0..255).
     */
    private static void drawMesh(PolygonSpriteBatch polyBatch, float[] vertices, float x, float y, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r, int g, int b, int a) {
        // A null vertex or triangle array draws nothing, which is how drawBitmapSector handles
        // angles over 360.
        if (vertices == null || triangles == null)
            return;
        if (meshVertices.length < vertices.length)
            meshVertices = new float[vertices.length];
        // Each offset is scaled, then turned: x + vx·cos + vy·sin, y − vx·sin + vy·cos. At
        // rotation 90, the offset (10, 0) lands at (x, y − 10).
        float cos = GeometryUtils.cosDegrees(rotation);
        float sin = GeometryUtils.sinDegrees(rotation);
        // Min and max undo the sprite's flip, so mesh u and v in 0..1 always run from the region's
        // low edge to its high edge. With a flipped v of 0.5..0.25, v 0.5 maps to 0.375.
        float u = Math.min(bitmap.sprite.getU(), bitmap.sprite.getU2());
        float u2 = Math.max(bitmap.sprite.getU(), bitmap.sprite.getU2());
        float v = Math.min(bitmap.sprite.getV(), bitmap.sprite.getV2());
        float v2 = Math.max(bitmap.sprite.getV(), bitmap.sprite.getV2());
        // One Color is allocated per call and reused to decode each vertex's packed colour.
        Color vertexColor = new Color();
        // i + 4 < length skips a trailing partial vertex if the array length is not a multiple of
        // 5.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float vx = vertices[i] * scaleX;
            float vy = vertices[i + 1] * scaleY;
            meshVertices[i] = x + vx * cos + vy * sin;
            meshVertices[i + 1] = y - vx * sin + vy * cos;
            Color.abgr8888ToColor(vertexColor, vertices[i + 2]);
            // Each channel is multiplied by its tint: a white vertex with g 128 gets g ≈ 0.502.
            meshVertices[i + 2] = Color.toFloatBits(vertexColor.r * r / 255f, vertexColor.g * g / 255f, vertexColor.b * b / 255f, vertexColor.a * a / 255f);
            meshVertices[i + 3] = u + (u2 - u) * vertices[i + 3];
            meshVertices[i + 4] = v + (v2 - v) * vertices[i + 4];
        }
        // Sends only vertices.length floats, so stale data past that point in the larger buffer is
        // ignored.
        polyBatch.draw(bitmap.texture, meshVertices, 0, vertices.length, triangles, 0, triangles.length);
    }

    /**
     * Stretches the pixel bitmap to the line's length in x and to w in y, with origin 0,0, so it
     * turns about the start point and its thickness lies on one side of the line. The angle is
     * negated here and again in drawBitmapFull. For (0,0) to (3,4) the length is 5 and the sprite
     * rotation is atan2(4,3) ≈ 53.13 degrees.
     */
    public static void drawLine(PolygonSpriteBatch polyBatch,float x1, float y1, float x2, float y2, int w, int r, int g, int b, int a) {
        float angle = (float) (-(Math.atan2(y2 - y1, x2 - x1) * 180) / Math.PI);
        float length = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

        drawBitmapFull(polyBatch,pixelBitmap, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, length, w);
    }

    /**
     * outline is flat x, y pairs and order is the point count. The code draws order − 1 edges
     * between neighbours, then a closing edge from the last point back to the first; order 4 draws
     * 0-1, 1-2, 2-3 and 3-0. Order 0 or less draws nothing, and the array needs at least 2·order
     * floats.
     */
    public static void drawOutline(PolygonSpriteBatch polyBatch,float[] outline, int lineWidth, int order, int r, int g, int b, int a, float xOffset, float yOffset) {
        if (order > 0) {
            for (int i = 0; i < order * 2 - 2; i+=2) {
                drawLine(polyBatch,outline[i] + xOffset, outline[i + 1] + yOffset, outline[i + 2] + xOffset, outline[i + 3] + yOffset, lineWidth, r, g, b, a);
            }
            drawLine(polyBatch,outline[(order * 2) - 2] + xOffset, outline[(order * 2) - 1] + yOffset, outline[0] + xOffset, outline[1] + yOffset, lineWidth, r, g, b, a);
        }
    }

    /**
     * Same as drawOutline but over Vector3 points, using only x and y; close decides whether the
     * last point is joined back to the first.
     */
    public static void drawOutlinePoints(PolygonSpriteBatch polyBatch,Vector3[] outline, int lineWidth, int order, int r, int g, int b, int a, float xOffset, float yOffset,boolean close) {
        if (order > 0) {
            for (int i = 0; i < order - 1; i++) {
                drawLine(polyBatch,outline[i].x + xOffset, outline[i].y + yOffset, outline[i+1].x + xOffset, outline[i+1].y + yOffset, lineWidth, r, g, b, a);
            }
            if(close)
                drawLine(polyBatch,outline[order-1].x + xOffset, outline[order-1].y + yOffset, outline[0].x + xOffset, outline[0].y + yOffset, lineWidth, r, g, b, a);
        }
    }

    public static void setClearColor(Color2 color) {
        // Color2 channels on 0..255 are scaled to 0..1; the colour is used by later glClear calls.
        Gdx.gl.glClearColor(color.red/255f,color.green/255f,color.blue/255f,color.alpha/255f);
    }

    public static void clearScreen() {
        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);
    }

    /**
     * The first image for a package name creates its atlas with pack, and later ones are added
     * with packInto. The first call uses the packScale argument and later calls use the static
     * Bitmap.packScale; callers in this class pass Bitmap.packScale to both.
     */
    private static void addToPackage(String path,String packageName,float packScale) {
        if(packages == null)
            packages = new MapWrapper<String,TextureAtlas>();

        TextureAtlas target = packages.get(packageName);
        if(target == null) {
            target = useGameObjectPacker ? Bitmap.gameObjectPacker.pack(path,packScale) : Bitmap.packer.pack(path,packScale);
            packages.put(packageName,target);
        } else if (useGameObjectPacker)
            Bitmap.gameObjectPacker.packInto(path,target,Bitmap.packScale);
        else
            Bitmap.packer.packInto(path,target,Bitmap.packScale);

        DebugManager.logDevice("Added bitmap "+path+" to package "+packageName);
    }

    /**
     * The path is normalised so one atlas has one key: "/ui/menu.png" becomes "ui/menu.atlas".
     * Paths already in the map, and files that do not exist, are logged and ignored.
     */
    public static void loadPackage(String packagePath) {
        if(Bitmap.packages == null)
            Bitmap.packages = new MapWrapper<String,TextureAtlas>();

        if (packagePath.endsWith(".png"))
            packagePath = packagePath.replace(".png", "");
        if (!packagePath.endsWith(".atlas"))
            packagePath = packagePath + ".atlas";
        if(packagePath.startsWith("/"))
            packagePath = packagePath.substring(1);
        if (packages.containsKey(packagePath)) {
            DebugManager.logLevel("***Package already loaded " + packagePath, (short) 2);
            return;
        }

        //Test if the package exists
        if(!FileUtil.exists(packagePath)) {
            DebugManager.logLevel("***Package does not exist***" + packagePath, (short) 2);
            return;
        }

        DebugManager.logLevel("***Loading Package..." + packagePath, (short) 1);
        // Building a TextureAtlas uploads textures, so other threads post it to the main thread
        // and poll packageLoadDone every 5 ms. The main thread must keep running posted runnables
        // or this wait never ends.
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            packageLoadDone = false;
            final String loadPackagePath = packagePath;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Bitmap.packages.put(loadPackagePath, new TextureAtlas(loadPackagePath));
                    packageLoadDone = true;
                }
            });
            while (!packageLoadDone)
                PlatformUtils.sleep(5);
        } else {
            Bitmap.packages.put(packagePath, new TextureAtlas(packagePath));
        }
    }

    /**
     * Serialised by regionLock, which each return path releases. Atlases whose key starts with
     * cachePrefix are searched by the full normalised path, and file atlases by the path with the
     * atlas key's directory removed. For key "ui/menu.atlas", "ui\\button.png" becomes "ui/button"
     * and then "button". A miss with packing on packs the image into the current runtime package
     * and returns it from there.
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        while(Bitmap.regionLock)
            PlatformUtils.sleep(2);

        Bitmap.regionLock=true;
        if(packages == null) {
            if(packingEnabled) {
                Bitmap.addToPackage(path,useGameObjectPacker ? gameObjectPrefix : decorationPrefix,Bitmap.packScale);
            } else {
                Bitmap.regionLock=false;
                return null;
            }
        }

        // Backslashes become slashes and ".png" is removed, matching how atlas region names are
        // looked up here.
        String regPath = path.replace('\\', '/').replace(".png", "");
        Object[] objArr = packages.keys();
        for (int i = 0; i < objArr.length; i++) {
            TextureAtlas atlas = packages.get((String) objArr[i]);
            String pathToUse;

            if(objArr[i].toString().startsWith(cachePrefix))
                pathToUse = regPath;
            else
                pathToUse = regPath.replace(((String)objArr[i]).substring(0,((String)objArr[i]).lastIndexOf("/")+1),"");

            if (atlas.findRegion(pathToUse) != null) {
                Bitmap.regionLock=false;
                DebugManager.logLevel("***Found in package: Bitmap: " + regPath + ", Package:" + objArr[i], (short)64);
                return atlas.findRegion(pathToUse);
            }
        }

        if(Bitmap.packingEnabled) {
            Bitmap.addToPackage(regPath,Bitmap.useGameObjectPacker ? Bitmap.gameObjectPrefix : Bitmap.decorationPrefix,Bitmap.packScale);
            Bitmap.regionLock=false;
            return Bitmap.packages.get(Bitmap.useGameObjectPacker ? Bitmap.gameObjectPrefix : Bitmap.decorationPrefix).findRegion(regPath);
        } else {
            Bitmap.regionLock=false;
            return null;
        }
    }

    /**
     * Reads the atlas file. If packing is on, or its image already has a region in a loaded
     * package, every region is moved onto that host region's texture and offset by its position. A
     * host at (256, 512) moves a region at (10, 20) to (266, 532).
     */
    public static TextureAtlas loadAtlas(String path) {
        while(atlasLock)
            PlatformUtils.sleep(2);

        atlasLock = true;
        TextureAtlas atlas = readAtlas(path);
        if(Bitmap.packingEnabled || Bitmap.hasRegion(path.replace(".atlas",""))) {
            TextureAtlas.AtlasRegion t = findRegion(path.replace(".atlas", ""));

            Array<TextureAtlas.AtlasRegion> copiedRegions = atlas.getRegions();
            for (int i = 0; i < copiedRegions.size; i++) {
                TextureAtlas.AtlasRegion srcRegion = copiedRegions.get(i);
                int x = t.getRegionX() + srcRegion.getRegionX();
                int y = t.getRegionY() + srcRegion.getRegionY();
                int width = srcRegion.getRegionWidth();
                int height = srcRegion.getRegionHeight();

                srcRegion.setTexture(t.getTexture());
                srcRegion.setRegion(x,y,width,height);
            }
        }

        atlasLock=false;

        return atlas;
    }

    /**
     * readLock serialises readAtlas, because loadedAtlas is a single static slot passed from the
     * posted runnable back to the waiting caller; packageLoadDone is also used by loadPackage.
     */
    public static boolean readLock = false;
    static boolean packageLoadDone;
    static TextureAtlas loadedAtlas;
    /**
     * Loads the atlas from an internal file, on the main thread directly or by posting and waiting
     * as loadPackage does.
     */
    private static TextureAtlas readAtlas(String path) {
        DebugManager.logDevice("readddd tex"+readLock);
        while(Bitmap.readLock)
            PlatformUtils.sleep(3);

        Bitmap.readLock = true;
        loadedAtlas = null;
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            packageLoadDone = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Bitmap.loadedAtlas = new TextureAtlas(Gdx.files.internal(path));
                    packageLoadDone = true;
                }
            });
            while (!packageLoadDone)
                PlatformUtils.sleep(5);
        } else {
            Bitmap.loadedAtlas = new TextureAtlas(Gdx.files.internal(path));
        }
        Bitmap.readLock = false;
        return Bitmap.loadedAtlas;
    }

    public static void setShowOutlines(boolean show) {
        showOutlines = show;
    }

    /**
     * Unloads every key through unloadPackage, which also catches and logs dispose errors, so one
     * failing atlas does not stop the rest.
     */
    public static void unloadAll() {
        if(packages != null) {
            Object[] objArr = packages.keys();
            for(int i=0;i<objArr.length;i++) {
                unloadPackage((String)objArr[i]);
            }
        }
    }

    /**
     * A runtime key starting with cachePrefix is removed and disposed at once. The name then goes
     * through the same normalisation as loadPackage, so "/ui/menu.png" matches the key
     * "ui/menu.atlas" that loadPackage stored.
     */
    public static void unloadPackage(String packagePath) {
        if(packagePath.startsWith(cachePrefix)) {
            if(packages.containsKey(packagePath)) {
                TextureAtlas atlas = packages.remove(packagePath);
                try {
                    atlas.dispose();
                    DebugManager.logDevice("***Removed package");
                } catch (Exception e) {
                    DebugManager.logDevice("Error disposing atlas error ="+e);
                }
            }
        }

        if (packagePath.endsWith(".png"))
            packagePath = packagePath.replace(".png", "");
        if (!packagePath.endsWith(".atlas"))
            packagePath = packagePath + ".atlas";
        if(packagePath.startsWith("/"))
            packagePath = packagePath.substring(1);
        if (!packages.containsKey(packagePath)) {
            DebugManager.logLevel("***Package not found: " + packagePath, (short) 2);
            return;
        }
        try {
            TextureAtlas atlas = packages.remove(packagePath);
            atlas.dispose();
            DebugManager.logDevice("***Removed package");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns packing to its defaults: off, decoration packer, scale 1.
     */
    public static void resetFlags() {
        packingEnabled = false;
        useGameObjectPacker = false;
        packScale = 1f;
    }

    /**
     * Replaces both packers with fresh 2048×2048 builders; atlases already in packages stay in the
     * map.
     */
    public static void initPackers() {
        packer = null;
        gameObjectPacker = null;
        packer = new AtlasBuilder(2048, 2048, 2, true);
        gameObjectPacker = new AtlasBuilder(2048, 2048, 2, true);
    }

    public static int getFontCapHeight() {
        // Passes through the font renderer's cap height, in the same units as measureText.
        return fontRenderer.getCapHeight();
    }

    /**
     * Like findRegion's search, but it takes no lock and never packs. Runtime keys have no "/", so
     * they strip an empty prefix and match on the full path, as in findRegion.
     */
    public static boolean hasRegion(String path) {
        if(packages == null)
            return false;

        String regPath = path.replace('\\', '/').replace(".png", "");
        Object[] objArr = packages.keys();
        for (int i = 0; i < objArr.length; i++) {
            TextureAtlas atlas = packages.get((String) objArr[i]);
            String replacingPath = ((String)objArr[i]).substring(0,((String)objArr[i]).lastIndexOf("/")+1);
            String leftOverPath = regPath.replace(replacingPath,"");

            if(atlas.findRegion(leftOverPath) != null)
                return true;
        }
        return false;
    }

    /**
     * Cuts a grid of equal cells in row-major order, so cell (row, col) is at index row·amountX +
     * col. Sizes use integer division: 100 pixels wide split 3 ways gives 33-pixel cells, and the
     * last column is not covered. startX and startY shift every cell, and an amount of 0 throws
     * ArithmeticException.
     */
    public static Bitmap[] splitBitmap(Bitmap bitmap,int startX,int startY,int amountX,int amountY) {
        Bitmap[] bitmaps = new Bitmap[amountX*amountY];
        int width = bitmap.width() / amountX;
        int height = bitmap.height() / amountY;
        int count = 0;
        for(int i=0;i<amountY;i++) {
            for(int j=0;j<amountX;j++) {
                bitmaps[count++] = Bitmap.subBitmap(bitmap,j*width+startX,i*height+startY,width,height);
            }
        }
        return bitmaps;
    }

    /**
     * With no file, assetMap becomes an empty map. Otherwise only the first line is read, as
     * ';'-separated "from>to" pairs with both sides trimmed. "a.png>b/a.png; c>d" maps a.png to
     * b/a.png and c to d. Entries without ">" are logged and skipped, and text after a second ">"
     * is ignored.
     */
    public static void loadAssetMapping() {
        if (!FileUtil.exists("mapDataMapping.csv")) {
            assetMap = new MapWrapper<String, String>();
            DebugManager.logDevice("Asset Mapping file not found");
        } else {
            FileLineReader fileLineReader;
            String[] dataMapping;

            try {
                fileLineReader = new FileLineReader("mapDataMapping.csv");
            } catch (Exception e) {
                DebugManager.logDevice("Asset Mapping file not found");
                e.printStackTrace();
                // If the file cannot be opened or read, the method returns and assetMap keeps
                // whatever it held before.
                return;
            }

            try {
                dataMapping = fileLineReader.readLine().split(";");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if(assetMap == null)
                assetMap = new MapWrapper<String,String>();

            // Cleared so that a reload replaces the mappings instead of merging with old ones.
            assetMap.clear();
            for(int i=0;i<dataMapping.length;i++) {
                String[] duplet = dataMapping[i].split(">");
                if(duplet.length < 2)
                    DebugManager.logDevice("Stop");
                else {
                    DebugManager.logDevice("Added "+duplet[0]+" -> "+duplet[1]);
                    assetMap.put(duplet[0].trim(),duplet[1].trim());
                }
            }

            try {
                fileLineReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sprite size truncated to int, before any scale set by drawing.
     */
    public int width() {
        return (int) sprite.getWidth();
    }

    public int height() {
        return (int) sprite.getHeight();
    }

    // GL calls must run on the main thread, so other threads post them there and wait.
    public void setFilter(final int min, final int mag) {
        // Filter code 1 means Nearest and any other value means Linear; (1, 2) gives Nearest
        // minification and Linear magnification.
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            textureReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Bitmap.this.texture.setFilter(min == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear, mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    textureReady = true;
                }
            });
            while (!textureReady)
                PlatformUtils.sleep(5);
        } else
            texture.setFilter(min == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear, mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
    }

    /**
     * Per-instance hand-off flags between a posted runnable and the thread waiting for it.
     */
    boolean textureReady = false;
    boolean disposeReady = false;

    /**
     * Wrap code 1 means Repeat and any other value means ClampToEdge, set separately for s and t.
     */
    public void setWrap(final int s, final int t) {
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            textureReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Bitmap.this.texture.setWrap(s == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, t == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    textureReady = true;
                }
            });
            while (!textureReady)
                PlatformUtils.sleep(5);
        } else
            texture.setWrap(s == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, t == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
    }

    /**
     * Disposes the Texture itself; for region-backed bitmaps and subBitmap results, that texture
     * is shared, so every bitmap using it is affected.
     */
    public void dispose() {
        if (Thread.currentThread().getId() != GameApp.mainThreadId) {
            disposeReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Bitmap.this.texture.dispose();
                    disposeReady = true;
                }
            });
            while (!disposeReady)
                PlatformUtils.sleep(5);
        } else
            texture.dispose();
    }

    /**
     * Assigns only an id; texture, sprite and path stay null until set by the caller, as subBitmap
     * does.
     */
    public Bitmap() {
        id = idCounter++;
    }

    @SneakyThrows
    public Bitmap(Texture texture) {
        if (texture == null)
            throw new Exception("texture2d null");

        this.texture = texture;
        sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        sprite.flip(false, true);
        id = idCounter++;
    }

    /**
     * Spin flag that serialises findRegion across threads.
     */
    static boolean regionLock = false;

    /**
     * Path resolution tries, in order, an exact assetMap key, the key plus ".png", and for ".tex"
     * paths the ".png" key. Then it adds ".png" when neither extension is present and removes
     * "Content/" and a leading "/". An unmapped "Content/ui/button" becomes "ui/button.png". An
     * atlas region is used when found, otherwise a standalone texture is loaded.
     */
    public Bitmap(String path) {
        // substring(0) gives the same string content, so unmapped paths pass through unchanged.
        String useLocal = path.substring(0);
        if(Bitmap.assetMap.containsKey(useLocal)) {
                useLocal = Bitmap.assetMap.get(useLocal);
            DebugManager.logDevice("/*-/*-/*-/-"+path+" found on location "+useLocal+".tex");
        } else if(Bitmap.assetMap.containsKey(useLocal+".png")) {
            useLocal = Bitmap.assetMap.get(useLocal+".png");
        } else if(useLocal.endsWith(".tex")) {
            useLocal = Bitmap.assetMap.get(useLocal.replace(".tex", "")+".png");
        }

        // A ".tex" path with no mapping gives null here and keeps the original path.
        if (useLocal != null)
            path = useLocal;

        if (!path.endsWith(".png") && !path.endsWith(".tex"))
            path += ".png";

        if (path.startsWith("Content/"))
            path = path.replace("Content/", "");

        if(path.startsWith("/"))
            path = path.substring(1);

        DebugManager.logLevel("Loading Bitmap..."+path+" is from map"+path.contains("gameData"),(short)64);
        this.path = path;
        this.path.replace('/', '\\');

        // May pack this image into a runtime atlas when packing is enabled, so a later bitmap of
        // the same path can find it as a region.
        TextureAtlas.AtlasRegion region = Bitmap.findRegion(this.path);

        if(region != null) {
            this.fromRegion = true;
            sprite = new Sprite(region);
            texture = sprite.getTexture();
        } else {
            // Creating a Texture needs the GL context, so other threads post it to the main thread
            // and wait on textureReady.
            if (Thread.currentThread().getId() != GameApp.mainThreadId) {
                textureReady = false;
                final String loadPath = path;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        texture = new Texture(Gdx.files.internal(loadPath));
                        textureReady = true;
                    }
                });
                while (!textureReady)
                    PlatformUtils.sleep(5);
            } else
                texture = new Texture(Gdx.files.internal(path));

            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        }

        // Both branches flip vertically; subBitmap and drawBitmapFull's sub-rectangle path rely on
        // this flip when reading region coordinates.
        sprite.flip(false, true);

        // Linear filtering for both minification and magnification
        setFilter(2, 2);
        // The id is taken last, so a load that throws does not use up an id.
        id = idCounter++;
    }

    @Override
    public String toString() {
        // Appends the resolved path, or null for bitmaps not loaded from a path.
        return super.toString() + " : " + path;
    }
}
