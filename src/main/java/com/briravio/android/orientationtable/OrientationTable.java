/*
 * Shows a horizontally scrolling panorama of segment images with point-of-interest tags, a compass
 * rose and tappable icons, optionally over a CameraCapture feed in a half-screen mode. H1 reads
 * intent extras and a JSON layout config, which falls back to a built-in default. applyConfig
 * places the icons and builds the CompassRose, and an OrientationLayer is then built from the
 * required "json" extra. f0 runs a timed intro, then on each call switches between full and half
 * mode from the sensor fields written by onOrientationEvent, and draws camera, layer, rose and
 * icons. g1 maps taps to freeze, compass, back, map or POI actions, several of which finish with a
 * result, and t1 releases everything.
 */
package com.briravio.android.orientationtable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import app.camera.CameraCapture;
import app.camera.CameraCapture.CameraEventListener;
import app.camera.OrientationSensor;
import app.camera.OrientationSensor.OrientationListener;
import graphics.Bitmap2;
import graphics.Font;
import json.ConfigArray;
import json.JsonObject;
import layout.Constraints;
import processing.core.PApplet;

/**
 * Acts as its own camera and orientation listener; the three inner classes read uiScale,
 * unitWidth, useCompass, compassMode and the scroll fields of the enclosing instance, so those
 * must be set before any inner object is built.
 */
public class OrientationTable extends PApplet implements CameraEventListener, OrientationListener {
	public String ncDir;
	public String lfDir;
	/**
	 * Defaults only; applyConfig overwrites both from the "vertical resolutions" object, and the
	 * float copies below feed the half-screen icon offset.
	 */
	public int halfResolution = 350;
	public int fullResolution = 750;
	public float halfResolutionScale = halfResolution;
	public float fullResolutionScale = fullResolution;
	/**
	 * Layout width in panorama units, set in applyConfig from p divided by uiScale and passed
	 * through s1; POI visibility bands and the scroll centre are expressed in it.
	 */
	public int unitWidth;
	/**
	 * Ratio of q (through q1) to fullResolutionScale; every panorama and icon coordinate is
	 * multiplied by it before drawing.
	 */
	public float uiScale;

	public OrientationLayer layer;
	public Font font;
	public CompassRose compassRose;
	public Bitmap2 backIcon, mapIcon;
	//freezeImages[0]: freeze OFF
	//freezeImages[1]: freeze ON
	public Bitmap2 [] freezeImages = new Bitmap2[2];
	
	//compassImages[0]: compass OFF
	//compassImages[1]: compass ON
	public Bitmap2 [] compassImages = new Bitmap2[2];
	public String locateUrl = null;
	
	
	/**
	 * First index matches the image index (0 OFF, 1 ON), second is x or y; drawIcons uses the
	 * entry for the current state, while g1's hit circle always uses entry 0.
	 */
	public int [] [] freezeHotspots = new int [2] [2], freezeSizes = new int [2] [2];
	public int [] [] compassHotspots = new int [2] [2], compassSizes = new int [2] [2];
	/**
	 * Rectangle origin and size for the back icon; g1 tests taps against it with inclusive edges.
	 */
	public int [] backHotspot = new int [2], backSize = new int [2];
	public int [] mapHotspot = new int [2], mapSize = new int [2];
	
	public int overlayMargin = 5;
	public int frameCounter = 0;
	
	/**
	 * Set once, when the intro creates the camera, so the camera is never created twice.
	 */
	public boolean cameraStarted;
	/**
	 * Until set, f0 only runs the intro sequence; finished is set by t1 and makes every later f0
	 * call return at once.
	 */
	public boolean introDone;
	/**
	 * Set when the freeze icon stops the camera; while true, f0 does not switch a half-mode layer
	 * back to full mode.
	 */
	public boolean freezeRequested = false;
	public boolean finished;
	public boolean introShown;
	
	public float zeroOffset = 0;
	
	public boolean touchEnabled = false;
	public int scrollOffset = 0;
	public int tempCount = 0;
	
	// Freeze icon state: 0 camera running, 1 frozen
	public int currentState;
	
	/**
	 * 1 makes updateScroll follow the heading and shows the rose; 0 switches to touch-drag
	 * scrolling. It also indexes compassImages.
	 */
	public int compassMode;
	
	// Which separator line is drawn
	public int nextState;
	/**
	 * Value of S0() taken at the end of H1; every intro threshold in f0 is measured from it.
	 */
	public int startTime;
	
	// base directory of the tag icons
	public String baseDir;
	public CameraCapture camera;
	public OrientationSensor compassSensor;
	
	public boolean useCompass = true;
	public boolean onsite = false;
	public boolean landscape = false;
	
	/**
	 * Stays false until the first orientation event, so half mode cannot be entered before a pitch
	 * reading exists.
	 */
	public boolean sensorReady = false;
	
	/**
	 * Holds the sensor heading negated (see onOrientationEvent).
	 */
	public float heading;
	public float pitchDeg;
	public float rollDeg;
	
	/**
	 * Replaced by camera.width / camera.height once the camera starts; camera drawing derives its
	 * height from j divided by this.
	 */
	public float aspectRatio = (float)16/9;
	
	@Override
	public int J1(){
		return k;
	}
	@Override
	public int M1(){
		return j;
	}
	
	/**
	 * Static accessors used by OrientationLayer to compute the half-screen vertical offset.
	 */
	public static float getHalfResolutionScale(OrientationTable parent) {
		return parent.halfResolutionScale;
	}
	public static float getFullResolutionScale(OrientationTable parent) {
		return parent.fullResolutionScale;
	}
	/**
	 * Compares the display's current width and height; equal sides count as square.
	 */
	public static int getScreenShape(Display display) {
	    if ((display.getWidth() == display.getHeight())) {
	        return Configuration.ORIENTATION_SQUARE;
	    } else if (display.getWidth() < display.getHeight()) {
	        return Configuration.ORIENTATION_PORTRAIT;
	    } else {
	    	return Configuration.ORIENTATION_LANDSCAPE;
	    }
	}
	
