/*
 * Lists the states that BoneBombBoss's changeState, enterState and updateState switch on.
 */
package com.taltavik.newgameproject.enemies;

/**
 * States of the bone-and-bomb throwing bosses (BoneBombBoss and WitchBoss).
 */
public enum BossState {
    STAND, WALK, ATTACK_BONE_THROW, ATTACK_BOMB_THROW, CHASING_BOMB_THROW, STUNNED, LAUGH, DIE
}
