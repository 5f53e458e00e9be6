/*
 * Shows the camera image with a stored picture or animation laid over it, placed by the bearing
 * and elevation in its launch JSON, and hands a result back to the Activity that started it. H1
 * reads the intent extras and sizes the screen. It loads the icons and compass rose through t2 and
 * the picture data through s2, then starts an OrientationSensor whose callback y updates heading,
 * pitch and roll. Each f0 call first runs a short blank intro that starts the camera, then calls
 * drawScene, which places the picture from heading minus azimuth and pitch minus siteAngle. g1
 * hit-tests (r, s) against the icons and the picture, and t1 frees the images, the camera and the
 * sensor.
 */
package com.briravio.android.timemachine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import app.camera.CameraCapture;
import app.camera.OrientationSensor;
import layout.Constraints;
import graphics.Bitmap2;
import graphics.Font;
import json.JsonArray;
import json.JsonObject;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Arrays;

import processing.core.PApplet;

public class TM_Haircross extends PApplet implements CameraCapture.OnSnapshotListener, CameraCapture.CameraEventListener, OrientationSensor.OrientationListener {

	/**
	 * Read from the "roll" key in s2; when true, drawScene passes roll converted to radians to F1
	 * before drawing the picture.
	 */
	public boolean rollEnabled = false;
	public boolean haircrossEnabled = false;
	public boolean showImageWhenHorizontal = true;
	/**
	 * Replaced by camera.k / camera.l once the camera starts during the intro; drawScene uses it
	 * for the height of the camera image.
	 */
	public float aspectRatio = 1280f / 720f;
	/**
	 * Horizontal angle in degrees that spans longSide pixels; it sets degreesPerPixel, viewWidth
	 * and the span of the compass rose.
	 */
	public float viewAngle = 50f;
	/**
	 * Set in H1 as viewAngle / longSide, e.g. 50 / 1280 = 0.0390625 degrees per pixel.
	 */
	public float degreesPerPixel;
	public CompassRose compassRose;
	public float azimuth, siteAngle, fieldOfView;
	public float heading, pitch, roll;
	public String pictureId;
	public String linkUrl;
	public String localDir;
	public String baseDir;
	public String cacheDir;
	public String photoDir;
	public Font font;
	public CameraCapture camera;
	public Bitmap2 panorama;
	/**
	 * Where drawScene last placed the picture; g1 treats it as the centre of the picture for its
	 * tap test. s2 sets it to (-500, -500) so that the centre starts off-screen.
	 */
	public int[] panoramaOffset = new int[2];
	public Bitmap2 horizontalImage;
	public int horizontalHeight;
	public int horizontalWidth;
	public boolean hasHorizontal = false;
	public boolean hasAnimation = false;

	// Manage animation
	public JsonArray animationFrames;
	/**
	 * The frames form a two-slot ring: frame n is always read from slot n % 2.
	 */
	public final int bufferCount = 2;
	public Bitmap2[] frameImages;
	public int frameCounter = 0;
	public boolean pausing = false;
	public int startMillis;
	/**
	 * Before pausing becomes true, frame 0 stays on screen for this long after the picture first
	 * comes near the centre.
	 */
	public final int holdMillis = 1000; // duration to hold the frame zero in milliseconds
	public boolean holdStarted = false;
	public boolean animationDone = false;
	public String animationDir;

	public int[] arrowLeftPos = new int[2]; // arrowLeftPos[0] - x,
												// arrowLeftPos[1] - y
	public int[] arrowRightPos = new int[2]; // arrowRightPos[0] - x,
												// arrowRightPos[1] - y
	public int[] arrowUpPos = new int[2]; // arrowUpPos[0] - x,
												// arrowUpPos[1] - y
	public int[] arrowDownPos = new int[2]; // arrowDownPos[0] - x,
													// arrowDownPos[1] - y
	public int[] arrowLeftSize = new int[2]; // arrowLeftSize[0] - width,
												// arrowLeftSize[1] - height
	public int[] arrowRightSize = new int[2]; // arrowRightSize[0] - width,
												// arrowRightSize[1] - height
	public int[] arrowUpSize = new int[2]; // arrowUpSize[0] - width,
												// arrowUpSize[1] - height
	public int[] arrowDownSize = new int[2]; // arrowDownSize[0] - width,
												// arrowDownSize[1] - height
	public Bitmap2 arrowLeftImage, arrowRightImage, arrowUpImage, arrowDownImage;
	/**
	 * For introFrames calls, f0 only calls H(0); the camera is started halfway through, at call
	 * introFrames >> 1.
	 */
	public int introFrames = 10; // Number of blank intro frames
	public int introCounter = 0;
	public boolean introRunning = true;
	/**
	 * Index 0 holds the "OFF" image and index 1 the "ON" image; frameIndex selects one of them,
	 * and mode selects from compassImages in the same way.
	 */
	public Bitmap2[] freezeImages = new Bitmap2[2];
	public Bitmap2[] compassImages = new Bitmap2[2];
	public int[][] freezePos = new int[2][2];
	public int[][] freezeSize = new int[2][2];
	public int[][] compassPos = new int[2][2];
	public int[][] compassSize = new int[2][2];
	public int[] backPos = new int[2];
	public int[] backSize = new int[2];
	public int[] locatePos = new int[2];
	public int[] locateSize = new int[2];
	public String locateUrl = null;
	public Bitmap2 locateImage;
	public Bitmap2 backImage;