	@Override
	public void H1() {
		cameraStarted = false;
		introDone = false;
		introShown = false;
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		int shape = getScreenShape(display);
		int rotation = display.getRotation();
		// Combines the current shape with the rotation: a landscape-shaped display at rotation 0
		// or 180, or a portrait-shaped one at 90 or 270, sets landscape; every other pairing,
		// including square, clears it.
		if ( shape == Configuration.ORIENTATION_LANDSCAPE  && rotation == Surface.ROTATION_0) {
			landscape = true;
		} else if (shape == Configuration.ORIENTATION_LANDSCAPE  && rotation == Surface.ROTATION_180) {
			landscape = true;
		} else if (shape == Configuration.ORIENTATION_PORTRAIT  && rotation == Surface.ROTATION_90) {
			landscape = true;
		} else if (shape == Configuration.ORIENTATION_PORTRAIT  && rotation == Surface.ROTATION_270) {
			landscape = true;
		} else {
			landscape = false;
		}
		
		camera = null;
		G(0.0f, 0.0f, 0.0f);
		
		// The intent may be null, so every extra is read only after the null check and hasExtra;
		// extras that are absent keep the field defaults.
		Intent iin = this.getIntent();
		Bundle b;
		
		String json = null;
		b = (iin != null) ? iin.getExtras() : null;
		
		if (iin != null) {
			if (iin.hasExtra("baseDir")) {			
				baseDir = b.getString("baseDir");
			}		
		}
		if (iin != null) {
			if (iin.hasExtra("ncDir")) {			
				ncDir = b.getString("ncDir");
			}		
		}
		if (iin != null) {
			if (iin.hasExtra("lfDir")) {			
				lfDir = b.getString("lfDir");
			}		
		}
		if (iin != null) {
			if (iin.hasExtra("json")) {			
				json = b.getString("json");
			}		
		}
		if (iin != null) {
			if (iin.hasExtra("onsite")) {			
				// Only the exact string "1" enables these flags; a present extra with any other
				// value turns them off, while an absent useCompass keeps its default of true.
				onsite = b.getString("onsite").equals("1");
			}		
		}
		
		if (iin != null) {
			if (iin.hasExtra("useCompass")) {			
				useCompass = b.getString("useCompass").equals("1");
			}		
		}
		
		// Without the layer JSON nothing can be shown, so the activity finishes before any config
		// is applied or the layer is built.
		if (json == null) {
			exitActivity();
			return;
		}	
		
		String dataConfig = null;
		
		if (iin != null) {
			if (iin.hasExtra("OrientationTable.json")) {			
				dataConfig = b.getString("OrientationTable.json");
			}		
		}
		
		// Built-in layout used when no "OrientationTable.json" extra is given; it defines no "map"
		// icon, so mapIcon stays null in that case.
		if (dataConfig == null) {
			dataConfig ="{"
				+"\"vertical resolutions\" : {"
				+"      \"half\" : 350,"
				+"      \"full\" : 750"
				+"   },"

				+"   \"compassInfo\" : {"
				+"      \"icons\" : {"
				+"         \"compass\" : {"
				+"            \"ON\" : \"CompassON.png\","
				+"            \"OFF\" : \"CompassOFF.png\","
				+"            \"right\" : 10,"
				+"            \"bottom\" : 60"
				+"         },"
				+"         \"freeze\" : {"
				+"            \"OFF\" : \"FreezeOFF.png\","
				+"            \"ON\" : \"FreezeON.png\","
				+"            \"right\" : 10,"
				+"            \"top\" : 10"
				+"         }"
				+"      },"
				+"      \"fondrose\" : \"FondRose.png\","
				+"      \"text\" : {"
				+"         \"font\" : \"Roboto-Regular-48.vlw\","
				+"         \"size\" : 48"
				+"      }"
				+"   },"
				+"   \"icons\" : {"
				+"      \"back\" : {"
				+"         \"ON\" : \"Back.png\","
				+"         \"hotspot\" : [ 20, 91 ]"
				+"      }"
				+"   }"
				+"}";
		}
		
		if (iin != null) {
			if (iin.hasExtra("locateMeURL")) {			
				locateUrl = b.getString("locateMeURL");
			}		
		}
		
		// applyConfig must run before the layer is built, because PointOfInterest reads unitWidth
		// and the layer reads uiScale, both set in applyConfig.
		JsonObject jo = JsonObject.parse(dataConfig);
		applyConfig(jo);
		
		JsonObject jso = JsonObject.parse(json);
		layer = new OrientationLayer(jso);
		
		// Starts with the freeze icon at index 1, compass-driven scrolling unless the compass is
		// disabled, and the separator at the top.
		currentState = 1;
		compassMode = 1;
		
		if (!useCompass)
			compassMode = 0;
				
		nextState = 2;
		T1(5.0f);
		R1(0.0f, 137.0f, 72.0f);
		startTime = S0();
		// The sensor receives this instance as its listener. The rose's heading field is set to
		// getAngleScale, the span in degrees across p: angleOfView times p over scrollPeriod times
		// uiScale. Rose ticks therefore move at the same rate as the scaled panorama.
		if (useCompass) {
			compassSensor = new OrientationSensor(this, (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
			compassSensor.start();
			
			if (compassRose != null)
				compassRose.setHeading(layer.getAngleScale());
		}
	}
	
	@Override
	public boolean U1(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_HOME) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(2005);
				finish();
				return true;
			}
			if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH) {
				return false;
			}
		}
		return super.U1(keyCode, event);
	}
	
	@Override
	public void f0() {
		try	{
			if (finished) {				
				return;
			}	
			
			// Intro: four circles around the middle of p. For p = 1600, startX is 800 - 300 = 500
			// and delta is 200, giving x = 500, 700, 900 and 1100, with circleSize 50.
			if (!introDone) {
				int startX = (p >> 1) - (p >> 4) * 3;
				int delta =  p >> 3;
				int middleY = q >> 1;				
				int circleSize = p >> 5;
				
				G(0.0f, 0.0f, 0.0f);
				S1(220);
				p0(100);
				// The p0(220) call for each circle happens only past its threshold: the leftmost
				// circle at 750, then 1500, 2250, and the rightmost at 2625, all measured from
				// startTime.
				if (S0() - startTime > 2625) {
					p0(220);
				}
				g0(startX + delta * 3, middleY, circleSize, circleSize);
				if (S0() - startTime > 2250) {
					p0(220);
				}
				g0(startX + delta * 2, middleY, circleSize, circleSize);
				if (S0() - startTime > 1500) {
					p0(220);
				}
				g0(startX + delta * 1, middleY, circleSize, circleSize);
				if (S0() - startTime > 750) {
					p0(220);
				}
				g0(startX, middleY, circleSize, circleSize);
				// The first intro call made before 1500 returns right after drawing the circles.
				// Later calls also run updateScroll, so scroll state is ready once the intro ends.
				if (S0() - startTime < 1500 && !introShown) {
					introShown = true;
					return;
				}
				
				layer.updateScroll(heading);
				
				// Creates and starts the camera once, between 1500 and 3000, unless the layer has
				// only a full-screen set. Past 3000 the intro ends; in between, with the camera
				// already started, neither branch runs.
				if ((S0() - startTime > 1500) &&
						(S0() - startTime < 3000) &&
						!cameraStarted &&
						!layer.isFullOnly()) {
					camera = new CameraCapture(this, 1280, 720, 15);
					camera.start();
					aspectRatio = (float) camera.width / camera.height;
					cameraStarted = true;					
				} else if (S0() - startTime > 3000)
					introDone = true;
				return;
			}	
			
			// Half mode needs a sensor reading, pitch not below -45, the "onsite" extra and
			// half-screen images. The mode switch happens once per entry, while the camera is
			// started whenever it exists and is stopped.
			if (sensorReady && !(pitchDeg < -45) && onsite && layer.hasHalf()) {
					if (layer.isFullMode()) {
						layer.setHalfMode();
						G(0.0f, 0.0f, 0.0f);
						currentState = 0;
						nextState = 1;	
					}
					
					if (camera != null && !camera.isStarted()) {
						camera.start();
					}					
			} else if (layer.hasFull()) {
				if (camera != null && camera.isStarted()) {
					camera.stop();
				}
				
				if (layer.isHalfMode()){
					if (!freezeRequested) {
						layer.setFullMode();
						G(0.0f, 0.0f, 0.0f);
						currentState = 1;
						nextState = 2;
					}							
				}
			}
			
			// A layer without full-screen images keeps the camera running whatever the pitch.
			if (!layer.hasFull()) {
				if (camera != null && !camera.isStarted()) {
					camera.start();
				}	
			}
						
			// While a drag is active, the per-call scroll step is r - t; updateScroll adds it to
			// scrollX.
			if (touchEnabled) {
				scrollOffset = r - t;
			}
			
			if (camera != null && camera.isStarted() && !finished) {
				// Height is j / aspectRatio through s1; for j = 1280 and 16/9 the argument is 720.
				D0(camera, 0.0f, 0.0f, j, s1((float) j / aspectRatio) );
			}
					
			// The layer comes first, the rose only in compass mode, and the icons last.
			if (!finished) {
				layer.draw(heading);
				if (useCompass && compassMode == 1 && compassRose != null) {
					compassRose.draw(heading);				
				}
				
				drawIcons();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void g1() { 
		if (useCompass) {
			// Circular hit test on the OFF image. For size 80 at hotspot (1500, 10) the centre is
			// (1540, 50) and the radius 40. A tap at (1560, 60) gives 400 + 100 = 500 < 1600, so
			// it hits.
			int radius = freezeSizes [0] [0] >> 1;
			int fx = r - (freezeHotspots[0][0] + (freezeSizes [0] [0] >> 1));
			int fy = s - (freezeHotspots[0][1] + (freezeSizes [0] [1] >> 1));
			if (fx * fx + fy * fy < radius * radius) {
				// The freeze toggle only acts in half mode with a camera; otherwise the tap falls
				// through to the compass test.
				if (layer.isHalfMode() && camera != null) {
					if (camera.isStarted()) {						
						camera.stop();
						currentState = 1;
						freezeRequested = true;	
					} else {			
						camera.start();
						currentState = 0;
						freezeRequested = false;
					}		
					return;
				}
				
			}
			
			if (layer.hasHalf() || layer.hasFull()) {
				radius = compassSizes [0] [0] >> 1;								
				int cx = r - (compassHotspots[0][0] + (compassSizes [0] [0] >> 1));
				int cy = s - (compassHotspots[0][1] + (compassSizes [0] [1] >> 1));
				if (useCompass && cx*cx + cy*cy < radius*radius) {
					// Toggles between 1 and 0: 1 + 1 = 2, and 2 % 2 = 0.
					compassMode++;
					compassMode %= 2;
					return;
				}	
			}
		}
		
		if (backHotspot[0] <= r && r <= backHotspot[0] + backSize [0] && 
		backHotspot[1] <= s && s <= backHotspot[1] + backSize [1]) {
			setResult(2005);
			overridePendingTransition(android.R.anim.fade_in, 
					android.R.anim.fade_out);
			finish();
			return;
		}
		
		if (mapIcon != null) {
			if (mapHotspot[0] <= r && r <= mapHotspot[0] + mapSize [0] && 
					mapHotspot[1] <= s && s <= mapHotspot[1] + mapSize [1]) {
				// Returns locateUrl under "targetIFOI" with RESULT_OK; the extra may be null if
				// "locateMeURL" was not supplied.
				Intent resultIntent = new Intent();	
				resultIntent.putExtra("targetIFOI", this.locateUrl);
				setResult(Activity.RESULT_OK, resultIntent);
				overridePendingTransition(android.R.anim.fade_in, 
						android.R.anim.fade_out);
				finish();
				return;
			}
		}
		
		
		// selectPoi tests the same r and s; on a hit, the chosen POI's id is returned under the
		// same "targetIFOI" key.
		if (layer.selectPoi()) {
			Intent resultIntent = new Intent();	
			resultIntent.putExtra("targetIFOI", layer.getSelectedId());
			setResult(Activity.RESULT_OK, resultIntent);
			overridePendingTransition(android.R.anim.fade_in, 
					android.R.anim.fade_out);
			finish();
			return;
		}
		
		touchEnabled = true;
	}
	
	@Override
	public void h() {
		// Pauses the camera and stops the sensor; resume restarts both. Both skip fields that t1
		// has already nulled.
		if (camera != null)
			camera.onPause();
		if (compassSensor != null)
			compassSensor.stop();
	}
	
	@Override
	public void i0() {
	}
	
	@Override
	public void i1() {
		// Ending the drag lets updateScroll decay scrollOffset by 0.8 per call with int
		// truncation, for example 50, 40, 32, 25.
		touchEnabled = false;	
	}
	
	/**
	 * link must be non-null. A missing leading slash is added and lfDir is prefixed when set, so
	 * "Back.png" with lfDir "dir" becomes "dir/Back.png".
	 */
	public Bitmap2 loadLocalImage(String link) {
		if (!link.startsWith("/"))
			link = "/" + link;
		return M0((lfDir!=null)?lfDir + link: link);
	}
	
	public void drawIcons() {
		// The freeze icon appears only in half mode; the compass icon appears whenever either
		// image set exists. Both need the compass enabled, and the image index follows
		// currentState or compassMode.
		if (layer.isHalfMode())
			if (useCompass) {
				D0(freezeImages[currentState],
					(float)freezeHotspots[currentState][0],
					(float)freezeHotspots[currentState][1],
					freezeSizes[currentState][0], freezeSizes[currentState][1]);
			}
		
		if (layer.hasHalf() || layer.hasFull()) {
			if (useCompass) {
				D0(compassImages[compassMode],
						(float)compassHotspots[compassMode][0],
						(float)compassHotspots[compassMode][1],
						compassSizes[compassMode][0],
						compassSizes[compassMode][1]);
			}
		} 
		
		D0(backIcon, (float)backHotspot[0], (float)backHotspot[1], backSize [0], backSize [1]);
		if (mapIcon != null)
			D0(mapIcon, (float)mapHotspot[0], (float)mapHotspot[1], mapSize [0], mapSize [1]);
		 
		T1(5.0f);
		R1(0.0f, 137.0f, 72.0f);
		// Separator per nextState; cases 1 and 2 draw only when the layer has the matching image
		// set.
		switch (nextState) {
		case 0:
			K0(0.0f, q - 50, p, q - 50);
			break;
		case 1:
			if (layer.hasHalf())
				K0(0.0f, layer.getOffsetY(), p, layer.getOffsetY());
			break;
		case 2:
			if (layer.hasFull())
				K0(0.0f, 0.0f, p, 0.0f);
			break;
		}
	}
	
	public void exitActivity() {
		setResult(2005);
		finish();
	}
	@Override
	public void resume() {
		if (camera != null)
			camera.onResume();
		if (compassSensor != null)
			compassSensor.start();
	}	
	public Font loadLocalFont(String link) {
		if (!link.startsWith("/"))
			link = "/" + link;		
		return L0((lfDir!=null)?lfDir + link: link);
	}
	
	@Override
	public void t1() {
		finished = true;
		super.t1();
		if (camera != null) {
			camera.stop();
			i.z1(camera);
			camera.dispose();
		}
		camera = null;
		if (compassSensor != null) {
			compassSensor.stop();
			compassSensor.dispose();
		}
		compassSensor = null;
		if (layer != null)
			layer.release();
		layer = null;
		if (compassRose != null)
			compassRose.release();
		compassRose = null;
		freezeImages[1] = null;
		freezeImages[0] = null;
		compassImages[1] = null;
		compassImages[0] = null;
		backIcon = null;
		mapIcon = null;
		font = null;
		d0();
		setResult(2005);
		finish();
	}
	
	/**
	 * The heading field is not the current heading: it holds the span in degrees shown across p
	 * (see H1), while draw's parameter of the same name carries the actual heading.
	 */
	public class CompassRose{
		public int textPadding;
		public int roseSize;
		public boolean showLabels;
		public boolean showCardinal;
		public Bitmap2 roseImage;
		public float heading;		
		
		public CompassRose(String fileName,int fontSize, boolean _showLabels, boolean _showCardinal){
			showLabels = _showLabels;
			showCardinal = _showCardinal;
			
			// Padding comes from i2 of the sample label "399°", halved, plus one; it sets the
			// height of the heading box.
			textPadding = s1(i2("399°")*0.5f) + 1 ;
			
			roseImage = loadLocalImage(fileName);
			roseSize = s1(fontSize*uiScale);
		}
		
		public void release(){
			if (roseImage!=null)
				i.z1(roseImage);
			roseImage = null;
		}
		public void  setHeading (float _heading) {
			heading = _heading;
		}
		
		/**
		 * Normalises heading into 0..360 inclusive: -30 becomes 330, 725 becomes 5, and 360 stays
		 * 360.
		 */
		public void draw(float heading){
			while (heading < 0) {
				heading += 360;
			}
			
			while (heading > 360) {
				heading -= 360;
			}
			
			float degreeToPixels = p / this.heading;
			
			// A multiple of 10 near heading minus half the span, that is, the first tick at or
			// near the left edge.
			int lowerLimitOfSemiVisibleLabels = s1((heading - this.heading*0.5f)*0.1f) * 10;
			
			// Screen x of that first tick: p >> 1 minus the degrees between it and the heading,
			// times degreeToPixels.
			int initialCoordinate = (p >> 1) - s1((heading - q1(lowerLimitOfSemiVisibleLabels))*degreeToPixels);
			
			int heightText = s1(textPadding + uiScale*10);
			
			int mediumWidth = p>>1;
			
			c2(3, 101);

			D0(roseImage, 0.0f, 0.0f, p, s1(roseImage.height*uiScale));					
			if (showCardinal) {
				int localGlobalRot = lowerLimitOfSemiVisibleLabels;
				int x = initialCoordinate;
				int step = 0;
				// One tick per 10 degrees until x passes p + 100. Each x is computed from step and
				// initialCoordinate, so it does not depend on the previous x.
				while (x < p + 100) {
					// Multiples of 90 get a cardinal letter, with 360 also shown as N. Other
					// multiples of 90, such as -90 or 450, get the tick but no letter because the
					// switch has no case for them.
					if (localGlobalRot % 90 == 0) {
						// cardinal tick and letter
						o0(255.0f, 0.0f, 0.0f);
						T1(7.0f);
						R1(255.0f, 0.0f, 0.0f);
						K0(x, s1(5*uiScale), x, s1(30*uiScale));
						
						switch (localGlobalRot) {
						case 0:
							a2("N", x, s1(35*uiScale));
							break;
						case 90:
							a2("E", x, s1(35*uiScale));
							break;
						case 180:
							a2("S", x, s1(35*uiScale));
							break;
						case 270:
							a2("W", x, s1(35*uiScale));	
							break;
						case 360:
							a2("N", x, s1(35*uiScale));
							break;
						}						
					} else {
						p0(0);
						S1(0);
						if (localGlobalRot % 30 == 0) {
							T1(5.0f);
							K0(x, s1(5*uiScale), x, s1(30*uiScale));
							
							// Labels wrap by one turn: -60 shows as 300 and 390 as 30. Because
							// localGlobalRot itself is changed, later ticks continue from the
							// wrapped value, which names the same angles.
							if (localGlobalRot < 0)
								localGlobalRot += 360;
							if (localGlobalRot > 360)
								localGlobalRot -= 360;
							a2(localGlobalRot + "°", x, s1(35*uiScale));
							
						} else {
							T1(2.0f);
							K0(x, s1(5*uiScale), x, s1(30*uiScale));
						}
					}
					step++;
					x = s1(degreeToPixels * 10 * step) + initialCoordinate;
					localGlobalRot += 10;
				}
			}
			
			// The box spans heightText either side of mediumWidth; m2 gets an apex at mediumWidth
			// with its base 20 * uiScale to each side, and the heading text is drawn over them.
			if (showLabels) {
				//draw top frame and heading
				p0(40);			
				S1(20);				
				T1(0.0f);
				C1(mediumWidth - heightText, s1(25*uiScale), heightText << 1, s1(10*uiScale) + roseSize, 5.0f, 5.0f, 5.0f, 5.0f);
				m2(mediumWidth, s1(5*uiScale), mediumWidth - s1(20*uiScale), s1(25*uiScale), mediumWidth + s1(20*uiScale), s1(25*uiScale));
				p0(255);
				a2(s1(heading) + "°", p >> 1, s1(35*uiScale));
			}
		}
	}
	
	/**
	 * x is in panorama units; yPositions is indexed by layer mode (0 full, 1 half); hotspot is the
	 * title icon's anchor. wrapWidth receives scrollPeriod from the layer.
	 */
	public class PointOfInterest{
		public int x;
		public int selectWidth;
		public int iconIndex;
		public String id;
		public int [] yPositions = new int [2];
		public Bitmap2 icon;
		public int [] hotspot = new int [2];
		public int wrapWidth;
		public boolean clickable;
		
		public PointOfInterest(String _id, int _x, int yPositionFull, int yPositionHalf, int _iconIndex, String url, int iconCenterX, int iconCenterY, int _wrapWidth, boolean _clickable) {
			id = _id;
			x = _x;
			yPositions [0] = yPositionFull;
			yPositions [1] = yPositionHalf;
			// Narrow band around the centre in which the title icon is drawn and hit-tested; for
			// unitWidth 800 it is 100.
			selectWidth = unitWidth>>3;
			iconIndex = _iconIndex;
			icon = M0(url);
			hotspot [0] = iconCenterX;
			hotspot [1] = iconCenterY;
			wrapWidth = _wrapWidth;
			clickable = _clickable;
		}
		public void release() {
			if (icon != null)
				i.z1(icon);
			icon = null;
		}
		public void draw(int offsetX, int mode, int yOffset) {
			
			// offsetX is unitWidth / 2 - scrollX from the layer. When that right margin passes a
			// full panorama, POIs near the start are shifted by wrapWidth so they reappear after
			// the seam.
			int drawX = x - offsetX;
			int rightMarginValue = (unitWidth >> 1) + offsetX;
			
			if (rightMarginValue > wrapWidth && x + wrapWidth < rightMarginValue)
				drawX += wrapWidth;
			// The tag icon is drawn when A(drawX) is below 0.7 unitWidth; the title icon only
			// inside the narrower selectWidth band. Positions subtract the icon's hotspot before
			// scaling, and yOffset is added unscaled.
			if (A(drawX) < s1(unitWidth*0.7f)) {
				//centering drawX
				int centerX = (unitWidth >> 1) + drawX;

				// draw icon
				D0(layer.getTagImage(iconIndex), s1((centerX - layer.getTagHotspotX(iconIndex))*uiScale), s1((yPositions[mode] - layer.getTagHotspotY(iconIndex))*uiScale) + yOffset, 
						s1(layer.getTagImage(iconIndex).width*uiScale), s1(layer.getTagImage(iconIndex).height*uiScale));
				
				// draw poi name
				if (A(drawX) < selectWidth) {
					D0(icon, s1((centerX - hotspot [0])*uiScale), yOffset + s1((yPositions[mode] - hotspot[1])*uiScale), s1(icon.width*uiScale), s1(icon.height*uiScale));
				}
			}
		}
		
		/**
		 * Non-clickable POIs never match. The band is 1.2 unitWidth here, wider than in draw.
		 * Inside selectWidth the title icon rectangle is tested, otherwise the tag icon's, with
		 * inclusive edges; the seam shift is handled by selectPoi trying a second offset.
		 */
		public boolean contains(int mx, int my, int offsetX, int mode, int offsetY) {
			if (!clickable)
				return false;			
			int drawX = (unitWidth >> 1) + x - offsetX;
			
			// check only when visible
			if (A(offsetX - x) < s1(unitWidth*1.2f)) {
				if (A(offsetX - x) < selectWidth) {
					drawX = s1((drawX - hotspot [0])*uiScale);
					int drawY = offsetY + s1((yPositions[mode] - hotspot [1])*uiScale);
					
					return drawX <= mx && mx <= drawX + s1(icon.width*uiScale) && drawY <= my && my <= drawY + s1(icon.height*uiScale);
				} else {
					drawX = s1((drawX - layer.getTagHotspotX(iconIndex))*uiScale);
					int drawY = offsetY + s1((yPositions[mode] - layer.getTagHotspotY(iconIndex))*uiScale);
					
					return drawX <= mx && mx <= drawX + s1(layer.getTagImage(iconIndex).width*uiScale) && drawY <= my && my <= drawY + s1(layer.getTagImage(iconIndex).height*uiScale);
				}
				
			}
			return false;
			
		}
		
		public int getX() {
			return x;
		}
		public String getId() {
			return id;
		}		
	}	
	
	
	/**
	 * Panorama of segments images, each segmentWidth wide, repeating every scrollPeriod.
	 * directionImages holds the segments at frontIndex, leftIndex and rightIndex; compassImage
	 * holds the one before frontIndex. mode selects the image set (0 full, 1 half), and activeMode
	 * is the set loaded, or -1 for none.
	 */
	public class OrientationLayer {
		public String id;
		public int segments = 6;
		/**
		 * Per segment: [0] the full-screen path, [1] the half-screen path.
		 */
		public String [][] names;
		public Bitmap2 [] directionImages = new Bitmap2[3];
		public Bitmap2 compassImage;
		
		public int mode;
		public int activeMode;		
		public int scrollX;
		public int scrollPeriod;		
		public int segmentWidth;
		public float referenceAzimuth;
		public int referenceAbscissa;
		public float pixelsPerDegree;
		public int frontIndex = 0;
		public int leftIndex = 1;
		public int rightIndex = 2;
		public int originX;
		public boolean halfEnabled;
		public boolean fullEnabled;	
		
		//basic tag icon
		public Bitmap2 [] tagIcons;
		public int [] [] tagHotspots;
		public int tagCount;
		
		public PointOfInterest [] pois;
		public int poiCount;
		/**
		 * Per segment, POI indices kept in ascending x by insertPoi; bucketSizes holds how many
		 * entries are used.
		 */
		public int [][] poiBuckets;
		public int [] bucketSizes;
		public boolean selectionFound;
		public int selectedPoi;
		
		//angle of view
		public float angleOfView;
		
		//offset for half screen
		public int [] iconOffsets = new int [2];
		
		/**
		 * An image set counts as enabled only if its array has at least one non-empty entry. When
		 * both arrays exist, segments ends as the half-screen length, while names keeps the size
		 * of the full-screen array.
		 */
		public OrientationLayer(JsonObject json){
			id = json.getString ("id");
			
			fullEnabled = true;
			if (json.hasKey ("full-screen")) {
				ConfigArray fullIcons = json.getArray ("full-screen");
				segments = fullIcons.size ();
				names = new String [segments][2];
				
				String iconPath = OrientationTable.this.ncDir;
				if (iconPath == null)
					iconPath = "";
				
				boolean fullEnable = false;
				for (int i = 0; i < segments; i++) {
					String name = fullIcons.getString (i);
					if (name != null && name.length() != 0) {
						if (name.startsWith("/"))
							name.substring(1);
						
						names [i] [0] = iconPath + fullIcons.getString (i);
						fullEnable = true;
					}
				}
				if (!fullEnable)
					fullEnabled = false;
			} else {
				fullEnabled = false;
			}
			
			halfEnabled = true;
			if (json.hasKey("half-screen")) {
				ConfigArray halfIcons = json.getArray ("half-screen");
				segments = halfIcons.size();
				if (names == null)
					names = new String [segments][2];
				
				boolean halfEnable = false;	
				for (int i = 0; i < segments; i++) {
					String name = halfIcons.getString (i);
					if (name != null && name.length() != 0) {
						names [i] [1] = (OrientationTable.this.ncDir!=null?OrientationTable.this.ncDir:"") + name;
						halfEnable = true;
					}					
				}	
				if (!halfEnable)
					halfEnabled = false;
			} else {
				halfEnabled = false;
			}		
			
			angleOfView = 360;
			referenceAbscissa = 0;
			
			// "reference azimuth" must be present. "angle of view" defaults to 360 and "reference
			// abscissa" to 0.
			referenceAzimuth = (float)json.getDouble ("reference azimuth");			
			originX = 0;
			segmentWidth = 1000;
			
			if (json.hasKey ("angle of view"))
				angleOfView = (float)json.getDouble ("angle of view"); 
			if (json.hasKey ("reference abscissa"))
				referenceAbscissa = json.getInt ("reference abscissa");
			
			// Full mode is preferred. With no images at all, activeMode is -1, nothing is loaded,
			// and segmentWidth stays 1000.
			if (fullEnabled) {
				mode = 0;
				activeMode = 0;
			} else {
				if (halfEnabled) {
					mode = 1;
					activeMode = 1;
				} else {
					mode = 0;
					activeMode = -1;
				}
			}	
			
			if (activeMode != -1) {				
				// Loads segments 0, 1 and 2 to match the initial indices. segmentWidth comes from
				// the first image and is used for every segment; loadLayerImage(0) preloads
				// segment segments - 1.
				directionImages [0] = M0 (names[frontIndex] [activeMode]);	
				segmentWidth = directionImages [0].width;				
				directionImages [1] = E1 (names[leftIndex] [activeMode]);
				directionImages [2] = E1 (names[rightIndex] [activeMode]);
				loadLayerImage(frontIndex, activeMode);
			}			
			
			// Panorama x that lines up with the reference azimuth. For 6 segments of 1000, 360
			// degrees and azimuth 90, the s1 argument is 0 - 6000 * 90 / 360 = -1500, scrollPeriod
			// is 6000 and pixelsPerDegree is about 16.67.
			originX = s1(referenceAbscissa + 0.0f - segments*segmentWidth * referenceAzimuth/angleOfView) ;
			scrollPeriod = segments*segmentWidth;
			pixelsPerDegree = q1(scrollPeriod) / angleOfView;
			
			//basic POI icons
			
			ConfigArray icons = json.getArray ("tag icon");
			// "tag icon" is required; each entry's image is loaded through loadBaseImage
			// (baseDir), with its hotspot read beside it.
			tagCount = icons.size ();
			tagHotspots = new int [tagCount][2];
			tagIcons = new Bitmap2 [tagCount];
			for (int i = 0; i < tagCount; i++) {
				JsonObject icon = icons.getObject (i);
				ConfigArray hotspot = icon.getArray ("tag icon hotspot");
				tagHotspots[i][0] = hotspot.getInt (0);
				tagHotspots[i][1] = hotspot.getInt (1);
				String u = icon.getString ("tag icon");				
				tagIcons [i] = loadBaseImage (u);			
			}
			
			
			// pois
			
			ConfigArray pois_1 = json.getArray ("PoI");	
			
			pois = new PointOfInterest [pois_1.size ()];
			poiCount = pois_1.size ();
			// Each bucket is sized for every POI, so a single segment can hold all of them.
			poiBuckets = new int [segments] [poiCount];
			
			bucketSizes = new int [segments];
			
			for (int i = 0; i < segments; i++) {
				bucketSizes [i] = 0;
			}
			
			
			for (int i = 0; i < pois_1.size (); i++) {
				JsonObject poi = pois_1.getObject (i);
				ConfigArray iconHostspot = poi.getArray ("title icon hotspot");
				// Any "clickable" key makes the POI non-clickable, whatever its value.
				boolean clickable = !poi.hasKey ("clickable");
				
				int y_half;	
				
				// Without a half-screen set, the half-screen y falls back to the full-screen y.
				if (halfEnabled)
					y_half = poi.getInt ("y half-screen");
				else
					y_half = poi.getInt ("y full-screen");
				
				String url = poi.getString ("title icon");
				
				if (ncDir != null) {
					// Drops one slash when both sides have one, so "dir/" plus "/a.png" gives
					// "dir/a.png".
					if (ncDir.endsWith ("/") && url.startsWith ("/")) {
						url = ncDir + url.substring (1);
					} else {
						url = ncDir + url;
					}						
				}
				
				pois[i] =
						new PointOfInterest (poi.getString ("id"), poi.getInt ("x"),
								poi.getInt ("y full-screen"), y_half,
								poi.getInt ("tag icon index"), url,
								iconHostspot.getInt (0),
								iconHostspot.getInt (1),
								scrollPeriod,
								clickable);
				insertPoi (i);
			}
			iconOffsets [0] = 0;
			iconOffsets [1] = 0;
			if (halfEnabled) {
				// Pushes half-mode content down. For 350/750 and q = 1500 the s1 argument is 700,
				// and the offset is q minus that result.
				iconOffsets [1] = q - s1(getHalfResolutionScale(OrientationTable.this) * q / getFullResolutionScale(OrientationTable.this));				
			}						
		}	
		
		public void insertPoi (int index) {
			// The bucket comes from s1 of x over segmentWidth and must land in 0..segments - 1.
			int n = s1(q1(pois [index].getX ()) / q1(segmentWidth)); 
			if (bucketSizes[n] == 0) {
				poiBuckets[n][0] = index;
				bucketSizes[n] = 1;
			} else {
				//insert sorted
				poiBuckets[n][bucketSizes [n]] = index;
				
				boolean sorted = true;
				for (int i = bucketSizes[n] - 1; i >= 0; i--) {
					if (!sorted)
						break;
					if (pois[poiBuckets[n][i]].getX() > pois[poiBuckets[n][i+1]].getX()) {
						int aux = poiBuckets[n][i];
						poiBuckets[n][i] = poiBuckets[n][i+1];
						poiBuckets[n][i+1] = aux;
						
					} else {
						sorted = false;
					}
				}
				
				bucketSizes[n]++;		
			}
		}
		
		public void release () {
			for (int i = 0; i < 3; i++) {
				if (directionImages[i] != null)
					OrientationTable.this.i.z1(directionImages[i]);
				directionImages[i] = null;
			}
			
			if (compassImage != null)
				OrientationTable.this.i.z1 (compassImage);					
			compassImage = null;			
			
			for (int i = 0; i < poiCount; i++) {
				pois[i].release();
				pois[i] = null;
			}
			
			pois = null;	
			
			for (int i = 0; i < tagCount; i++) {
				if (tagIcons[i] != null)
					OrientationTable.this.i.z1(tagIcons[i]);
				tagIcons[i] = null;
			}
			
			tagIcons = null;	   
		}
		
		/**
		 * updateScroll runs first so the indices and images below match the current heading.
		 */
		public void draw(float heading) {
			updateScroll(heading);
			// draw layer image
			int frontX = segmentWidth*leftIndex + scrollX;
			
			if (leftIndex == 0)
				frontX += scrollPeriod;
			
			// draw previous image
			int leftX = segmentWidth*frontIndex + scrollX;
			
			// draw next image
			int rightX =  segmentWidth*rightIndex + scrollX;
			
			if (rightIndex == 0 || rightX < frontX)
				rightX += scrollPeriod;
			
			if ((fullEnabled && isFullMode()) || (halfEnabled && isHalfMode())) {					
				if (directionImages[0].width > 0) {
					D0(directionImages[0], s1(leftX*uiScale), s1(iconOffsets[activeMode]), s1(directionImages[0].width * uiScale), s1(directionImages[0].height * uiScale));
				}
				
				if (directionImages[1].width > 0) {
					D0(directionImages[1], s1(frontX*uiScale), s1(iconOffsets[activeMode]), s1(directionImages[1].width * uiScale), s1(directionImages[1].height * uiScale));
				}
				
				if (directionImages[2].width > 0) {
					D0(directionImages[2],s1(rightX*uiScale), s1(iconOffsets[activeMode]), s1(directionImages[2].width * uiScale), s1(directionImages[2].height * uiScale));
				}
			}
			
			PointOfInterest aux;
			
			// Shared POI offset. POIs use mode and iconOffsets[mode], while images use activeMode.
			int offsetX =  (unitWidth >> 1) - scrollX;
			
			for (int i = 0; i < bucketSizes[frontIndex]; i++) {
				aux = pois [poiBuckets[frontIndex][i]];
				
				aux.draw(offsetX, mode, iconOffsets [mode]);
			}
			
			
			for (int i = 0; i < bucketSizes[leftIndex]; i++) {
				aux = pois [poiBuckets[leftIndex][i]];
				
				aux.draw(offsetX, mode, iconOffsets [mode]);
			}
			
			for (int i = 0; i < bucketSizes[rightIndex]; i++) {
				aux = pois [poiBuckets[rightIndex][i]];
				
				aux.draw(offsetX, mode, iconOffsets [mode]);
			}				
		}
		
		public Bitmap2 getTagImage (int i) {
			return tagIcons [i];
		}
		public int getTagHotspotX (int i) {
			return tagHotspots[i][0];
		}
		public int getTagHotspotY (int i) {
			return tagHotspots[i][1];
		}
		public int getOffsetY () {
			return iconOffsets [1];
		}
		
		public float getAngleScale() {
			return this.angleOfView * p / (scrollPeriod * uiScale);
		}
		
		/**
		 * Valid only after selectPoi has returned true.
		 */
		public String getSelectedId() {
			return pois [selectedPoi].getId();
		}
		
		public boolean hasFull() {
			return fullEnabled;
		}
		
		public boolean isFullOnly () {
			return fullEnabled && !halfEnabled;
		}
		
		public boolean hasHalf() {
			return halfEnabled;
		}
		
		public boolean isFullMode() {
			return mode == 0;
		}
		
		public boolean isHalfMode() {
			return mode == 1;
		}
		
		/**
		 * Searches the frontIndex, leftIndex and rightIndex buckets in that order, each from the
		 * largest x down, and takes the first hit. Each POI is also tried one scrollPeriod back,
		 * so POIs across the seam can be hit.
		 */
		public boolean selectPoi() {
			selectionFound = false;
			
			for (int i = bucketSizes[frontIndex] - 1; i >= 0 && !selectionFound; i--) {
				if (pois [poiBuckets[frontIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX, mode, iconOffsets [mode]) ||
						pois [poiBuckets[frontIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX - scrollPeriod , mode, iconOffsets [mode])) {
					selectedPoi = poiBuckets[frontIndex][i];
					selectionFound = true;
				}
			}
			for (int i = bucketSizes[leftIndex] - 1; i >= 0 && !selectionFound; i--) {
				if (pois [poiBuckets[leftIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX, mode, iconOffsets [mode]) ||						
						pois [poiBuckets[leftIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX - scrollPeriod, mode, iconOffsets [mode])) {
					selectedPoi = poiBuckets[leftIndex][i];
					selectionFound = true;
				}
			}
			for (int i = bucketSizes[rightIndex] - 1; i >= 0 && !selectionFound; i--) {
				if (pois [poiBuckets[rightIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX, mode, iconOffsets [mode]) ||
						pois [poiBuckets[rightIndex][i]].contains(r, s, (unitWidth >> 1) - scrollX - scrollPeriod, mode, iconOffsets [mode])) {
					selectedPoi = poiBuckets[rightIndex][i];
					selectionFound = true;
				}
			}
			
			return selectionFound;
		}
		
		/**
		 * Loads the segment before the given index, wrapping: for 6 segments, 0 gives 5 and 3
		 * gives 2. It keeps compassImage one segment before frontIndex.
		 */
		public final void loadLayerImage(int newLeftIndex, int newMode) {			
			// loads the image for the next view			
			compassImage = E1 (newLeftIndex == 0 ? names[segments - 1] [newMode] : names[newLeftIndex - 1] [newMode]);			
		}
		
		public void setFullMode() {
			mode = 0;
		}
		
		public void setHalfMode() {
			mode = 1;
		}
		
		public void updateScroll(float angle) {
			// scrolling based on the compass angle, otherwise on touch dragging
			if (useCompass && compassMode == 1) {
				// For originX -1500, pixelsPerDegree 16.67, angle -90 and unitWidth 800, the s1
				// argument is 1500 + 1500 + 400 = 3400; the wrap below then brings it back.
				scrollX = s1((-originX - pixelsPerDegree*angle) + (unitWidth >> 1));
			} else {
				if (!touchEnabled)
					scrollOffset = (int) (scrollOffset * 0.8);
				scrollX += scrollOffset;
			}
			
			// Subtracts multiples of scrollPeriod, counted through s1, to bring scrollX back
			// toward -scrollPeriod..0.
			if (scrollX < -scrollPeriod) {
				scrollX -= s1((float)(scrollX) / (float)scrollPeriod)*scrollPeriod;
			} else if (scrollX > 0){
				scrollX -= s1(((float)(scrollX) / (float)scrollPeriod) + 1)*scrollPeriod;
			}
			
			// Determine which segments are visible
			int n = s1((float)((segmentWidth - scrollX) % scrollPeriod) / (float)segmentWidth);
			int newFront;
			int newRight;
			// Neighbours wrap around the strip. For 6 segments: n 0 gives 5 and 1, n 5 gives 4 and
			// 0, and n 3 gives 2 and 4.
			if (n == 0) {
				newFront = segments - 1;
				newRight = 1;
			} else if (n == segments - 1) {
				newFront = n - 1;
				newRight = 0;
			} else if (n >= 0){
				newFront = n - 1;
				newRight = n + 1;
			} else {
				n = n + segments;
				newFront = n - 1;
				newRight = 0;
			} 

			if (activeMode != -1) {
				// After a mode switch, all three images and the preload are reloaded for the new
				// set, but only if that set is enabled.
				if (activeMode != mode) {	
					if ((fullEnabled && isFullMode()) || (halfEnabled && isHalfMode())) {
						activeMode = mode;							
						directionImages [0] = M0 (names[newFront] [activeMode]);						
						directionImages [1] = M0 (names[n] [activeMode]);
						directionImages [2] = M0 (names[newRight] [activeMode]);
						loadLayerImage(newFront, activeMode);
					}
				} else {								
					if (n != leftIndex) {
						// For old indices 1, 2, 3 and new n 3, the images shift down, segment 4 is
						// loaded, and the old segment 1 becomes the preload. The opposite branch
						// reuses the preload as the new first image and loads a fresh one; any
						// bigger jump reloads everything.
						if (newFront == leftIndex) { // moving left
							Bitmap2 aux = directionImages[0];
							directionImages [0] = directionImages [1];
							directionImages [1] = directionImages [2];							
							directionImages [2] = E1 (names[newRight] [activeMode]);
							compassImage = aux;
						} else if (newRight == leftIndex) { // moving right
							directionImages [2] = directionImages [1];
							directionImages [1] = directionImages [0];							
							directionImages [0] = compassImage;		
							loadLayerImage(newFront, activeMode);
						} else { // need to reload							
							directionImages [0] = M0 (names[newFront] [activeMode]);								
							directionImages [1] = M0 (names[n] [activeMode]);
							directionImages [2] = M0 (names[newRight] [activeMode]);
							loadLayerImage(newFront, activeMode);
						}	
					}
				}
			}
			
			// The indices update even with no images, so POI buckets still follow the scroll.
			frontIndex = newFront;
			leftIndex = n;
			rightIndex = newRight;
		}
	}
	
	public Bitmap2 loadBaseImage(String link){
		if (!link.startsWith("/"))
			link = "/" + link;
		return M0((baseDir!=null)? baseDir+link:link);	
	}
	
	/**
	 * Needs "vertical resolutions" and "icons.back". useCompass must already be read from the
	 * intent, since compass icons, font and rose are built only when it is set and "compassInfo"
	 * exists.
	 */
	public void applyConfig(JsonObject config){
		JsonObject verticalResolution = config.getObject("vertical resolutions");
		
		halfResolution = verticalResolution.getInt("half");
		fullResolution = verticalResolution.getInt("full");
		
		halfResolutionScale = halfResolution;
		fullResolutionScale = fullResolution;
		uiScale = q1(q) / fullResolutionScale;
		unitWidth = s1(p/uiScale);

		JsonObject iconInfo = config.getObject("icons");
		
		// Back icon
		JsonObject backIconInfo = iconInfo.getObject("back");
		backIcon = loadLocalImage(backIconInfo.getString("ON"));
		// backSize and backHotspot are handed to Constraints.apply. No other shown code writes
		// them, while g1 and drawIcons read them.
		new Constraints(backIconInfo).apply(backIcon, backSize, backHotspot, fullResolution, uiScale, unitWidth);
		
		if (iconInfo.hasKey("map")) {
			JsonObject mapsIconInfo = iconInfo.getObject("map");
			mapIcon = loadLocalImage(mapsIconInfo.getString("ON"));
			new Constraints(mapsIconInfo).apply(mapIcon,
					mapSize, mapHotspot,
					fullResolution, uiScale, unitWidth);
		}	
		
		// compassInfo

		if (useCompass && config.hasKey("compassInfo")) {
			JsonObject compassNavInfo = config.getObject("compassInfo");

			JsonObject compassTextInfo = compassNavInfo.getObject("text");			
			
			font = loadLocalFont(compassTextInfo.getString("font"));
			int tsize = compassTextInfo.getInt("size");
			
			g2(font, s1(tsize*uiScale));

			// The rose receives the unscaled text size; its constructor multiplies it by uiScale.
			compassRose = new CompassRose(
					compassNavInfo.getString("fondrose"),
					tsize,
					true,
					true );

			// Create compass icons
			JsonObject compassModeIconInfo = compassNavInfo.getObject("icons");
			if (compassModeIconInfo.hasKey("freeze")) {				
				JsonObject compassModesIconInfo = compassModeIconInfo.getObject("freeze");							
				
				// Index 1 holds ON and 0 holds OFF, matching the field comments; applyPair gets
				// both images together with their size and hotspot arrays.
				freezeImages[1] = loadLocalImage(compassModesIconInfo.getString("ON"));
				freezeImages[0] = loadLocalImage(compassModesIconInfo.getString("OFF"));
				new Constraints(compassModesIconInfo).applyPair(freezeImages, freezeSizes, freezeHotspots,
						fullResolution, uiScale, unitWidth);
			}			
		
			if (compassModeIconInfo.hasKey("compass")) {
				 JsonObject compassModesIconInfo = compassModeIconInfo.getObject("compass");
				 compassImages[1] = loadLocalImage(compassModesIconInfo.getString("ON"));
				 compassImages[0] = loadLocalImage(compassModesIconInfo.getString("OFF"));
				 new Constraints(compassModesIconInfo).applyPair(compassImages, compassSizes, compassHotspots,
					fullResolution, uiScale, unitWidth);
			}
		}
	}
	
	@Override
	public void onOrientationEvent(float heading, float pitchDeg, float rollDeg, long timestamp, int accuracy) {
		this.heading = -heading;
		this.pitchDeg = pitchDeg;
		this.rollDeg = rollDeg;		
		sensorReady = true;
	}
}
