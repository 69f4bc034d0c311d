/*
 * Holds one link from a switch to a target object: the target's name, the attribute to change, and
 * the values to send when the switch turns off and on. InteractableSwitch fills these from level
 * properties and later resolves the entity by name.
 */
package com.taltavik.newgameproject;

import com.taltavik.collision.GameObject;

public class ActorAttribute {
    private GameObject entity;
    private String name;
    private String attribute;
    /**
     * Either value may be the switch's NO_VALUE marker (-999), and then nothing is sent for that
     * state.
     */
    private float offValue;
    private float onValue;

    public String getName() {
        return name;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public void setEntity(GameObject entity) {
        this.entity = entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getOffValue() {
        return offValue;
    }

    public float getOnValue() {
        return onValue;
    }

    public GameObject getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "name: " + name + ", attr: " + attribute+", off: "+offValue+", on: "+onValue+", entity: "+entity;
    }
}
