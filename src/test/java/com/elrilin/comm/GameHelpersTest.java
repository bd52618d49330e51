/*
 * Tests the video helper and the analytics wrapper on a launched GameActivity. When VideoView
 * makes its player, Robolectric's media player shadow is captured and reports a 640 by 360 video,
 * so the fitted layout can be checked. A registered listener records each status the video
 * reports: 0 on start, 1 when the one-second video finishes, and 2 on stop or error.
 */
package com.elrilin.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	private GameActivity activity;
	private ShadowMediaPlayer player;

	@Before
	public void start() {
		UMUtils.uniqueInstance = null;
		// the player that VideoView makes reports a 640x360 video
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = shadow;
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	// the engine's listener, recording each status, on a one-second intro video
	private static VideoView listenToIntro(final List<Integer> status) {
		// Registers the intro as 1000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return VideoView.getInstance().setStatusListener(new VideoView.VideoViewListener() {
			public void onVideoSurfaceCreated() {
			}

			public void onVideoStatus(int id) {
				status.add(id);
			}
		});
	}

	@Test
	public void videoPlaysFittedStopsAndLeavesTheScreen() {
		final List<Integer> status = new ArrayList<Integer>();
		VideoView video = listenToIntro(status);

		VideoView.playVideoSExt("file:///sdcard/intro.mp4", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), status);
		assertNotNull(video.getParent());
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The scale is the larger of the two size ratios, so the video fits inside the screen. On
		// 480x800, for example, the ratio is max(1.33, 0.45) = 1.33, which gives 480x270.
		float ratio = Math.max(640f / display.getWidth(), 360f / display.getHeight());
		int width = (int) Math.ceil(640 / ratio), height = (int) Math.ceil(360 / ratio);
		assertEquals(width, video.getLayoutParams().width);
		assertEquals(height, video.getLayoutParams().height);
		// the platform reports the resized surface, which puts the video back at its centred place
		video.surfaceChanged(video.getHolder(), 0, width, height);
		// Centred: left is half the spare width and top half the spare height, so on 480x800 that
		// is (480-480)/2 = 0 and (800-270)/2 = 265.
		assertEquals((display.getWidth() - width) / 2, video.getLeft());
		assertEquals((display.getHeight() - height) / 2, video.getTop());

		// Idling two seconds lets the one-second video finish, which reports 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(0, 1), status);
		VideoView.stopVideoS();
		assertEquals(List.of(0, 1, 2), status);

		// After removal, playing again puts the view back on screen, even with a file name that
		// does not exist.
		VideoView.removeViewS();
		assertNull(video.getParent());
		VideoView.playVideoS("no_such_video.mp4", 0);
		assertNotNull(video.getParent());
	}

	@Test
	public void surfaceLossAndPlayerErrorsEndTheVideoWithoutACrash() {
		final List<Integer> status = new ArrayList<Integer>();
		VideoView video = listenToIntro(status);
		// a call in a state the platform refuses throws, as it does on a device
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

		VideoView.playVideoSExt("file:///sdcard/intro.mp4", 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(0, 1), status);
		// Losing the surface must not throw, even though the player now asserts on calls made in
		// the wrong state.
		video.surfaceDestroyed(video.getHolder());

		VideoView.playVideoSExt("file:///sdcard/intro.mp4", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// An error during playback reports 2 and ends the video.
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(List.of(0, 1, 0, 2), status);
	}

	@Test
	public void analyticsEventsReachTheAgentWithTheActivity() {
		UMUtils.logEvent("level_start");
		UMUtils.logEvent("buy", "coin", "3");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
		// Each logEvent writes one info line under the agent's tag, prefixed by the activity's
		// class name. Attributes appear as key=value pairs, here type and quantity.
		assertEquals(2, logs.size());
		assertEquals(GameActivity.class.getName() + " event level_start", logs.get(0).msg);
		String withAttributes = logs.get(1).msg;
		assertTrue(withAttributes, withAttributes.startsWith(GameActivity.class.getName() + " event buy "));
		assertTrue(withAttributes, withAttributes.contains("type=coin") && withAttributes.contains("quantity=3"));
		assertEquals(Log.INFO, logs.get(1).type);
	}
}
