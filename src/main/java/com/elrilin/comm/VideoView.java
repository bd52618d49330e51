/*
 * Plays video from app assets or a URI on a SurfaceView that sits inside an AbsoluteLayout, which
 * the view adds to the host ViewGroup. The static wrappers forward to the single instance, so init
 * must run first. Playback is asynchronous: setVideo resets the MediaPlayer and calls
 * prepareAsync, then onPrepared sizes and places the view and starts playing. onCompletion,
 * onError and stop release the source. An optional VideoViewListener receives status 0 when
 * prepared, 1 on completion, and 2 on any failure or stop.
 */
package com.elrilin.comm;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.io.IOException;

public class VideoView extends SurfaceView implements
		SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener
	{
	private final static String TAG = "VideoView";
	
	private Activity gameActivity = null;
	/**
	 * Both init and the constructor assign this, and every static wrapper dereferences it, so the
	 * wrappers throw if called before either has run.
	 */
	private static VideoView instance = null;
	private ViewGroup viewGroup = null;
	private MediaPlayer mPlayer;
	private VideoViewListener videoViewListener = null;
	private Uri resUri;
	private AssetFileDescriptor fd;
	
	/**
	 * Direct parent of this view; addToViewGroup and removeFromViewGroup move the view in and out
	 * of it while it stays attached to viewGroup.
	 */
	private AbsoluteLayout vg;

	public static void init(Activity gameActivity, ViewGroup viewGroup) {
		instance = new VideoView(gameActivity, viewGroup);
	}
	
	public static void removeViewS() {
		instance.removeFromViewGroup();
	}

	/**
	 * A nonzero loop repeats the video. Here url is an asset path, while playVideoSExt takes a URI
	 * string.
	 */
	public static void playVideoS(String url, int loop) {
		instance.playVideo(url, loop);
	}
	
	public static void playVideoSExt(String url, int loop) {
		instance.playVideoExt(url, loop);
	}

	public static void stopVideoS() {
		instance.stop();
	}
	
	public static VideoView getInstance() {
		return instance;
	}

	public native void videoCallback(int code);
	
	public interface VideoViewListener {
		
		public void onVideoSurfaceCreated();
		public void onVideoStatus(int id);
	}

	public VideoView(Activity gameActivity, ViewGroup viewGroup)
	{
		super(gameActivity);

		VideoView.instance = this;
		
		this.gameActivity = gameActivity;
		this.viewGroup = viewGroup;
		this.vg = new AbsoluteLayout(gameActivity);
		this.viewGroup.addView(this.vg);
		this.mPlayer = new MediaPlayer();
		this.mPlayer.setOnPreparedListener(this);
		this.mPlayer.setOnCompletionListener(this);
		this.mPlayer.setOnErrorListener(this);
		this.mPlayer.setOnInfoListener(this);
		final SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * Guards against adding the view to vg twice, which addView rejects for a view that already
	 * has a parent.
	 */
	private boolean isAddToGroup = false;
	
	/**
	 * Logs the view tree depth-first, indenting each level by one more space.
	 */
	private void logContentView(View v, String s) {
		Log.i(TAG, s + v.getClass().getName());
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				logContentView(vg.getChildAt(i), s + " ");
			}
		}
	}
	
	public void addToViewGroup() {
		if (!isAddToGroup) {
			Log.i(TAG, "addToViewGroup");
			// Index 0 puts the video beneath the other children of vg, and both z-order calls keep
			// the surface behind the window.
			this.vg.addView(instance, 0);
			setZOrderMediaOverlay(false);
			setZOrderOnTop(false); 
			isAddToGroup = true;
		} else {
			Log.i(TAG, "addToViewGroup no need");
		}
	}

	public void removeFromViewGroup() {
		if (isAddToGroup) {
			Log.i(TAG, "removeFromViewGroup");
			this.vg.removeView(instance);
			isAddToGroup = false;
		} else {
			Log.i(TAG, "removeFromViewGroup no need");
		}
	}

	public VideoView setStatusListener(VideoViewListener listener) {
		this.videoViewListener = listener;
		return this;
	}
		
	public void setVideo(Uri uri, int loop) {
		this.resUri = uri;
		// reset returns the player to the idle state, the only state in which setDataSource is
		// accepted.
		this.mPlayer.reset();
		try {
			this.mPlayer.setDataSource(gameActivity, uri);
			this.mPlayer.setLooping(loop != 0);
			// Returns at once; later, onPrepared starts playback or onError reports the failure.
			this.mPlayer.prepareAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (this.videoViewListener != null) {
				this.videoViewListener.onVideoStatus(2);
			}
		}
	}

	public void setVideo(AssetFileDescriptor resource, int loop) {
		// dispose resets the player and closes the descriptor of the video before this one
		this.dispose();
		this.fd = resource;
		try {
			this.mPlayer.setDataSource(resource.getFileDescriptor(),
					resource.getStartOffset(), resource.getLength());
			this.mPlayer.setLooping(loop != 0);
			this.mPlayer.prepareAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (this.videoViewListener != null) {
				this.videoViewListener.onVideoStatus(2);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.i(TAG, "surfaceChanged: " + width + "," + height);
		// Reapplies the box computed in onPrepared; before the first onPrepared that box is 0 by 0
		// at the origin.
		this.layout(videoOffX, videoOffY, videoOffX + videoWidth, videoOffY + videoHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		addToViewGroup();
		this.surfaceCreated = true;
		// The player renders into this holder until surfaceDestroyed detaches it with
		// setDisplay(null).
		this.mPlayer.setDisplay(holder);
		if (videoViewListener != null) {
			videoViewListener.onVideoSurfaceCreated();
		}
		logContentView(this.gameActivity.getWindow().getDecorView(), "");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		this.surfaceCreated = false;
		if (this.mPlayer != null) {
			// stop is refused while preparing or once a finished video has been disposed
			if (this.mPlayer.isPlaying())
				this.mPlayer.stop();
			this.mPlayer.reset();
			this.mPlayer.setDisplay(null);
		
		}
	}
	
	private boolean surfaceCreated;
	/**
	 * Set after the first prepared video, so every later video reuses that first size and those
	 * offsets even if its own dimensions differ.
	 */
	private boolean isSurfaceSizeSet = false;
	private int videoWidth = 0, videoHeight = 0;
	private int videoOffX = 0, videoOffY = 0;

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		Log.i(TAG, "onPrepared");
		if (this.videoViewListener != null) {
			videoViewListener.onVideoStatus(0);
		}
		// fit the video inside the screen once, keeping its aspect ratio, centered
		if (!this.isSurfaceSizeSet) {
			int wWidth = this.gameActivity.getWindowManager().getDefaultDisplay().getWidth();
			int wHeight = this.gameActivity.getWindowManager().getDefaultDisplay().getHeight();
			Log.i(TAG, "size: " + wWidth + ", " + wHeight);
			int vWidth = this.mPlayer.getVideoWidth();
			int vHeight = this.mPlayer.getVideoHeight();
			Log.i(TAG, "size: " + vWidth + ", " + vHeight);
			float wRatio = (float)vWidth / wWidth;
			float hRatio = (float)vHeight / wHeight;
			Log.i(TAG, "ratio: " + wRatio + ", " + hRatio);
			// The larger ratio makes both sides fit. For example, a 1280x800 screen and a 640x360
			// video give ratios 0.5 and 0.45; ratio 0.5 doubles the video to 1280x720 and centers
			// it with offsets 0 and 40.
			float ratio = Math.max(wRatio, hRatio);
			Log.i(TAG, "ratio: " + ratio);
			vWidth = (int)Math.ceil(vWidth / ratio);
			vHeight = (int)Math.ceil(vHeight / ratio);
			Log.i(TAG, "size: " + vWidth + ", " + vHeight);
			this.videoWidth = vWidth;
			this.videoHeight = vHeight;
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = vWidth;
			lp.height = vHeight;
			this.setLayoutParams(lp);
			int halfX = (wWidth - vWidth) / 2;
			int halfY = (wHeight - vHeight) / 2;
			Log.i(TAG, "size: " + halfX + ", " + halfY);
			this.videoOffX = halfX;
			this.videoOffY = halfY;
			isSurfaceSizeSet = true;
		}
		// Runs on every prepare, so the view sits at the stored box before playback starts.
		this.layout(videoOffX, videoOffY, videoOffX + videoWidth, videoOffY + videoHeight);
		this.mPlayer.start();
		Log.i(TAG, "video started!");
	}
	
	/**
	 * Returns the player to idle and closes any held asset descriptor so the next setVideo starts
	 * from a clean player. It runs after completion, on error, on stop and before each asset
	 * video.
	 */
	private void dispose()
	{
		this.mPlayer.reset();
		this.resUri = null;
		if (this.fd != null)
		{
			try
			{
				this.fd.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			this.fd = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Log.i(TAG, "onCompletion");
		// A looping player does not fire completion, so this path ends only non-looping playback.
		this.mPlayer.stop();
		this.dispose();
		if (this.videoViewListener != null)
		{
			this.videoViewListener.onVideoStatus(1);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
	{
		Log.e(TAG, "onInfo");
		return true;
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) 
	{
		Log.e(TAG, "onError");
		// stop is refused in the error state; reset leaves it, and the listener hears "stopped"
		this.dispose();
		if (this.videoViewListener != null)
		{
			this.videoViewListener.onVideoStatus(2);
		}
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
	{
		Log.i(TAG, "onVideoSizeChanged: " + width + "," + height);
	}
	
	/**
	 * Only a playing video is stopped and disposed, and a preparing one keeps its source. The
	 * listener hears 2 either way, the same code a failure sends.
	 */
	public void stop() 
	{
		Log.i(TAG, "stop");
		if (this.mPlayer.isPlaying())
		{
			this.mPlayer.stop();
			this.dispose();
		}
		
		if (this.videoViewListener != null)
		{
			this.videoViewListener.onVideoStatus(2);
		}
	}
	
	public void toBackground()
	{
		// Detaching the view destroys its surface, which triggers surfaceDestroyed and resets the
		// player.
		this.removeFromViewGroup();
	}
	
	public void playVideo(final String name, final int loop)
	{
		// Posted to the UI thread because addToViewGroup changes the view hierarchy, which only
		// that thread may do.
		this.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("", "name=" + name);
				try
				{
					// A missing asset, or one stored compressed, makes openFd throw IOException,
					// which reports 2.
					AssetFileDescriptor fd = gameActivity.getAssets().openFd(name);
					setVideo(fd, loop);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					if (videoViewListener != null)
					{
						videoViewListener.onVideoStatus(2);
					}
				}
				// Runs even when opening failed, so the view is shown without a playing video.
				addToViewGroup();
			}
		});
	}
	
	public void playVideoExt(final String name, final int loop)
	{
		this.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("", "name=" + name);
				try
				{
					Uri uri = Uri.parse(name);
					// setVideo reports its own failures to the listener; this catch only logs what
					// Uri.parse throws and does not notify the listener.
					setVideo(uri, loop);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				addToViewGroup();
			}
		});
	}
	
}
