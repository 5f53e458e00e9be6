/*
 * Forwards touch input to an AGlesRenderer, turning quick repeated downs into double taps and
 * second-finger gestures into two-point moves. Around pause and resume it tells the renderer when
 * its GL context is lost or regained. Until setRenderer supplies a renderer, touches are consumed
 * and ignored.
 */
package com.briravio.android.gles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GlesSurfaceView extends GLSurfaceView {
	public long lastTapTime = 0;
	public float lastTapX;
	public float lastTapY;
	/**
	 * Set by an up, cancel or outside event and cleared by the next down, so a double tap needs a
	 * release between the two downs.
	 */
	public boolean tapPending = false;
	public boolean multiTouch = false;

	public AGlesRenderer renderer = null;
    public GlesSurfaceView(Context context) {
        super(context);
    }
    
    @Override
    public void onPause() {
    	if(renderer != null){ 
    		renderer.setContextAvailable(false);
    	}
		super.onPause();
	}

    @Override
	public void onResume() {
    	super.onResume();
    	if(renderer != null){ 
    		renderer.setContextAvailable(true);
    	}
	}
		
	@Override
	public boolean onTouchEvent ( MotionEvent e){
		
		if(renderer == null) return true;
		
		int action = e.getAction();
		
		// The raw action is compared with pointer-index bits included, so only the second
		// pointer's down and up match the POINTER_2 cases and other pointers fall to default.
		switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP:{
	        if(renderer != null)renderer.touchUp();
	        tapPending = true;
        	break;
        }
        case MotionEvent.ACTION_DOWN:{
        	boolean doubleTap = false;
        	
            if(lastTapTime != 0 && tapPending) {
            	long thisTime = e.getEventTime();

            	float distance = (float) Math.hypot( e.getX()-lastTapX, e.getY()-lastTapY);
            	float threshold = 30;
            	
            	long timeDelta = thisTime - lastTapTime;
            	
            	// Example: a down at (100,100), a release, then a down at (110,120) 200 ms later
            	// gives a distance of about 22.4, under 30, and 200 under 300, so it is a double
            	// tap and the stored tap stays unchanged.
            	if(distance < threshold && timeDelta < 300) {
            	    renderer.touchDownDouble(e.getX(),e.getY());
            	    doubleTap = true;
            	}
            }
            
            if(!doubleTap){
            	renderer.touchDown(e.getX(), e.getY());
            	lastTapTime = e.getDownTime();
            	lastTapX = e.getX();
            	lastTapY = e.getY();
            }
            tapPending = false;
	        break;
        }
        case MotionEvent.ACTION_MOVE: {
        	// A single pointer moves the map only if it has id 0; after the first finger lifts,
        	// the remaining one keeps id 1 and is ignored.
        	if(e.getPointerCount() < 2){
        		if (e.getPointerId(0) == 0){
        			if(renderer != null)renderer.touchMove(e.getX(), e.getY(),false,0,0);
        		}
        	}else if(multiTouch){
        		try {
					int pid1 = e.getPointerId(1);
					if(renderer != null)renderer.touchMove(e.getX(), e.getY(),true, e.getX(e.findPointerIndex(pid1)), e.getY(e.findPointerIndex(pid1)));
        		}catch(IllegalArgumentException err){
        			// pointer vanished between calls; ignore this move
        		}
	        }
	        
	        break;
        }
        case MotionEvent.ACTION_POINTER_2_UP:{
        	multiTouch = false;
        	break;
        }
        case MotionEvent.ACTION_POINTER_2_DOWN:{
        	multiTouch = true;
        	renderer.touchDown(e.getX(), e.getY());
        	break;
        }
        default:
        	break;
		}
		
        return true;
    }    
    
    @Override
    public void setRenderer(Renderer renderer) { 
    	// The renderer must be an AGlesRenderer or this cast throws.
    	this.renderer = (AGlesRenderer) renderer;
        super.setRenderer(renderer);
        
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        
    }
    
    
}
