/*
 * Releases what an object's fields hold by reflection, then clears those fields. Each field
 * declared on the object's class, or on the class passed in when staticContext is set, is checked
 * against the exclusions; a non-null reference is disposed or deallocated if its declared type is
 * one of six known types, and then set to null. Failures are logged per field and the loop moves
 * on; at the end garbage collection is requested and PlatformUtils.sleep(100) is called.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;

import java.lang.reflect.Field;

public class ResourceDisposer {

    public static void dispose(Object target, ItemList<Object> exclusions, boolean staticContext) {
        Class<? extends Object> targetClass = null;
        if (staticContext) {
            // Here target is itself a Class: static fields are read through it, while instance
            // fields throw IllegalArgumentException, which is logged.
            targetClass = (Class<?>) target;
        } else {
            targetClass = target.getClass();
        }
        PlatformUtils.logMemoryUsage();
        DebugManager.logLevel("Deallocationg " + targetClass.getDeclaredFields().length + " resources from " + target.getClass().getName() + "...", (short) 1);
        // getDeclaredFields covers only this class, not inherited fields.
        for (int i = 0; i < targetClass.getDeclaredFields().length; i++) {
            Field field = targetClass.getDeclaredFields()[i];
            try {
                field.setAccessible(true);
                // Excluded values match by equals and skip both disposal and nulling.
                if (containsReference(field.get(target), exclusions)) {
                    DebugManager.logLevel("Excluding " + field.getName(), (short) 1);
                    continue;
                }
                DebugManager.logLevel("[" + (i + 1) + "] Unloading... " + field.getName() + " : " + field.get(target), (short) 1);
                // continue also skips the nulling step, so primitive and already-null fields are
                // left as they are.
                if (field.getType().isPrimitive() || (targetClass == null | field.get(target) == null)) {
                    continue;
                } else if (field.getType().equals(Bitmap.class)) {
                    Object obj = field.get(target);
                    obj.getClass().getMethod("dispose").invoke(obj);
                } else if (field.getType().equals(TextureAtlas.class)) {
                    Object obj = field.get(target);
                    obj.getClass().getMethod("dispose").invoke(obj);
                } else if (field.getType().equals(Actor.class)) {
                    ((Actor) field.get(target)).deallocate();
                } else if (field.getType().equals(ThreadUtil.class)) {
                    Object obj = field.get(target);
                    obj.getClass().getMethod("deallocate").invoke(obj);
                } else if (field.getType().equals(SkeletonEntity.class)) {
                    ((SkeletonEntity) field.get(target)).deallocate();
                } else if (field.getType().equals(SoundEffect.class)) {
                    ((SoundEffect) field.get(target)).unload();
                }
            } catch (IllegalArgumentException e) {
                DebugManager.logDevice("Exception in Deallocate but things are under control");
            } catch (NullPointerException e) {
                DebugManager.logDevice("Exception in Deallocate but things are under control");
            } catch (Exception e) {
                DebugManager.logDevice("Exception in Deallocate but things are under control");
            }
            try {
                // Runs even when disposal threw; a field that cannot be set, such as a static
                // final one, is only logged.
                field.set(target, null);
            } catch (Exception e) {
                DebugManager.logDevice("Exception in Deallocate but things are under control");
            }
        }
        System.gc();
        PlatformUtils.sleep(100);
    }

    private static boolean containsReference(Object o, ItemList<Object> list) {
        // A null value or null list is never excluded.
        boolean found = false;
        if (o == null || list == null)
            return found;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(o))
                return true;
        }
        return found;
    }

    public ResourceDisposer() {
    }

}
