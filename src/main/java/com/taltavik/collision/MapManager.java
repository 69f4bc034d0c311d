/*
 * Builds one game level from a map file and then drives its objects each frame. readMapEntries
 * turns the file into key/value entries, and processEntry turns each entry into a decoration,
 * static light, Spine animation or collider, handing it to the EventListener. buildWorld then puts
 * static decorations, colliders and animated actors into a SpatialGrid sized from the MAPINFO
 * rectangle. update() walks the live objects against camera-based rectangles, re-registers them in
 * the grid and collects what lies in the paint area into sortedObjects, ordered by drawPriority;
 * paint() renders that list, followed by the static lights. The constructor, buildWorld and the
 * per-frame pair update() then paint() depend on fields set by the step before, and several fields
 * are static, so every instance shares them.
 */
package com.taltavik.collision;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.FileLineReader;
import com.taltavik.bitmap.FileUtil;
import com.taltavik.bitmap.InflaterLineReader;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.LineSource;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PendingList;
import com.taltavik.bitmap.Storage;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.PathFollower;
import com.taltavik.newgameproject.SpineResource;
import com.taltavik.newgameproject.actors.ColoredQuad;
import com.taltavik.newgameproject.actors.InteractiveAnimation;
import com.taltavik.newgameproject.camera.CameraManager;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ListIterator;
import java.util.Locale;

public class MapManager {

    /**
     * Grid cell indexes recomputed by every update(): visibleIndexes comes from queryCells,
     * touchIndexes from the expanded rectangle and paintIndexes from the paint rectangle. They are
     * static, so the last update of any instance wins.
     */
    public static int[] visibleIndexes;
    public static int[] touchIndexes;
    public static int[] paintIndexes;
    /**
     * Objects that were marked for removal but flagged persistent are parked here with queued set,
     * instead of leaving the object list. resetPersistentObjects revives them,
     * clearPersistentObjects drops the list, and dispose leaves it alone.
     */
    public static ItemList<GameObject> persistentObjects;
    public static ItemList<GameObject> cachedObjects;
    /**
     * Passed to HierarchyLinker.linkParents in buildWorld. Because it is static, initCollections
     * and dispose replace or null it for every instance.
     */
    public static MapWrapper<String, GameObject> objectsByName;
    /**
     * Camera-aligned rectangles, created anew by initCollections and rescaled around the camera on
     * each update: expandedRect at 2x (paint() briefly sets it to 1.1x), removeRect at 1.75x and
     * paintRect at 1.1x.
     */
    public static Bounds expandedRect;
    public static Bounds removeRect;
    public static Bounds paintRect;
    /**
     * Message of the most recent exception caught while reading the map file or loading a texture.
     */
    public static String lastError;
    /**
     * Scratch cell reused by the paint-area loop in update().
     */
    GridCell currentCell;
    /**
     * Created only after buildWorld, so updateOverlay and paintOverlay need a finished
     * constructor.
     */
    public MessageQueue effects;
    /**
     * Created in the constructor before initMap, because initCollections calls start() on it; its
     * tick() decides when update time is sampled.
     */
    FrameTimer frameTimer;
    /**
     * Objects moved here by addObject; from then on updateOverlay updates them and paintOverlay
     * draws them, instead of update and paint.
     */
    public ItemList<GameObject> overlayObjects;
    /**
     * Set to the top-left of the map rectangle by applyMapInfo and passed to every render and draw
     * call as the world offset.
     */
    public Vector3 cameraOffset;
    public Bounds cameraRect;
    /**
     * Screen-sized; paint() aligns it to the camera and uses it to cull static lights.
     */
    public Bounds visibleRect;
    /**
     * Starts as a huge placeholder and is replaced by a MAPINFO entry. buildWorld sizes the grid
     * from it and drops decorations outside it, so a map without MAPINFO gets a grid over the
     * whole placeholder.
     */
    public Bounds worldRect;
    /**
     * Stored without a leading slash. Everything before its last '/' is the directory that texture
     * and skeleton paths are built from.
     */
    public String mapPath;
    /**
     * The ext argument with its dots removed. getTexture appends it as a suffix to texture names
     * that are not found under the plain name.
     */
    public String mapKey;
    public String mapName;
    /**
     * Texture cache keyed by name without the mapKey suffix. Override textures are placed in it
     * first, so getTexture returns them without touching disk.
     */
    public MapWrapper<String, Bitmap> textures;
    public SpatialGrid spatialGrid;
    /**
     * Objects updated every frame and culled against expandedRect: moving polygons, gradient
     * backgrounds and whatever listeners add. Each one is started once in initializeObjects.
     */
    public PendingList<GameObject> objects;
    public ItemList<Collider> colliders;
    public ItemList<MovingPlatform> staticLights;
    public ItemList<Actor> animatedObjects;
    /**
     * Rebuilt by each update() from the visible live objects and from the items of the grid cells
     * in the paint area, then sorted by drawPriority for paint().
     */
    public PendingList<GameObject> sortedObjects;
    public ItemList<Actor> unusedObjects;
    /**
     * Static decorations. buildWorld inserts them into the grid once; after that they reach
     * sortedObjects only through the grid cells.
     */
    public ItemList<GameObject> loadedObjects;
    /**
     * Spine resources cached by normalized path, so each skeleton and atlas is loaded once per
     * map.
     */
    public MapWrapper<String, SpineResource> atlases;
    public MapWrapper<String, PathFollower> namedStates;
    File logFile = null;
    File dumpFile = null;
    BufferedWriter logWriter = null;
    BufferedWriter dumpWriter = null;
    /**
     * Timing handshake: when frameTimer ticks, update() stores its duration and sets reportTiming;
     * the next paint() measures its own duration once and clears the flag. DebugStats gets the
     * last stored values every frame.
     */
    long updateTimeUs;
    boolean reportTiming;
    long paintTimeUs;
    long paintStartNanos;
    int lastObjectCount;
    int objectCount;
    /**
     * Copy of expandedRect at scale 1, drawn only as a debug outline.
     */
    private Bounds expandedVisibleRect;
    long frameStartNanos;
    /**
     * Scratch fields overwritten by every collider lookup, so a lookup must not run inside
     * another.
     */
    private MapWrapper<Object, Collider> cellColliders;
    Object[] cellKeys;

    /**
     * Order matters: the asset package is loaded before any bitmap is created, the entries are
     * read next, and initMap builds the world from them. After the leading slash is stripped,
     * mpath must still contain a '/', or substring(0, -1) throws; for example, "/levels/a.map"
     * gives mapPath "levels/a.map" and package path "levels/package".
     */
    public MapManager(String mpath, Bitmap[] overrideTextures, String ext, String mapName, EventListener listener) {
        this.expandedVisibleRect = new Bounds();
        this.frameStartNanos = System.nanoTime();
        this.frameTimer = new FrameTimer(2f);

        if (mpath.startsWith("/"))
            mpath = mpath.substring(1);

        String rootPath = mpath.substring(0, mpath.lastIndexOf("/"));
        Bitmap.loadPackage(rootPath + "/package");
        mapPath = mpath;

        ItemList<MapWrapper<String, String>> entries = readMapEntries(mapPath);
        initMap(entries, overrideTextures, ext, mapName, listener); // Pass all entries to the function

    }

