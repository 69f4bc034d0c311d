package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.FileUtil;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.EventParams;

import java.io.IOException;

/**
 * Scroll state is kept in the instance fields below, while the static buildInfo and screenId
 * outlive any one screen until reset clears them.
 */
public class CreditsScreen2 extends BaseRenderer
{
    /**
     * Evaluated once, when the class is first loaded, so it keeps the GameManager.screenHeight value of
     * that moment; with ticks at 720 it is 504.
     */
    public static final float initialScrollOffset = GameManager.screenHeight * 0.7f;
    /**
     * Read from /buildInfo.txt only when not in offline mode, and shown only in the Android header
     * line; otherwise it keeps whatever value it already had.
     */
    public static String buildInfo;
    /**
     * Only read in deallocate, where the value 506 also stops the music track; reset sets it back
     * to 0.
     */
    public static int screenId;
    /**
     * Holds the last drag delta in pixels and is added to scrollOffset on every update until a
     * press, a release or the next drag replaces it.
     */
    private float scrollVelocity;
    private float lastTouchY;
    /**
     * Id of the pointer whose drags move the list; -99 is stored on release so that no pointer is
     * tracked until the next press.
     */
    private int activeTouchId;
    private LayoutNode creditsList;
    private ButtonGroup socialButtons;
    private Bitmap backImage;
    private Bitmap backgroundImage;
    private Vector3 backButtonBounds;
    private Vector3 privacyButtonBounds;
    private Widget backButton;
    private Widget privacyButton;
    /**
     * Pixels subtracted from scrollOffset per update; keys can double or reverse it, and key
     * release restores 1.0.
     */
    private float scrollSpeed;
    /**
     * Offset handed to creditsList.layout, starting at initialScrollOffset and reset to the screen
     * height when the list wraps.
     */
    private float scrollOffset;
    private boolean exiting;
    /**
     * Ticked in update and stopped once tick returns true; nothing else in this class reads it.
     */
    FrameTimer fadeTimer;

    public CreditsScreen2()
    {
        try
        {
            EventParams eventParams = new EventParams();
            // The analytics keys keep their trailing spaces, so they must stay exactly as written
            // for existing reports to match.
            eventParams.put("Lives ", "" + PlayerController.hitStreak);
            // If the launch count cannot be read, the fallback text is sent as the value instead.
            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            eventParams.put("Current Candies", "" + FruitManager.getFruitCount());

            Analytics.logEvent("ViewCredits", eventParams, false);
        } catch (Exception e)
        {
            // Any failure while building or sending the event is only logged, so the screen is
            // still built.
            DebugManager.logDevice("Error While Creating Analytics credits Event");
        }
        layer = 502;
        scrollSpeed = 1.0f;
        // Must be set before loadBuildInfo, which lays out the finished list once at this offset.
        scrollOffset = initialScrollOffset;
        // Fonts are configured here, before loadBuildInfo creates any LabelGroup or TextLabel.
        loadResources();
        loadBuildInfo();
        createButtons();
        exiting = false;
        fadeTimer = new FrameTimer(2.0f);
    }


    /**
     * Clears the static state so a later screen starts without an old build string or screen id.
     */
    public static void reset()
    {
        buildInfo = null;
        screenId = 0;
    }

    private void addStarsImage(LabelGroup group)
    {
        // A single-element array, so the row holds one image.
        Bitmap[] images = new Bitmap[1];
        images[0] = new Bitmap("Images/GUI/Credits/StarsOfTheTeam/1/credits.png");
        group.addChild(new ImageRow(images));
    }

    private boolean isNearEdge(int x, int y)
    {
        // Uses a 5% margin on each side; with a 1280x720 screen, a point counts as near the edge
        // when y < 36, y > 684, x < 64 or x > 1216.
        return y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f || x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f;
    }

