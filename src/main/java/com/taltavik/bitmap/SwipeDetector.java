/*
 * Detects swipes for up to four pointers from touch samples. addSample stores timestamped
 * positions in the pointer's slot, at most one per millisecond. detectSwipes, which reset also
 * runs, compares a slot's first sample with its latest one; when the larger axis displacement
 * exceeds one twelfth of the virtual width, it sends one of four codes to gameWorld.onSwipe. A
 * slot is freed 500 ms after a swipe, when its first sample is more than 1000 ms old, or by reset.
 * sampleCount holds the index of the latest sample, and -1 means the slot has none.
 */
package com.taltavik.bitmap;

public class SwipeDetector {
    /**
     * Fixed at construction; a virtual width of 480 gives 40, so a move must cover more than 40
     * units on its main axis.
     */
    int threshold = GameApp.instance.getVirtualWidth() / 12;
    final int maxSwipeDuration = 1000; // in milliseconds
    final int maxSamples = 1100;
    /**
     * Four pointer slots; -1 marks a free slot.
     */
    int[] pointerIds = new int[]{-1, -1, -1, -1};
    public int[][][] samplePositions = new int[pointerIds.length][maxSamples][2];
    public long[][] sampleTimes = new long[pointerIds.length][maxSamples];
    int[] sampleHead = new int[pointerIds.length];
    int[] sampleCount = new int[pointerIds.length];
    long[] lastSampleTime = new long[pointerIds.length];
    boolean[] swiped = new boolean[pointerIds.length];
    long[] swipeStartTime = new long[pointerIds.length];


    public SwipeDetector() {
        for (int i = 0; i < sampleCount.length; i++) {
            // -1 means no samples, so the first addSample increments it to index 0.
            sampleCount[i] = -1;
        }
    }


    /**
     * Returns the pointer's slot, else claims the first free one, else 0. A fifth pointer shares
     * slot 0 with its owner, since pointerIds[0] is not changed.
     */
    private int slotFor(int pointerId) {
        int len = pointerIds.length;

        // Existing record?
        for (int i = 0; i < len; i++) {
            if (pointerId == pointerIds[i]) return i;
        }

        // Reuse a free slot
        for (int i = 0; i < len; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }

        // no free slot: fall back to the first one
        return 0;
    }

    public void detectSwipes() {

        long now = System.currentTimeMillis();

        for (int si = 0; si < pointerIds.length; si++) {

            if (pointerIds[si] == -1) {
                continue; //slot not initialized
            }
            if (sampleCount[si] == -1) {
                continue; //no samples yet
            }

            //if swiped already
            if (swiped[si]) {
                // Keeps the slot claimed for 500 ms after a swipe so the same gesture does not
                // fire again, then frees it.
                if (now - swipeStartTime[si] > 500) {
                    sampleHead[si] = 0;
                    sampleCount[si] = -1;
                    lastSampleTime[si] = 0;
                    pointerIds[si] = -1;
                    swiped[si] = false;
                }
                continue;
            }

            //delete samples if the swipe takes time more than maxSwipeDuration ms
            if (sampleTimes[si][sampleHead[si]] != 0) {
                // A first sample older than 1000 ms means the gesture was too slow; the slot is
                // freed without a swipe.
                if (now - sampleTimes[si][sampleHead[si]] > maxSwipeDuration) {
                    sampleHead[si] = 0;
                    sampleCount[si] = -1;
                    lastSampleTime[si] = 0;
                    pointerIds[si] = -1;
                    swiped[si] = false;
                    continue;
                }
            }

            // First minus latest, so a first x of 300 and a latest x of 200 give dx 100, which is
            // positive.
            int dx = samplePositions[si][sampleHead[si]][0] - samplePositions[si][sampleCount[si]][0];
            int dy = samplePositions[si][sampleHead[si]][1] - samplePositions[si][sampleCount[si]][1];

            // A tie goes to the vertical branch. With threshold 40, dx 100 and dy -30 choose
            // horizontal, and the positive dx sends 118.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > threshold) {
                    if (dx > 0) {
                        GameApp.instance.gameWorld.onSwipe(118, pointerIds[si]);
                        // Samples are reset but the pointer id stays, so the slot remains owned
                        // for the 500 ms window checked above.
                        swiped[si] = true;
                        swipeStartTime[si] = now;
                        //initialize swipe sample struct again
                        sampleHead[si] = 0;
                        sampleCount[si] = -1;
                        lastSampleTime[si] = 0;

                    } else {
                        GameApp.instance.gameWorld.onSwipe(119, pointerIds[si]);
                        swiped[si] = true;
                        swipeStartTime[si] = now;
                        //initialize swipe sample struct again
                        sampleHead[si] = 0;
                        sampleCount[si] = -1;
                        lastSampleTime[si] = 0;

                    }
                }
            } else {
                if (Math.abs(dy) > threshold) {
                    if (dy > 0) {
                        GameApp.instance.gameWorld.onSwipe(120, pointerIds[si]);
                        swiped[si] = true;
                        swipeStartTime[si] = now;
                        //initialize swipe sample struct again
                        sampleHead[si] = 0;
                        sampleCount[si] = -1;
                        lastSampleTime[si] = 0;
                    } else {
                        GameApp.instance.gameWorld.onSwipe(121, pointerIds[si]);
                        swiped[si] = true;
                        swipeStartTime[si] = now;
                        //initialize swipe sample struct again
                        sampleHead[si] = 0;
                        sampleCount[si] = -1;
                        lastSampleTime[si] = 0;
                    }
                }
            }
        }
    }

    public void clearSwipe(int pId) {
        //find swipe struct
        int pos = slotFor(pId);
        swiped[pos] = false;
    }

    public void addSample(int pId, int touchX, int touchY) {
        //find swipe struct
        int pos = slotFor(pId);

        // record at most one sample per millisecond
        if (System.currentTimeMillis() - lastSampleTime[pos] >= 1) {
            sampleCount[pos]++;
            samplePositions[pos][sampleCount[pos]][0] = touchX;
            samplePositions[pos][sampleCount[pos]][1] = touchY;
            sampleTimes[pos][sampleCount[pos]] = lastSampleTime[pos] = System.currentTimeMillis();
        }
    }

    public void reset(int pId) {

        // Runs detection first so that a swipe completed by the final samples is reported before
        // the slot is freed.
        detectSwipes();

        //find swipe struct
        int pos = slotFor(pId);

        sampleHead[pos] = 0;
        sampleCount[pos] = -1;
        lastSampleTime[pos] = 0;
        pointerIds[pos] = -1;
        swiped[pos] = false;
    }
}
