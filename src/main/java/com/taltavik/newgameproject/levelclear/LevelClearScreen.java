/*
 * Runs the screen shown after a level is finished. It shows collected candy and treasure counts, a
 * next-level button, an optional watch-ad button with a Spine animation and an optional
 * star-rating dialog. Input handlers only set flags, and later frames act on them: a tap on next
 * sets showPleaseWait, drawContent then draws "Please Wait" once and sets pendingAction, and
 * update then calls handleLevelClearAction to pick the next screen. onShow records level progress
 * in Storage before any of this runs. The rating dialog is driven by showRating and rating, which
 * onPointerUp changes and drawContent reads.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AdRewardEgg;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.CandyTreasure;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.StoryScreen;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.levelselect.EpisodeSelect;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.EventParams;

import java.util.Locale;

public class LevelClearScreen extends ScreenBase {

	public LevelClearScreen(int ID, BaseRenderer listener) {
        super(ID, listener);
        // Positions are fractions of the screen size, so on an 800x480 screen the next button sits
        // at (576, 336).
        int nextX = (int) (0.72f * GameManager.screenWidth);
        int buttonY = (int) (0.7f * GameManager.screenHeight);
        this.buttons.add(Widget.createWithTexture(1, nextX, buttonY, nextLevelImage));
        // The watch-ad widget must exist before reset() runs below, because reset() reads
        // button.getX() and getY() to place the ad animation.
        if (!ThreadUtil.isAdFree) {
            this.button = Widget.create(65, (int) (0.9f * GameManager.screenWidth), (int) (0.8f * GameManager.screenHeight), 100, 100);
            this.buttons.add(button);
        }
        int reviewX = (int) (0.3f * GameManager.screenWidth);
        // The review button only appears while "rateApp" has never been written, because the "NA"
        // default comes back only when the key is missing. Submitting a rating writes "rated", so
        // later screens skip this button.
        if (Storage.read("rateApp", "NA").equals("NA")&& !ThreadUtil.isPremium && !ThreadUtil.isRestarting) {
            this.buttons.add(Widget.createWithTexture(4, reviewX, buttonY, reviewImage));
        }
        Constants.loadWatchAd();
        chapterFont= ThreadUtil.clearedScreenFont;
        reset();
        effectImage = new Bitmap("Images/GameObjects/effects4.png");
    }

    /**
     * Clears the shared flag that drawContent checks before drawing the ad animation.
     */
    public static void clearAdShown() {
        adShown = false;
    }

    /**
     * On the last level this only sets the end-story flag and does not advance. Otherwise it
     * selects the next level, marks it OPEN and saves it as the episode's progress. Both paths
     * then show screen 506.
     */
    private void openNextLevel() {

        LevelManager.getNextLevel().getName();
        if (LevelManager.isCurrentLast()) {
            StoryScreen.isEndStory = true;
        } else {
            LevelManager.selectLevel(LevelManager.getNextLevel());
            Storage.write(LevelManager.getCurrentLevel().getName(), "OPEN");
            Storage.write(AnimationIds.getEpisodeKey(LevelManager.getEpisode()), LevelManager.getCurrentLevel().getName());
        }
        ThreadUtil.showScreen(506);
    }

    /**
     * Picks the follow-up by episode and level index. In episode 3, indices 0 to 9 advance through
     * openNextLevel and index 10 or above goes to 512. Episode 1 always advances. In any other
     * episode, an index below 20 goes to 509 and anything higher goes to 502.
     */
    private void handleLevelClearAction() {
        if (EpisodeSelect.selectedEpisode == 3) {
            if (LevelManager.levels.indexOf(LevelManager.getCurrentLevel()) < 10) { //Next Level available
                openNextLevel();
            } else {
                ThreadUtil.showScreen(512);
            }
        } else if (EpisodeSelect.selectedEpisode == 1) {
            openNextLevel();
        } else {
            if (LevelManager.levels.indexOf(LevelManager.getCurrentLevel()) < 20) { //Next Level available
                ThreadUtil.showScreen(509);
            } else {
                ThreadUtil.showScreen(502);
            }
        }
    }

    /**
     * Loaded in the constructor and drawn only in the showAdOnFinish branch of drawContent, scaled
     * by adScale.
     */
    private Bitmap effectImage;

    /**
     * Key, value and tap events are ignored here; this screen works only through onPointerDown and
     * onPointerUp.
     */
    @Override
    public void onSignal(int keyCode) {


    }

    @Override
    public void onSignalValue(int keyAction, float value, String actionName) {

    }

    @Override
    public void onTap(int x, int y) {
    }

    /**
     * Acts only while the rating dialog is open. Stars are tested in order 1 to 5 and the first
     * hit sets rating while the dialog stays open. A release that misses every star either
     * submits, if it lands inside the submit image, or closes the dialog without saving.
     */
    @Override
    public void  onPointerUp(int pointer, int x, int y) {


        // Stays true only when the release landed on a star.
        boolean flag=true;
        if(showRating){
            if(isTouchingStar(x, y, star1Pos, filledStar)) {
                rating=1;
            } else if(isTouchingStar(x, y, star2Pos, filledStar)) {
                rating=2;
            } else if(isTouchingStar(x, y, star3Pos, filledStar)) {
                rating=3;
            } else if(isTouchingStar(x, y, star4Pos, filledStar)) {
                rating=4;
            } else if(isTouchingStar(x, y, star5Pos, filledStar)) {
                rating=5;
            } else {
                flag=false;
            }
            if(!flag) {
                // The submit box is centred on submitPos, the same way drawContent draws it, with
                // strict bounds. A 100-wide button at x=400 accepts x from 351 to 449.
                if(x> submitPos.x-submitButton.width()/2 && x< submitPos.x+submitButton.width()/2 &&
                y> submitPos.y-submitButton.height()/2 && y< submitPos.y+submitButton.height()/2) {
                    //submit Review, close dialog
                    try {
                        // Analytics failures are caught so that the rating is still saved and the
                        // dialog still closes.
                        EventParams parameters = new EventParams();
                        parameters.put("User_Rating", "" + rating);
                        Analytics.logEvent("RateApp", parameters, false);
                    } catch (Exception e) {
                        DebugManager.logDevice("Error while logging event");
                    }
                    Storage.write("rateApp", "rated");
                    showRating = false;
                    // Removes the review widget (id 4) so it is no longer drawn or hit-tested on
                    // this screen.
                    for (int i = 0; i < buttons.size(); i++) {
                        if(buttons.get(i).getId()==4) {
                            buttons.removeAt(i);
                        }
                    }
                    // A rating of 0, from submitting without picking a star, also falls into this
                    // branch and gets the thank-you dialog. Only 5 reaches platform.close().
                    if(rating<=4) PlatformUtils.showMessageDialog("Adventure Story 2","Thank you for rating");
                    if(rating==5) GameApp.instance.platform.close();
                } else {
                    //just close dialog
                    showRating = false;
                }
            }
        }
    }

	@Override
	protected void drawBackground(PolygonSpriteBatch theSpriteBatch) {
		// Only clears the screen; drawContent draws its own background image over it.
		Bitmap.clearScreen();
	}

	@Override
	public void onAdReady(String adType) {

	}

	/**
	 * The hit box starts at starPos.x and extends one image width to the right, and is vertically
	 * centred on starPos.y, which matches how the stars are drawn. A 40x40 star at (226, 335)
	 * accepts x in (226, 266) and y in (315, 355).
	 */
	boolean isTouchingStar(float x, float y, Vector3 starPos, Bitmap image) {
        if(x > starPos.x && x<starPos.x+image.width()
        && y > starPos.y - image.height()/2 && y<starPos.y + image.height()/2) {
            return true;
        }
        return false;
    }

	/**
	 * Buttons are hit-tested in list order. Ids 0, 1, 2 and 65 return at once, so a later
	 * overlapping button is never handled. Id 4 only breaks out of the switch, so the loop keeps
	 * checking the buttons after it.
	 */
	@Override
	public void onPointerDown(int pointer, int x, int y) {
		for (int i = 0; i < buttons.size(); i++) {
			Widget button = buttons.get(i);
			if (button.hitTest(x, y)) {
				switch (button.getId()) {
					case 0:
                        ThreadUtil.playClickSound();
						((GamePlayView) listener).restoreGame();
						return;
					case 1:
                        ThreadUtil.playClickSound();
						// While the rating dialog is open, the next button plays its click but
						// does nothing else.
						if(!showRating) {
                            showPleaseWait = true;
                        }
						return;
					case 2:
                        ThreadUtil.playClickSound();
                        ThreadUtil.showScreen(501);
						return;
					case 4:
                        if(!ThreadUtil.isPremium&&!ThreadUtil.isRestarting) showRating=true;
                        break;
					case 65:
						//Watch rewarded ad
						if (!ThreadUtil.isAdFree && (!ThreadUtil.isRestarting || ThreadUtil.isOfflineMode)) {
                            try {
                                EventParams params = new EventParams();
                                params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                                params.put("Current Candies", (FruitManager.getFruitCount()) + "");
                                Analytics.logEvent("watch Ad LevelClear", params, false);
                            } catch (Exception e) {
                                DebugManager.logDevice("Error While Creating Analytics watch ad levelClear");
                            }
                            ThreadUtil.playClickSound();
                            ThreadUtil.adErrorState = 1;
                            ThreadUtil.showAdWithoutCallback();
						}
						return;
					default:
						break;
				}
			}
		}
	}

    /**
     * Scale factor for effectImage, which is centred by offsetting by half its scaled size. A
     * 32-wide image on an 800-wide screen gives x = 400 - 16*25 = 0.
     */
    private float adScale = 25f;
	@Override
	protected void drawContent(PolygonSpriteBatch theSpriteBatch) {
		// This branch draws for one frame only. It hands the work to update through pendingAction,
		// so "Please Wait" is on screen before handleLevelClearAction changes screens.
		if(showPleaseWait) {
			Bitmap.drawBitmapTransformed(theSpriteBatch, menuBackgroundImage, 0, 0, 400, 240, 0, 1, 1);
			ThreadUtil.clearedScreenFont.drawScaled("Please Wait", theSpriteBatch, GameManager.screenWidth * 0.5f - ThreadUtil.clearedScreenFont.measureWidth("Please Wait") / 2, GameManager.screenHeight * 0.5f, 255, 255, 255, 255, 1.0f);
			pendingAction = true;
			showPleaseWait = false;
			return;
		}

        // Bonus mode draws nothing, because update moves straight on to the boss in that mode.
        if(LevelManager.isBonusMode)
            return;

		// Set by onShow for level id 14. It draws the enlarged effect once, marks the end story
		// and switches to screen 506 without drawing the summary.
		if (showAdOnFinish) {
			StoryScreen.isEndStory = true;
			showAdOnFinish = false;
			Bitmap.drawBitmapTransformed(theSpriteBatch,effectImage,
					GameManager.screenWidth/2-effectImage.width()/2*adScale,
					GameManager.screenHeight/2-effectImage.height()/2*adScale,
					0f,0f,0f,adScale,adScale);
			ThreadUtil.showScreen(506);
			return;
		}

        Bitmap.drawBitmapTransformed(theSpriteBatch, menuBackgroundImage, 0, 0, 400, 240, 0, 1, 1);
        HudManager.draw(theSpriteBatch);

        LevelManager.getCurrentLevel().refresh();

        // The heading is centred by subtracting half its measured width from the screen's
        // midpoint.
        float chapterClearedWidth = chapterFont.measureWidth("CHAPTER FINISHED ");
        chapterFont.drawScaled("CHAPTER FINISHED ", theSpriteBatch, GameManager.screenWidth * 0.5f - chapterClearedWidth / 2.0f, GameManager.screenHeight * 0.095f, 255, 255, 255, 255, 1);

        String candiesCollected = Integer.toString(CandyShop.candiesCollected);
        String candiesOutOf = "/"+Integer.toString(CandyPickup2.candiesInLevel);
        float candiesWidth = ThreadUtil.clearedScreenFont.measureWidth("CANDIES COLLECTED:  " + candiesCollected + candiesOutOf);
        String treasureTotal = Integer.toString(CandyTreasure.candyCount);
        String treasureCollected = Integer.toString(FruitManager.fruitCounter);
        float treasureWidth = ThreadUtil.clearedScreenFont.measureWidth("TREASURE COLLECTED:  " + treasureCollected + "/" + treasureTotal);

        // The two stat rows share a left edge at 10% of the width and sit at 30% and 40% of the
        // height.
        ThreadUtil.clearedScreenFont.drawParts("CANDIES COLLECTED\t\t\t:\t " + candiesCollected + candiesOutOf, theSpriteBatch, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.30f,
                253, 232, 61, 255, 1, new String[] {"CANDIES COLLECTED", "\t\t\t",":",(candiesCollected+candiesOutOf)});
        ThreadUtil.clearedScreenFont.drawParts("TREASURE COLLECTED\t\t\t:\t " + treasureCollected + "/" + treasureTotal, theSpriteBatch, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.40f,
                253, 232, 61, 255, 1, new String[] {"TREASURE COLLECTED", "\t\t\t",":",(treasureCollected+treasureTotal)});

        CandyShop.drawCandiesScaled(theSpriteBatch, ThreadUtil.clearedScreenFont, Constants.candyIcon, 0.8f);

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).draw(theSpriteBatch);
        }
        // The ad animation is drawn only when no ad has been shown, the game is not ad-free and it
        // is in offline mode.
        if (!adShown && !ThreadUtil.isAdFree && ThreadUtil.isOfflineMode) SpineActor.draw(theSpriteBatch, animation.skeleton);
        if(this.showRating) {
            // A white overlay with alpha 200 dims the summary behind the dialog.
            Bitmap.drawRectFilled(theSpriteBatch,0,0, GameManager.screenWidth, GameManager.screenHeight,255, 255, 255, 200);
            Bitmap.drawBitmap(theSpriteBatch, baseImage, ratingCenter.x-baseImage.width()/2, ratingCenter.y-baseImage.height()/2);
            // The face image is chosen by rating band: 0, then 1–2, then 3–4, then anything else.
            // Its x centres it on the base image's left edge, and its y puts its top at 0.3 of the
            // base height above ratingCenter.
            if(rating==0) {
                Bitmap.drawBitmap(theSpriteBatch, initialImage, ratingCenter.x-baseImage.width()*0.5f-initialImage.width()/2, ratingCenter.y+baseImage.height()*0.2f-baseImage.height()/2);
            } else if(rating==1||rating==2) {
                Bitmap.drawBitmap(theSpriteBatch, oneTwoStarImage, ratingCenter.x-baseImage.width()*0.5f-oneTwoStarImage.width()/2, ratingCenter.y+baseImage.height()*0.2f-baseImage.height()/2);
            } else if(rating==3||rating==4) {
                Bitmap.drawBitmap(theSpriteBatch, threeFourStarImage, ratingCenter.x-baseImage.width()*0.5f-threeFourStarImage.width()/2, ratingCenter.y+baseImage.height()*0.2f-baseImage.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch, fiveStarImage, ratingCenter.x-baseImage.width()*0.5f-fiveStarImage.width()/2, ratingCenter.y+baseImage.height()*0.2f-baseImage.height()/2);
            }

            // Star k is drawn filled when rating is at least k, so a rating of 3 fills stars 1 to
            // 3 and leaves 4 and 5 empty.
            if(rating>0) {
                Bitmap.drawBitmap(theSpriteBatch,filledStar,star1Pos.x, star1Pos.y-emptyStar.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch,emptyStar,star1Pos.x, star1Pos.y-emptyStar.height()/2);
            }

            if(rating>1) {
                Bitmap.drawBitmap(theSpriteBatch,filledStar,star2Pos.x, star2Pos.y-emptyStar.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch,emptyStar,star2Pos.x, star2Pos.y-emptyStar.height()/2);
            }

            if(rating>2) {
                Bitmap.drawBitmap(theSpriteBatch,filledStar,star3Pos.x, star3Pos.y-emptyStar.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch,emptyStar,star3Pos.x, star3Pos.y-emptyStar.height()/2);
            }

            if(rating>3) {
                Bitmap.drawBitmap(theSpriteBatch,filledStar,star4Pos.x, star4Pos.y-emptyStar.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch,emptyStar,star4Pos.x, star4Pos.y-emptyStar.height()/2);
            }

            if(rating>4) {
                Bitmap.drawBitmap(theSpriteBatch,filledStar,star5Pos.x, star4Pos.y-emptyStar.height()/2);
            } else {
                Bitmap.drawBitmap(theSpriteBatch,emptyStar,star5Pos.x, star4Pos.y-emptyStar.height()/2);
            }
            Bitmap.drawBitmap(theSpriteBatch, submitButton, submitPos.x-submitButton.width()/2, submitPos.y-submitButton.height()/2);
        }
	}

	/**
	 * Only in offline mode, where a video ad switches the egg to the double-candies loop.
	 */
	@Override
	public void onAdStarted(String adType) {
        if(ThreadUtil.isOfflineMode) {
            super.onAdStarted(adType);
            if (adType.toLowerCase(Locale.ENGLISH).contains("video")) {
                animation.playAnimation(AdRewardEgg.doubleCandiesAnim, true);
            }
        }
	}

	/**
	 * Rebuilds the ad animation and the rating dialog's images and positions. The double-candies
	 * animation plays only when either video slot is ready and the internet is connected; every
	 * other case shows the loading loop. The single update() call before positioning gives the
	 * skeleton a first pose.
	 */
	@Override
	public void reset() {
		if (!ThreadUtil.isAdFree) {
			animation = new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData);

			//checking if ad is ready
			if (AdManager.isReady("video1") ||
					AdManager.isReady("video2")) {
				if (ThreadUtil.isInternetConnected()) {
					animation.playAnimation(AdRewardEgg.doubleCandiesAnim, true);
				} else {
					animation.playAnimation(AdRewardEgg.loadingAnim, true);
				}
			} else {
				animation.playAnimation(AdRewardEgg.loadingAnim, true);
			}
			animation.update();

			//positioning the animation on the ad button
			animation.skeleton.setX(button.getX());
			// Places the skeleton 45 units from the watch-ad widget's y.
			animation.skeleton.setY(button.getY()+45);
		}

		initialImage = new Bitmap("Images/GUI/levelClearedScreen/initial.png");
        oneTwoStarImage = new Bitmap("Images/GUI/levelClearedScreen/1and2Star.png");
        threeFourStarImage = new Bitmap("Images/GUI/levelClearedScreen/3and4star.png");
        fiveStarImage = new Bitmap("Images/GUI/levelClearedScreen/55stars.png");
        emptyStar = new Bitmap("Images/GUI/levelClearedScreen/reviewempty.png");
        filledStar = new Bitmap("Images/GUI/levelClearedScreen/reviewFull.png");
        baseImage = new Bitmap("Images/GUI/levelClearedScreen/base.png");
        submitButton = new Bitmap("Images/GUI/levelClearedScreen/submit.png");
        ratingCenter = new Vector3(GameManager.screenWidth/2, GameManager.screenHeight/2);
        // Star x positions are proportions of an 800-unit reference width, so star 1 lands at 452
        // on a 1600-wide screen. The y of 335 is fixed.
        star1Pos = new Vector3(GameManager.screenWidth*226/800, 335);
        star2Pos = new Vector3(GameManager.screenWidth*296/800, 335);
        star3Pos = new Vector3(GameManager.screenWidth*365/800, 335);
        star4Pos = new Vector3(GameManager.screenWidth*432/800, 335);
        star5Pos = new Vector3(GameManager.screenWidth*505/800, 335);
        effectTimer=new FrameTimer(2);
        effectTimer.stop();
        submitPos=new Vector3(GameManager.screenWidth/2, GameManager.screenHeight*0.85f);
	}

	/**
	 * In offline mode, after a video closes, the egg returns to the loading loop unless it is
	 * already showing double candies.
	 */
	@Override
	public void onAdClosed(String adType) {
        if(ThreadUtil.isOfflineMode) {
            super.onAdClosed(adType);
            String type = adType.toLowerCase(Locale.ENGLISH);
            if (animation.animationId != AdRewardEgg.doubleCandiesAnim && type.contains("video"))
                animation.playAnimation(AdRewardEgg.loadingAnim, true);
        }
	}

	/**
	 * Only one branch runs per frame, and the pending flags take priority. Bonus mode advances
	 * progress, moves to the boss, clears the boss health bar and loads screen 506. The ad
	 * animation ticks only when nothing else is pending.
	 */
	@Override
	protected void update() {
		if (pendingLevelSelect) {
			pendingLevelSelect = false;
			ThreadUtil.showScreen(501);
		} else if(pendingAction) {
			pendingAction = false;
			handleLevelClearAction();
		} else if (LevelManager.isBonusMode) {
			LevelManager.progress++;
			LevelManager.advanceToBoss();
			HudManager.bossHealthBar = null;
			ThreadUtil.loadScreen(506);
		} else if(!ThreadUtil.isAdFree) {
			animation.update();
		}
	}

	/**
	 * Level id 14 outside bonus mode skips progress saving and instead queues the finish effect.
	 * The other levels unlock the next level only when the stored episode progress counts as
	 * reached. The index limit is below 20 for episodes other than 1 and below 10 for episode 1.
	 */
	@Override
	public void onShow() {
		delayTimer=new FrameTimer(0.1f);
		if (LevelManager.getCurrentLevel().getId() == 14 && !LevelManager.isBonusMode) {
			showAdOnFinish = true;
			delayTimer.start();
		} else {
			if(!LevelManager.isBonusMode) {
				LevelManager.getCurrentLevel().getName();
				String episodeKey = AnimationIds.getEpisodeKey(LevelManager.getEpisode());
				// This may be null when the episode key was never written. It is passed as-is to
				// isReachedBefore.
				String progress = Storage.read(episodeKey, null);
				if (LevelManager.isReachedBefore(progress, LevelManager.getCurrentLevel()) && LevelManager.levels.indexOf(LevelManager.getCurrentLevel()) < 20 && LevelManager.getEpisode() != 1) {
					Storage.write(LevelManager.getNextLevel().getName(), "OPEN");
					Storage.write(episodeKey, LevelManager.getNextLevel().getName());
				}else if( LevelManager.isReachedBefore(Storage.read(episodeKey,null),LevelManager.getCurrentLevel()) && LevelManager.levels.indexOf(LevelManager.getCurrentLevel())<10 && LevelManager.getEpisode()== 1){
					Storage.write(LevelManager.getNextLevel().getName(),"OPEN");
					Storage.write(episodeKey,LevelManager.getNextLevel().getName());
				}

				// Saves the fruit count only outside bonus mode, together with the unlock above.
				FruitManager.saveFruitCount();
			}

			//rating dialog state set from here
            if(PlatformUtils.isDebugMode() && !ThreadUtil.isPremium && !ThreadUtil.isRestarting) showRating=true;

			//add the watch-ad button
            if(!ThreadUtil.isAdFree) this.buttons.add(this.button);
            // Resets adShown on each non-finish show and records the level as cleared under its
            // name plus "cleared".
            adShown = false;
            Storage.write(LevelManager.getCurrentLevel().getName() + "cleared", "CLEARED");
        }
	}
	
	/**
	 * Releases only the background bitmap and nulls it, so drawContent must not run after this.
	 */
	@Override
	public void dispose() {
		menuBackgroundImage.dispose();
		menuBackgroundImage = null;
	}

	@Override
	public void unloadResources() {
		// Resource release is delegated to ResourceDisposer for this screen.
		ResourceDisposer.dispose(this, null, false);
	}

    FrameTimer effectTimer;
    Bitmap submitButton;
    /**
     * These two flags hand a next-button tap from onPointerDown to drawContent and then to update,
     * one step per frame.
     */
    boolean showPleaseWait,pendingAction;
    FrameTimer delayTimer;
    /**
     * showRating means the rating dialog is open; showAdOnFinish is consumed by the first
     * drawContent after onShow.
     */
    private boolean showRating, showAdOnFinish, pendingLevelSelect;
    Vector3 star1Pos, star2Pos, star3Pos, star4Pos, star5Pos;
    /**
     * 0 means no star picked; 1 to 5 come from onPointerUp.
     */
    int rating;
    Bitmap emptyStar, filledStar, baseImage;
    Vector3 submitPos, ratingCenter;
    /**
     * Hit-tested and drawn in insertion order.
     */
    ItemList<Widget> buttons = new ItemList<>();
    /**
     * Static, so clearAdShown and every instance share one value.
     */
    public static boolean adShown = false;
    private BitmapFontRenderer chapterFont;
    Bitmap oneTwoStarImage,  threeFourStarImage,  fiveStarImage, initialImage;
}