	public boolean photoTaken = false;
	public OrientationSensor sensorMonitor;
	public boolean stopRequested = false;
	public int longSide;
	public int shortSide;
	public boolean landscape;
	public Bitmap2 frozenFrame;
	public SensorManager sensorManager = null;
	public int captureTimeout = 3000;
	public float tapTolerance = 5;
	public int pendingCount = 0;
	/**
	 * 1 places the picture by compass bearing and draws the arrows and rose; 0 draws it at a fixed
	 * spot. The compass icon switches between the two.
	 */
	public int mode;
	public int viewWidth;
	public int viewHeight;
	public boolean showHorizontal = false;
	/**
	 * 0 until a capture succeeds in g1, which sets it to 1 so the "ON" freeze image is shown.
	 */
	public int frameIndex;

	@Override
	public void H1() {
		// Initialize the camera
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int shape = classifyOrientation(display);
		int rotation = display.getRotation();
		// Display rotation is measured from the device's natural orientation, so this is true
		// exactly when the natural orientation is landscape; a square display gives false.
		landscape = shape == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0 || shape == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180 || shape == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90
				|| shape == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270;
		// The larger of p and q becomes longSide and the smaller shortSide, so layout math always
		// assumes a landscape-shaped canvas.
		camera = new CameraCapture(this, 1280, 720, 15);

		// Keep the longest side of the screen as the width
		longSide = p;
		shortSide = q;
		if (shortSide>p) {
			shortSide = p;
			longSide = q;
		}
		H(0);
		E0(3);
		// Directory extras must be read before t2 and s2 run, because every loader prefixes its
		// path with these fields.
		Intent appIntent = getIntent();
		if (appIntent != null && appIntent.hasExtra("baseDir")){
			baseDir = appIntent.getExtras().getString("baseDir");
		}
		if (appIntent != null && appIntent.hasExtra("cacheDir")){
			cacheDir = appIntent.getExtras().getString("cacheDir");
		}
		if (appIntent != null && appIntent.hasExtra("ncDir")){
			photoDir = appIntent.getExtras().getString("ncDir");
		}
		if (appIntent != null && appIntent.hasExtra("lfDir")){
			localDir = appIntent.getExtras().getString("lfDir");
		}
		if (appIntent != null && appIntent.hasExtra("photoPrefix")){
			camera.s0(appIntent.getExtras().getString("photoPrefix"));
		}
		String infoJSON = null;
		if (appIntent != null && appIntent.hasExtra("json")){
			infoJSON = appIntent.getExtras().getString("json");
		}
		// Without the picture JSON there is nothing to show, so the Activity ends with result 2005
		// before any sensor is started.
		if (infoJSON==null){
			setResult(2005);
			finish();
			return;
		}
		String compassJSON = null;
		if (appIntent != null && appIntent.hasExtra("TimeMachine.json")){
			compassJSON = appIntent.getExtras().getString("TimeMachine.json");
		}
		// Use the default JSON content when none is given
		if (compassJSON==null){
			compassJSON = "{"
					+"\"reference screen\":{"
					+"\"width\":1280,"
					+"\"height\":750"
					+"},"
					+"\"compassInfo\":{"
					+"\"icons\":{"
					+"\"compass\":{"
					+"\"ON\":\"CompassON.png\","
					+"\"OFF\":\"CompassOFF.png\","
					+"\"right\":10,"
					+"\"bottom\":10"
					+"},"
					+"\"freeze\":{"
					+"\"ON\":\"FreezeON.png\","
					+"\"OFF\":\"FreezeOFF.png\","
					+"\"right\":10,"
					+"\"top\":10"
					+"},"
					+"\"fleche-gauche\":{"
					+"\"ON\":\"fleche-gauche.png\","
					+"\"left\":50,"
					+"\"centerV\":0"
					+"},"
					+"\"fleche-droite\":{"
					+"\"ON\":\"fleche-droite.png\","
					+"\"right\":50,"
					+"\"centerV\":0"
					+"},"
					+"\"fleche-haut\":{"
					+"\"ON\":\"fleche-haut.png\","
					+"\"top\":50,"
					+"\"centerH\":0"
					+"},"
					+"\"fleche-bas\":{"
					+"\"ON\":\"fleche-bas.png\","
					+"\"bottom\":50,"
					+"\"centerH\":0"
					+"}"
					+"},"
					+"\"fondrose\":\"FondRose.png\","
					+"\"text\":{"
					+"\"font\":\"Roboto-Regular-48.vlw\","
					+"\"size\":48"
					+"}"
					+"},"
					+"\"icons\":{"
					+"\"back\":{"
					+"\"ON\":\"Back.png\","
					+"\"left\":20,"
					+"\"top\":30"

					+"}"
					+"}"
					+"}";
		}
		if (appIntent != null && appIntent.hasExtra("locateMeURL")){
			locateUrl = appIntent.getExtras().getString("locateMeURL");
		}

		// t2 must run before s2 and before the sensor starts. It builds compassRose and the icons,
		// which drawScene dereferences on every call once the intro ends.
		t2(JsonObject.o(compassJSON));
		s2(JsonObject.o(infoJSON));

		// Nautical and naval orientations
		//	    Bearing  = the horizontal angle measured with reference to a cardinal point
		//	                such as the sun, moon, compass needle or stars.
		//	    Azimuth  = the horizontal angle measured clockwise from a meridian (true, magnetic or grid).
		//	    Heading  = the horizontal angle measured clockwise from the ship's head.
		//	    Pitch    = a ship's angular movement about its transverse axis,
		//	                up or down by the forepart. Normally pitching does not continue
		//	                for more than one or two oscillations in one direction.
		//	    Trim     = a floating condition, referring to whether a vessel floats level
		//	                or on an even keel, or whether it floats lower at one end
		//	                (by the head or stern) than the other.
		//	    Plunging = the angular movement of a ship about its transverse axis,
		//	                up or down by the stern. Like pitching it does not normally continue
		//	                for more than one or two oscillations in one direction.

		degreesPerPixel = viewAngle / (longSide + 0f);
		// Start in compass mode with the "OFF" freeze image.
		frameIndex = 0;
		mode = 1;
		T1(8);
		R1(0,137,72);
		o0(0,137,72);
		// Add the sensor monitor
		sensorMonitor =  new OrientationSensor(this,(SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE));
		// The sensor starts last, so y never updates heading, pitch or roll before the layout and
		// images exist.
		sensorMonitor.c();
	}

