/*
 * Reorders objects in a shared entity list in two steps: queueDrawOrderChange records a request,
 * and applyPendingChanges later replays every request in queue order and then empties the queue.
 * setEntityList must run first, because it both sets the list being edited and creates the queue.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PendingList;
import com.taltavik.debug.DebugManager;

public class DrawOrderManager
{
    private static PendingList<GameObject> entityList;
    private static ItemList<DrawOrderChange> pendingChanges;

    /**
     * Requests replay in the order they were queued, so a later request can be placed relative to
     * an object that an earlier one just moved.
     */
    public static void applyPendingChanges()
    {
        if (pendingChanges.size() != 0) {
            for (int i = 0; i < pendingChanges.size(); i++) {
                DrawOrderChange change = pendingChanges.get(i);
                applyDrawOrderChange(change.target, change.reference, change.offset);
            }
            pendingChanges.clear();
        }
    }

    public static void queueDrawOrderChange(GameObject target, GameObject reference, int offset)
    {
        if (target.typeId == 100)
            DebugManager.logLevel("PLAYER DRAW ORDER IS BEING CHANGED", (short) 2);

        DrawOrderChange change = new DrawOrderChange();
        change.target = target;
        change.reference = reference;
        change.offset = offset;
        pendingChanges.add(change);
    }

    public static void setEntityList(PendingList<GameObject> list)
    {
        entityList = list;
        pendingChanges = new ItemList<>();
    }

    private static void applyDrawOrderChange(GameObject target, GameObject referenceObject, int offset) {
        if (target == null && referenceObject == null)
        {
            return;
        }
        // A swapped-in player is activated relative to itself (GamePlayView's swaps): it keeps its place.
        if (target == referenceObject) return;

        entityList.remove(target);
        int index = entityList.indexOf(referenceObject);
        if (index == -1) {
            DebugManager.logLevel("No Such GameObject present in Entities List", (short) 2);
        } else {
            // With the reference at index 5 once the target is out: offset 1 gives 6, right after
            // it, and offset -1 gives 5, right before it, which pushes the reference to 6. Results
            // below zero are clamped to the front.
            int newIndex = index + (offset < 0 ? offset + 1 : offset);
            if (newIndex < 0) newIndex = 0;
            entityList.insert(newIndex, target);
            // The GameObject constructor hands out priorities in steps of 2, so the reference's
            // priority plus or minus 1 falls between neighbours.
            target.drawPriority = referenceObject.drawPriority + offset;
        }
    }
}