    //Load resources
    private void loadResources()
    {
        try
        {
            // Exceptions from either font load are only printed, so the screen is still built.
            LabelGroup.configure(new BitmapFontRenderer("Images/GUI/Credits/contentenglish"), 10);
            TextLabel.configure(new BitmapFontRenderer("Images/GUI/Credits/headingenglish"), 5);
            // 00 is an octal literal with the value 0.
            ImageRow.offset = 00;

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Load build info
    private void loadBuildInfo()
    {
        try
        {
            // In offline mode the file is not read at all.
            if (!ThreadUtil.isOfflineMode)
                buildInfo = FileUtil.readText("/buildInfo.txt");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //Create header table
        LayoutNode headerTable = new LabelGroup("Adventure Story 2");
        // Only Android builds add the blank line and the version and build line to the header.
        if (PlatformUtils.isAndroid())
        {
            headerTable.addChild(new TextLabel(" "));
            headerTable.addChild(new TextLabel("Version " + DeviceUtils.getAppVersion() + " Build " + buildInfo));
        }

        //Create copyright info
        LayoutNode copyrightInfo;
        copyrightInfo = createCopyrightSection();

        //Create credits
        LayoutNode credits;
        credits = createCreditsSection();

        LabelGroup followUs;
        followUs = new LabelGroup("FOLLOW US ON");
        // Widget ids 0, 1 and 2 are the values that onPointerPressed switches on to choose which link to
        // open.
        Widget[] widgets = new Widget[3];
        widgets[0] = Widget.createWithTexture(0, 300.0f, 100.0f, new Bitmap("Images/GUI/Credits/fb.png"));
        widgets[1] = Widget.createWithTexture(1, 400.0f, 100.0f, new Bitmap("Images/GUI/Credits/gPlus.png"));
        widgets[2] = Widget.createWithTexture(2, 500.0f, 100.0f, new Bitmap("Images/GUI/Credits/twitter.png"));
        // The button group is added to creditsList below, so it is drawn and scrolled with the
        // text, and onPointerPressed asks it which id lies under a touch.
        socialButtons = new ButtonGroup(widgets);

        //Create credits list
        creditsList = new LabelGroup("");
        creditsList.addChild(headerTable);
        creditsList.addChild(new LabelGroup(""));
        creditsList.addChild(copyrightInfo);
        creditsList.addChild(new LabelGroup(""));
        creditsList.addChild(credits);
        creditsList.addChild(new LabelGroup(""));
        creditsList.addChild(followUs);
        creditsList.addChild(new LabelGroup(""));
        creditsList.addChild(socialButtons);
        creditsList.addChild(new LabelGroup(""));
        creditsList.addChild(new LabelGroup("THANKS FOR PLAYING!!"));
        // Positions the list once at the starting offset so it can be drawn before the first
        // update call.
        creditsList.layout((int) scrollOffset);
    }

    //Create privacy policy section
    private LayoutNode createPrivacyPolicySection()
    {
        LayoutNode privacyPolicy = new LabelGroup("Privacy Policy");
        privacyPolicy.addChild(new TextLabel("www.examplestudio.example/privacy"));
        return privacyPolicy;
    }

    //Create disclaimer section
    private LayoutNode createDisclaimerSection()
    {
        LayoutNode disclaimer = new LabelGroup("Disclaimer");
        disclaimer.addChild(new TextLabel("This software is provided without"));
        disclaimer.addChild(new TextLabel("warranty of any kind. Developer"));
        disclaimer.addChild(new TextLabel("will not be liable to any damages"));
        disclaimer.addChild(new TextLabel("or loss relating to your use"));
        disclaimer.addChild(new TextLabel("of this software"));
        disclaimer.addChild(new TextLabel("Visit www.examplestudio.example"));
        disclaimer.addChild(new TextLabel("for more details"));

        return disclaimer;
    }

    //Create credits section
    private LayoutNode createCreditsSection()
    {
        // Most role groups end with an empty TextLabel, while the story strip and story writer
        // groups do not.
        LayoutNode projectLead = new LabelGroup("Project Lead");
        projectLead.addChild(new TextLabel("Aaron Blake"));
        projectLead.addChild(new TextLabel("Bella Carter"));
        projectLead.addChild(new TextLabel(""));

        LayoutNode gameDesign = new LabelGroup("Game Design");
        gameDesign.addChild(new TextLabel("Bella Carter"));
        gameDesign.addChild(new TextLabel(""));

        LayoutNode gameEngineProgramming = new LabelGroup("Game Engine Programming");
        gameEngineProgramming.addChild(new TextLabel("Aaron Blake"));
        gameEngineProgramming.addChild(new TextLabel(""));

        LayoutNode mainProgramming = new LabelGroup("Main Programming");
        mainProgramming.addChild(new TextLabel("Caleb Dunn"));
        mainProgramming.addChild(new TextLabel("Dana Ellis"));
        mainProgramming.addChild(new TextLabel("Eli Foster"));
        mainProgramming.addChild(new TextLabel("Fiona G. Hart"));
        mainProgramming.addChild(new TextLabel(""));

        LayoutNode additionalProgramming = new LabelGroup("Additional Programming");
        additionalProgramming.addChild(new TextLabel("Gavin Irwin"));
        additionalProgramming.addChild(new TextLabel("Hannah J. Kerr"));
        additionalProgramming.addChild(new TextLabel(""));

        // Built but not added to the credits list
        LayoutNode ioPorting = new LabelGroup("iOS Porting");
        ioPorting.addChild(new TextLabel("Caleb Dunn"));
        ioPorting.addChild(new TextLabel(""));


        LayoutNode mainArt = new LabelGroup("Main Art");
        mainArt.addChild(new TextLabel("Ivy Lane"));
        mainArt.addChild(new TextLabel("Jade Morgan"));
        mainArt.addChild(new TextLabel("Kyle Nash"));
        mainArt.addChild(new TextLabel("Liam O. Price"));
        mainArt.addChild(new TextLabel("Mason Quinn"));
        mainArt.addChild(new TextLabel("Nora Reed"));
        mainArt.addChild(new TextLabel(""));


        LayoutNode artComposition = new LabelGroup("Art Composition");
        artComposition.addChild(new TextLabel("Jade Morgan"));
        artComposition.addChild(new TextLabel("Ivy Lane"));
        artComposition.addChild(new TextLabel("Liam O. Price"));
        artComposition.addChild(new TextLabel(""));

        LayoutNode artAssistance = new LabelGroup("Art Assistance");
        artAssistance.addChild(new TextLabel("Owen S. Tate"));
        artAssistance.addChild(new TextLabel("Paige Underwood"));
        artAssistance.addChild(new TextLabel("Quentin Vale"));
        artAssistance.addChild(new TextLabel(""));

        LayoutNode guiArt = new LabelGroup("GUI Art");
        guiArt.addChild(new TextLabel("Quentin Vale"));
        guiArt.addChild(new TextLabel("Mason Quinn"));
        guiArt.addChild(new TextLabel(""));

        LayoutNode stockArt = new LabelGroup("Stock Art");
        stockArt.addChild(new TextLabel("Desserts-menu - Freepik.com"));
        stockArt.addChild(new TextLabel("Halloween-candies-pack - Candyprints/Freepik.com"));
        stockArt.addChild(new TextLabel("Ice-creams-background-design - Seaswirl/Freepik.com"));
        stockArt.addChild(new TextLabel("Ice-creams-with-cones - Freepik.com"));
        stockArt.addChild(new TextLabel("Korean-ice-cream-collection - Freepik.com"));
        stockArt.addChild(new TextLabel("Pirate-searching-treasure - Inkpath/Freepik.com"));
        stockArt.addChild(new TextLabel("Sweet-candy-collection - Freepik.com"));
        stockArt.addChild(new TextLabel("Colorful-books-illustration - Freepik.com"));
        stockArt.addChild(new TextLabel("Delicious-desserts-background - Freepik.com"));
        stockArt.addChild(new TextLabel("Delicious-ice-creams-collection - Freepik.com"));
        stockArt.addChild(new TextLabel("Elements-collection-halloween-party - Freepik.com"));
        stockArt.addChild(new TextLabel("Fire-illustration - Freepik.com"));
        stockArt.addChild(new TextLabel("Flat-halloween-items-selection - Freepik.com"));
        stockArt.addChild(new TextLabel("Furniture-set - Freepik.com"));
        stockArt.addChild(new TextLabel("Golden-keys-vintage-elements - Freepik.com"));
        stockArt.addChild(new TextLabel("Ice-creams-background-design - Seaswirl/Freepik.com"));
        stockArt.addChild(new TextLabel("Pack-ancient-objects-flat-design - Freepik.com"));
        stockArt.addChild(new TextLabel("Stone-wall-texture - Stonefold/Freepik.com"));
        stockArt.addChild(new TextLabel(""));

        LayoutNode animation = new LabelGroup("Animation");
        animation.addChild(new TextLabel("Riley W. Young"));
        animation.addChild(new TextLabel("Bella Carter"));
        animation.addChild(new TextLabel(""));

        LayoutNode animationAssistance = new LabelGroup("Animation Assistance");
        animationAssistance.addChild(new TextLabel("Sam Zeller"));
        animationAssistance.addChild(new TextLabel(""));

        LabelGroup visualEffects = new LabelGroup("Visual Effects");
        visualEffects.addChild(new TextLabel("Riley W. Young"));
        visualEffects.addChild(new TextLabel("Bella Carter"));
        visualEffects.addChild(new TextLabel(""));

        LabelGroup storyStripArt = new LabelGroup("Story Strip Art");
        storyStripArt.addChild(new TextLabel("Owen S. Tate"));
        storyStripArt.addChild(new TextLabel("Paige Underwood"));
        storyStripArt.addChild(new TextLabel("Mason Quinn"));


        LabelGroup storyWriter = new LabelGroup("Story Writer");
        storyWriter.addChild(new TextLabel("Bella Carter"));

        LabelGroup levelDesign = new LabelGroup("Level Design");
        levelDesign.addChild(new TextLabel("Tara Abbott"));
        levelDesign.addChild(new TextLabel("Bella Carter"));
        levelDesign.addChild(new TextLabel(""));

        LabelGroup soundRecording = new LabelGroup("Sound recording");
        soundRecording.addChild(new TextLabel("Bella Carter"));
        soundRecording.addChild(new TextLabel(""));

        LabelGroup soundEditing = new LabelGroup("Sound Editing");
        soundEditing.addChild(new TextLabel("Tara Abbott"));
        soundEditing.addChild(new TextLabel(""));

        LabelGroup testing = new LabelGroup("Testing");
        testing.addChild(new TextLabel("Uma Baxter"));
        testing.addChild(new TextLabel("Tara Abbott"));
        testing.addChild(new TextLabel("Bella Carter"));
        testing.addChild(new TextLabel(""));

        LayoutNode tropicalIslandArtConcept = new LabelGroup("Tropical Island Art Concept");
        tropicalIslandArtConcept.addChild(new TextLabel("Ivy Lane"));
        tropicalIslandArtConcept.addChild(new TextLabel(""));

        LayoutNode witchCastleArtConcept = new LabelGroup("Witch Castle Art Concept");
        witchCastleArtConcept.addChild(new TextLabel("Jade Morgan"));
        witchCastleArtConcept.addChild(new TextLabel(""));

        LayoutNode candyIslandArtConcept = new LabelGroup("Candy Island Art Concept");
        candyIslandArtConcept.addChild(new TextLabel("Nora Reed"));
        candyIslandArtConcept.addChild(new TextLabel(""));

        LayoutNode eastwerEggArtConcept = new LabelGroup("Easter Egg Art Concept");
        eastwerEggArtConcept.addChild(new TextLabel("Liam O. Price"));
        eastwerEggArtConcept.addChild(new TextLabel(""));

        LayoutNode enchantedForestArtConcept = new LabelGroup("Enchanted Forest Art Concept");
        enchantedForestArtConcept.addChild(new TextLabel("Sam Zeller"));
        enchantedForestArtConcept.addChild(new TextLabel(""));

        LabelGroup qaTeam = new LabelGroup("Quality Assurance");
        qaTeam.addChild(new TextLabel("Aaron Blake"));
        qaTeam.addChild(new TextLabel("Bella Carter"));
        qaTeam.addChild(new TextLabel(""));

        LabelGroup starsOfTheTeam = createStarsOfTheTeamSection();
        // Display order comes from this block and not from the order the groups are built above;
        // for example, game engine programming follows additional programming here.
        LayoutNode credits = new LabelGroup("CREDITS");
        credits.addChild(new LabelGroup(""));
        credits.addChild(starsOfTheTeam);
        credits.addChild(projectLead);
        credits.addChild(gameDesign);
        credits.addChild(mainProgramming);
        credits.addChild(additionalProgramming);
        credits.addChild(gameEngineProgramming);
        credits.addChild(mainArt);
        credits.addChild(artComposition);
        credits.addChild(guiArt);
        credits.addChild(artAssistance);
        credits.addChild(stockArt);
        credits.addChild(animation);
        credits.addChild(animationAssistance);
        credits.addChild(visualEffects);
        credits.addChild(storyStripArt);
        credits.addChild(storyWriter);
        credits.addChild(levelDesign);
        credits.addChild(soundRecording);
        credits.addChild(soundEditing);
        credits.addChild(tropicalIslandArtConcept);
        credits.addChild(witchCastleArtConcept);
        credits.addChild(candyIslandArtConcept);
        credits.addChild(eastwerEggArtConcept);
        credits.addChild(enchantedForestArtConcept);
        credits.addChild(testing);
        credits.addChild(qaTeam);

        return credits;
    }



    /**
     * Holds one image row from addStarsImage followed by an empty label.
     */
    private LabelGroup createStarsOfTheTeamSection()
    {
        LabelGroup starsOfTheTeam = new LabelGroup("Stars Of The Team");
        addStarsImage(starsOfTheTeam);
        starsOfTheTeam.addChild(new TextLabel(""));
        return starsOfTheTeam;
    }

    //Create copyright section
    private LayoutNode createCopyrightSection()
    {
        LayoutNode copyright = new LabelGroup("Copyright 2017");
        copyright.addChild(new TextLabel("~Example Studio Games Co."));
        copyright.addChild(new TextLabel(""));
        copyright.addChild(new TextLabel("Adventure story 2|"));
        copyright.addChild(new TextLabel(""));
        copyright.addChild(new TextLabel("Game characters, Chingu|, Example Studio"));
        copyright.addChild(new TextLabel("and logo are copyrights of Example Studio"));
        copyright.addChild(new TextLabel(" Games Co. and are protected by"));
        copyright.addChild(new TextLabel("copyrights and trademark laws."));
        copyright.addChild(new TextLabel(""));
        copyright.addChild(new TextLabel("All rights reserved"));
        // A heading with no child lines.
        LayoutNode studioName = new LabelGroup("Example Studio");

        //Create support group
        LayoutNode support = new LabelGroup("Info and Support");
        support.addChild(new TextLabel("www.examplestudio.example"));
        support.addChild(new TextLabel("support@examplestudio.example"));

        //Create privacy policy group
        LayoutNode privacyPolicy = createPrivacyPolicySection();

        //Create disclaimer section
        LayoutNode disclaimer = createDisclaimerSection();

        LayoutNode root = new LabelGroup("");
        root.addChild(copyright);
        root.addChild(new LabelGroup(""));
        root.addChild(studioName);
        root.addChild(new LabelGroup(""));
        root.addChild(support);
        root.addChild(new LabelGroup(""));
        root.addChild(privacyPolicy);
        root.addChild(new LabelGroup(""));
        root.addChild(disclaimer);
        return root;
    }

    //Create buttons
    private void createButtons()
    {
        backImage = new Bitmap("Images/GUI/Credits/back");
        backgroundImage = new Bitmap("Images/GUI/Credits/creditsBG.png");

        backButtonBounds = new Vector3();
        // Bounds are fractions of the screen taken when the screen is built; at 1280x720 the back
        // button sits at (128, 648) and the privacy button at (115, 72).
        backButtonBounds.x = (int) (GameManager.screenWidth * 0.1f);
        backButtonBounds.y = (int) (GameManager.screenHeight * 0.9f);

        privacyButtonBounds = new Vector3();
        privacyButtonBounds.x = (int) (GameManager.screenWidth * 0.09f);
        privacyButtonBounds.y = (int) (GameManager.screenHeight * 0.1f);

        // The position is the stored bounds cast back to int.
        backButton = Widget.createAnimated(12, (int) backButtonBounds.x, (int) backButtonBounds.y,
                backImage, 100.0f, 100.0f);

        // In offline mode privacyButton stays null.
        if (!ThreadUtil.isOfflineMode)
            privacyButton = Widget.createAnimated(13, (int) privacyButtonBounds.x, (int) privacyButtonBounds.y,
                    new Bitmap("Images/GUI/Credits/privacySetting.png"), 100.0f, 100.0f);
    }

    private void exitScreen()
    {
        ThreadUtil.showScreen(501);
    }

    @Override
    public void onSwipe(int i, int i1)
    {

    }

    @Override
    public void onPointerPressed(int i, int x, int y)
    {
        // Ids 0 to 2 open the matching link; any other value returned by getButtonAt opens
        // nothing.
        switch (socialButtons.getButtonAt(x, y))
        {
            case 0:
                PlatformUtils.openUrl("https://facebook.com/ExampleStudio");
                break;
            case 1:
                PlatformUtils.openUrl("https://plus.google.com/+ExampleStudio");
                break;
            case 2:
                PlatformUtils.openUrl("https://twitter.com/ExampleStudio");
        }
        // Every press, even one on a social button, becomes the tracked pointer, and it clears any
        // leftover drag velocity.
        activeTouchId = i;
        lastTouchY = y;
        scrollVelocity = 0;
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Centres the background: x = screenWidth / 2 - width / 2, and the same for y.
        Bitmap.drawBitmap(polygonSpriteBatch, backgroundImage, GameManager.screenWidth / 2 - backgroundImage.width() / 2, GameManager.screenHeight / 2 - backgroundImage.height() / 2);

        creditsList.draw(polygonSpriteBatch);

        // Drawn last so the back button stays on top of the scrolling list.
        backButton.draw(polygonSpriteBatch);

    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch polygonSpriteBatchAlpha, float alpha)
    {

    }

    @Override
    public void drawModels(ModelBatch modelBatch)
    {

    }

    @Override
    public void onUserInput(String labelId)
    {

    }

    @Override
    public void onKeyPressed(int i)
    {
        // 114 speeds the scroll up, 115 reverses it, 101 leaves the screen
        if (i == 114)
        {
            // Each press doubles the speed, so 1 becomes 2, then 4.
            scrollSpeed *= 2.0F;
            return;
        }
        if (i == 115)
            scrollSpeed = -scrollSpeed * 2.0F;
        if (i == 101)
            exitScreen();
    }

    @Override
    public void update()
    {

        // The timer is stopped the first time tick returns true.
        if (fadeTimer.tick())
        {
            fadeTimer.stop();
        }

        // Set by onBackKey, so the back key leaves the screen on the frame after it is pressed.
        if (exiting)
        {
            exitScreen();
            return;
        }

        // The list moves by scrollSpeed plus the drag delta; with speed 1 and a drag of +10 in one
        // frame, an offset of 504 becomes 513.
        scrollOffset -= scrollSpeed;
        scrollOffset = scrollOffset + scrollVelocity * 1.0F;

        // Layout runs before the wrap checks, so a reset offset takes effect on the next update.
        creditsList.layout(scrollOffset);
        // Once the list is fully off either edge, scrolling restarts from GameManager.screenHeight.
        if (creditsList.bottom < 0)
            scrollOffset = GameManager.screenHeight;
        // Both wrap cases restart at GameManager.screenHeight, including when reversed scrolling
        // pushes the top past the screen height.
        if (creditsList.top > GameManager.screenHeight)
            scrollOffset = GameManager.screenHeight;

    }

    @Override
    public void onKeyReleased(int i)
    {
        // Releasing either speed key sets the speed back to 1.0, dropping any doubling or
        // reversal.
        if (i == 114 || i == 115)
            scrollSpeed = 1.0F;
    }

    @Override
    public void onUserSelection(int i, int i1)
    {

    }

    @Override
    public void onPointerReleased(int i, int x, int y)
    {
        // Unlike the back key, tapping the back button leaves the screen at once, after the click
        // sound.
        if (backButton.hitTest(x, y))
        {
            ThreadUtil.playClickSound();
            exitScreen();
        }
        scrollVelocity = 0;
        // Stops drag tracking until the next onPointerPressed sets a new id.
        activeTouchId = -99;
    }

    @Override
    public void onBackKey()
    {
        // Only flags the exit. The screen change happens on the next update call.
        exiting = true;
    }

    @Override
    public void onPointerDragged(int i, int x, int y)
    {
        // Drags from any pointer other than the last pressed one are ignored.
        if (activeTouchId == i)
        {
            // The velocity is the y change since the last event, not divided by time.
            scrollVelocity = y - lastTouchY;
            lastTouchY = y;
            // A drag that reaches the 5% edge margin is handled as a release, which also runs the
            // back button hit test at that point.
            if (isNearEdge(x, y))
                onPointerReleased(i, x, y);
        }

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void deallocate()
    {
        // Clears the fonts set in loadResources before the bitmaps are unloaded.
        LabelGroup.clearFont();
        TextLabel.clearFont();
        Bitmap.unloadAll();
        if (screenId == 506)
            MusicManager.stopTrack();
        // Runs after the fonts, bitmaps and music are handled.
        ResourceDisposer.dispose(this, null, false);
    }

    @Override
    public void resume()
    {

    }
}
