/*
 * Plays a video whose address comes as a string in the EXTRA_VIDEO extra. It hides the loading
 * layout and starts playback once the VideoView is prepared, and it closes the screen when
 * playback completes. onPause pauses playback and saves the position; onResume seeks back to it
 * and starts again. Like the other screens, it joins WSManager's open-activities list in onCreate
 * and leaves it in onDestroy.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;

public class Video extends Activity implements MediaPlayer.OnCompletionListener {
	
	public static final String EXTRA_VIDEO = "EXTRA_VIDEO";
	
	private static final String TAG = Video.class.getSimpleName();
	
	private VideoView videoView;
	private LinearLayout loadingLayout;
	/**
	 * Playback position in milliseconds saved by onPause; it is 0 until the first pause, so the
	 * first onResume seeks to the start.
	 */
	private int currentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WSManager.getInstance().setActivity(this);
		if(WSManager.getInstance().getOpenActivities() == null)
    		WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
		WSManager.getInstance().getOpenActivities().add(this);
		
		this.setContentView(R.layout.okno_video);
		
		final String vidnr = getIntent().getStringExtra(EXTRA_VIDEO);
		
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.loadingVideoLayout);
		
		this.videoView = (VideoView) findViewById(R.id.VideoView01);
		// The MediaController gives the user play, pause and seek controls over this view.
		this.videoView.setMediaController(new MediaController(this));
		this.videoView.setVideoURI(Uri.parse(vidnr));
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Video.this.loadingLayout.setVisibility(View.GONE);
				Video.this.videoView.start();
			}
		});
		
		this.videoView.setOnCompletionListener(this);	
	}

	@Override
    protected void onResume() {
        super.onResume();
        if (this.videoView != null)
        {
        	// Resume from the position saved in onPause
        	this.videoView.seekTo(this.currentPosition);
        	this.videoView.start();
        }
    }
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if(WSManager.getInstance().getOpenActivities() != null)
    		WSManager.getInstance().getOpenActivities().remove(this);
    }
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end of the video closes the screen.
		super.finish();
	}
	
	@Override
    protected void onPause() {
        if (this.videoView != null)
        {
        	this.videoView.pause();
        	// The position is read after pausing, so the saved value is where playback stopped.
        	this.currentPosition = this.videoView.getCurrentPosition();
        }
        super.onPause();
    }

}