	/**
	 * Compares the display's width and height; equal sides give ORIENTATION_SQUARE.
	 */
	public int classifyOrientation(Display display) {
		if (display.getWidth() == display.getHeight()) {
			return Configuration.ORIENTATION_SQUARE;
		}
		if (display.getWidth() < display.getHeight()) {
			return Configuration.ORIENTATION_PORTRAIT;
		}
		return Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean U1(int keyCode, KeyEvent event) {
		// Let the home, menu and search keys through to the default handling
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)
			return super.U1(keyCode, event);
		// Back ends the Activity with result 2005. Keys other than back, menu, home and search
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2005);
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void f0() {
		// Trace with introFrames = 10: calls 0 to 9 call H(0), and call 5 also starts the camera.
		// Call 10 clears introRunning, and the next call draws the scene.
		if (introRunning){
			if (introCounter<introFrames) {
				H(0);
			}	else
				introRunning = false;
			if (introCounter==introFrames>>1){
				// Start the camera
				if (camera!=null) {
					// If camera.t0() fails, the method returns before introCounter++, so the same
					// call index retries the start on the next call.
					if (!camera.t0()) return;
					else aspectRatio = camera.k/(camera.l+0f);
				}
			}
			introCounter++;
			return;
		}
		// After a capture, only the frozen frame and the back and locate icons are drawn, and live
		// drawing stops.
		if (photoTaken){
			C0(frozenFrame, longSide>>1, shortSide>>1);
			D0(backImage, backPos[0], backPos[1], backSize[0], backSize[1]);
			if (locateImage!=null) D0(locateImage, locatePos[0], locatePos[1], locateSize[0], locateSize[1]);
			return;
		}
		// Adjust orientation
		if (pitch < -45){
			showHorizontal = true;
		} else {
			showHorizontal = false;
		}
		// Paint an image instead of the live camera feed, when necessary
		H(0);
		drawScene();
	}

