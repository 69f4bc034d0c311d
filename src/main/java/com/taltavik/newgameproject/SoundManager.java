/*
 * Keeps a global registry of sound effects keyed by integer ids, plus a second map keyed by file
 * location whose entries can be shared under those ids. The loader methods group the ids by game
 * area, and all of them go through loadSound or loadSoundWithRange, which skip ids already
 * present, so overlapping groups load each id once. playSound, stopSound and isSoundPlaying look
 * up an id and quietly do nothing, or return false, when the map or the entry is absent.
 * stopAllSounds, stopNamedSounds and unloadSounds walk the map values, and only unloadSounds
 * releases effects and drops the id map.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.actors.PathPlatform;

public class SoundManager {

	/**
	 * Created by initialize or lazily by the loaders, and null after unloadSounds; the lookup
	 * methods treat null as empty.
	 */
	public static MapWrapper<Integer, SoundEffect> sounds;
	/**
	 * Keyed by file location. A loader whose location equals a key here stores that same
	 * SoundEffect object under its id instead of creating a new one.
	 */
	public static MapWrapper<String, SoundEffect> namedSounds;
	
	private static void loadTreasureSounds() {
		loadSound(AnimationIds.TREASURE_TAKEN, 1, "audio/pickUps/treasureTaken.ogg", 1);
	}
	
	private static void loadBossDieSounds() {
		loadSound(AnimationIds.BOSS_DEFEAT_CHEER, 1, "audio/boss/bossDie/bossDefeatCheer.ogg", 1);
		loadSound(AnimationIds.BOSS_STUNNED, 1, "audio/boss/bossStunned/bossStunned.ogg", 1);
	}

	public static void loadGameSounds() {
		// Creates the map only when it is missing, so ids already loaded by other groups survive
		// and are skipped below.
		if(sounds == null) sounds = new MapWrapper<Integer, SoundEffect>();
		loadPlayerSounds();
		loadPetSounds();
		loadLevelClearSound();
		loadPickUpSounds();
		loadEnemySounds();
		loadFadeSound();
		// The loop count is passed to SoundEffect unchanged. It is -1 here, as for the rotator,
		// flying and boulder sounds, and 1 for most others.
		loadSound(AnimationIds.WHEEL, 1, "audio/surrounding/wheel.ogg", -1);
	}

	public static void playSound(int id) {
		// Nothing plays while the map is missing or sound is switched off; an id that was never
		// loaded is only logged at level 32.
		if(sounds == null || !ThreadUtil.soundEnabled) return;
		SoundEffect s = sounds.get(id);
		if (s!=null){
			s.play();
		} else {
			DebugManager.logLevel ("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
		}
	}
		
	public static void loadSound(int id, int count, String location, int loopCount) {
		if(sounds == null) sounds = new MapWrapper<Integer,SoundEffect>();
		// The first load of an id wins. A later call with the same id but a different path or loop
		// count is ignored.
		if(sounds.containsKey(id)) return;
		// Aliasing is checked before a new effect is built, so a location already in namedSounds
		// shares that object.
		if (tryAliasSound(location,id)){
			return;
		}
		sounds.put(id, new SoundEffect(count, location, loopCount));
	}
	public static void loadSoundWithRange(int id, int count, String location, int loopCount, int rangeX, int rangeY) {
		if(sounds == null) sounds = new MapWrapper<Integer,SoundEffect>();
		if(sounds.containsKey(id)) return;
		// Unlike loadSound, this never checks namedSounds, so it always builds a new effect. The
		// two range values go to SoundEffect as given.
		sounds.put(id, new SoundEffect(count, location, loopCount,rangeX,rangeY));
	}
	
	public static boolean tryAliasSound(String location,int id){
		if(namedSounds == null) {
			return false;
		}
		// A linear scan comparing every key with equals. It returns false when the map is missing
		// or no key matches.
		Object keys[] = namedSounds.keys();
		boolean foundAlias=false;
		for (int i = 0; i < keys.length; i++) {
			if (((String)keys[i]).equals(location)){
				sounds.put(id, namedSounds.get(location));
				return true;
			}
		}
		return foundAlias;
	}
	
	public static void loadFadeSound() {
		loadSound(AnimationIds.FADE_IN_OUT, 1, "audio/fadeinOut.ogg", 1);
	}

	public static void stopSound(int id) {
		if(sounds == null) return;
		SoundEffect s=sounds.get(id);
		if (s!=null) s.stop();
	}

	public static void loadCheckpointSound() {
		loadSound(AnimationIds.CHECKPOINT, 1, "audio/checkpoint.ogg", 1);
	}

	public static boolean isSoundPlaying(int id) {
		if(sounds == null) return false;
		SoundEffect s=sounds.get(id);
		if (s!=null) return s.isPlaying();
		return false;
	}

	public static void loadBouncySound() {
		loadSound(AnimationIds.BOUNCY_ELEMENT, 1, "audio/surrounding/bouncyElement.ogg", 1);
	}
	
	public static void loadAwardSound(){
		loadSound(AnimationIds.AWARD_REVEAL, 1, "audio/surrounding/awardReveal.ogg", 1);
	}

	public static void loadPlatformCrackSound(){
		loadSound(AnimationIds.PLATFORM_CRACK, 1, "audio/surrounding/platformCrack.ogg", 1);
	}
	
	public static void loadSplashSound()
	{
		loadSound(AnimationIds.SPLASH, 1,   "audio/surrounding/splash.ogg", 1); 
	}

	public static void loadBombSound() {
		loadSoundWithRange(AnimationIds.BOMB_EXPLOSION, 1, "audio/bombs/bombExplosion.ogg", 1,3,620);
	}

	public static void loadSpikeSound() {
		loadSoundWithRange(AnimationIds.SPIKE_COMING_OUT, 1, "audio/enemies/spikeComingOut.ogg", 1,5,256);
	}
	
	public static void loadLeverSound(){
		loadSound(AnimationIds.LEVER, 1, "audio/switch/lever.ogg",1);
	}

	public static void loadEnemySounds() {
		//common enemy sounds
		loadSoundWithRange(AnimationIds.ENEMY_JUMP_OVER, 1, "audio/enemies/jumpOver.ogg", 1,5,100);
		loadSound(AnimationIds.ENEMY_DIE, 1, "audio/enemies/enemyDie.ogg", 1);
		loadSound(AnimationIds.ROTATOR, 1, "audio/enemies/rotator.ogg", -1);
		
		loadSound(AnimationIds.ROOSTER, 1, "audio/enemies/rooster.ogg", 1);
		loadSound(AnimationIds.DUCK, 1, "audio/enemies/duck.ogg", 1);
		loadSound(AnimationIds.DUCK_SINGLE, 1, "audio/enemies/duckSingle.ogg", 1);
		loadSound(AnimationIds.ROOSTER_SINGLE, 1, "audio/enemies/roosterSingle.ogg", 1);
		loadSound(AnimationIds.ENEMY_SHOOT, 1, "audio/enemies/enemyShoot.ogg", 1);
		
		loadSound(AnimationIds.FISH_JUMP, 1, "audio/enemies/fishJump.ogg", 1);
		loadSoundWithRange(AnimationIds.BITE, 1, "audio/enemies/bite.ogg", 1,5,180);
		
		loadSound(AnimationIds.CLOUD_ANGEL, 1, "audio/enemies/cloudAngel.ogg", 1);
		loadSound(AnimationIds.THUNDER, 1, "audio/enemies/thunder.ogg", 1);
		loadSound(AnimationIds.CLOUD_DEVIL, 1, "audio/enemies/cloudDevil", 1);
		loadSound(AnimationIds.MUMMY_FIREBALL_THROW, 1, "audio/enemies/mummyFireballThrow", 1);
		loadSound(AnimationIds.ENEMY_CONVERT, 1, "audio/enemies/enemyConvert.ogg", 1);
		
		loadSound(AnimationIds.TURRET_SHOOT, 1, "audio/enemies/turretShoot.ogg", 1);
	}
	public static void loadPaperSound() {
		loadSound(AnimationIds.PAPER_OPEN_CLOSE, 1, "audio/paperOpenClose.ogg", 1);
	}
	public static void loadLockedLevelSound(){
		loadSound(AnimationIds.LOCKED_LEVEL, 1, "audio/lockedLevel.ogg", 1);
	}
	public static void loadPickUpSounds() {
		loadSoundWithRange(AnimationIds.PICK_UP, 1, "audio/pickUps/pickUp1.ogg", 1,5,288);
		loadSound(AnimationIds.HEALTH_TAKEN, 1, "audio/player/healthTaken.ogg", 1);
		loadSound(AnimationIds.EGG_CRACK, 1, "audio/pickUps/eggCrack.ogg", 1);
		loadSound(AnimationIds.STONE_TAKEN, 1, "audio/pickUps/stoneTaken.ogg", 1);
		loadSound(AnimationIds.ONE_UP_TREASURE, 1, "audio/pickUps/1upTreasure.ogg", 1);
		loadSoundWithRange(AnimationIds.STONE_IMPACT, 1, "audio/pickUps/stoneImpact.ogg", 1,1,160);
		loadSound(AnimationIds.WATER_SPLASH, 1, "audio/pickUps/waterSpalsh.ogg", 1);
		loadTreasureSounds();
	}

	public static void loadPetSounds() {
		loadSound(AnimationIds.PET_ACQUIRED, 1, "audio/player/petAcquired.ogg", 1);
		loadSound(AnimationIds.PET_HURT, 1, "audio/player/petHurt.ogg", 1);
		loadSound(AnimationIds.GREEN_DINO_ROLL, 1, "audio/player/greenDino/greenDinoRoll.ogg", -1);
		loadSound(AnimationIds.PET_JUMP, 1, "audio/player/petJump.ogg", 1);
		loadSound(AnimationIds.PINK_DINO_PUNCH, 1, "audio/player/pinkDino/pinkDinoPunch.ogg", 1);
		loadSound(AnimationIds.PINK_DINO_FOOTSTEP, 1, "audio/player/pinkDino/pinkDinoFootstep.ogg", 1);
	}
	
	public static void loadMrHaddiAttackSound() {
		loadSound(AnimationIds.MR_HADDI_ATTACK_ONCE, 1, "audio/boss/mrHaddi/attack.ogg", 1);
	}
	
	public static void loadBossSounds() {
		loadBossDieSounds();
		
		// Uses the same file as BOSS_STUNNED but a separate id, so a second effect is created
		// unless that path is in namedSounds.
		loadSound(AnimationIds.MR_HADDI_STUNNED, 1, "audio/boss/bossStunned/bossStunned.ogg", 1);
		
		//MRHADDI SOUNDS
		loadSound(AnimationIds.MR_HADDI_BONE, 1, "audio/boss/mrHaddi/bone.ogg", -1);
		// Uses the same file as MR_HADDI_ATTACK_ONCE with a different loop count. Each id holds
		// its own effect, so both settings stay in force.
		loadSound(AnimationIds.MR_HADDI_ATTACK, 1, "audio/boss/mrHaddi/attack.ogg", -1); 
		loadSound(AnimationIds.MR_HADDI_BODY_FALL, 1, "audio/boss/mrHaddi/bodyFall.ogg", 1);
		loadSound(AnimationIds.MR_HADDI_HURT, 1, "audio/boss/mrHaddi/hurt.ogg", 1);
		loadSound(AnimationIds.MR_HADDI_LAUGH, 1, "audio/boss/mrHaddi/laugh.ogg", 1);
		loadSound(AnimationIds.MR_HADDI_SHOOT, 1, "audio/boss/mrHaddi/shoot.ogg", 1);
		loadSound(AnimationIds.MR_HADDI_SPAWNING, 1, "audio/boss/mrHaddi/spawning.ogg", 1);
		loadSound(AnimationIds.MR_HADDI_WALK, 1, "audio/boss/smudge/smudgeWalk.ogg", 1);
	}

	public static void loadPlayerSounds() {
		loadSound(AnimationIds.PLAYER_JUMP, 1, "audio/player/jump.ogg", 1);
		loadSound(AnimationIds.PLAYER_DOUBLE_JUMP, 1, "audio/player/doubleJump.ogg", 1);
		loadSound(AnimationIds.PLAYER_DIE, 1, "audio/player/die.ogg", 1);
		loadSound(AnimationIds.PLAYER_IDLE_BORED_ANGRY, 1, "audio/player/idleBoredAngry.ogg", 1);
		loadSound(AnimationIds.PLAYER_LAND, 1, "audio/player/land.ogg", 1);
		loadSound(AnimationIds.PLAYER_THROW, 1, "audio/player/throw.ogg", 1);
		loadSound(AnimationIds.PLAYER_HURT, 1, "audio/player/hurt.ogg", 1);
		loadSound(AnimationIds.PLAYER_FOOT_THUD, 1, "audio/player/footThud.ogg", 1);
		loadSound(AnimationIds.PLAYER_SLEEP_IN, 1, "audio/player/sleepIn.ogg", 1);
		loadSound(AnimationIds.PLAYER_SLEEP_OUT, 1, "audio/player/sleepOut.ogg", 1);
		loadSound(AnimationIds.PLAYER_FLYING, 1, "audio/player/flying.ogg", -1);
		loadSound(AnimationIds.PLAYER_SPRING_JUMP, 1, "audio/player/springJump.ogg", 1);
		
		loadSound(AnimationIds.PLAYER_IDLE_BORED, 1, "audio/player/idlebored.ogg", 1);
		loadSound(AnimationIds.CHINGZILLA_POWER_UP, 1, "audio/player/chingzillaPowerUp.ogg", 1);
		loadSound(AnimationIds.CHINGZILLA_POWER_DOWN, 1, "audio/player/chingzillaPowerDown.ogg", 1);
		loadSound(AnimationIds.PLAYER_WALL_HIT, 1, "audio/boss/smudge/wallHit.ogg", 1);
		loadSound(AnimationIds.CHINGU_SLIDE, 1, "audio/player/chinguSlide.ogg", 1); //chingu slide sound
		loadSound(AnimationIds.CHINGU_IN_PAIN, 1, "audio/player/chinguInPain.ogg", 1); //chingu pain
		loadSound(AnimationIds.CHINGU_LEVER, 1, "audio/player/chingu_lever.ogg", 1);
	}
	
	public static void loadCannonSounds() {
		loadSound(AnimationIds.CANNON_SHOOT, 1, "audio/surrounding/cannonShoot.ogg", 1);
		loadSound(AnimationIds.GOING_INSIDE_CANNON,1,"audio/player/goingInsidecanon.ogg",1);
	}
	public static void loadSmudgeSounds(){
		loadBossDieSounds();
		loadBombSound();
		
		// Repeats the enemy group that loadGameSounds also loads; ids already present are skipped.
		loadEnemySounds();
		
		loadSound(AnimationIds.SMUDGE_BOULDER, 1, "audio/boss/smudge/boulder.ogg", -1);
		loadSound(AnimationIds.SMUDGE_BREAKING_INTO_PARTS, 1, "audio/boss/smudge/breakingIntoParts.ogg", 1);
		loadSound(AnimationIds.SMUDGE_CANDY_BALL_BOUNCE, 1, "audio/boss/smudge/candyBallBounce.ogg", 1);
		loadSound(AnimationIds.SMUDGE_TAKING_SHAPE, 1, "audio/boss/smudge/takingShape.ogg", 1);
		loadSound(AnimationIds.SMUDGE_WALL_HIT, 1, "audio/boss/smudge/wallHit.ogg", 1);
		loadSound(AnimationIds.SMUDGE_TO_BOULDER, 1, "audio/boss/smudge/smudgeToBoulder.ogg", 1);
		loadSound(AnimationIds.SMUDGE_SPAWNING, 1, "audio/boss/smudge/spawning.ogg", 1);
		loadSound(AnimationIds.SMUDGE_WALK, 1, "audio/boss/smudge/smudgeWalk.ogg", 1);
		
	}
	public static void loadDirectionSound(){
		loadSound(AnimationIds.DIRECTION,1,"audio/direction.ogg",1);
	}

	public static void stopAllSounds(){
		if (sounds==null) return;
		Object []values=sounds.values();
		for (int i=0;i<values.length;i++){
			((SoundEffect)values[i]).stop();
		}
		if (namedSounds!=null){
			values=namedSounds.values();
			for (int i=0;i<values.length;i++){
				((SoundEffect)values[i]).stop();
			}
			// The wheel counter is reset only when namedSounds exists.
			PathPlatform.activeWheelSounds=0;
		}
	}
	public static void unloadSounds(){
		if (sounds==null) return;
		// An aliased entry is the same object held in namedSounds, so it is unloaded here too
		// while namedSounds still keeps it.
		Object []values=sounds.values();
		for (int i=0;i<values.length;i++){
			((SoundEffect)values[i]).unload();
		}
		if (sounds!=null) sounds.clear();
		sounds=null;
	}

	public static void initialize() {
		// Replaces both maps with empty ones. Effects held in the old maps are dropped without
		// being stopped or unloaded.
		sounds=new MapWrapper<Integer, SoundEffect>();
		namedSounds=new MapWrapper<String, SoundEffect>();
	}
	public static void stopNamedSounds() {
		if (namedSounds==null) return;
		Object []values=namedSounds.values();
		for (int i=0;i<values.length;i++){
			((SoundEffect)values[i]).stop();
		}
	}
	
	private static void loadLevelClearSound() {
		loadSound(AnimationIds.LEVEL_CLEAR, 1, "audio/levelClear.ogg", 1);
	}
}
