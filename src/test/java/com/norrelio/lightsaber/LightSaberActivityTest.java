/*
 * Launches the app from its manifest's launcher activity and checks the saber screen only through
 * what a user or the device can do and see. The launch helpers set the ringer mode first and then
 * run the activity up to resume. The touch helpers scale reference points onto the real view. The
 * idle helpers advance the paused main looper that drives the saber's animation. Results are
 * checked through the view's drawn pixels, the saber's animationCount, and the shadows of its two
 * sound pools, the sensor manager and the vibrator.
 */
package com.norrelio.lightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the app from its manifest's launcher activity and drives it as a user and the device
 * would: touches in the 480x800 reference space scaled to the display, sensor events, lifecycle
 * and back. What shows is read off the saber view's own drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LightSaberActivityTest.ResumeCountingSoundPool.class)
public class LightSaberActivityTest {
	/** Counts autoResume, which Robolectric leaves as a no-op. */
	@Implements(SoundPool.class)
	public static class ResumeCountingSoundPool extends ShadowSoundPool {
		int autoResumes;

		@Implementation
		protected void autoResume() {
			autoResumes++;
		}
	}

	// Points inside the hit areas and drawn parts, in the reference space.
	private static final int HANDLE_X = 239, HANDLE_Y = 676;
	/**
	 * Points are in the 480x800 reference space. LEFT_X is the handle column and RIGHT_X the light
	 * column, each with rows two and five. BUTTON is the popup's button.
	 */
	private static final int BLADE_X = 240, BLADE_Y = 300;
	private static final int LEFT_X = 50, RIGHT_X = 426, ROW_FIVE = 74, ROW_TWO = 474;
	private static final int BUTTON_X = 160, BUTTON_Y = 530;

	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Has to be added to the sensor manager before the activity starts, or the saber would have no
	 * accelerometer to listen to.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<LightSaberActivity> controller;
	private LightSaberActivity activity;
	private CustomDrawableView saber;