	@Override
	public void g1() {
		// Deactivate camera?
		if (haircrossEnabled){
			// The freeze hit test is circular: its radius is half of freezeImages[0].k, e.g. 50
			// pixels for k = 100, compared by squared distance to avoid a square root.
			int halfSize = freezeImages[0].k>>1;
			int dharc = r - freezePos[0][0];
			int dvarc = s - freezePos[0][1];
			if ( dharc * dharc + dvarc * dvarc < halfSize*halfSize ) {
				// A successful camera.h0() copies the current camera image into frozenFrame, which
				// f0 then shows. On failure the camera is restarted and the "OFF" icon is shown.
				if (camera.h0()) {
					frozenFrame = W(camera.k, camera.l, RGB);
					frozenFrame.q(camera, 0, 0, camera.k, camera.l, 0, 0, camera.k, camera.l);
					photoTaken = true;
					camera.n0();
					frameIndex = 1;
				} else {
					camera.t0();
					frameIndex = 0;
				}
			} else {
				int halfSizeM = compassImages[0].k>>1;
				int dharcM = r - compassPos[0][0];
				int dvarcM = s - compassPos[0][1];
				// A tap inside the compass icon's circle flips mode between 1 and 0.
				if ( dharcM * dharcM + dvarcM * dvarcM < halfSizeM*halfSizeM)
					mode = (mode + 1) % 2;
			}	
		}
		// Return to the previous Activity
		if (PApplet.A(r - backPos[0]) < backSize[0] && PApplet.A(s - backPos[1]) < backSize[1]){
			setResult(2005);
			finish();
		}
		if (locateImage!=null) {
			if (PApplet.A(r - locatePos[0]) < locateSize[0] && PApplet.A(s - locatePos[1]) < locateSize[1]){
				Intent reply = new Intent();
				reply.putExtra("targetIFOI", locateUrl);
				setResult(RESULT_OK, reply);
				finish();
			}
		}
		// Return to the previous Activity when the view is tapped, with its link if any
		if (PApplet.A(r - panoramaOffset[0]) < viewWidth/2 && PApplet.A(s - panoramaOffset[1]) < viewHeight/2){
			// A non-empty linkUrl is returned with RESULT_OK under "targetIFOI"; otherwise the
			// result is 2005.
			if (linkUrl!=null && linkUrl.length()!=0) {
				Intent reply = new Intent();
				reply.putExtra("targetIFOI", linkUrl);
				setResult(RESULT_OK, reply);
			} else {
				setResult(2005);
			}
			finish();
		}
	}