    /**
     * The bounds array holds offsets from position as left, top, right, bottom; for example,
     * position (100, 50) with bounds (-10, -5, 10, 5) gives left 90, top 45, right 110, bottom 55.
     * The vertices are put in outline order using the edge pairs before the Collider is built.
     * Each collider goes into colliders and only reaches the grid later, in buildWorld.
     */
    private Collider createCollider(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges, MapWrapper<String, String> attributes) {

        float[][] orderedVertices = GeometryUtils.orderOutlineVertices(vertices, edges);
        float left = position[0] + bounds[0];
        float top = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float bottom = position[1] + bounds[3];

        Collider collider = new Collider(name, position, orderedVertices, left, right, top, bottom, attributes);

        if (!GeometryUtils.isPathClear(collider, 15))
            DebugManager.logDevice("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");

        // The same clearance test (limit 15) is run again, and its result is kept on the collider
        // as well as logged above.
        collider.tooManySides = !GeometryUtils.isPathClear(collider, 15);
        colliders.add(collider);
        return collider;
    }

    /**
     * Builds "<map dir>/<mapName>/<dest>/skeleton", for example "levels/forest/tree/skeleton" for
     * mapPath "levels/a.map", mapName "forest" and dest "tree". It then swaps in the assetMap
     * entry when there is one and loads the ".atlas", ".json" and ".skel" files from that base.
     */
    private SpineResource loadSkeleton(SpineResource resource, String dest) {
        String root = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapName + "/" + dest + "/skeleton";
        if (Bitmap.assetMap != null && Bitmap.assetMap.containsKey(root))
            root = Bitmap.assetMap.get(root);
        return readSpine(resource, root + ".atlas", root);
    }

    /**
     * Loads the atlas and root.json into resource, or root.skel when the JSON cannot be read, both
     * at scale 1.
     */
    public static SpineResource readSpine(SpineResource resource, String atlasPath, String root) {
        resource.atlas = Bitmap.loadAtlas(atlasPath);
        SkeletonJson json = new SkeletonJson(resource.atlas);
        json.setScale(1f);
        try {
            resource.skeletonData = json.readSkeletonData(Gdx.files.internal(root + ".json"));
        } catch (Exception ex) {

            // Any failure of the JSON read, including a missing file, falls back to the binary
            // skeleton. A failure here propagates to the caller, and getOrLoadSkeleton catches it.
            SkeletonBinary binary = new SkeletonBinary(resource.atlas);
            binary.setScale(1f);
            resource.skeletonData = binary.readSkeletonData(Gdx.files.internal(root + ".skel"));
        }
        return resource;
    }

    /**
     * In-place quicksort of sortedObjects[startRange..endRange] by ascending drawPriority, using
     * the middle element as pivot. Because the pivot lies inside the range, the two inner scans
     * always stop within bounds. Trace for priorities [3,1,2]: the pivot is 1, a swap gives
     * [1,3,2] with left 1 and right 0, and recursion on 1..2 swaps to [1,2,3]. The sort is not
     * stable, so objects with equal priority can change order between frames.
     */
    private void sortRange(int startRange, int endRange) {
        int pivotIdx = (endRange - startRange) / 2 + startRange;
        GameObject pivot = sortedObjects.get(pivotIdx);
        int leftIdx = startRange;
        int rightIdx = endRange;
        while (leftIdx <= rightIdx) {
            while (sortedObjects.get(leftIdx).drawPriority < pivot.drawPriority) {
                leftIdx++;
            }
            while (sortedObjects.get(rightIdx).drawPriority > pivot.drawPriority) {
                rightIdx--;
            }
            if (leftIdx <= rightIdx) {
                swapObjects(leftIdx, rightIdx);
                leftIdx++;
                rightIdx--;
            }
        }
        if (startRange < rightIdx) {
            sortRange(startRange, rightIdx);
        }
        if (leftIdx < endRange) {
            sortRange(leftIdx, endRange);
        }
    }

    /**
     * Entries are handled in file order, and every object-producing entry is created before
     * buildWorld runs.
     */
    private void processEntries(EventListener eventListener, ItemList<MapWrapper<String, String>> entries) {
        for (int i = 0; i < entries.size(); i++) {
            MapWrapper<String, String> entry = entries.get(i);
            processEntry(eventListener, entry);
        }
    }

    private void processEntry(EventListener eventListener, MapWrapper<String, String> mapWrapper) {

        // The type is trimmed and uppercased with a fixed locale, so matching ignores case and
        // does not depend on the device's default locale.
        String entryType = mapWrapper.get("type").trim().toUpperCase(Locale.ENGLISH);
        if (entryType.equals("DECORATIONPOLYGON")) {
            String[] attr = GeometryUtils.splitString(mapWrapper.get("attributes"), ";"); // individual attribs with ; separator
            MapWrapper<String, String> kvp = GeometryUtils.parseKeyValues(attr, "="); // separate the key value pairs in the string
            // Packing is switched on only while the polygon's textures load; resetFlags afterwards
            // restores the defaults for later loads.
            Bitmap.packingEnabled = true;
            if (mapWrapper.get("name").equals("static_spike")) {
            }
            MovingPlatform polygonDecoration = createPolygonDecoration(mapWrapper);

            // With no listener the objects are still created and kept in their lists; only the
            // callbacks are skipped.
            if (eventListener != null) {
                eventListener.onAction(this, polygonDecoration);
            }
            Bitmap.resetFlags();
        } else if (entryType.equals("STATICLIGHT")) {
            MovingPlatform staticLight = createStaticLight(mapWrapper);
            if (eventListener != null) {
                eventListener.onAction(this, staticLight);
            }
        } else if (entryType.equals("DECORATIONANIMATION")) {
            GameObject animation = createAnimationDecoration(mapWrapper);
            if (eventListener != null) {
                if (animation != null) {
                    eventListener.onAction(this, animation);
                }
            }
        } else if (entryType.equals("DECORATIONIMAGE")) {
            Platform platform = createImageDecoration(mapWrapper);
            if (eventListener != null) {
                if (platform != null) // may be skipped by its showWhen / hideWhen attributes
                {
                    eventListener.onAction(this, platform);
                }
            }
        } else if (entryType.equals("COLLIDER")) {
            // Colliders are reported through onEntityEvent together with the raw entry, unlike
            // decorations, which go through onAction.
            Collider entity = createColliderFromEntry(mapWrapper);
            if (eventListener != null) {
                eventListener.onEntityEvent(entity, mapWrapper);
            }
        } else if (entryType.equals("MAPINFO")) {
            applyMapInfo(mapWrapper);
        } else if (entryType.equals("GAMEOBJECT")) {
            if (eventListener != null) {
                eventListener.onSignal(this, mapWrapper);
            }
        } else if (entryType.equals("CAMNODE")) {
            if (eventListener != null) {
                eventListener.onSignalData(this, mapWrapper, null);
            }

        } else if (entryType.equals("CAMRECT")) {
            if (eventListener != null) {
                eventListener.onSignalData(this, mapWrapper, null);
            }

        } else {
            if (eventListener != null) {
                eventListener.onSignalData(this, mapWrapper, null);
            }
        }
    }

