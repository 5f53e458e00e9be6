/*
 * Shows the video named by the URI string in the "video" extra fullscreen, with no title bar and
 * with a media controller anchored to it. The activity closes itself when playback completes.
 * Across pauses, onPause records the position in milliseconds and onResume seeks there before
 * restarting.
 */
package com.briravio.android.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Activité plein écran qui lit la vidéo passée dans l'extra "video".
 *
 */
public class LectureVideo2 extends Activity {

    public VideoView videoView;
    public int savedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Requested before setContentView, since Android rejects window features once content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = new VideoView(this);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
  	  
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
   
        Bundle extra = getIntent().getExtras();
        // The launching intent must carry extras with a "video" string, because getExtras returns
        // null otherwise.
        Uri video=Uri.parse(extra.getString("video"));
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

             public void onCompletion(MediaPlayer mp) {
            	LectureVideo2.this.finish();
             }
        });

        setContentView(videoView);
        // onResume follows onCreate, seeks to the saved position (0 at first) and calls start
        // again.
        videoView.start();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Resumes from the position saved in onPause. The position is 0 before the first pause,
            // so playback starts at the beginning.
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }


}