	public void drawScene() {
		
		// Define the current visibility zone
		float centerAngle = heading - azimuth;
		float centerSiteAngle = pitch - siteAngle;
		float half = viewAngle * 0.5F;
		// Scales half the view angle by the picture's aspect, e.g. viewHeight 360, viewWidth 640
		// and half 25 give 14.0625 degrees.
		float verticalFov = (viewHeight+0f)*half/(viewWidth+0f); 
		
		if (centerAngle > 180) centerAngle -= 360;
		else if (centerAngle < -180) centerAngle += 360;
		if (showHorizontal && showImageWhenHorizontal) {
			// Draw first an image for the current direction
			Bitmap2 horImage = horizontalImage;
			// Falls back to the panorama when the JSON gave no horizontal picture; only the
			// horizontal image uses its fitted size.
			if (horImage==null) horImage = panorama;
			D0(horImage, longSide >> 1, shortSide >> 1, horImage == horizontalImage ? horizontalWidth : longSide, horImage == horizontalImage ? horizontalHeight : shortSide);
		} else {
			D0(camera, longSide >> 1, shortSide >> 1, longSide, PApplet.s1(longSide/aspectRatio));
			// Draw next the visible fraction of the panorama
			if (mode == 1) {
				// Beyond this bound the picture is skipped entirely; the arrows below still point
				// toward it.
				if (PApplet.z(centerAngle) < viewAngle + fieldOfView) {
					// Find the place for the panorama
					panoramaOffset[0] = PApplet.s1(longSide/2 - (centerAngle/degreesPerPixel));
					panoramaOffset[1] = PApplet.s1(shortSide/2 + (centerSiteAngle/degreesPerPixel));
					z1();
					l2(panoramaOffset[0], panoramaOffset[1]);					
					if (rollEnabled) F1(roll * PI / 180);
					if (hasAnimation) {
						if (!animationDone) {
							// Once pausing is true, each call draws the frame in slot frameCounter
							// % 2, refills that slot with the frame two ahead and advances.
							// Reaching the last frame sets animationDone, after which no animation
							// frame is drawn.
							if (pausing) {
								// Play the animation frame by frame
								if (frameImages[frameCounter % bufferCount] != null) {
									D0(frameImages[frameCounter % bufferCount],0, 0, viewWidth, viewHeight);
								}
								preloadNextFrame();
								frameCounter++;
								if (frameCounter >= animationFrames.size()) {
									animationDone = true; 
								}
							} else {
								D0(frameImages[0],0, 0, viewWidth, viewHeight);
								if (!holdStarted) {
									// The hold starts only once the picture is within half the
									// view angle. After holdMillis of S0() time have passed,
									// pausing turns true and playback begins.
									if (PApplet.z(centerAngle) < viewAngle*0.5f) {
										holdStarted = true;
										pausing = false;
										startMillis = S0();
									}
								} else if (S0() - startMillis > holdMillis) {
									pausing = true;
								}									
							}
						} 
					} else {
						D0(panorama, 0, 0, viewWidth, viewHeight);
					}
					u1();
				}
			} else {
				if (hasAnimation){
					D0(frameImages[0],0, 0, viewWidth, viewHeight);
				} else {
					if (panorama != null)
						D0(panorama, j >> 1, k >> 1, viewWidth, viewHeight);
				}
			}
			if (haircrossEnabled){
				// Draw a cross grid
				T1(8);
				R1(0,137,72);
				o0(0,137,72);
				int xm = longSide >> 1;
				int ym = shortSide >> 1;
				// Because - and + bind tighter than >>, these are (longSide - viewWidth) / 2 and
				// so on. For example, 1280 and 640 give a box from x 320 to 960, with midlines
				// running from the screen edges to the box.
				K0(longSide - viewWidth >> 1, shortSide - viewHeight >> 1, longSide + viewWidth >> 1, shortSide - viewHeight >> 1);
				K0(longSide + viewWidth >> 1, shortSide - viewHeight >> 1, longSide + viewWidth >> 1, shortSide + viewHeight >> 1);
				K0(longSide - viewWidth >> 1, shortSide - viewHeight >> 1, longSide - viewWidth >> 1, shortSide + viewHeight >> 1);
				K0(longSide - viewWidth >> 1, shortSide + viewHeight >> 1, longSide + viewWidth >> 1, shortSide + viewHeight >> 1);
				K0(xm, 0, xm, shortSide - viewHeight >> 1);
				K0(xm, shortSide, xm, shortSide + viewHeight >> 1);
				K0(0, ym, longSide - viewWidth >> 1, ym);
				K0(longSide, ym, longSide + viewWidth >> 1, ym);
			}
		}
		// Draw the arrows
		if (mode == 1) {
			// A positive centerAngle larger than half the view angle shows the left arrow, and a
			// negative one shows the right arrow. Vertically, the verticalFov limits choose the
			// down or up arrow.
			if (centerAngle > half) {
				D0(arrowLeftImage, arrowLeftPos[0], arrowLeftPos[1], arrowLeftSize[0], arrowLeftSize[1]);
			} else if (centerAngle < -half) {
				D0(arrowRightImage, arrowRightPos[0], arrowRightPos[1], arrowRightSize[0], arrowRightSize[1]);
			}
		}
		if (centerSiteAngle > verticalFov) {
			D0(arrowDownImage, arrowDownPos[0], arrowDownPos[1], arrowDownSize[0], arrowDownSize[1]);
		} else if (centerSiteAngle < -verticalFov) {
			D0(arrowUpImage, arrowUpPos[0], arrowUpPos[1], arrowUpSize[0], arrowUpSize[1]);
		}
		// Draw the associated icons
		if (haircrossEnabled){
			// The freeze icon is hidden while the horizontal image is shown.
			if (!showHorizontal)
				D0(freezeImages[frameIndex], freezePos[frameIndex][0], freezePos[frameIndex][1], freezeSize[frameIndex][0], freezeSize[frameIndex][1]);
			D0(compassImages[mode], compassPos[mode][0], compassPos[mode][1], compassSize[mode][0], compassSize[mode][1]);
		}
		D0(backImage, backPos[0], backPos[1], backSize[0], backSize[1]);
		if (locateImage!=null) D0(locateImage, locatePos[0], locatePos[1], locateSize[0], locateSize[1]);
		if (mode == 1) {
			// Draw the compass rose
			compassRose.drawRose(heading);
		}
	}

	public void loadAnimationFrames() {
		// Load the buffer with the two first frames
		for (int ik = 0; ik<bufferCount;ik++) {
			// Slots 0 and 1 get frames 0 and 1, so an animation needs at least bufferCount frames.
			// viewHeight then follows frame 0's l / k ratio and replaces the panorama's.
			frameImages[ik] = loadCachedImage(animationFrames.b(ik));
		}
		viewHeight = PApplet.s1(viewWidth*frameImages[0].l/frameImages[0].k);
	}

