/*
 * Drives MainActivity under Robolectric through clicks, back-key events and advances of the main
 * looper's clock, then checks what it shows: view visibility, alpha, translation and pictures, the
 * clock's text, dialogs and the intents it starts. Ad requests, analytics hits and VK calls are
 * checked through the log lines that the ad, Tracker and VKSdk classes write, read back from
 * ShadowLog by tag. start builds a fresh activity before each test and captures each MediaPlayer
 * created, so activity and findMusic are the state the tests share. Most tests reach a level
 * through level(), and the share tests first run the clock out through shareMenu().
 */
package com.mireza.find5pigs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** MainActivity as its host starts it, played through its views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built anew by start before every test, already created, started and resumed by setup().
     */
    private MainActivity activity;
    /**
     * The last MediaPlayer created since start set the create listener; the find-sound test reads
     * its playing state and its seeks.
     */
    private MediaPlayer findMusic;

    @Before
    public void start() {
        // The animations keep their running list per thread, and a list left by another test
        // stalls new ones.
        ValueAnimator.clearAllAnimations();
        // Robolectric's shadow player fails on a data source it has no media info for, so the find
        // sound is registered as 5000 ms long with no preparation delay; 5000 ms outlasts the 600
        // ms idles, so the sound is still playing at a second find.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mireza.find5pigs/" + R.raw.find),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Set before the activity is built, so a player made during setup is caught too.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                findMusic = player;
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * Moves the main looper's clock on by ms and runs every task due by then, which is how fades,
     * slides and clock ticks advance; idle(0) runs only what is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String counter() {
        return ((TextView) view(R.id.counter)).getText().toString();
    }

    /** The drawable resource that an ImageView shows. */
    private int picture(int id) {
        // getCreatedFromResId gives the resource id the shadow drawable was loaded from, so
        // pictures compare as R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Child i of the pigs container, the clickable pigs laid over the level picture.
     */
    private View pig(int i) {
        return ((ViewGroup) view(R.id.pigs)).getChildAt(i);
    }

    /**
     * The interstitial logs a line starting with loadAd for each request and one starting with
     * show for each show, so only the shows are counted.
     */
    private int shows() {
        int shows = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            shows += item.msg.startsWith("show") ? 1 : 0;
        }
        return shows;
    }

    /**
     * Sends the press and then the release, as a device does, so the activity sees a whole back
     * press whichever key callback handles it.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Opens the level menu, waits out its fade, which startButtonFadesMainMenuOutAndLevelMenuIn
     * shows ends within 600 ms, then taps that level's go button.
     */
    private void level(int goId) {
        click(R.id.start_btn);
        idle(600);
        click(goId);
    }

    @Test
    public void startShowsMainMenuAndRequestsAds() {
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.levelMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.shareMenu).getVisibility());
        // Matches the AdRequest log text: List.toString joins the tester ids with a comma and a
        // space inside brackets, so ids a and b give testDevices=[a, b].
        String devices = "testDevices=[" + String.join(", ", activity.getResources().getStringArray(R.array.testersId)) + "]";
        // Index 0 is the first line logged under each tag, so each of these is the first request
        // made while the activity starts.
        assertEquals("loadAd " + activity.getString(R.string.banner_inter) + " AdRequest " + devices,
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        assertEquals("loadAd AdRequest " + devices, ShadowLog.getLogsForTag("AdView").get(0).msg);
        assertEquals("initialize " + activity.getString(R.string.vk_id), ShadowLog.getLogsForTag("VKSdk").get(0).msg);
    }

    @Test
    public void startButtonFadesMainMenuOutAndLevelMenuIn() {
        click(R.id.start_btn);
        // Right after the click both menus are visible, as the fade has only begun.
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.levelMenu).getVisibility());
        idle(600);
        assertEquals(View.INVISIBLE, view(R.id.mainMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.shareMenu).getVisibility());
        assertEquals(1f, view(R.id.levelMenu).getAlpha(), 0f);
    }

    @Test
    public void interstitialShowsOnEverySecondEntryOnlyWhenLoaded() {
        level(R.id.go_1);
        idle(600);
        // Entering the level shows nothing; the show comes only once back has led to the level
        // menu and its 600 ms fade has run.
        assertEquals(0, shows());
        back();
        assertEquals(0, shows());
        idle(600);
        assertEquals(1, shows());
        // Three lines: the first load, the show, and one more, which can only be a load since the
        // interstitial logs nothing else, made after the show closed the ad.
        assertEquals(3, ShadowLog.getLogsForTag("InterstitialAd").size());
        // A fresh interstitial that never loaded reports isLoaded false, so the same steps that
        // showed one ad before must now leave the count at one.
        activity.interstitial = new InterstitialAd(activity);
        click(R.id.back1);
        idle(600);
        level(R.id.go_1);
        back();
        idle(600);
        assertEquals(1, shows());
    }

    @Test
    public void levelChoicePlacesPigsOnThePictures() throws Exception {
        level(R.id.go_2);
        back();
        idle(600);
        click(R.id.go_3);
        assertEquals(View.INVISIBLE, view(R.id.levelMenu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pane).getVisibility());
        assertEquals(R.drawable.s03_0, picture(R.id.pane));
        assertEquals(R.drawable.s03_1, picture(R.id.pane2));
        assertEquals(4, ((ViewGroup) view(R.id.pigs)).getChildCount());
        // Each pig is w/15 wide and centred on a point given as a fraction of the pane, so its
        // margins are that point less half its width, w/30; with w = 480 and h = 800, pig 3 gets
        // width 32, left (int)(278.4 - 16) = 262 and top (int)(656 - 16) = 640.
        int w = view(R.id.pane).getWidth(), h = view(R.id.pane).getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pig(3).getLayoutParams();
        assertEquals(w / 15, lp.width);
        assertEquals((int) (0.58f * w - w / 30), lp.leftMargin);
        assertEquals((int) (0.82f * h - w / 30), lp.topMargin);
        // The found-pig markers start at half alpha.
        assertEquals(0.5f, view(R.id.pig_5).getAlpha(), 0f);
        // Once the tasks due at once have run, the clock reads 00:29.
        idle(0);
        assertEquals("00:29", counter());

        // setLevel is private, so reflection reaches it; level 5 brings the level menu back.
        Method setLevel = MainActivity.class.getDeclaredMethod("setLevel", int.class);
        setLevel.setAccessible(true);
        setLevel.invoke(activity, 5);
        assertEquals(View.VISIBLE, view(R.id.levelMenu).getVisibility());
    }

    @Test
    public void findingPigCountsItOnceAndPlaysSoundWhenOnAndNotPlaying() {
        // Sound is on at start, so this tap turns it off and the first find plays nothing; the
        // second tap after back2 turns it on again.
        click(R.id.music);
        level(R.id.go_1);
        pig(0).performClick();
        assertFalse(findMusic.isPlaying());
        click(R.id.back2);
        click(R.id.music);
        level(R.id.go_1);
        // An array lets the anonymous listener count; it counts the player's completed seeks, and
        // exactly one is expected across both finds.
        final int[] starts = {0};
        findMusic.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                starts[0]++;
            }
        });
        pig(0).performClick();
        // A find lights the markers in turn: pig_1 goes to full alpha while pig_2 stays at half.
        assertEquals(1f, view(R.id.pig_1).getAlpha(), 0f);
        assertEquals(0.5f, view(R.id.pig_2).getAlpha(), 0f);
        assertTrue(findMusic.isPlaying());
        idle(600);
        // The found pig fades out and is invisible within 600 ms.
        assertEquals(View.INVISIBLE, pig(0).getVisibility());
        pig(1).performClick();
        idle(600);
        assertEquals(1f, view(R.id.pig_2).getAlpha(), 0f);
        // The 5000 ms sound is still playing 600 ms after the first find, so the second find does
        // not start it again and only one seek has completed.
        assertEquals(1, starts[0]);
        // performClick returns false when no click listener runs, so a found pig cannot be counted
        // twice, and pig_3 stays at half alpha.
        assertFalse(pig(0).performClick());
        assertEquals(0.5f, view(R.id.pig_3).getAlpha(), 0f);
    }

    /** Whether the clock shakes while the looper runs for ms. */
    private boolean shakes(long ms) {
        // Samples the clock's rotation every 5 ms; any non-zero value counts as a shake.
        boolean shook = false;
        for (long t = 0; t < ms; t += 5) {
            idle(5);
            shook |= view(R.id.counter).getRotation() != 0f;
        }
        return shook;
    }

    @Test
    public void clockTicksShakesBelow15AndShowsShareMenuAtZero() {
        level(R.id.go_1);
        // From 00:29, fourteen steps of 1015 ms bring the clock to 00:15 with no shake; the next
        // step, to 00:14, shakes, and fourteen more reach 00:00, which opens the share menu.
        assertFalse(shakes(14 * 1015));
        assertEquals("00:15", counter());
        assertTrue(shakes(1015));
        assertEquals("00:14", counter());
        idle(14 * 1015);
        assertEquals("00:00", counter());
        assertEquals(View.VISIBLE, view(R.id.shareMenu).getVisibility());
    }

    @Test
    public void clockStopsForTheMenuAndNeverRunsTwice() {
        level(R.id.go_1);
        idle(2 * 1015);
        // Two steps leave the clock at 00:27; going back to the level menu must stop it, so forty
        // more steps leave it at 00:27 and the share menu never opens.
        back();
        idle(40 * 1015);
        assertEquals("00:27", counter());
        assertEquals(View.INVISIBLE, view(R.id.shareMenu).getVisibility());
        // A new level starts its clock from 29 again, so one step gives 00:28; were the old clock
        // running too, it would read lower.
        click(R.id.go_2);
        idle(1015);
        assertEquals("00:28", counter());
        // Leaving for the main menu stops this clock as well.
        click(R.id.back2);
        idle(40 * 1015);
        assertEquals("00:28", counter());
        assertEquals(View.INVISIBLE, view(R.id.shareMenu).getVisibility());
    }

    @Test
    public void soundSwitchShowsTheOppositeState() {
        // The button shows the state a tap switches to: the off picture while sound is on at
        // start.
        assertEquals(R.drawable.but_sound_off, picture(R.id.music));
        click(R.id.music);
        assertEquals(R.drawable.but_sound_on, picture(R.id.music));
        click(R.id.music);
        assertEquals(R.drawable.but_sound_off, picture(R.id.music));
    }

    @Test
    public void backButtonsSlideMainMenuInFromTheLeft() {
        click(R.id.start_btn);
        idle(600);
        click(R.id.back1);
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.levelMenu).getVisibility());
        // A negative translation right after the tap means the main menu starts left of its place
        // and slides right.
        assertTrue(view(R.id.mainMenu).getTranslationX() < 0);
        idle(600);
        level(R.id.go_1);
        click(R.id.back2);
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertTrue(view(R.id.mainMenu).getTranslationX() < 0);
    }

    @Test
    public void backKeyStepsDownAndMenuKeyDoesNothing() {
        level(R.id.go_1);
        // The menu key is consumed, returning true, and changes no menu.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(View.INVISIBLE, view(R.id.levelMenu).getVisibility());
        // Back steps down one screen at a time: level to level menu, level menu to the main menu
        // sliding in, and from the main menu it finishes the activity.
        back();
        assertEquals(View.VISIBLE, view(R.id.levelMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.mainMenu).getVisibility());
        back();
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertTrue(view(R.id.mainMenu).getTranslationX() < 0);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatGoesToMainMenuAndHidesTheShareMenuAndPane() {
        level(R.id.go_1);
        // Thirty steps of 1015 ms run the clock out from 00:29, so the share menu with repeat is
        // showing.
        idle(30 * 1015);
        click(R.id.repeat);
        assertEquals(View.VISIBLE, view(R.id.mainMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.shareMenu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pane).getVisibility());
    }

    /** Plays level 1 until its clock runs out, with one pig found. */
    private void shareMenu() {
        // One pig found makes the caption's count 1, which caption() formats into post_desc.
        level(R.id.go_1);
        pig(0).performClick();
        idle(30 * 1015);
    }

    /**
     * Reads the last Tracker line: tracking id, screen name, then the event map, whose insertion
     * order prints category, action and label, and whose empty label prints as label=.
     */
    private void assertEvent(String action) {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        assertEquals(activity.getString(R.string.ga_trackingId) + " screen=MainActivity {category=Progress, action=" + action + ", label=}",
                hits.get(hits.size() - 1).msg);
    }

    /**
     * The caption each send carries: title, the description with one pig found, the hash tag and
     * the given link.
     */
    private String caption(int urlId) {
        return activity.getString(R.string.post_title) + " " + String.format(activity.getString(R.string.post_desc), 1) + " "
                + activity.getString(R.string.hash) + " " + activity.getString(urlId);
    }

    private File shareFile() {
        // The icon is written here, and each send streams this file's Uri.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vooappss_find5pigs.png");
    }

    private void assertSends(Intent send, String type, int urlId) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(shareFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(caption(urlId), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Registers a resolvable activity for the intent with Robolectric's package manager, so a
     * lookup or start for that intent finds the given package and class.
     */
    private void offer(Intent intent, String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void vkSignsInThenSharesPostLinkAndIconAndSignsInAgainWhenExpired() {
        shareMenu();
        click(R.id.vk);
        assertEvent("VkMenu");
        // The first VK tap signs in: the second VKSdk line, after initialize, is authorize with
        // the wall, photos and nohttps scopes.
        assertEquals("authorize [wall, photos, nohttps]", ShadowLog.getLogsForTag("VKSdk").get(1).msg);
        idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String vkUrl = activity.getString(R.string.vk_url);
        // The dialog prints its text, a blank line, the link title and the link, so the activity's
        // text is the description, hash tag and vk_url, the link title is post_title and the link
        // is vk_url.
        assertEquals(String.format(activity.getString(R.string.post_desc), 1) + " " + activity.getString(R.string.hash) + " " + vkUrl
                + "\n\n" + activity.getString(R.string.post_title) + "\n" + vkUrl, shadowOf(dialog).getMessage().toString());
        // The dialog's custom view is the attached image, which must be the launcher icon's
        // bitmap.
        ImageView icon = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(R.drawable.ic_launcher, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        dialog.dismiss();
        // With the session now held, a second tap opens a new dialog without signing in again, so
        // VKSdk still has just two log lines.
        click(R.id.vk);
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowLog.getLogsForTag("VKSdk").size());

        // Writes into the preferences VKSdk keeps its session in, vk_session_ plus the app id; a
        // created time of 0 is more than a day old, so Post finds the token expired, the listener
        // is told, and the activity signs in again.
        activity.getSharedPreferences("vk_session_" + activity.getString(R.string.vk_id), 0).edit().putLong("created", 0).commit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("authorize [wall, photos, nohttps]", ShadowLog.getLogsForTag("VKSdk").get(2).msg);
    }

    @Test
    public void instagramGetsIconFileAndCaptionElseAChooser() {
        shareMenu();
        click(R.id.instagram);
        assertEvent("Instagram");
        // The icon file is written before the send starts.
        assertTrue(shareFile().length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSends((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "image/*", R.string.in_url);

        offer(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.instagram.android", "com.instagram.android.Share");
        click(R.id.instagram);
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void shareSendsIconFileAndCaptionWithoutChooser() {
        shareMenu();
        click(R.id.share);
        assertEvent("Share");
        // The plain share starts the send itself, with no chooser and def_url in the caption.
        assertSends(shadowOf(activity).getNextStartedActivity(), "image/*", R.string.def_url);
    }

    @Test
    public void twitterGoesToTheTwitterActivityElseAChooserAndNoneIsSwallowed() {
        shareMenu();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves; the click still returns and nothing is recorded as started, so the activity
        // catches that failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.twitter);
        assertEvent("Twitter");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the check off, an unresolved send still starts, through a chooser around an
        // image/png send.
        shadowOf(activity.getApplication()).checkActivities(false);
        click(R.id.twitter);
        assertSends((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT), "image/png", R.string.def_url);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        offer(send, "com.example.mail", "com.example.mail.Compose");
        // With a mail app and the Twitter composer both resolving, the Twitter one is picked
        // although it is offered second.
        offer(send, "com.twitter.android", "com.twitter.composer.ComposerActivity");
        click(R.id.twitter);
        assertEquals("com.twitter.composer.ComposerActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreGamesOpensTheStoreElseTheWebPage() {
        click(R.id.more_btn);
        // The store's market search for the publisher is tried first.
        assertEquals(Uri.parse("market://search?q=pub:MireZa"), shadowOf(activity).getNextStartedActivity().getData());
        Uri page = Uri.parse("http://play.google.com/store/search?q=pub:MireZa");
        offer(new Intent(Intent.ACTION_VIEW, page), "com.example.browser", "com.example.browser.Browser");
        // With activity checks on and only the web page resolvable, the market Uri fails to start
        // and the same search opens as a web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.more_btn);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }
}