	@Before
	public void addAccelerometer() {
		// Runs before each test's launch, so the activity always finds the sensor when it
		// registers.
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	private void launch(int ringerMode) {
		// Set before setup, since the activity checks the ringer on resume and shows the popup for
		// silent or vibrate modes.
		audioManager.setRingerMode(ringerMode);
		// setup runs create, start and resume but leaves delayed looper tasks pending, so the
		// raise animation is still partway when it returns.
		controller = Robolectric.buildActivity(LightSaberActivity.class).setup();
		activity = controller.get();
		// The saber is taken as the first child of home_layout and is used for all scaling and
		// drawing.
		saber = (CustomDrawableView) ((ViewGroup) activity.findViewById(R.id.home_layout)).getChildAt(0);
	}

	private void launchAndSettle() {
		launch(AudioManager.RINGER_MODE_NORMAL);
		settle();
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward and runs every task that falls due.
		// Animation frames only advance through this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void settle() {
		// The tests treat two seconds as long enough for any raise, lower or lighting run to
		// finish.
		idle(2000);
	}

	private void touch(int action, int refX, int refY) {
		// refX times the width is an int product, and the division is done in float. For example,
		// on a 1080-wide view HANDLE_X maps to 239*1080/480 = 537.75.
		float x = refX * saber.getWidth() / 480f, y = refY * saber.getHeight() / 800f;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Sent through the activity so the event takes the window's normal dispatch path to the
		// saber view.
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(int refX, int refY) {
		touch(MotionEvent.ACTION_DOWN, refX, refY);
		touch(MotionEvent.ACTION_UP, refX, refY);
	}

	/** The colour the saber view draws at a reference point. */
	private int shown(int refX, int refY) {
		Bitmap screen = Bitmap.createBitmap(saber.getWidth(), saber.getHeight(), Bitmap.Config.ARGB_8888);
		saber.draw(new Canvas(screen));
		return screen.getPixel(refX * screen.getWidth() / 480, refY * screen.getHeight() / 800);
	}

	/** The colour of an art resource at the same place of its own area. */
	private int art(int drawable, int refX, int refY) {
		Bitmap art = BitmapFactory.decodeResource(context.getResources(), drawable);
		return art.getPixel(refX * art.getWidth() / 480, refY * art.getHeight() / 800);
	}

	private void assertShows(int drawable, int refX, int refY) {
		// Compared as hex strings so a failure prints readable ARGB values.
		assertEquals(Integer.toHexString(art(drawable, refX, refY)), Integer.toHexString(shown(refX, refY)));
	}

	private ShadowSoundPool effects() {
		// Read from the saber's private field so the test can see which sound resources were
		// played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(saber, "soundPool1"));
	}

	private ShadowSoundPool hum() {
		// This is the pool that plays the looping idle hum.
		return shadowOf((SoundPool) ReflectionHelpers.getField(saber, "soundPool1Idle"));
	}

	@Test
	public void startShowsTheSaberAndTheAdAndRaisesTheHandleWithTheBladeOff() {
		// Confirms the manifest launches this activity, so the tests start the app the way the
		// launcher would.
		assertEquals(LightSaberActivity.class.getName(), context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
		launch(AudioManager.RINGER_MODE_NORMAL);

		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		assertEquals(display.widthPixels, saber.getWidth());
		assertEquals(display.heightPixels, saber.getHeight());
		AdView ad = (AdView) ((LinearLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0);
		assertEquals(new HashSet<String>(Arrays.asList("Lightsaber", "Lightsaber X", "Star Wars", "Sword",
				"Battle", "Fight", "War")), ad.getLastRequest().getKeywords());
		// Taken before any idling, while the raise is still running.
		assertTrue(saber.animationCount < 59);

		settle();
		// A settled saber with an unlit blade rests at 59. With a lit blade, the later tests show
		// it rests at 71.
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.h1, LEFT_X, BLADE_Y);
		assertShows(R.drawable.s1, RIGHT_X, BLADE_Y);
		assertShows(R.drawable.bh1, HANDLE_X, HANDLE_Y);
		assertShows(R.drawable.s1, BLADE_X, BLADE_Y);
		assertFalse(effects().wasResourcePlayed(R.raw.on));
	}

	@Test
	public void silentRingerPopupHoldsTheSaberBackUntilItsButtonIsReleased() {
		// A silent ringer raises the popup at launch. The saber does not animate, and handle taps
		// play nothing until the popup is dismissed.
		launch(AudioManager.RINGER_MODE_SILENT);
		settle();
		assertShows(R.drawable.pop1, LEFT_X, BLADE_Y);
		assertEquals(0, saber.animationCount);
		tap(HANDLE_X, HANDLE_Y);
		assertFalse(effects().wasResourcePlayed(R.raw.on));

		tap(BUTTON_X, BUTTON_Y);
		settle();
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.bh1, HANDLE_X, HANDLE_Y);

		// Dismissed for good: coming back to a silent ringer starts the saber at once.
		controller.pause();
		controller.resume();
		assertShows(R.drawable.bh1, HANDLE_X, HANDLE_Y);
	}

	@Test
	public void popupOverASettledSaberShowsThePressedArtAndOnlyAReleaseOnItsButtonDismissesIt() {
		launchAndSettle();
		controller.pause();
		// Changed while paused so the popup appears on resume, over an already settled saber.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		controller.resume();
		assertShows(R.drawable.pop1, BUTTON_X, BUTTON_Y);

		// Pressing shows pop2. Moving off the button goes back to pop1. A release away from the
		// button does not dismiss the popup.
		touch(MotionEvent.ACTION_DOWN, BUTTON_X, BUTTON_Y);
		assertShows(R.drawable.pop2, BUTTON_X, BUTTON_Y);
		touch(MotionEvent.ACTION_MOVE, BUTTON_X, 700);
		assertShows(R.drawable.pop1, BUTTON_X, BUTTON_Y);
		touch(MotionEvent.ACTION_DOWN, BUTTON_X, BUTTON_Y);
		touch(MotionEvent.ACTION_UP, BUTTON_X, 700);
		assertShows(R.drawable.pop1, BUTTON_X, BUTTON_Y);

		tap(BUTTON_X, BUTTON_Y);
		assertShows(R.drawable.bh1, HANDLE_X, HANDLE_Y);
	}

	@Test
	public void tapsOnTheHandleLightAndPutOutTheBladeAndAreIgnoredWhileItMoves() {
		launchAndSettle();
		tap(HANDLE_X, HANDLE_Y);
		assertTrue(effects().wasResourcePlayed(R.raw.on));
		// A loop value of -1 makes SoundPool repeat the hum until it is stopped.
		assertEquals(-1, hum().getResourcePlaybacks(R.raw.idle).get(0).loop);
		// Only 30 ms in, the blade is still lighting, so the second tap must be ignored. The
		// settled count of 71 and the missing off sound show that it was.
		idle(30);
		tap(HANDLE_X, HANDLE_Y);
		settle();
		assertEquals(71, saber.animationCount);
		assertShows(R.drawable.bs1, BLADE_X, BLADE_Y);
		assertFalse(effects().wasResourcePlayed(R.raw.off));

		tap(HANDLE_X, HANDLE_Y);
		assertTrue(effects().wasResourcePlayed(R.raw.off));
		settle();
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.s1, BLADE_X, BLADE_Y);
	}

	@Test
	public void handlePickLowersSwapsAndRaisesTheSaberAndRelightsALitBladeOnce() {
		launchAndSettle();
		// The picked handle art changes in the list at once. The saber lowers, which is why the
		// count is below 59 at 120 ms, and then rises with bh2.
		tap(LEFT_X, ROW_TWO);
		assertShows(R.drawable.h2, LEFT_X, BLADE_Y);
		idle(120);
		assertTrue(saber.animationCount < 59);
		settle();
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.bh2, HANDLE_X, HANDLE_Y);
		assertFalse(effects().wasResourcePlayed(R.raw.on));

		tap(HANDLE_X, HANDLE_Y);
		settle();
		// Cleared so the off sound checked next can only come from this pick.
		effects().clearPlayed();
		tap(LEFT_X, ROW_FIVE);
		assertTrue(effects().wasResourcePlayed(R.raw.off));
		settle();
		// A lit blade goes off for the swap and ends lit again at 71, still with its bs1 colour.
		assertEquals(71, saber.animationCount);
		assertShows(R.drawable.bh5, HANDLE_X, HANDLE_Y);
		assertShows(R.drawable.bs1, BLADE_X, BLADE_Y);

		tap(HANDLE_X, HANDLE_Y);
		settle();
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.s1, BLADE_X, BLADE_Y);
	}

	@Test
	public void lightPickRecoloursAnUnlitBladeAtOnceAndRelightsALitOne() {
		launchAndSettle();
		// While unlit, the new colour shows at once with no animation. After a lit pick, both off
		// and on play and bs5 is shown.
		tap(RIGHT_X, ROW_TWO);
		assertShows(R.drawable.s2, RIGHT_X, BLADE_Y);
		tap(HANDLE_X, HANDLE_Y);
		settle();
		assertShows(R.drawable.bs2, BLADE_X, BLADE_Y);

		effects().clearPlayed();
		tap(RIGHT_X, ROW_FIVE);
		assertTrue(effects().wasResourcePlayed(R.raw.off));
		settle();
		assertEquals(71, saber.animationCount);
		assertTrue(effects().wasResourcePlayed(R.raw.on));
		assertShows(R.drawable.bs5, BLADE_X, BLADE_Y);
	}

	@Test
	public void tapsOutsideTheHitAreasOrOnThePickedPartsChangeNothing() {
		launchAndSettle();
		tap(LEFT_X, ROW_TWO);
		settle();
		tap(RIGHT_X, ROW_TWO);
		// Row 740 in either column and x 300 at handle height fall outside every hit area. Picking
		// h2 and s2 again changes nothing.
		tap(LEFT_X, 740);
		tap(RIGHT_X, 740);
		tap(300, HANDLE_Y);
		tap(LEFT_X, ROW_TWO);
		tap(RIGHT_X, ROW_TWO);
		idle(100);
		assertEquals(59, saber.animationCount);
		assertShows(R.drawable.h2, LEFT_X, BLADE_Y);
		assertShows(R.drawable.s2, BLADE_X, BLADE_Y);
		assertFalse(effects().wasResourcePlayed(R.raw.on));
	}

	private void swing(float g) {
		// Sends acceleration on the x axis only, scaled from g. For example, swing(2) sends 2 *
		// 9.80665 = 19.6133 m/s².
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {g * SensorManager.GRAVITY_EARTH, 0, 0}).build());
	}

	@Test
	public void swingsOfALitBladePlayTheirBandsSoundAndVibrationOncePerCooldown() {
		launchAndSettle();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// An unlit blade makes no swing sound.
		swing(3);
		assertFalse(effects().wasResourcePlayed(R.raw.strike2));

		tap(HANDLE_X, HANDLE_Y);
		settle();
		swing(1);
		assertFalse(effects().wasResourcePlayed(R.raw.jab0));
		swing(1.2f);
		// The repeated 1.2 g swing adds no second jab0. The 2 g and 3 g swings that follow, with
		// no clock advanced, still each play their own band's sound.
		swing(1.2f);
		assertEquals(1, effects().getResourcePlaybacks(R.raw.jab0).size());
		// getMilliseconds gives the length of the last vibration, so 1600 belongs to the 3 g
		// strike.
		assertEquals(800, shadowOf(vibrator).getMilliseconds());
		swing(2);
		assertEquals(1, effects().getResourcePlaybacks(R.raw.long_swing1).size());
		swing(3);
		assertEquals(1, effects().getResourcePlaybacks(R.raw.strike2).size());
		assertEquals(1600, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void pauseStopsTheSaberAndResumeChecksTheRingerAgain() {
		launch(AudioManager.RINGER_MODE_NORMAL);
		// Paused before the raise finishes, so a frozen count proves the animation stops. The view
		// also leaves the sensor listeners.
		controller.pause();
		int step = saber.animationCount;
		settle();
		assertEquals(step, saber.animationCount);
		assertFalse(shadowOf(sensorManager).hasListener(saber));

		controller.resume();
		settle();
		assertEquals(59, saber.animationCount);
		assertTrue(shadowOf(sensorManager).hasListener(saber));

		// The hum comes back with a lit blade, but not once the blade has been put out.
		ResumeCountingSoundPool humPool = (ResumeCountingSoundPool) hum();
		tap(HANDLE_X, HANDLE_Y);
		settle();
		controller.pause();
		controller.resume();
		int resumes = humPool.autoResumes;
		assertTrue(resumes > 0);
		tap(HANDLE_X, HANDLE_Y);
		settle();
		controller.pause();
		controller.resume();
		assertEquals(resumes, humPool.autoResumes);

		controller.pause();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		controller.resume();
		assertShows(R.drawable.pop1, LEFT_X, BLADE_Y);

		// Taken before destroy so the same pool object is read after the activity is torn down.
		SoundPool pool = (SoundPool) ReflectionHelpers.getField(saber, "soundPool1");
		controller.pause().stop().destroy();
		assertEquals(0, (int) ReflectionHelpers.getField(pool, "mState"));
	}

	@Test
	public void backOpensTheExitDialogWhoseExitButtonClosesTheApp() throws Exception {
		launchAndSettle();
		// Both key actions are sent because Activity handles back on the up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.EXIT_TITLE), shadowOf(dialog).getTitle().toString());
		WebView page = (WebView) shadowOf(dialog).getView();
		assertEquals("file:///android_asset/onback.htm", shadowOf(page).getLastLoadedUrl());
		// Opening the asset fails if onback.htm is not packaged, which the loaded URL alone would
		// not show.
		activity.getAssets().open("onback.htm").close();
		assertFalse(activity.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted before finishing is checked.
		idle(0);
		assertTrue(activity.isFinishing());
	}
}
