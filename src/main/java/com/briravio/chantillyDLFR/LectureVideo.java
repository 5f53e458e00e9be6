/*
 * Plays a video full screen from the URL in the launching intent's "video" extra, with a media
 * controller anchored to the view. The activity closes itself when the close button is pressed,
 * pausing first if playing, or when playback completes.
 */
package com.briravio.chantillyDLFR;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

public class LectureVideo extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below; Android throws if they
        // are requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        
        setContentView(R.layout.video);
        
        final VideoView videoView = (VideoView) findViewById(R.id.videos);
        Button buttonClose = (Button) findViewById(R.id.video_close_button);
        buttonClose.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View v) {
      		  if(videoView.isPlaying()) {
      			  videoView.pause();
      		  }
      		LectureVideo.this.finish();
      	  }
      	});
        
        // The false argument builds the controller without fast-forward and rewind buttons.
        MediaController mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);   
        
        // The starting intent must carry extras holding a "video" string; with no extras
        // getExtras() returns null and this line throws.
        String url = getIntent().getExtras().getString("video");

        Uri video = Uri.parse(url);
        
        videoView.setMediaController(mediaController);
    	videoView.setVideoURI(video);
        
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	LectureVideo.this.finish();
            }
        });
        videoView.start();
    }
}
