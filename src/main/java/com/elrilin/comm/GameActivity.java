package com.elrilin.comm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import brasaria.android.charging.Brasaria_StartCharging;

/**
 * The launcher: a content frame for the game's views, with the analytics, the video view and the
 * charging statistics session set going.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		setContentView(frame);
		UMUtils.Init(this);
		VideoView.init(this, frame);
		Brasaria_StartCharging.getInstance().mTongJi.EnterGame(this);
	}
}