    /**
     * Collections must exist before any entry is processed, and buildWorld needs the worldRect
     * that a MAPINFO entry sets during processing.
     */
    private void initMap(ItemList<MapWrapper<String, String>> entries, Bitmap[] overrideTextures, String ext, String mapName, EventListener eventListener) {

        initCollections();

        if (overrideTextures != null) {
            for (int i = 0; i < overrideTextures.length; i++) {

                Bitmap texFile = overrideTextures[i];
                // The cache key is the file name without its directory and ".png"; for example,
                // "gfx/tiles/rock.png" becomes "rock", matching the names that getTexture looks
                // up.
                String key = texFile.path.substring(texFile.path.lastIndexOf("/") + 1).replace(".png", "");
                textures.put(key, texFile);
            }
        }

        // For example, ".hd" becomes "hd".
        this.mapKey = ext.replace(".", "");
        this.mapName = mapName;

        processEntries(eventListener, entries); // Process all entries

        buildWorld();
        this.effects = new MessageQueue();
    }

    /**
     * Computes the axis-aligned bounding box of the vertices, offset by position. For example,
     * vertices (0,0), (200,0), (200,100) with position (10,20) give a 200x100 world at (10,20),
     * and cameraOffset (10,20). At least one vertex is required.
     */
    private void applyMapInfo(MapWrapper<String, String> entry) {
        String id = entry.get("name");
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[][] vertices = GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("vertices"), "),("));
        String[] attr = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> kvp = GeometryUtils.parseKeyValues(attr, "=");

        float minx = vertices[0][0];
        float maxx = vertices[0][0];

        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][0] < minx)
                minx = vertices[i][0];
            if (vertices[i][0] > maxx)
                maxx = vertices[i][0];
        }

        float miny = vertices[0][1];
        float maxy = vertices[0][1];

        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][1] < miny)
                miny = vertices[i][1];
            if (vertices[i][1] > maxy)
                maxy = vertices[i][1];
        }

        // map rectangle
        worldRect = new Bounds(position[0] + minx, position[1] + miny, maxx - minx, maxy - miny);
        cameraOffset.x = worldRect.getLeft();
        cameraOffset.y = worldRect.getTop();
    }

    private Collider createColliderFromEntry(MapWrapper<String, String> entry) {
        String id = entry.get("name");
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[] bounds = GeometryUtils.parseFloatArray(entry.get("bounds"));
        // Vertex and edge lists are written as "(x,y),(x,y)" tuples and split on "),(" before
        // parsing.
        float[][] vertices = GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("vertices"), "),("));
        float[][] edges = GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("edges"), "),("));
        String[] attr = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> kvp = GeometryUtils.parseKeyValues(attr, "=");

        return createCollider(id, position, bounds, vertices, edges, kvp);
    }

    /**
     * Reads blocks enclosed by "=====###=====" and "=====***=====" lines; each line inside is a
     * "key:value" pair and each block becomes one entry. Lines outside blocks are ignored. The
     * plain .map file is preferred, otherwise the deflated .bin beside it is read. This method
     * never throws: any exception stops reading, sets lastError and returns the entries collected
     * so far.
     */
    private ItemList<MapWrapper<String, String>> readMapEntries(String mapPath) {
        ItemList<MapWrapper<String, String>> entries = new ItemList<MapWrapper<String, String>>();

        try {
            LineSource reader;

            if (FileUtil.exists(mapPath)) {
                DebugManager.logLevel("Loading..." + mapPath, (short) 64);
                reader = new FileLineReader(mapPath);
            } else {
                DebugManager.logLevel("Loading..." + mapPath.replace(".map", ".bin"), (short) 64);
                reader = new InflaterLineReader(mapPath.replace(".map", ".bin"));
            }

            String line;
            // Fixed buffer: a block with more than 100 lines throws
            // ArrayIndexOutOfBoundsException. A block with no closing marker makes readLine return
            // null and trim throw. Both end up in the catch below.
            String[] attr = new String[100];

            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) {
                } else if (line.trim().equals("=====###=====")) {
                    int attrIndex = 0;
                    while (!((line = reader.readLine()).trim().equals("=====***====="))) {
                        attr[attrIndex] = line;
                        attrIndex++;
                    }

                    // copy to an array of the exact length
                    String[] kvp = new String[attrIndex];
                    System.arraycopy(attr, 0, kvp, 0, attrIndex);
                    MapWrapper<String, String> lmap = GeometryUtils.parseKeyValues(kvp, ":");
                    entries.add(lmap);
                }

            }
            reader.close();
        } catch (Exception ex) {
            lastError = ex.getMessage();
            ex.printStackTrace();
        }

        return entries;
    }

    private void swapObjects(int index1, int index2) {
        GameObject obj1 = sortedObjects.get(index1);
        GameObject obj2 = sortedObjects.get(index2);
        sortedObjects.set(index1, obj2);
        sortedObjects.set(index2, obj1);
    }

    /**
     * Loads or reuses the Spine resource with packing on, builds an InteractiveAnimation and
     * queues it in loadedObjects for grid insertion. tintColor defaults to opaque white, and only
     * the third rotation component is used as the angle.
     */
    private GameObject createAnimationDecoration(MapWrapper<String, String> entry) {
        String id = entry.get("name"); // used for object tracking and debugging
        DebugManager.logDevice("createDecorationAnimation: " + id);
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[] rotation = GeometryUtils.parseFloatArray(entry.get("rotation"));
        float[] scale = GeometryUtils.parseFloatArray(entry.get("scale"));
        String texture = entry.get("texture");

        Bitmap.packingEnabled = true;
        Bitmap.packScale = 1f;

        SpineResource resource = getOrLoadSkeleton(texture);

        Bitmap.resetFlags();
        String[] attrs = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> attributes = GeometryUtils.parseKeyValues(attrs, "=");

        float[] color = attributes != null && attributes.get("tintColor") != null ? GeometryUtils.parseFloatArray(attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};

        InteractiveAnimation animation = null;

        animation = new InteractiveAnimation(id, resource, position, rotation[2], scale, color, attributes);

        loadedObjects.add(animation);

        return animation;
    }

    /**
     * The cache key has one leading and one trailing slash removed, so "/trees/oak/" and
     * "trees/oak" share an entry. The raw texture string is what builds the file path. A failed
     * load returns null and caches nothing, so the next request tries again.
     */
    private SpineResource getOrLoadSkeleton(String texture) {
        String filePath1 = texture;
        if (filePath1.startsWith("/")) {
            filePath1 = filePath1.substring(1);
        }
        if (filePath1.endsWith("/")) {
            filePath1 = filePath1.substring(0, filePath1.length() - 1);
        }

        SpineResource resource = null;

        try {
            resource = atlases.get(filePath1);
            if (resource == null) {
                resource = new SpineResource();
                resource = loadSkeleton(resource, texture);
                atlases.put(filePath1, resource);
                resource.setName(texture);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            resource = null;
        }
        return resource;
    }

    /**
     * Returns null, without notifying the listener, both for gradient backgrounds and for
     * decorations filtered out by storage keys. The texture is loaded before those checks, so it
     * stays cached even when the decoration is skipped.
     */
    private Platform createImageDecoration(MapWrapper<String, String> entry) {
        String id = entry.get("name"); // used for object tracking and debugging
        DebugManager.logDevice("createDecorationImage: " + id);
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[] rotation = GeometryUtils.parseFloatArray(entry.get("rotation"));
        float[] scale = GeometryUtils.parseFloatArray(entry.get("scale"));
        DebugManager.logDevice(" ... " + entry.get("texture"));

        Bitmap.packingEnabled = true;
        Bitmap.packScale = 1f;
        Bitmap texture = getTexture(entry.get("texture"));
        Bitmap.resetFlags();

        String[] attrs = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> attributes = GeometryUtils.parseKeyValues(attrs, "=");

        float[] color = attributes != null && attributes.get("tintColor") != null ? GeometryUtils.parseFloatArray(attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};

        Platform image = null;

        // The match ignores case and can occur anywhere in the name. Such a quad goes into
        // objects, which are updated every frame, rather than the grid; the second getTexture call
        // is served from the cache.
        if (id.toLowerCase(Locale.ENGLISH).contains("gradientbackground")) {
            ColoredQuad gradientBackground = new ColoredQuad(id, getTexture(entry.get("texture")));
            objects.add(gradientBackground);
            return image;
        }

        // showWhen requires the storage key to exist, and hideWhen requires it to be absent. When
        // both are given, the decoration appears only if both conditions hold.
        if (attributes.containsKey("showWhen")) {
            String showWhen = attributes.get("showWhen");
            String storageValueForShowWhen = Storage.read(showWhen, null);
            if (storageValueForShowWhen == null) {
                DebugManager.logDevice(id + " not initializing because storage doesn't have the key " + showWhen);
                return null;
            }

        }
        if (attributes.containsKey("hideWhen")) {
            String hideWhen = attributes.get("hideWhen");
            String storageValueForHideWhen = Storage.read(hideWhen, null);
            if (storageValueForHideWhen != null) {
                DebugManager.logDevice(id + " not initializing because storage have the key " + hideWhen);
                return null;
            }

        }

        image = new Platform(id, texture, position, rotation[2], scale, color, attributes);

        loadedObjects.add(image);


        return image;
    }

    /**
     * A polygon can consist of several pieces, each with its own vertices, triangle indices, UVs
     * and texture. A vertices string that starts with "[" means several pieces separated by "],[",
     * each a list of "),(" tuples.
     */
    private MovingPlatform createPolygonDecoration(MapWrapper<String, String> entry) {
        String id = entry.get("name"); // used for object tracking and debugging
        DebugManager.logLevel("createDecorationPoly: " + id, (short) 64);
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[] bounds = GeometryUtils.parseFloatArray(entry.get("bounds"));

        float[][][] splitVertices = null;

        if (entry.get("vertices").startsWith("[")) {
            String[] subStrArrays = GeometryUtils.splitString(entry.get("vertices"), "],[");
            splitVertices = new float[subStrArrays.length][][];
            for (int i = 0; i < subStrArrays.length; i++) {


                splitVertices[i] = GeometryUtils.parseVectors(GeometryUtils.splitString(subStrArrays[i], "),("));
            }


        } else {
            splitVertices = new float[][][]{GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("vertices"), "),("))};
        }


        int[][] splitTriangles = null;

        if (entry.get("vertices").startsWith("[")) {
            splitTriangles = new int[splitVertices.length][];

            // Triangle indices come as one flat list. Piece i takes splitVertices[i].length
            // values, starting at that length times i; for example, two 6-vertex pieces take
            // indices 0-5 and 6-11.
            String[] subStrTrianglesArrays = GeometryUtils.splitString(entry.get("triangles"), ",");
            int[] tempTriangleArray = GeometryUtils.parseInts(subStrTrianglesArrays);
            for (int i = 0; i < splitVertices.length; i++) {
                splitTriangles[i] = new int[splitVertices[i].length];
                for (int j = 0; j < splitTriangles[i].length; j++) {
                    splitTriangles[i][j] = tempTriangleArray[splitTriangles[i].length * i + j];
                }
            }


        } else {
            int[] tempTriangleArray = GeometryUtils.parseInts(GeometryUtils.splitString(entry.get("triangles"), ","));
            splitTriangles = new int[][]{tempTriangleArray};
        }


        float[][][] splitUVs = null;

        // The UV format is decided by the uvs string's own leading "[", independently of the
        // vertices.
        if (entry.get("uvs").startsWith("[")) {
            String[] subStrArrays = GeometryUtils.splitString(entry.get("uvs"), "],[");
            splitUVs = new float[subStrArrays.length][][];
            for (int i = 0; i < subStrArrays.length; i++) {


                splitUVs[i] = GeometryUtils.parseVectors(GeometryUtils.splitString(subStrArrays[i], "),("));
            }


        } else {
            splitUVs = new float[][][]{GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("uvs"), "),("))};
        }

        Bitmap[] splittedBitmaps = null;

        // A comma-separated texture list assigns one texture per piece in order; otherwise a
        // single texture is shared by every piece.
        if (entry.get("texture").contains(",")) {
            String[] splittedPathsStr = entry.get("texture").split(",");
            splittedBitmaps = new Bitmap[splittedPathsStr.length];

            for (int i = 0; i < splittedPathsStr.length; i++) {

                splittedBitmaps[i] = getTexture(splittedPathsStr[i]);
            }
        } else {

            Bitmap texture = getTexture(entry.get("texture"));
            splittedBitmaps = new Bitmap[splitVertices.length];
            for (int i = 0; i < splittedBitmaps.length; i++) {
                splittedBitmaps[i] = texture;
            }
        }
        String[] attrs = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> attributes = GeometryUtils.parseKeyValues(attrs, "=");
        float[] color = attributes != null && attributes.get("tintColor") != null ? GeometryUtils.parseFloatArray(attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};


        // Orders the pieces by ascending third component of each piece's first vertex, swapping
        // vertices, UVs, triangles and textures together so the four arrays stay aligned. For
        // example, pieces starting at 5 and 2 are swapped so the 2 piece comes first. Each vertex
        // in a multi-piece polygon must therefore have at least three components.
        if (splitVertices.length > 1) {
            for (int i = 0; i < splitVertices.length - 1; i++) {
                for (int j = i + 1; j < splitVertices.length; j++) {
                    if (splitVertices[i][0][2] > splitVertices[j][0][2]) {
                        float[][] tempSplitVertices = splitVertices[i];
                        splitVertices[i] = splitVertices[j];
                        splitVertices[j] = tempSplitVertices;

                        float[][] tempSplitUVs = splitUVs[i];
                        splitUVs[i] = splitUVs[j];

                        splitUVs[j] = tempSplitUVs;

                        int[] tempSplitTriangles = splitTriangles[i];
                        splitTriangles[i] = splitTriangles[j];
                        splitTriangles[j] = tempSplitTriangles;

                        Bitmap tempBitmap = splittedBitmaps[i];
                        splittedBitmaps[i] = splittedBitmaps[j];

                        splittedBitmaps[j] = tempBitmap;
                    }
                }
            }
        }

        MovingPlatform polyColor = null;


        polyColor = new MovingPlatform(id, position, bounds, splitVertices, splitTriangles, splitUVs, splittedBitmaps, attributes, color);


        if (attributes != null) {

            // A "moving" subType, in any case, puts the polygon in objects so it is updated every
            // frame instead of being inserted into the grid once.
            String subType = attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                objects.add(polyColor);
                return polyColor;
            }
        }

        // Polygons with an isSpike attribute are added to neither list here, so they reach the
        // world only through the listener.
        if (attributes.containsKey("isSpike")) {

        } else {

            loadedObjects.add(polyColor);
        }

        return polyColor;
    }

    /**
     * Parses the same multi-piece format as polygon decorations but always uses one texture. The
     * result goes into staticLights, which paint() draws after the sorted objects with a different
     * blend function.
     */
    private MovingPlatform createStaticLight(MapWrapper<String, String> entry) {
        String id = entry.get("name"); // used for object tracking and debugging
        float[] position = GeometryUtils.parseFloatArray(entry.get("position"));
        float[] bounds = GeometryUtils.parseFloatArray(entry.get("bounds"));

        float[][][] splitVertices = null;

        if (entry.get("vertices").startsWith("[")) {
            String[] subStrArrays = GeometryUtils.splitString(entry.get("vertices"), "],[");
            splitVertices = new float[subStrArrays.length][][];
            for (int i = 0; i < subStrArrays.length; i++) {


                splitVertices[i] = GeometryUtils.parseVectors(GeometryUtils.splitString(subStrArrays[i], "),("));
            }


        } else {
            splitVertices = new float[][][]{GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("vertices"), "),("))};
        }


        int[][] splitTriangles = null;

        if (entry.get("vertices").startsWith("[")) {
            splitTriangles = new int[splitVertices.length][];

            String[] subStrTrianglesArrays = GeometryUtils.splitString(entry.get("triangles"), ",");
            int[] tempTriangleArray = GeometryUtils.parseInts(subStrTrianglesArrays);
            for (int i = 0; i < splitVertices.length; i++) {
                splitTriangles[i] = new int[splitVertices[i].length];
                for (int j = 0; j < splitTriangles[i].length; j++) {
                    splitTriangles[i][j] = tempTriangleArray[splitTriangles[i].length * i + j];
                }
            }


        } else {
            int[] tempTriangleArray = GeometryUtils.parseInts(GeometryUtils.splitString(entry.get("triangles"), ","));
            splitTriangles = new int[][]{tempTriangleArray};
        }


        float[][][] splitUVs = null;

        if (entry.get("uvs").startsWith("[")) {
            String[] subStrArrays = GeometryUtils.splitString(entry.get("uvs"), "],[");
            splitUVs = new float[subStrArrays.length][][];
            for (int i = 0; i < subStrArrays.length; i++) {


                splitUVs[i] = GeometryUtils.parseVectors(GeometryUtils.splitString(subStrArrays[i], "),("));
            }


        } else {
            splitUVs = new float[][][]{GeometryUtils.parseVectors(GeometryUtils.splitString(entry.get("uvs"), "),("))};
        }

        Bitmap[] splittedBitmaps = null;


        Bitmap texture = getTexture(entry.get("texture"));
        splittedBitmaps = new Bitmap[]{texture};


        String[] attrs = GeometryUtils.splitString(entry.get("attributes"), ";");
        MapWrapper<String, String> attributes = GeometryUtils.parseKeyValues(attrs, "=");
        float[] color = attributes != null && attributes.get("tintColor") != null ? GeometryUtils.parseFloatArray(attributes.get("tintColor")) : new float[]{1.0f, 1.0f, 1.0f, 1.0f};

        MovingPlatform waveText = null;

        waveText = new MovingPlatform(id, position, bounds, splitVertices, splitTriangles, splitUVs, splittedBitmaps, attributes, color);

        staticLights.add(waveText);

        return waveText;
    }

    /**
     * Order matters: draw order, parent links and paths are set up first; then the grid is created
     * from worldRect, decorations are inserted and cells committed, colliders are added to the
     * cells' entity maps, actors are indexed, and finally objects are started.
     */
    private void buildWorld() {
        DrawOrderManager.setEntityList(objects);
        HierarchyLinker.linkParents(objects, objectsByName);

        PathFollower.attachToPaths(namedStates);

        // create the spatial grid over the map rectangle
        spatialGrid = new SpatialGrid(worldRect.getLeft(), worldRect.getTop(), worldRect.getScaledWidth(), worldRect.getScaledHeight());

        // register the loaded decorations that lie inside the map
        for (int i = 0; i < loadedObjects.size(); i++) {
            GameObject entry = loadedObjects.get(i);

            // Decorations outside the map rectangle are logged and never drawn, because they reach
            // sortedObjects only through grid cells.
            if (entry.isVisibleIn(worldRect))
                spatialGrid.insertItem(entry);
            else
                DebugManager.logDevice("Ignoring  " + entry.name);
        }

        // Cells are committed only after every decoration has been inserted.
        for (int i = 0; i < spatialGrid.cells.length; i++) {
            spatialGrid.cells[i].commit();
        }

        // register the colliders
        for (int i = 0; i < colliders.size(); i++) {
            // Colliders go into each cell's entity map, which the findCollider methods search.
            spatialGrid.insertObject(colliders.get(i));
        }

        // register the animated objects
        for (int i = 0; i < animatedObjects.size(); i++) {
            if (animatedObjects.get(i).typeId == 3326) {
                DebugManager.logDevice("This is Wrong");
            }
            // Each actor is paused and used as its own layer before indexing; update() re-indexes
            // only objects whose layer is non-null.
            animatedObjects.get(i).onPause();
            animatedObjects.get(i).layer = animatedObjects.get(i);
            spatialGrid.indexItem(animatedObjects.get(i));

        }
        initializeObjects();

    }

    private void initializeObjects() {
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).start();
        }
    }

    private void sortObjectsByY() {
        if (sortedObjects.size() > 0)
            sortRange(0, sortedObjects.size() - 1);
    }

    /**
     * Searches only the grid cell that contains the point, in reverse key order. Every collider
     * containing the point gets offsetX/offsetY set to it, not only the winner. The highest
     * getPriority wins, and on a tie the one found first is kept; for example, priorities 1 and 3
     * both containing the point return the 3. Points outside the grid return null.
     */
    public Collider findColliderAt(float tx, float ty) {
        Collider collider = null, qualifiedCollider = null;
        int index = spatialGrid.indexAt(tx, ty);

        if (index < 0 || index > spatialGrid.cells.length - 1) {
            return null;
        }

        cellColliders = spatialGrid.getCell(index).getEntityMap();
        cellKeys = cellColliders.keys();
        for (int j = cellKeys.length - 1; j >= 0; j--) {
            collider = cellColliders.get(cellKeys[j]);

            if (collider.containsPoint2(tx, ty)) {
                collider.offsetX = tx;
                collider.offsetY = ty;

                // keep checking the next poly since we might have one with a higher priority
                if (qualifiedCollider == null || collider.getPriority() > qualifiedCollider.getPriority()) {
                    qualifiedCollider = collider;
                }
            }
        }

        return qualifiedCollider;
    }

    public Collider findColliderAtMasked(float tx, float ty, int mask) {
        int index = spatialGrid.indexAt(tx, ty);
        Collider collider = null, qualifiedCollider = null;
        if (index < 0 || index > spatialGrid.cells.length - 1) {
            return null;
        }
        cellColliders = spatialGrid.getCell(index).getEntityMap();
        cellKeys = cellColliders.keys();
        for (int j = cellKeys.length - 1; j >= 0; j--) {
            collider = cellColliders.get(cellKeys[j]);
            // A collider is skipped when its flags share any bit with mask; for example, mask 4
            // skips every collider with bit 2 set.
            if ((collider.flags & mask) != 0) continue;
            if (collider.containsPoint2(tx, ty)) {
                collider.offsetX = tx;
                collider.offsetY = ty;

                // keep checking the next poly since we might have one with a higher priority
                if (qualifiedCollider == null || collider.getPriority() > qualifiedCollider.getPriority()) {
                    qualifiedCollider = collider;
                }
            }
        }

        return qualifiedCollider;
    }

    /**
     * Like findColliderAt but scans keys in forward order, so among equal priorities the earliest
     * key wins. Secret-area colliders are excluded unless considerSecrets is true.
     */
    public Collider findColliderAtFiltered(float tx, float ty, boolean considerSecrets) {
        Collider collider = null, qualifiedCollider = null;

        int index = spatialGrid.indexAt(tx, ty);

        if (index < 0 || index > spatialGrid.cells.length - 1) {
            return null;
        }
        cellColliders = spatialGrid.getCell(index).getEntityMap();
        cellKeys = cellColliders.keys();
        for (Object key : cellKeys) {
            collider = cellColliders.get(key);

            // skip secret colliders if not considering them
            if (!considerSecrets && collider.isSecretArea) continue;

            if (collider.containsPoint2(tx, ty)) {
                collider.offsetX = tx;
                collider.offsetY = ty;

                // keep checking the next poly since we might have one with a higher priority
                if (qualifiedCollider == null || collider.getPriority() > qualifiedCollider.getPriority()) {
                    qualifiedCollider = collider;
                }
            }
        }

        return qualifiedCollider;
    }

    /**
     * Resolves "<map dir>/<mapName>/<name>.png", via assetMap when mapped, only to test
     * availability; the Bitmap itself is built from the unmapped base path plus name. When neither
     * a packed region nor a file exists there, the name gets the mapKey suffix and packing flags
     * are reset; for example, "rock" with mapKey "hd" loads "rock.hd" and is cached under "rock".
     * On an exception it returns null, caches nothing and sets lastError.
     */
    public Bitmap getTexture(String name) {
        Bitmap tex = null;
        String mapKey = this.mapKey;
        String path;
        if (Bitmap.assetMap.containsKey(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapName + "/" + name + ".png"))
            path = Bitmap.assetMap.get(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapName + "/" + name + ".png");
        else
            path = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapName + "/" + name + ".png";
        try {
            tex = textures.get(name);
            if (tex == null) {
                boolean availableInStaging = Bitmap.hasRegion(path) || FileUtil.exists(path);
                if (!availableInStaging) {
                    name += "." + mapKey;
                    Bitmap.resetFlags();
                }
                tex = new Bitmap(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapName + "/" + name);
                // The wrap mode depends on which of the two sources was found.
                if (!availableInStaging)
                    tex.setWrap(1, 1);
                else
                    tex.setWrap(2, 2);

                textures.put(name.replace("." + mapKey, ""), tex);
            }
        } catch (Exception ex) {
            DebugManager.logDevice("================= exception message: " + ex.getMessage());
            ex.printStackTrace();
            lastError = ex.getMessage();
        }

        return tex;
    }

    /**
     * Replaces every collection with a new empty one, so calling it again discards all loaded
     * content. frameTimer must already exist. The static rectangles are recreated too, which
     * affects every instance.
     */
    public void initCollections() {
        textures = new MapWrapper<String, Bitmap>();
        atlases = new MapWrapper<String, SpineResource>();
        objects = new PendingList<GameObject>();
        loadedObjects = new ItemList<GameObject>();
        colliders = new ItemList<Collider>();
        staticLights = new ItemList<MovingPlatform>();
        animatedObjects = new ItemList<Actor>();
        sortedObjects = new PendingList<GameObject>();
        unusedObjects = new ItemList<Actor>();
        overlayObjects = new ItemList<GameObject>();
        objectsByName = new MapWrapper<String, GameObject>();
        namedStates = new MapWrapper<String, PathFollower>();
        cameraOffset = new Vector3(0, 0);

        cameraRect = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        visibleRect = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);

        // just a large rectangle - redefined in init process
        worldRect = new Bounds(-9999999,
                -9999999,
                9999999, 9999999);

        frameTimer.start();
        expandedRect = new com.taltavik.collision.Bounds();
        removeRect = new com.taltavik.collision.Bounds();
        paintRect = new com.taltavik.collision.Bounds();
    }

    /**
     * Draws sortedObjects in sorted order, then visible static lights, then debug overlays. It
     * re-aligns expandedRect at 1.1x, which holds until the next update().
     */
    public void paint(PolygonSpriteBatch batch) {
        this.objectCount = this.sortedObjects.size();

        this.paintStartNanos = System.nanoTime();

        CameraManager.alignTo(this.visibleRect);

        CameraManager.alignTo(this.expandedRect);
        this.expandedRect.setScale(1.1f, 1.1f);

        for (int i = 0; i < this.sortedObjects.size(); i++) {
            GameObject g = this.sortedObjects.get(i);
            // An object can be in sortedObjects more than once, from the object list and from
            // several grid cells. The flag is cleared after the first draw, so later copies are
            // skipped; markAllForPaint sets it again at the end.
            if (!g.addedToWorld) {
                continue;
            }
            g.render(batch, cameraOffset);

            if (DebugManager.enabled)
                g.draw(batch, cameraOffset);

            g.addedToWorld = false;

            if (DebugManager.entityNames && g.name != null && g.position != null) {
                Bitmap.drawStringAt(batch, g.name, g.position.x, g.position.y, cameraOffset);
            }
        }

        float mx = GameManager.screenWidth / 4;
        float my = GameManager.screenHeight / 4;

        // The batch's previous blend functions are saved and restored after the lights, so later
        // drawing is unaffected.
        int prevSrc = batch.getBlendSrcFunc();
        int prevDst = batch.getBlendDstFunc();
        batch.setBlendFunction(774, 1); // GL_DST_COLOR, GL_ONE
        // Draw static lights (if any are visible)
        int lightsCount = this.staticLights.size();
        for (int i = 0; i < lightsCount; i++) {
            MovingPlatform light = this.staticLights.get(i);
            if (light.collidesWith(visibleRect))
                light.render(batch, cameraOffset);
        }
        // Revert blending
        batch.setBlendFunction(prevSrc, prevDst);

        if (DebugManager.enabled) {
            expandedVisibleRect.drawLabel(batch, "expandedVisibleRect - update", cameraOffset, 0, 255, 0, 255, CameraManager.crosshairSize);
            this.paintRect.drawLabel(batch, "paintRect - paint", cameraOffset, 0, 255, 0, 255, CameraManager.crosshairSize);
            this.removeRect.drawLabel(batch, "objectRemoveRect", cameraOffset, 255, 0, 0, 255, CameraManager.crosshairSize);
            this.worldRect.drawLabel(batch, "dimension Rect", cameraOffset, 255, 0, 0, 255, CameraManager.crosshairSize);
        }

        // Paint time is measured only on frames where update() sampled its own time.
        if (this.reportTiming) {
            this.paintTimeUs = (System.nanoTime() - this.paintStartNanos) / 1000;

            this.reportTiming = false;
        }

        DebugStats.putPixelValue("PaintTime us", this.paintTimeUs);

        if (DebugManager.showGrid) {
            spatialGrid.drawGrid(batch, cameraOffset);
        }

        markAllForPaint();
    }

    /**
     * Moves an object from the world list to the overlay list; from then on it is updated and
     * drawn only by the overlay methods.
     */
    public void addObject(GameObject gameObject) {
        overlayObjects.add(gameObject);
        objects.remove(gameObject);

    }

    /**
     * Returns the first collider in forward key order that contains the point, ignoring priority
     * and skipping colliders flagged ignoresEnemy.
     */
    public Collider findAnyColliderAt(float tx, float ty) {
        int index = spatialGrid.indexAt(tx, ty);
        if (index < 0 || index > spatialGrid.cells.length - 1) {
            return null;
        }
        cellColliders = spatialGrid.getCell(index).getEntityMap();
        cellKeys = cellColliders.keys();
        for (Object key : cellKeys) {
            Collider collider = cellColliders.get(key);
            if (collider.ignoresEnemy) continue;
            if (collider.containsPoint2(tx, ty)) {
                collider.offsetX = tx;
                collider.offsetY = ty;
                return collider;
            }
        }

        return null;
    }

    /**
     * Per-frame pass over objects; paint() relies on the sortedObjects list and addedToWorld flags
     * it leaves behind. Changes to objects are buffered between beginBuffering and endBuffering
     * while the iterator runs.
     */
    public void update() {
        DebugStats.gameObjectCount = 0;
        DebugStats.skeletonUpdateCount = 0;

        sortedObjects.clear();

        this.frameStartNanos = System.nanoTime();

        ListIterator<GameObject> iterator = objects.itemIterator();

        objects.beginBuffering();

        // Starting from the camera, expandedRect is doubled, removeRect is 1.75x and paintRect is
        // 1.1x, and the grid cell sets are queried from these.
        CameraManager.alignTo(this.expandedRect); // Sets rect to camera's x and y.
        this.expandedRect.setScale(2f, 2f);

        this.expandedVisibleRect.copyFrom(this.expandedRect);
        this.expandedVisibleRect.setScale(1f, 1f);
        CameraManager.alignTo(this.removeRect);
        this.removeRect.setScale(1.75f, 1.75f);
        CameraManager.alignTo(this.paintRect);
        this.paintRect.setScale(1.1f, 1.1f);

        visibleIndexes = spatialGrid.queryCells();
        touchIndexes = spatialGrid.queryCellsAt(this.expandedRect.getScaleX(), this.expandedRect.getScaleX());
        paintIndexes = spatialGrid.queryCellsAt(this.paintRect.getScaleX(), this.paintRect.getScaleY());
        while (iterator.hasNext()) {
            GameObject obj = iterator.next();
            // Objects outside the doubled camera area, and persistent objects parked as queued,
            // stay in the list but are disabled and paused until they come back into range or are
            // reset.
            if (!obj.collidesWith(this.expandedRect) || obj.queued) {

                if (obj.isEnabled())
                    obj.disable();
                obj.onPause();

                obj.addedToWorld = false;
                continue;
            }

            if (!obj.isEnabled())
                obj.enable();

            // The object leaves its old cells before update() so indexItem can register it at its
            // new position. A slot outside the grid means it left the map: typeId 100 triggers the
            // player's death, any other object is marked for removal, and the remaining slots are
            // not visited.
            if (obj.slotIndices != null) {
                // remove the object from its grid cells so it can be re-registered at its new position
                for (int j = 0; j < obj.slotIndices.length; j++) {

                    if (obj.slotIndices[j] < 0 || obj.slotIndices[j] > spatialGrid.cells.length - 1) {
                        if (obj.typeId == 100) {
                            GamePlayView.player.triggerDeath();
                            break;
                        } else {
                            obj.markedForRemoval = true;
                            break;

                        }
                    }

                    spatialGrid.getCell(obj.slotIndices[j]).getItemMap().remove(obj);
                }
            }

            obj.update();

            DebugStats.gameObjectCount++;


            if (obj.markedForRemoval) {

                obj.destroy();

                // Persistent objects are destroyed but kept in objects as queued. Removing before
                // adding keeps a single entry in persistentObjects.
                if (obj.persistent) {
                    if (obj.name != null) {
                    }
                    obj.queued = true;
                    if (persistentObjects == null)
                        persistentObjects = new ItemList<GameObject>();
                    persistentObjects.remove(obj);
                    persistentObjects.add(obj);
                    continue;
                }

                iterator.remove();

                // Actors also tear down their tree and leave animatedObjects, so buildWorld-style
                // indexing no longer sees them.
                if (AnimationIds.isActorType(obj.typeId)) {
                    ((Actor) obj).destroyTree();
                    animatedObjects.remove((Actor) obj);
                }

                continue;
            }

            if (obj.isVisibleIn(this.paintRect)) {
                sortedObjects.add(obj);
                obj.addedToWorld = true;

            }

            // onPause runs for every object that survives the frame, after its update.
            obj.onPause();

            if (obj.layer != null)
                spatialGrid.indexItem(obj);
        }

        // add the objects of the cells in the paint area to sortedObjects

        for (int i = 0; i < paintIndexes.length; i++) {
            if (paintIndexes[i] < 0 || paintIndexes[i] > spatialGrid.cells.length - 1) {
                continue;
            }
            currentCell = spatialGrid.getCell(paintIndexes[i]);

            for (int j = 0; j < currentCell.getItemCount(); j++) {

                GameObject obj = currentCell.getItem(j);

                if (obj.isVisibleIn(this.paintRect)) {
                    sortedObjects.add(obj);
                    obj.addedToWorld = true;
                }
            }
        }

        // Sorting and the buffered list changes happen only after both collection passes.
        sortObjectsByY();

        objects.endBuffering();
        DrawOrderManager.applyPendingChanges();

        // Update time is sampled only when frameTimer ticks, and paint() then samples once to
        // match.
        if (this.frameTimer.tick()) {
            this.updateTimeUs = (System.nanoTime() - this.frameStartNanos) / 1000;
            this.reportTiming = true;
        }
        DebugStats.putPixelValue("UpdateTime us", this.updateTimeUs);

        this.lastObjectCount = this.sortedObjects.size();
    }

    /**
     * Draws every collider with no camera culling.
     */
    public void paintDecorations(PolygonSpriteBatch batch) {
        for (int i = 0, n = colliders.size(); i < n; i++) {
            colliders.get(i).draw(batch, cameraOffset);
        }
    }

    /**
     * Empties and nulls the lists so this instance stops holding references. Bitmaps and atlases
     * are disposed; one failing bitmap stops the rest of that loop, and atlas failures are not
     * caught. The static objectsByName is nulled for all instances, while persistentObjects
     * survives until clearPersistentObjects. Calling update or paint afterwards would hit null
     * fields.
     */
    public void dispose() {
        // clear all object references in order to allow reachability by GC

        if (objects != null)
            objects.clear();
        objects = null;
        if (colliders != null)
            colliders.clear();
        colliders = null;
        if (staticLights != null)
            staticLights.clear();
        staticLights = null;
        if (animatedObjects != null) animatedObjects.clear();
        animatedObjects = null;

        if (objectsByName != null) objectsByName.clear();
        objectsByName = null;


        if (textures != null) {

            try {
                Object[] bitmaps = textures.values();
                for (int i = 0; i < bitmaps.length; i++) {
                    ((Bitmap) bitmaps[i]).dispose();
                }
            } catch (Exception ex) {
                DebugManager.logDevice("Error while bitmap dispose.");
            }

            textures.clear();


        }

        if (atlases != null) {
            Object[] atlasesValues = atlases.values();
            for (int i = 0; i < atlasesValues.length; i++) {
                ((SpineResource) atlasesValues[i]).atlas.dispose();
            }

            atlases.clear();
            atlases = null;
        }

        spatialGrid = null;

        ResourceDisposer.dispose(this, null, false);
    }

    public void paintOverlay(PolygonSpriteBatch batch) {
        for (int i = 0; i < overlayObjects.size(); i++) {
            overlayObjects.get(i).renderOverlay(batch);
        }

        // paint message queue on top of everything
        effects.draw(batch);
    }

    /**
     * Message effects update before the overlay objects.
     */
    public void updateOverlay() {
        effects.update();

        for (int i = 0; i < overlayObjects.size(); i++) {
            GameObject obj = overlayObjects.get(i);
            obj.update();

            // Removing at i and then decrementing i keeps the following element from being
            // skipped. The removed object also leaves its grid cells, so spatialGrid must still
            // exist.
            if (obj.markedForRemoval) {
                overlayObjects.removeAt(i);
                i--;
                if (obj.slotIndices != null) {
                    for (int j = 0; j < obj.slotIndices.length; j++) {
                        spatialGrid.getCell(obj.slotIndices[j]).getItemMap().remove(obj);
                    }
                }
            }
        }
    }

    /**
     * Clears the removal and queued flags so update() handles these objects again, resets them and
     * reattaches them to their path at index -1. Objects that are no longer persistent are
     * dropped, and i is decremented so none is skipped.
     */
    public void resetPersistentObjects() {
        if (persistentObjects == null) return;

        for (int i = 0; i < persistentObjects.size(); i++) {
            GameObject obj = persistentObjects.get(i);
            obj.markedForRemoval = false;
            obj.queued = false;
            obj.resetObject();

            if (obj.path != null) {
                obj.path.attachWithIndex(obj, -1);
            }

            if (!obj.persistent) {
                persistentObjects.remove(obj);
                i--;
            }
        }
    }

    public void clearPersistentObjects() {
        if (persistentObjects != null) persistentObjects.clear();
        persistentObjects = null;
    }

    /**
     * Resets only actors that are hidden, not triggered and not persistent.
     */
    public void resetAnimatedObjects() {
        if (animatedObjects == null) return;

        for (int i = 0; i < animatedObjects.size(); i++) {
            Actor object = animatedObjects.get(i);
            if (object.hidden && !object.isTriggered && !object.persistent) {
                object.resetObject();
                DebugManager.logDevice("RESETING " + object.name);
            }
        }
    }

    /**
     * Restores the flag cleared during paint(), so every object in sortedObjects is marked
     * drawable again until the next update() rebuilds the list.
     */
    public void markAllForPaint() {
        for (int i = 0; i < sortedObjects.size(); i++) {
            sortedObjects.get(i).addedToWorld = true;
        }
    }
}