	public void preloadNextFrame() {
		// Frames from size - bufferCount onward are already in the ring. For example, with 5
		// frames, counters 0, 1 and 2 load frames 2, 3 and 4, and counter 3 loads nothing.
		int nfc = animationFrames.size()-bufferCount;
		if (frameCounter < nfc){
			int uc = frameCounter%bufferCount;
			// The slot just drawn is released before reuse, so only bufferCount frames are held at
			// once.
			if (frameImages[uc] != null) i.z1(frameImages[uc]);
			frameImages[uc]=null;
			frameImages[uc] = loadCachedImage(animationFrames.b(frameCounter+bufferCount));
		}
	}
	// Check the content of the data transfer object
	public void s2(JsonObject disctok) {
		if (disctok.j("roll")) rollEnabled = disctok.c("roll"); // true or false
		if (disctok.j("haircross")) haircrossEnabled = disctok.c("haircross");// true or false
		if (disctok.j("showImageWhenH")) showImageWhenHorizontal = disctok.c("showImageWhenH");// true or false
		pictureId = disctok.i("id");
		azimuth = (float) disctok.d("azimuth");
		siteAngle = (float) disctok.d("site");
		fieldOfView = (float) disctok.d("field of view");
		// Width in pixels for the picture's field of view. For example, 25 degrees on a 1280 pixel
		// side with viewAngle 50 gives 640 before s1.
		viewWidth = s1(fieldOfView * longSide / viewAngle);
		if (disctok.j("picture")) {
			panorama = loadPhotoImage(disctok.i("picture"));
			viewHeight = s1(viewWidth * panorama.l / panorama.k);
		}
		panoramaOffset[0] = -500;
		panoramaOffset[1] = -500;
		linkUrl = disctok.i("link");
		if (disctok.j("horizontal picture")) {
			horizontalImage = loadPhotoImage(disctok.i("horizontal picture"));
			hasHorizontal = true;
			// Cross-multiplication compares the image's k / l ratio with the screen's j / k ratio.
			// For example, 2000 x 1000 on 1280 x 720 gives 1,440,000 > 1,280,000, so the width
			// becomes 1280 and the height 640.
			if (( horizontalImage.k*k) > (horizontalImage.l*j)) {
				horizontalWidth = j;
				horizontalHeight = PApplet.s1((j * horizontalImage.l ) / PApplet.q1(horizontalImage.k));
			} else {
				horizontalHeight = k;
				horizontalWidth = PApplet.s1((k * horizontalImage.k ) / PApplet.q1(horizontalImage.l));
			}
		}
		if (disctok.j("animation")){
			animationDir = disctok.i("animation");
			animationFrames = new JsonArray();
			File localFile = new File(cacheDir+animationDir);
			File[] files = localFile.listFiles();
			// File sorts by pathname in lexicographic order, which sets the playback order; only
			// regular .png files become frames.
			Arrays.sort(files);
			for (int i=0;i<files.length;i++){
				if (files[i].isFile() && files[i].getName().endsWith(".png")){
					animationFrames.a(animationDir+"/"+files[i].getName());
				}
				}
			hasAnimation= true;
			frameImages = new Bitmap2[bufferCount];
			frameCounter = 0;
			pausing = false;
			holdStarted = false;
			animationDone = false;
			loadAnimationFrames();
			// Runs only when an animation is given.
			t0(10);
		}
	}
	
	/**
	 * Draws a scrolling degree ruler across the top of the screen, centred on the current heading,
	 * with a bubble showing the rounded angle.
	 */
	public class CompassRose {
		public float angleSpan;
		public boolean showHeadingBox;
		public boolean showTicks;
		public Bitmap2 roseImage;
		public int roseSize;
		public int labelHalfSize;
		
		
		public CompassRose(String imageFileName, int roseSize, float startAngle, boolean showHeadingBox, boolean showTicks) {
			
			// The constructor's startAngle is the total angle span across longSide, not a starting
			// bearing; t2 passes viewAngle.
			this.angleSpan = startAngle;
			// Paint the bubble only if there should be a heading box to show
			this.showHeadingBox = showHeadingBox;
			this.showTicks = showTicks;
			// Label space is sized from the widest label "399°", plus one pixel.
			labelHalfSize = PApplet.s1(i2("399"+'\u00B0')*0.5f) + 1;
			roseImage = o(imageFileName);
			this.roseSize = roseSize;
		}
		
		public void release() {
			if (roseImage != null) i.z1(roseImage);
			roseImage = null;
		}	
		
