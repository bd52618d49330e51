/*
 * Checks that launching GameActivity does four things: sets its title, theme and icon from
 * resources; hands the activity to the analytics helper; places the video view in the content
 * frame; and starts a statistics session with confirm count 0. A one-line summary of the screen is
 * then printed.
 */
package com.elrilin.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import brasaria.android.charging.Brasaria_DB_GameInfo;
import brasaria.android.charging.Brasaria_StartCharging;
import brasaria.android.charging.Brasaria_TongJi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void startsWithNameThemeVideoAnalyticsAndSession() {
		// Clears the analytics singleton so that Init binds this activity instead of one left by
		// an earlier test.
		UMUtils.uniqueInstance = null;
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		assertEquals(R.style.AppTheme, activity.getApplicationInfo().theme);
		assertEquals("com.elrilin.comm:style/AppTheme", activity.getResources().getResourceName(R.style.AppTheme));
		assertEquals(R.drawable.ic_launcher, activity.getApplicationInfo().icon);

		// The activity's frame is the first child of the platform content view.
		FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(activity, UMUtils.Inst().getContext());
		VideoView.getInstance().addToViewGroup();
		// The video view sits inside a wrapper in the frame, hence the two getParent calls.
		assertSame(frame, VideoView.getInstance().getParent().getParent());

		Brasaria_TongJi tongji = Brasaria_StartCharging.getInstance().mTongJi;
		String[][] rows = new Brasaria_DB_GameInfo(tongji.GameInfo_DB_Name, tongji.GameInfo_DB_Table,
				tongji.GameInfo_DB_Field, tongji.GameInfo_DB_Info, tongji.GameInfo_DB_Version, false).GetData(activity);
		// Exactly one row exists: this session's start time and confirm count 0.
		assertArrayEquals(new String[][] {{tongji.EnterGameTime, "0"}}, rows);

		System.out.println("Screen: " + activity.getTitle() + " (" + activity.getLocalClassName() + ", theme "
				+ activity.getResources().getResourceEntryName(R.style.AppTheme) + "), content frame holds "
				+ frame.getChildAt(0).getClass().getSimpleName() + " > "
				+ ((ViewGroup) frame.getChildAt(0)).getChildAt(0).getClass().getSimpleName()
				+ "; statistics session " + tongji.EnterGameTime);
	}
}
