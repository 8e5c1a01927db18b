/*
 * Runs a find-the-pigs picture game as one activity with three screens: main menu, level list and
 * a timed round. setGameState switches between them and records the current screen in gameState,
 * which the back key steps down. A round places a tappable pig image at each of the chosen level's
 * fractional points over the picture and starts a thirty-second countdown on counterHdl. Each tap
 * lowers pigsCnt and lights a progress indicator, and when time runs out the share menu appears.
 * The share buttons build a caption from pigsCnt and send it to VK through its SDK dialog, or to
 * other apps through send intents with the launcher icon that createShareFile writes to a file.
 * Ads are loaded in onCreate, and share taps send Google Analytics events.
 */
package com.mireza.find5pigs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends ActionBarActivity {
    /**
     * Filled from the vk_id string resource in onCreate and passed to VKSdk.initialize together
     * with sdkListener.
     */
    private String VK_APP="";
    private SharedPreferences sPref;
	private String TAG = "find5pigst";
	private int adcnt = 0;
	/**
	 * Toggled by the music button; removePig plays the find sound only while this is true.
	 */
	private boolean musicEnabled = true;
	/**
	 * Created once in onCreate from the find sound; removePig rewinds and restarts it.
	 */
	private MediaPlayer findMusic=null;

    /**
     * Its listener reloads it after each close, so setGameState only needs to check isLoaded
     * before showing it.
     */
    public InterstitialAd interstitial;
	
	private int gameState = 0;//0-menu, 1-levels, 2-game

	private int gameLevel = 0;
    /**
     * Picture shown in the pane for each level. Indices match levels1 and levelResult, and
     * setLevel checks only this list's size, so all three lists need the same length.
     */
    private ArrayList<Integer> levels = new ArrayList<Integer>();
    /**
     * Second picture for each level, shown in pane2 at the same index as levels.
     */
    private ArrayList<Integer> levels1 = new ArrayList<Integer>();
	/**
	 * Pig points for each level, read by setGameState case 2 to place the pig images.
	 */
	private ArrayList<LevelResult> levelResult = new ArrayList<LevelResult>();
    /**
     * Container for the pig image views; it is emptied and refilled each time a round starts.
     */
    private RelativeLayout pigs;

    private float yOffset = 0;
	private int width = 0, height = 0;
	
    /**
     * Set while the main menu fades out toward the level list. A second request during that fade
     * takes the plain branch, which hides the main menu at once instead of starting another fade.
     */
    private boolean animating = false;
	
	private static final float delta = 3;
	private static final float proportion = 1f;
	
	//Vk
	private File imageFile=null;
	private String vk_text="";
	private String vk_title="";
	private String vk_link;
	private Bitmap vk_bitmap;
    private static final int STAR_TIME = 10 * 1000;
	/**
	 * VK permission scopes requested each time postVKWall or the token-expired callback calls
	 * authorize.
	 */
	private static final String[] sMyScope = new String[]{
			"wall",
			"photos",
			"nohttps"
	};
	
	/**
	 * Fills the three level lists in the same order, so index n is one level in all of them. Each
	 * level here has four pig points, given as fractions of the pane's width (x) and height (y).
	 */
	private void generateLevels() {
        levels.add(R.drawable.s01_0);
        levels.add(R.drawable.s02_0);
        levels.add(R.drawable.s03_0);
        levels.add(R.drawable.s04_0);
        levels.add(R.drawable.s05_0);
        levels1.add(R.drawable.s01_1);
        levels1.add(R.drawable.s02_1);
        levels1.add(R.drawable.s03_1);
        levels1.add(R.drawable.s04_1);
        levels1.add(R.drawable.s05_1);
		// For example, the first pig of level 0 sits at 51% of the pane width and 29.3% of its
		// height.
		levelResult.add(new LevelResult(new float[]  {0.51f,0.790f,0.13f,0.80f}, new float[]  {0.293f,0.160f,0.60f,0.61f}));
		levelResult.add(new LevelResult(new float[]  {0.454f,0.384f,0.13f,0.80f}, new float[]  {0.293f,0.455f,0.60f,0.61f}));
		levelResult.add(new LevelResult(new float[]  {0.390f,0.456f,0.070f,0.58f}, new float[]  {0.300f,0.742f,0.342f,0.82f}));
		levelResult.add(new LevelResult(new float[]  {0.26f,0.84f,0.18f,0.45f}, new float[]  {0.20f,0.44f,0.66f,0.64f}));
		levelResult.add(new LevelResult(new float[]  {0.65f,0.17f,0.87f,0.11f}, new float[]  {0.20f,0.86f,0.72f,0.17f}));
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // VK setup happens before any share button can be tapped; sdkListener then drives the
        // authorize-then-post flow of postVKWall.
        VK_APP= getString(R.string.vk_id);
        VKUIHelper.onCreate(this);
        VKSdk.initialize(sdkListener, VK_APP);

        vk_link="https://play.google.com/store/apps/details?id="+getPackageName();

		// Tracker used by every share button to send a Progress event.
		t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		 t.setScreenName("MainActivity");
		 findMusic = MediaPlayer.create(this, R.raw.find);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.banner_inter));
        // Device ids from the testersId resource array are marked as test devices on both the
        // interstitial and banner requests.
        final AdRequest.Builder builder = new AdRequest.Builder();
        String testers[] = getResources().getStringArray(R.array.testersId);
        int i;
        for(i=0;i<testers.length;i++) {
            builder.addTestDevice(testers[i]);
        }
        final AdRequest adRequest = builder.build();

        // Reloading in onAdClosed with the same request keeps a fresh interstitial ready for the
        // next time the level list opens.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }
        });

        // First interstitial load; until it finishes, isLoaded is false and setGameState shows
        // nothing.
        interstitial.loadAd(adRequest);


        AdView adView=(AdView) findViewById(R.id.adVi);
        final AdRequest.Builder builderBanner = new AdRequest.Builder();
        for(i=0;i<testers.length;i++) {
            builderBanner.addTestDevice(testers[i]);
        }
        final AdRequest adRequestBanner = builderBanner.build();
        adView.loadAd(adRequestBanner);

        // Each go button below starts the level with the matching zero-based index through
        // setLevel.
        pigs = (RelativeLayout) findViewById(R.id.pigs);
        findViewById(R.id.go_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(0);
            }
        });
        findViewById(R.id.go_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(1);
            }
        });
        findViewById(R.id.go_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(2);
            }
        });
        findViewById(R.id.go_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(3);
            }
        });
        findViewById(R.id.go_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(4);
            }
        });

        findViewById(R.id.vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Progress")
						.setAction("VkMenu")
						.setLabel("")
						.build());
                // Caption counts pigs found as 4 minus the pigs left; for example, pigsCnt of 1
                // gives 3. vk_bitmap is cleared, so postVKWall attaches the launcher icon.
                vk_text=String.format(getString(R.string.post_desc),4-pigsCnt);
                vk_text+=" "+getString(R.string.hash);
                vk_text+=" "+getString(R.string.vk_url);
                vk_title=getString(R.string.post_title);
                vk_bitmap=null;
                postVKWall();
            }
        });

        findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Progress")
						.setAction("Instagram")
						.setLabel("")
						.build());
                // createShareFile must run first so imageFile points to the written icon before it
                // is turned into a Uri.
                createShareFile();
                createInstagramIntent(Uri.fromFile(imageFile),
                        getString(R.string.post_title)+" "+
                        String.format(getString(R.string.post_desc),4-pigsCnt)+" "+
                        getString(R.string.hash)+" "+
                        getString(R.string.in_url)
                        );
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Progress")
						.setAction("Share")
						.setLabel("")
						.build());
                createShareFile();
                createShareIntent(Uri.fromFile(imageFile),
                        getString(R.string.post_title)+" "+
                                String.format(getString(R.string.post_desc),4-pigsCnt)+" "+
                                getString(R.string.hash)+" "+
                                getString(R.string.def_url)
                );
            }
        });
        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Progress")
						.setAction("Twitter")
						.setLabel("")
						.build());
                createShareFile();
				// The same caption as the other share buttons, sent with the icon as a PNG stream.
				try {
					Intent tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.post_title)+" "+
                                    String.format(getString(R.string.post_desc),4-pigsCnt)+" "+
                                    getString(R.string.hash)+" "+
                                    getString(R.string.def_url)
                    );
					tweetIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imageFile));
					tweetIntent.setType("image/png");

					// Looks for the first send target whose activity class name contains "twitter"
					// and addresses the intent to it directly; with no match the user picks from a
					// chooser.
					boolean resolved = false;
					List<ResolveInfo> lract=getPackageManager().queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo entry : lract) {
						if (entry.activityInfo.name.contains("twitter")) {
							tweetIntent.setClassName(entry.activityInfo.packageName,entry.activityInfo.name);

							resolved=true;
							break;
						}
					}
					// Only ActivityNotFoundException is caught, and it is ignored, so a failed
					// launch leaves the screen unchanged.
					startActivity(resolved ? tweetIntent : Intent.createChooser(tweetIntent, "Choose one"));
				}catch(ActivityNotFoundException e){

				}
            }
        });
        findViewById(R.id.repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the main menu without the inverse flag, so the menu fades in from
                // the right.
                setGameState(0);
            }
        });


        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGameState(1);
            }
        });
        findViewById(R.id.back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back buttons use the inverse flag, so the main menu fades in from the left,
                // as with the back key.
                setGameState(0,true);
            }
        });
        findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGameState(0, true);
            }
        });
	    findViewById(R.id.music).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // The flag is flipped before the icon changes: while sound is enabled the button
		        // shows the sound-off image, and while it is off it shows the sound-on image.
		        musicEnabled = !musicEnabled;
                if(musicEnabled) {
                    ((ImageView) findViewById(R.id.music)).setImageResource(R.drawable.but_sound_off);
                }else{
                    ((ImageView) findViewById(R.id.music)).setImageResource(R.drawable.but_sound_on);
                }
		    }
	    });
		findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the publisher search in the store app; if no app handles the market
				// scheme, the same search opens as a web page.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:MireZa")));
				}catch(ActivityNotFoundException e){
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/search?q=pub:MireZa")));
				}
			}
		});
	    // The lists must be filled before setLevel can start a level; the first screen shown is
	    // the main menu.
	    generateLevels();
	    setGameState(0);

    }
	/**
	 * Shortcut for a forward move with no inverse flag and flag 0.
	 */
	private void setGameState(int state){
		setGameState(state,false,0);
	}


	/**
	 * Shortcut that keeps flag 0; the back key and back buttons call it with inverse true.
	 */
	private void setGameState(int state,boolean inverse){
		setGameState(state,inverse,0);
	}
	/**
	 * Shows one screen and hides the others; inverse picks the slide direction, and in case 2 a
	 * nonzero flag hides the level list at once instead of fading it out. Any state other than 1
	 * or 2 is treated as the main menu.
	 */
	private void setGameState(int state,boolean inverse,int flag){
		switch(state){
			default:
                // Leaving for the menu stops the level timer, so it cannot later pop up the share
                // menu over the menu. The level menu, share menu and pane are hidden under it.
                counterHdl.removeCallbacks(counterRun);
                findViewById(R.id.levelMenu).setVisibility(View.INVISIBLE);
                findViewById(R.id.shareMenu).setVisibility(View.INVISIBLE);
                findViewById(R.id.pane).setVisibility(View.INVISIBLE);
                if(!inverse) {
                    findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight)
                            .duration(500)
                            .playOn(findViewById(R.id.mainMenu));
                }else{
                    findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft)
                            .duration(500)
                            .playOn(findViewById(R.id.mainMenu));
                }
				// Normalizes unknown states, so gameState always ends up 0, 1 or 2.
				state=0;
				break;
            case 1:
                // Counts every entry into the level list, forward or back. On each even count an
                // interstitial is shown after 500 ms if one is loaded: the first entry shows none,
                // the second shows one.
                adCnt++;
                // Stepping back from a level stops its timer as well.
                counterHdl.removeCallbacks(counterRun);
                if(adCnt%2==0&&interstitial.isLoaded()) {
                    Handler hdl=new Handler();
                    hdl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitial.show();
                        }
                    },500);
                }
                // Forward move: the main menu slides out left while the level list slides in from
                // the right, and the share menu is hidden.
                if(!animating&&!inverse) {
                    animating = true;
                    findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);
                    findViewById(R.id.shareMenu).setVisibility(View.INVISIBLE);
                    YoYo.with(Techniques.FadeOutLeft)
                            .duration(500)
                            .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    findViewById(R.id.mainMenu).setVisibility(View.INVISIBLE);
                                    animating = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(findViewById(R.id.mainMenu));
                    findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight)
                            .duration(500)
                            .playOn(findViewById(R.id.levelMenu));
                }else{
                    // Back move or a move during a running fade: no exit animation, and the level
                    // list slides in from the left.
                    findViewById(R.id.mainMenu).setVisibility(View.INVISIBLE);
                    findViewById(R.id.shareMenu).setVisibility(View.INVISIBLE);
                    findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft)
                            .duration(500)
                            .playOn(findViewById(R.id.levelMenu));
                }

                break;
			case 2:
				// Dims all five progress indicators; removePig lights them one by one as pigs are
				// found.
				findViewById(R.id.pig_1).setAlpha(0.5f);
				findViewById(R.id.pig_2).setAlpha(0.5f);
				findViewById(R.id.pig_3).setAlpha(0.5f);
				findViewById(R.id.pig_4).setAlpha(0.5f);
				findViewById(R.id.pig_5).setAlpha(0.5f);
                // Only setLevel reaches this state, and it passes flag 1, so the level list is
                // hidden immediately.
                if(flag==0) {
                    findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeOutLeft)
                            .duration(500)
                            .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    findViewById(R.id.levelMenu).setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(findViewById(R.id.levelMenu));
                }else{
                    findViewById(R.id.levelMenu).setVisibility(View.INVISIBLE);
                }

				findViewById(R.id.pane).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.pane)).setImageResource(levels.get(gameLevel));
                ((ImageView)findViewById(R.id.pane2)).setImageResource(levels1.get(gameLevel));


                // Old pigs from a previous round are removed before the new ones are added.
                pigs.removeAllViews();
                // Pig size and positions use the pane's current laid-out size, so the pane must
                // already have been measured.
                int w=findViewById(R.id.pane).getWidth();
                int h=findViewById(R.id.pane).getHeight();
                for(int i=0;i<levelResult.get(gameLevel).x.length;i++) {
                    // Each pig is a square one fifteenth of the pane width. Subtracting half that
                    // size centers it on its point; with w=600 and h=900, x=0.51 and y=0.293 give
                    // margins 286 and 243 for a 40 px pig. The top offset also uses the width.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w / 15, w / 15);
                    lp.leftMargin = (int)(levelResult.get(gameLevel).x[i]*w - w / 30);
                    lp.topMargin = (int)(levelResult.get(gameLevel).y[i]*h - w / 30);
                    ImageView iv = new ImageView(this);
                    Random rnd=new Random();
                    // Each pig gets one of five images picked at random.
                    int pigsimg[]={R.drawable.pig_1,R.drawable.pig_2,R.drawable.pig_3,R.drawable.pig_4,R.drawable.pig_5};
                    iv.setImageResource(pigsimg[rnd.nextInt(pigsimg.length)]);
                    iv.setLayoutParams(lp);
                    // The listener clears itself after the first tap, so one pig can only lower
                    // pigsCnt once.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removePig(v);
                            v.setOnClickListener(null);
                        }
                    });
                    pigs.addView(iv);
                }
                // Counts the pigs placed in this round; removePig lowers it and the share captions
                // read it.
                pigsCnt=levelResult.get(gameLevel).x.length;
                // Restarts the 30-second round. Earlier timer posts are removed first so only one
                // countdown chain runs; the first tick runs at once and shows 00:29.
                counter=30;
                counterHdl.removeCallbacks(counterRun);
                counterHdl.post(counterRun);
				break;
		}
        // Saved after the switch so onBackPressed can step one screen back from it.
        gameState=state;
	}
	/**
	 * Counts entries into the level list; setGameState shows an interstitial on even values.
	 */
	int adCnt=0;
	/**
	 * Seconds left in the current round, set to 30 when a round starts.
	 */
	int counter=0;
    Handler counterHdl = new Handler();
    /**
     * One countdown tick: decrements counter, shows it as minutes and seconds, and reposts itself
     * every second while time is left. The default case of setGameState and case 1 remove it when
     * leaving the round.
     */
    Runnable counterRun = new Runnable() {
        public void run() {
            counter--;
            ((TextView)findViewById(R.id.counter)).setText(String.format("%02d:%02d",counter/60,counter%60));
            if(counter>0) {

                // From 14 seconds down, each tick plays a shake animation on the counter.
                if(counter<15) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .playOn(findViewById(R.id.counter));
                }
                counterHdl.postDelayed(counterRun,1000);
            }else{
                // At zero the tick does not repost, which ends the chain, and the share menu drops
                // in over the round.
                findViewById(R.id.shareMenu).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Landing)
                        .duration(500)
                        .playOn(findViewById(R.id.shareMenu));
            }
        }
    };
    /**
     * Pigs still hidden in the current round. It starts at 5 before any round, and each round
     * resets it to that level's pig count.
     */
    int pigsCnt=5;
    /**
     * Called from a pig's click listener. It lights progress indicators based on pigsCnt before
     * decrementing, plays the find sound, and flies the pig away before hiding it.
     */
    private void removePig(final View pig) {
        // With four pigs in a round, the first tap (pigsCnt 4) lights pig_1 and the fourth tap
        // (pigsCnt 1) lights pig_1 through pig_4. pig_5 lights only when pigsCnt is already below
        // 1 before this tap.
        if(pigsCnt<5) {
            findViewById(R.id.pig_1).setAlpha(1f);
        }
        if(pigsCnt<4) {
            findViewById(R.id.pig_2).setAlpha(1f);
        }
        if(pigsCnt<3) {
            findViewById(R.id.pig_3).setAlpha(1f);
        }
        if(pigsCnt<2) {
            findViewById(R.id.pig_4).setAlpha(1f);
        }
        if(pigsCnt<1){
            findViewById(R.id.pig_5).setAlpha(1f);
        }
        pigsCnt--;
        // A sound that is still playing is not restarted; otherwise it is rewound to the start
        // before playing.
        if(musicEnabled && !findMusic.isPlaying()) {
            findMusic.seekTo(0);
            findMusic.start();
        }
        YoYo.with(Techniques.TakingOff)
                .duration(500)
                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The pig becomes invisible only when the fly-away animation ends; its
                        // click listener is already cleared.
                        pig.setVisibility(View.INVISIBLE);
                        if(pigsCnt<=0){

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(pig);
    }
    private boolean catalogCreated=false;
    /**
     * Sets catalogCreated on the first focus change only; nothing else reads it here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(!catalogCreated){
            catalogCreated=true;
        }
    }

    public Tracker t;
    /**
     * Posted by sdkListener once a new token arrives, so the share that triggered authorization is
     * retried with the new session.
     */
    private Runnable vkRunnable = new Runnable() {

        @Override
        public void run() {
            postVKWall();
        }
    };
    /**
     * Created with the activity on the UI thread, so vkRunnable runs there.
     */
    private Handler vkHandler=new Handler();
	/**
	 * Starts level n when it exists in levels; otherwise it shows the level list.
	 */
	private void setLevel(int n){
		if(n<levels.size()) {
            gameLevel=n;
            setGameState(2,true, 1);
		}else{
            setGameState(1);
		}
	}
	
	/**
	 * Reads a string from the activity's private preferences file named "var_" plus the package
	 * name. It returns an empty string when the key is absent or any exception is thrown.
	 */
	private String getVar(String key){
		String s="";
		try {
			sPref = getSharedPreferences("var_" + getPackageName(), Context.MODE_PRIVATE);
			s = sPref.getString(key, "");
		}catch(Exception e) {

		}
		return s;
	}
	
	/**
	 * Writes a string to the same preferences file getVar reads. commit saves it synchronously,
	 * and any exception is ignored.
	 */
	private void setVar(String key,String val){
		try {
			sPref = getSharedPreferences("var_" + getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString(key, val);
			ed.commit();
		}catch(Exception e){

		}
	}
	
	/**
	 * One level's pig points as fractions of the pane's width (x) and height (y); x and y must
	 * have the same length because case 2 loops over x and reads y at the same index.
	 */
	private class LevelResult{
		public float[] x;
		public float[] y;

		LevelResult(float[] x,float[] y){
			this.x=x;
			this.y=y;
		}
	}
	
	
	
	 /**
	  * Passes results to the VK helper so the VK authorization screen can report back to the SDK.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        VKUIHelper.onActivityResult(requestCode, resultCode, data);
	    }

	    /**
	     * Steps back one screen with the inverse slide, so the round goes to the level list and
	     * the level list goes to the main menu. Only on the main menu does the default back
	     * behavior run.
	     */
	    @Override
	    public void onBackPressed() {
            if(gameState>0) {
                setGameState(gameState-1, true);
            }else {
                super.onBackPressed();
            }
	    }
	
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

	    /**
	     * The menu key is consumed here and does nothing; all other keys get the default handling.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
	        if(keyCode== KeyEvent.KEYCODE_MENU){
	            return true;
	        }
	        return super.onKeyDown(keyCode,keyEvent);
	    }
    /**
     * Writes the launcher icon once to the public Pictures folder. Later calls reuse the same
     * file while it exists.
     */
    private void createShareFile(){
        // imageFile stays null if decoding the icon fails, and the write is then tried again on
        // the next call, as it is when the file is missing because a write failed.
        if(imageFile==null||!imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            if (bitmap != null) {
                // Creates the public Pictures folder if needed; mkdirs' result is not checked, and
                // a failed write is handled by the catches below.
                File wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/");
                wallpaperDirectory.mkdirs();
                String mPath = "vooappss_find5pigs.png";
                // imageFile is set before the write, which is why the exists check covers a failed
                // write.
                imageFile=new File(wallpaperDirectory, mPath);
                OutputStream fout = null;
                try {
                    fout = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality argument of 80 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
                    fout.flush();
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shares to the VK wall. Without a usable session it only starts authorization, and
     * sdkListener calls this method again after a new token arrives; with a session it opens the
     * VK share dialog.
     */
    private void postVKWall(){
        if(!VKSdk.wakeUpSession()) {
            VKSdk.authorize(sMyScope);
        }else{
            VKShareDialog sh=new VKShareDialog();
            // Attaches vk_bitmap when set, otherwise the decoded launcher icon; the VK button
            // clears vk_bitmap, so the icon is used.
            if(vk_bitmap!=null) {
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())
                });
            }else{
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), VKImageParameters.pngImage())
                });
            }
            // The post text is vk_text, and the link is the vk_url resource titled with vk_title;
            // the complete and cancel callbacks do nothing.
            sh.setText(vk_text)
                    .setAttachmentLink(vk_title, getString(R.string.vk_url))
                    .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                        @Override
                        public void onVkShareComplete(int postId) {

                        }

                        @Override
                        public void onVkShareCancel() {

                        }
                    }).show(this.getSupportFragmentManager(), "VK_SHARE_DIALOG");
        }
    }
    /**
     * VK SDK events: an expired token starts authorization again, and a new token schedules
     * vkRunnable after 200 ms to retry the share. The other callbacks do nothing.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {

        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {

        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            vkHandler.postDelayed(vkRunnable, 200);

        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {

        }
    };

	/**
	 * Sends the image and caption, preferring a target whose package starts with the Instagram
	 * package name.
	 */
	private void createInstagramIntent(Uri uri,String caption) {

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType("image/*");

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);

		boolean sel=false;
		// Prefer Instagram if it is installed, otherwise let the user choose.
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
		for (ResolveInfo info : matches) {
			// The match is case-insensitive, and the first matching target wins; setPackage then
			// lets the system pick the activity in that package.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
				share.setPackage(info.activityInfo.packageName);
				sel=true;
				break;
			}
		}
		// Without an Instagram target, a chooser lists every app that accepts the image.
		if(!sel) {

			startActivity(Intent.createChooser(share, "Share to"));
		}else{
			startActivity(share);
		}
	}
    /**
     * Sends the image and caption with an implicit send intent and no chooser, so the system
     * resolves the target.
     */
    private void createShareIntent(Uri uri,String caption) {

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);

        startActivity(share);

    }
}