		public void drawRose(float angle) {
			// Angle between 0 and 360
			while (angle < 0) {
				angle += 360;
			}
			while (angle > 360) {
				angle -= 360;
			}
			// First tick in angle range
			float minAngle = angle - angleSpan * 0.5f;
			// With longSide 1280 and angleSpan 50, the ruler uses 25.6 pixels per degree, so ticks
			// are 256 pixels apart.
			float pixelPerAngle = longSide / angleSpan;											// Number of pixels per angle
			// The first tick is a multiple of ten near minAngle. It can fall below 0 or, further
			// along the ruler, above 360. Such multiples of 90 get a red mark but no letter.
			int tick = PApplet.s1(minAngle * 0.1f ) * 10;												// Value of the first tick
			// Puts the tick at its distance from the centre. For example, angle 100 with tick 80
			// gives 640 - 512 = 128.
			int x0 = (longSide >> 1) - PApplet.s1((angle - PApplet.q1(tick)) * pixelPerAngle);		// X coordinate in pixels of the first tick
			int bubbleHalfSize = PApplet.s1(labelHalfSize+10f);
			int centerX = longSide >> 1;
			c2(CENTER, TOP);
			// Fond rose
			E0(0);
			D0(roseImage, 0, 0, longSide, roseImage.l);
			E0(3);
			if (showTicks) {
				// Paint a ruler that scrolls horizontally from right to left according to the compass angle, using three stroke weights for tick marks.
				for (int ik = 0, u = x0; u < longSide + 100; ik++, tick += 10, u = PApplet.s1(pixelPerAngle * 10 * ik) + x0) {
					if (tick % 90 == 0) {
						// Show the cardinal points in place of the values
						o0(255,0,0);
						T1(7);
						R1(255,0,0);
						K0(u,5,u,30);
						if (tick == 0)
							a2("N", u, 35f);
						else if (tick == 90)
							a2("E", u, 35f);
						else if (tick == 180)
							a2("S", u, 35f);
						else if (tick == 270)
							a2("W", u, 35f);
						else if (tick == 360)
							a2("N", u, 35f);
					}
					else {
						// Smaller ticks
						p0(0);
						S1(0);
						if (tick % 30 == 0) {
							// Major ticks
							T1(5);
							K0(u,5,u,30);
							a2(tick + "\u00B0", u, 35f);
						}
						else {
							// Minor ticks
							T1(2);
							K0(u,5,u,30);
						}
					}
				}
			}
			// Paint a central bubble that displays the precise alignment angle
			if (showHeadingBox) {
				p0(40);
				S1(20);
				T1(0);
				// The bubble is the label width plus 10 on each side and roseSize + 10 tall, with
				// a triangle pointing up at the centre line.
				C1(centerX-bubbleHalfSize, 25, bubbleHalfSize*2, roseSize+10, 5, 5, 5, 5);
				m2(centerX, 5, centerX-20, 25, centerX+20, 25);
				p0(255);
				a2(PApplet.s1(angle) + "\u00B0", longSide>>1, 35);
			}		
		}

	}

	// Load all images from the local directory.
	public void t2(JsonObject disctok) {
		JsonObject refscreenTok = disctok.h("reference screen");
		float refWidth = refscreenTok.e("width");
		float refHeight = refscreenTok.e("height");

		// The icon layout is scaled from the reference screen given in the JSON; imageWidth and
		// imageHeight are the screen size expressed in reference units.
		float scaleFactor = PApplet.T0((longSide / refWidth), (shortSide / refHeight));
		int imageWidth = PApplet.s1(PApplet.q1(longSide) / scaleFactor);
		int imageHeight = PApplet.s1(PApplet.q1(shortSide) / scaleFactor);
		JsonObject iconTok;

		// Load the icons first
		JsonObject iconsTok = disctok.h("icons");
		// Back: disc.icons["back"] disc.icons["back"]["ON"]
		iconTok = iconsTok.h("back");
		backImage = o(iconTok.i("ON"));
		// Constraints reads placement keys such as "left", "top" or "centerV" from the icon's
		// entry, and fills the size and position arrays that drawScene and g1 later use.
		new Constraints(iconTok,3).apply(backImage, backSize, backPos, imageHeight, scaleFactor, imageWidth);
		// Map: disc.icons["map"] disc.icons["map"]["ON"]
		if (iconsTok.j("map")){
			iconTok = iconsTok.h("map");
			locateImage = o(iconTok.i("ON"));
			new Constraints(iconTok,3).apply(locateImage, locateSize, locatePos, imageHeight, scaleFactor, imageWidth);
		}
		// Compass: disc.compassInfo["icons"]
		if (disctok.j("compassInfo")) {
			disctok = disctok.h("compassInfo");
			JsonObject textTok = disctok.h("text");
			font = loadFont(textTok.i("font"));
			int textSize = textTok.f("size");
			g2(font, textSize);
			c2(CENTER, CENTER);
			// The rose's label size doubles as its bubble height, and its span is viewAngle, so
			// the ruler matches the picture's degree scale.
			compassRose = new CompassRose(disctok.i("fondrose"), textSize, viewAngle, true, true);
			// Freeze button: disc.compassInfo.icons
			iconsTok = disctok.h("icons");
			if (iconsTok.j("freeze")) {
				iconTok = iconsTok.h("freeze");
				freezeImages[1] = o(iconTok.i("ON"));
				freezeImages[0] = o(iconTok.i("OFF"));
				// applyPair lays out the ON and OFF images together, filling both rows of
				// freezeSize and freezePos.
				new Constraints(iconTok,3).applyPair(freezeImages, freezeSize, freezePos, imageHeight, scaleFactor, imageWidth);
			}
			// Compass button: disc.compassInfo.icons.compass
			if (iconsTok.j("compass")) {
				iconTok = iconsTok.h("compass");
				compassImages[1] = o(iconTok.i("ON"));
				compassImages[0] = o(iconTok.i("OFF"));
				new Constraints(iconTok,3).applyPair(compassImages, compassSize, compassPos, imageHeight, scaleFactor, imageWidth);
			}
			// Arrows for navigation in each direction
			if (iconsTok.j("fleche-gauche")) {
				iconTok = iconsTok.h("fleche-gauche");
				arrowLeftImage = o(iconTok.i("ON"));
				new Constraints(iconTok,3).apply(arrowLeftImage, arrowLeftSize, arrowLeftPos, imageHeight, scaleFactor, imageWidth);
			}	
			if (iconsTok.j("fleche-droite")) {
				iconTok = iconsTok.h("fleche-droite");
				arrowRightImage = o(iconTok.i("ON"));
				new Constraints(iconTok,3).apply(arrowRightImage, arrowRightSize, arrowRightPos, imageHeight, scaleFactor, imageWidth);
			}		
			if (iconsTok.j("fleche-haut")) {
				iconTok = iconsTok.h("fleche-haut");
				arrowUpImage = o(iconTok.i("ON"));
				new Constraints(iconTok,3).apply(arrowUpImage, arrowUpSize, arrowUpPos, imageHeight, scaleFactor, imageWidth);
			}			
			if (iconsTok.j("fleche-bas")) {
				iconTok = iconsTok.h("fleche-bas");
				arrowDownImage = o(iconTok.i("ON"));
				new Constraints(iconTok,3).apply(arrowDownImage, arrowDownSize, arrowDownPos, imageHeight, scaleFactor, imageWidth);
			}
		}
	}


