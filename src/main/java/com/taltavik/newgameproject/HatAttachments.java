/*
 * Dresses a Spine skeleton in one of the hat styles by switching slot attachments. applyHat first
 * empties every slot listed in HatSlot, then looks up the slot-to-attachment pairs for the chosen
 * HatType and sets each one, so no parts of a previously worn hat remain.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.bitmap.MapWrapper;

public class HatAttachments {

    public enum HatType
    {
        NoHat,Biddu,Santa,Crown,Jogging,RedIndian,Viking
    }

    /**
     * The constant names must match slot names in the skeleton, because toString on an enum
     * constant returns its name; renaming a constant breaks the match.
     */
    private enum HatSlot
    {
        hats,
        bidduKnot,
        Spike,
        Spike2,
        hatFront,
        vikingHorn,
        vikingHorn2
    }

    /**
     * Maps slot names to attachment names for one hat; slots left out stay empty after applyHat.
     * NoHat sets only the two spike slots, and Viking puts the same vikingHorn attachment in both
     * horn slots.
     */
    private static MapWrapper<String, String> buildSlotMap(HatType selectedHat)
    {
        MapWrapper<String, String> slots = new MapWrapper<String, String>();

        switch(selectedHat)
        {
            case Biddu:
                slots.put(HatSlot.hats.toString(), "Biddu");
                slots.put(HatSlot.bidduKnot.toString(), "bidduKnot");
                slots.put(HatSlot.Spike.toString(), "Spike");
                slots.put(HatSlot.Spike2.toString(), "Spike2");
                break;

            case Santa:
                slots.put(HatSlot.hats.toString(), "Santa");
                slots.put(HatSlot.Spike.toString(), "santaSpike");
                slots.put(HatSlot.Spike2.toString(), "santaSpike2");
                break;

            case Crown:
                slots.put(HatSlot.hats.toString(), "crown");
                slots.put(HatSlot.hatFront.toString(), "crownFront");
                slots.put(HatSlot.Spike.toString(), "Spike");
                slots.put(HatSlot.Spike2.toString(), "Spike2");
                break;

            case Jogging:
                slots.put(HatSlot.hats.toString(), "jogging");
                slots.put(HatSlot.hatFront.toString(), "joggingFront");
                slots.put(HatSlot.Spike.toString(), "Spike");
                slots.put(HatSlot.Spike2.toString(), "Spike2");
                break;

            case RedIndian:
                slots.put(HatSlot.hats.toString(), "redindian");
                slots.put(HatSlot.hatFront.toString(), "redindianFront");
                slots.put(HatSlot.Spike.toString(), "featherSpike");
                slots.put(HatSlot.Spike2.toString(), "featherSpike2");
                break;

            case Viking:
                slots.put(HatSlot.hats.toString(), "viking");
                slots.put(HatSlot.hatFront.toString(), "vikingFront");
                slots.put(HatSlot.vikingHorn.toString(), "vikingHorn");
                slots.put(HatSlot.vikingHorn2.toString(), "vikingHorn");
                slots.put(HatSlot.Spike.toString(), "Spike");
                slots.put(HatSlot.Spike2.toString(), "Spike2");
                break;

            case NoHat:
                slots.put(HatSlot.Spike.toString(), "Spike");
                slots.put(HatSlot.Spike2.toString(), "Spike2");
                break;
        }

        return slots;
    }

    public static void applyHat(Skeleton skeleton, HatType selectedHat)
    {
        // Clearing runs before the new attachments are set, so switching from Viking to Santa
        // leaves no horns or front piece behind.
        for (HatSlot slot : HatSlot.values())
        {
            skeleton.setAttachment(slot.toString(), null);
        }

        MapWrapper<String, String> slots = buildSlotMap(selectedHat);
        // Each slot name appears once as a key, so the order in which the keys are applied does
        // not change the result.
        Object[] keys = slots.keys();

        for(int i = 0; i < keys.length; ++i)
        {
            String slotName = keys[i].toString();
            String atachment = slots.get(slotName);
            skeleton.setAttachment(slotName, atachment);
        }
    }
}