	@Override
	public void t1() {
		super.t1();
		// The camera is stopped and released before being dropped. Every image is released or
		// nulled so that t1 can run after a partial H1.
		if (camera!= null) {
			camera.u0();
			i.z1(camera);
			camera.r();
			camera = null;
		}
		if (sensorMonitor!=null){
			sensorMonitor.d();
			sensorMonitor.a();
		}
		sensorMonitor = null;
		if (panorama!=null) i.z1(panorama);
		panorama = null;
		if (horizontalImage!=null) i.z1(horizontalImage);
		horizontalImage = null;
		freezeImages[1] = null;
		freezeImages[0] = null;
		compassImages[1] = null;
		compassImages[0] = null;
		backImage = null;
		locateImage = null;
		arrowRightImage = null;
		arrowLeftImage = null;
		arrowUpImage = null;
		arrowDownImage = null;
		if (compassRose != null) compassRose.release();
		compassRose = null;
		// Releases whichever animation slots are still loaded.
		if (frameImages != null && frameImages.length != 0) {
			for (int ik=0;ik<frameImages.length;ik++) {
				if (frameImages[ik] != null) i.z1(frameImages[ik]);
				frameImages[ik] = null;
			}
			frameImages = null;
		}
		if (frozenFrame!=null) i.z1(frozenFrame);
		frozenFrame = null;
		d0();
		// Teardown always ends the Activity with result 2005, after any result set earlier.
		setResult(2005);
		finish();
	}

	public Bitmap2 loadCachedImage(String name) {
		// The directory is joined without a separator, so each directory extra needs its own
		// trailing separator. A null directory uses the name unchanged.
		return super.M0(cacheDir==null?name:(cacheDir+name));
	}
	
	public Bitmap2 o(String name) {
		return super.M0(localDir==null?name:(localDir+name));
	}
	
	public Bitmap2 loadPhotoImage(String name) {
		return super.M0(photoDir==null?name:(photoDir+name));
	}
	
	public Font loadFont(String fontName) {
		return super.L0(localDir==null?fontName:(localDir+fontName));
	}

	@Override
	public void h() {
		camera.k0();
	}

	@Override
	public void i1() {
		// Nothing to do
	}

	@Override
	public int M1() {
		return j;
	}

	@Override
	public int J1() {
		return k;
	}

	@Override
	public void y(float pitch, float roll, float azimuth,long timeNs,int accuracy) {
		// The callback's first argument becomes heading (negated), the second becomes pitch and
		// the third becomes roll; timeNs and accuracy are unused.
		heading = -pitch;
		this.pitch = roll;
		this.roll = azimuth;
	}

	@Override
	public synchronized void v(String filePath) {
		// Synchronized, since it can be called while other code runs. The saved file path is
		// appended to linkUrl as "&photo=", and the file is handed to the media scanner.
		photoPath = filePath;
		if (linkUrl!=null&&linkUrl.length()!=0) {
			Intent reply = new Intent();
			reply.putExtra("targetIFOI", linkUrl+"&photo="+filePath);
			setResult(RESULT_OK, reply);
			MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
		} else {
			setResult(2005);
		}
		finish();
	}
	
	public String photoPath=null;

}
