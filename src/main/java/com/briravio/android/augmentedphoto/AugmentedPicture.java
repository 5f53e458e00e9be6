package com.briravio.android.augmentedphoto;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import processing.core.PApplet;

import app.camera.CameraCapture;
import app.camera.OrientationSensor;
import app.config.ConfigArray;
import app.config.JsonObject;
import app.image.Bitmap2;
import app.image.ImageCanvas;
import app.image.ImageSize;

/**
 * Activité photo augmentée : superpose une photo du site à l'image de la caméra
 * selon l'orientation du téléphone. Des flèches indiquent dans quel sens tourner
 * pour retrouver l'image.
 */

public class AugmentedPicture extends PApplet implements
		CameraCapture.CameraEventListener, CameraCapture.PictureListener, OrientationSensor.OrientationListener {

	// The attributes of the view 
	// **************************
	public int screenWidth = 1280;
	public int screenHeight = 800;
	public float viewportWidth=50; // angulaire

	public float screenScale = 1;
	public float imageScale = 1;
	// Le point (pixel) que l'on souhaite suivre
	public int[] hotspotCurrent = new int[2];
	public int[] hotspotPrevious = new int[2];
	// Les flèches indiquant de quel sens glissé l'image
	public int[] leftArrowPos = new int[2];
	public int[] rightArrowPos = new int[2];
	public int[] upArrowPos = new int[2];
	public int[] downArrowPos = new int[2]; 
	public int[] leftArrowSize = new int[2];
	public int[] rightArrowSize = new int[2];
	public int[] upArrowSize = new int[2];
	public int[] downArrowSize = new int[2];
	public int maxFrames = 10;
	public int frameCounter = 0;
	public boolean introPhase=true;

	// Icônes et zones sensibles
	public Bitmap2[] cameraIcons = new Bitmap2[2];
	public Bitmap2[] zoomIcons = new Bitmap2[3];
	public Bitmap2[] pictogramIcons = new Bitmap2[2];
	public int[] cameraHotspotPos = new int[2];
	public int[][] cameraHotspotSize = new int[2][2];
	public int[] zoomHotspotPos = new int[3];
	public int[][] zoomHotspotSize = new int[3][2];
	public int[] pictogramHotspotPos = new int[2];
	public int[][] pictogramHotspotSize = new int[2][2];
	public boolean zoomEnabled = false;
	public boolean augmentedEnabled = false;
	public int compassMode = 0;
	public float angleOffset = 0;
	public int cameraState = 0;
	public int zoomState = 0;
	public int iconState = 0;
	public Bitmap2[] backIcons = new Bitmap2[2];
	public int[] backHotspotPos = new int[2];
	public int[][] backHotspotSize = new int[2][2];
	public boolean rollEnabled = false;
	public float smoothedHeading = 0;
	public boolean isFixed = false;
	public float headingTolerance = 7;
	public boolean landscapeMode = false;

	// The attributes
	public static boolean exceedsFive(float f){
		// True unless z(f) is below the threshold. The negated comparison makes a NaN value count
		// as exceeding, so the smoothed heading is then reset to that value.
		return !(PApplet.z(f)<5.f);
	}
	public static boolean exceedsThree(float f){
		return !(PApplet.z(f)<3.f);
	}
	// Déclaration
	public Bitmap2 upArrow, downArrow, leftArrow, rightArrow;
	public CameraCapture viewer;
	public OrientationSensor orientationSensor;
	// Calque sur lequel sont dessinées la caméra et la photo
	public ImageCanvas canvas;
	public ImageSize sourceSize;
	public ImageSize pictureSize;
	public Bitmap2 pictureImage;
	public String linkUrl;
	public String baseDir;
	public String ncDir;
	public String lfDir;
	public float zoomRatio;
	public float metersPerPixel;
	public float rawHeading;
	public float pitch;
	public float roll;
	public float azimuth;
	public float site;
	public float fieldOfView;
	public int scaledWidth;
	public int scaledHeight;
	public int photoWidth;
	public int photoHeight;
	public int drawWidth;
	public int drawHeight;

	/**
	 * Android Initialization function
	 */
	@Override
	public void H1() {
		// Orientation de l'écran
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int yPDisplay = this.screenOrientation(display);
		int xyPDisplay = display.getRotation();
		// True when the device's natural orientation is landscape: a landscape display at rotation
		// 0 or 180, or a portrait display at rotation 90 or 270.
		landscapeMode = yPDisplay == Configuration.ORIENTATION_LANDSCAPE && xyPDisplay == Surface.ROTATION_0
				|| yPDisplay == Configuration.ORIENTATION_LANDSCAPE
				&& xyPDisplay == Surface.ROTATION_180
				|| yPDisplay == Configuration.ORIENTATION_PORTRAIT
				&& xyPDisplay == Surface.ROTATION_90
				|| yPDisplay == Configuration.ORIENTATION_PORTRAIT
				&& xyPDisplay == Surface.ROTATION_270;

		// The viewer must exist before the extras are read, because the photo prefix is set on it
		// below.
		this.viewer = new CameraCapture(this, 1920, 1080, 10);

		// Le dossier de base
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("baseDir"))
				baseDir = intent.getExtras().getString("baseDir");
		}
		// Le dossier où se trouvent les photos pour ce lieu
		intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("ncDir"))
				ncDir = intent.getExtras().getString("ncDir");
		}
		// Le dossier où se trouvent les bibliothèques d'icônes du logiciel
		intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("lfDir"))
				lfDir = intent.getExtras().getString("lfDir");
		}
		// Préfixe des noms de photos
		intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("photoPrefix")) {
				viewer.setPhotoPrefix(intent.getExtras().getString("photoPrefix"));
			}
		}
      
		// Les paramètres pour cette interface
		String jsonConfiguration = null;
		intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("json"))
				jsonConfiguration = intent.getExtras().getString("json");
		}
		if (jsonConfiguration == null) {
			this.setResult(2005);
			this.finish();
			return ;
		}
		String jsonParameters = null;
		intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("AugmentedPictureParameters.json"))
				jsonParameters = intent.getExtras().getString(
						"AugmentedPictureParameters.json");
		}
		if (jsonParameters == null) {
			this.setResult(2005);
			this.finish();
			return ;
		}
		// Configuration globale de l'interface (fichier json)
		applyIconConfig(JsonObject.parse(jsonParameters));
		// Both JSON extras have been checked above. Without either one, the activity ends with
		// result 2005, the same code used by the back key, the back icon and pause.
		this.H(0);
		this.E0(3);

		// Paramètres spécifiques de ce site (fichier json)
		applyParameters(JsonObject.parse(jsonConfiguration));
		// applyIconConfig has already loaded the arrows, so upArrow can be read here. Left and
		// right arrows sit at a quarter and three quarters of p, at half of q. Up and down both
		// use upArrow.height as their margin from the edge.
		this.leftArrowPos[0] = this.p >> 2;
		this.leftArrowPos[1] = this.q >> 1;
		this.rightArrowPos[0] = this.p - (this.p >> 2);
		this.rightArrowPos[1] = this.q >> 1;
		this.upArrowPos[0] = this.p >> 1;
		this.upArrowPos[1] = this.upArrow.height;
		this.downArrowPos[0] = this.p >> 1;
		this.downArrowPos[1] = this.q - this.upArrow.height;

		// Arrows are scaled by the same screenScale as the icons and hotspots.
		this.leftArrowSize[0] = PApplet.s1(this.leftArrow.width * this.screenScale);
		this.leftArrowSize[1] = PApplet.s1(this.leftArrow.height * this.screenScale);
		this.rightArrowSize[0] = PApplet.s1(this.rightArrow.width * this.screenScale);
		this.rightArrowSize[1] = PApplet.s1(this.rightArrow.height * this.screenScale);
		this.upArrowSize[0] = PApplet.s1(this.upArrow.width * this.screenScale);
		this.upArrowSize[1] = PApplet.s1(this.upArrow.height * this.screenScale);
		this.downArrowSize[0] = PApplet.s1(this.downArrow.width * this.screenScale);
		this.downArrowSize[1] = PApplet.s1(this.downArrow.height * this.screenScale);

		// Style de dessin
		this.T1(8.f);
		this.R1(0.f, 137.f, 72.f);
		this.o0(0.f, 137.f, 72.f);

		// Configure orientation sensor
		SensorManager sensorManager = (SensorManager) getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		// The sensor starts last, once every field it feeds is set up.
		this.orientationSensor = new OrientationSensor(this, sensorManager);
		this.orientationSensor.start();
	}

	/**
	 * Quit if key BACK is pressed; HOME, MENU and SEARCH go to the parent class
	 */
	@Override
	public boolean U1(int keyCode, KeyEvent event) {
		// BACK is intercepted to prevent the default behavior
		// (quit the application); HOME, MENU and SEARCH are handled by the parent class.
		switch (keyCode) {
		// BACK ends the activity itself. HOME, MENU and SEARCH go to the parent class, and every
		// other key is left unhandled.
		case KeyEvent.KEYCODE_BACK:
			// Retreat
			this.setResult(2005);
			this.finish();
			return true;
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return super.U1(keyCode, event);
		default:
			return false;
		}
	}

	@Override
	public void f0() {
		float yaw;
		// With compassMode nonzero the sensor heading is ignored. yaw stays at
		// azimuth+angleOffset, so dy equals angleOffset and the picture does not follow the phone.
		if (this.compassMode != 0) {
			yaw = azimuth+angleOffset;
		} else {
			yaw=this.getHeading();
			// A jump at or above the threshold is taken at once, so a fast turn is not delayed by
			// the smoothing.
			if (AugmentedPicture.exceedsFive (yaw-this.smoothedHeading)) {
				this.smoothedHeading=yaw;
			} else {
				// Lissage des petites variations de cap
				float smoothed=0.5f*yaw+0.5f*this.smoothedHeading;
				if (AugmentedPicture.exceedsThree (yaw-this.smoothedHeading)) {
					this.smoothedHeading=smoothed;
					yaw=smoothed;
				} else yaw=this.smoothedHeading;
			}
		}
		// The counter runs from 0 to maxFrames (11 frames with maxFrames 10). The preview starts
		// and all sizes are derived only at frame maxFrames>>1 = 5. drawScene runs only after the
		// intro, so canvas, sourceSize and pictureSize exist before it reads them.
		if (introPhase) {
			if (frameCounter<maxFrames) {
				this.H(0);
				
			} else {
				introPhase=false;
			}
			// Halfway through the intro, set up the camera and the picture
			if (frameCounter==maxFrames>>1) {
				this.viewer.startPreview();
				this.zoomRatio=(viewer.width+0.f)/(viewer.height+0.f);
				// Canvas (also called scaledImage)
				sourceSize = viewer.getPreviewSize();
				canvas = U(PApplet.s1(sourceSize.width),PApplet.s1(sourceSize.height));
				pictureSize=viewer.getPictureSize();
				zoomRatio=viewer.getZoomRatio();
				viewportWidth=(float) viewer.getViewAngle();
				// The picture takes up fieldOfView out of viewportWidth degrees of the preview.
				// Example: 1920 * 20 / 60 = 640 wide, and a 4000x3000 picture then gives 480 high.
				scaledWidth = PApplet.s1(sourceSize.width*fieldOfView/viewportWidth);
				scaledHeight = PApplet.s1(scaledWidth*pictureImage.height/pictureImage.width);
				// The same ratio is applied to the capture size, so the overlay matches saved
				// photos. imageScale maps preview pixels to capture pixels, e.g. 4000 / 1920 ≈
				// 2.08. metersPerPixel is degrees per preview pixel, e.g. 60 / 1920 = 0.03125.
				drawWidth = PApplet.s1(pictureSize.width*fieldOfView/viewportWidth);
				drawHeight = PApplet.s1(drawWidth*pictureImage.height/pictureImage.width);
				// Scale from image seen by the camera and image on screen
				imageScale = (pictureSize.width+0.f)/(canvas.width+0.f);
				// Scale from camera image to angular view screen
				metersPerPixel = viewportWidth / (sourceSize.width+0.f);

				// Resize the picture to the drawing size
				Bitmap2 scaledBuffer = new Bitmap2(this.drawWidth, this.drawHeight, 2);
				scaledBuffer.copy(pictureImage, 0, 0, pictureImage.width, pictureImage.height, 0, 0, drawWidth, drawHeight);
				this.viewer.setOverlay(scaledBuffer);
			}
			frameCounter++;
		} else {
			// Below -45 degrees of pitch, the picture is shown fixed instead of the camera view
			if (this.pitch<-45.f) {
				// While fixed, touches stop after the back-button test, and drawScene shows only
				// the picture.
				this.isFixed=true;
			} else this.isFixed=false;
			this.H(0);
			// Draw the scene
			this.drawScene(yaw);
		}
	}

	/**
	 * Detect user interaction with the screen
	 */
	@Override
	public void g1() {
		int d0;
		// Quit the activity
		d0 = (this.backHotspotSize[0][0] >> 1);
		d0 *= d0;
		int d0y = this.r - this.backHotspotPos[0];
		d0y *= d0y;
		int d_y = this.s - this.backHotspotPos[1];
		d_y *= d_y;
		this.iconState = (d0y + d_y) < d0 ? 1 : 0;
		// In fixed mode only the back icon reacts.
		if (this.isFixed) return;
		//
		if (this.augmentedEnabled) {
			d0 = this.pictogramHotspotSize[0][0] >> 1;
			d0 *= d0;
			d0y = this.r - this.pictogramHotspotPos[0];
			d0y *= d0y;
			d_y = this.s - this.pictogramHotspotPos[1];
			d_y *= d_y;
			// Disable or activate the picton
			if ((d0y + d_y) < d0) {
				// Toggles between 0 and 1. The value also indexes pictogramIcons and
				// pictogramHotspotSize.
				this.compassMode = (this.compassMode + 1) & 1;
			}
		}

		// Prise d'une photo
		int s0x,s0y;
		// The zone uses the size of the icon for the current state, since ON and OFF icons may
		// differ.
		s0x = this.r - this.cameraHotspotPos[0];
		s0y = this.s - this.cameraHotspotPos[1];
		// Camera icon must be squared
		cameraState = (PApplet.A(s0x) < this.cameraHotspotSize[this.cameraState][0]) &&
				(PApplet.A(s0y) < this.cameraHotspotSize[this.cameraState][1])? 1 : 0;
		// Changement du coefficient de zoom en mode viseur afin de remplir l'écran
		if (!this.zoomEnabled) return;
		s0x = this.r - this.zoomHotspotPos[0];
		// Moitié haute du bouton de zoom
		s0y = this.s - (this.zoomHotspotPos[1]-PApplet.s1(zoomHotspotSize[this.zoomState][1]*0.25f));
		// The upper and lower halves of the zoom icon are separate zones, their centres shifted by
		// a quarter of the icon height above and below the hotspot.
		if ( (PApplet.A(s0x) < this.zoomHotspotSize[this.zoomState][0]) &&
				(PApplet.A(s0y) < this.zoomHotspotSize[this.zoomState][1]*0.25)) {
			// After zoomIn the view angle shrinks, so every angle-derived size and the overlay are
			// recomputed in the same order as in the intro.
			this.zoomState = 1;
			// 1. send command to cameraCapture to resize image
			this.viewer.zoomIn(3);
			// 2. resize scaledImage according to the camera's characteristics of the phone
			viewportWidth=(float) viewer.getViewAngle();
			scaledWidth = PApplet.s1(sourceSize.width*fieldOfView/viewportWidth);
			scaledHeight = PApplet.s1(scaledWidth*pictureImage.height/pictureImage.width);
			zoomRatio=viewer.getZoomRatio();
			// Scale from camera image to angular view screen
			metersPerPixel = viewportWidth / (sourceSize.width+0.f);
			drawWidth = PApplet.s1(pictureSize.width*fieldOfView/viewportWidth);
			drawHeight = PApplet.s1(drawWidth*pictureImage.height/pictureImage.width);
			// 3. resize the picture to the drawing size
			Bitmap2 scaledBuffer = new Bitmap2(this.drawWidth, this.drawHeight, 2);
			scaledBuffer.copy(pictureImage, 0, 0, pictureImage.width, pictureImage.height, 0, 0, drawWidth, drawHeight);
			this.viewer.setOverlay(scaledBuffer);
			// Return so the lower-half zone cannot also match on the same touch.
			return;
		}
		// Moitié basse du bouton de zoom
		s0y = this.s - (this.zoomHotspotPos[1]+PApplet.s1(zoomHotspotSize[this.zoomState][1]*0.25f));
		if ( (PApplet.A(s0x) < this.zoomHotspotSize[this.zoomState][0]) &&
				(PApplet.A(s0y) < this.zoomHotspotSize[this.zoomState][1]*0.5)) {
			this.zoomState = 2;
			// 1. send command to cameraCapture to resize image
			this.viewer.zoomOut(3);
			// 2. resize scaledImage according to the camera's characteristics of the phone
			viewportWidth=(float) viewer.getViewAngle();
			scaledWidth = PApplet.s1(sourceSize.width*fieldOfView/viewportWidth);
			scaledHeight = PApplet.s1(scaledWidth*pictureImage.height/pictureImage.width);
			zoomRatio=viewer.getZoomRatio();
			// Scale from camera image to angular view screen
			metersPerPixel = viewportWidth / (sourceSize.width+0.f);
			// 3. resize the picture to the drawing size
			if (zoomRatio*this.k>this.j) { // screen image width exceeds screen width
				photoWidth = PApplet.s1(viewer.width*fieldOfView/viewportWidth);
				photoHeight = PApplet.s1(photoWidth*pictureImage.height/pictureImage.width);
				drawWidth = PApplet.s1(pictureSize.width*fieldOfView/viewportWidth);
				drawHeight = PApplet.s1(drawWidth*pictureImage.height/pictureImage.width);
			} else { // screen image height exceeds screen height
				photoHeight = PApplet.s1(viewer.height*fieldOfView/viewportWidth);
				photoWidth = PApplet.s1(photoHeight*pictureImage.width/pictureImage.height);
				drawWidth = PApplet.s1(pictureSize.width*fieldOfView/viewportWidth);
				drawHeight = PApplet.s1(drawWidth*pictureImage.height/pictureImage.width);
			}
			Bitmap2 drawBuffer = new Bitmap2 (this.drawWidth, this.drawHeight, 2);
			drawBuffer.copy(this.pictureImage, 0, 0, this.pictureImage.width, this.pictureImage.height, 0, 0, this.drawWidth, this.drawHeight);
			this.viewer.setOverlay(drawBuffer);
		} else {
			// A touch outside both halves puts the zoom icon back to OFF.
			this.zoomState = 0;
		}
	}

	/**
	 * Release of the touch
	 */
	@Override
	public void i1() {
		// Release acts on the states set when the touch started. A press that slides off its icon
		// has already reset the state and does nothing.
		if (this.iconState == 1) {
			this.iconState = 0;
			this.setResult(2005);
			this.finish();
		}
		// Take the photo
		if (this.cameraState == 1) {
			viewer.takePicture();
		}
		// Reset so the icons are drawn OFF again on the next frame.
		this.cameraState = 0;
		this.zoomState = 0;
	}

	@Override
	public void onCameraReady() {
		viewer.startCapture();
	}

	//-------------
	/**
	 * Returns the last heading received from the orientation sensor
	 * @return the heading (in degree) of the device
	 */
	public final synchronized float getHeading() {
		// Synchronized with onOrientationChanged, which writes rawHeading from the sensor.
		return this.rawHeading;
	}

	/**
	 * Load an image from the icon's library
	 * 
	 * @param filename
	 * @return
	 */
	public Bitmap2 loadIcon(String filename) {
		String fname;
		// Plain concatenation, so lfDir must end with a separator. A null lfDir uses the file name
		// as given.
		if (lfDir!=null) {
			fname= lfDir+filename;
		} else {
			fname=filename;
		}
		return super.M0(fname);
	}
	
	/**
	 * Load an image from the directory contained in the Extras of the Intent
	 * (For the photographies) 
	 * @param filename
	 * @return
	 */
	public Bitmap2 loadPicture(String filename) {
		String fname;
		if (ncDir!=null) {
			fname= ncDir+filename;
		} else {
			fname=filename;
		}
		return super.M0(fname);
	}

	public void drawScene(float yaw) {
		float imagePositionY;
		float dy = yaw - this.azimuth;  // Difference entre l'azimut actuel et l'azimut de l'image
		float dp = this.pitch - this.site; // Difference entre le site actuel et le site de l'image

		// Arrows appear once the picture centre is more than half the view away: limitX
		// horizontally, and half the view scaled by the picture's aspect ratio vertically.
		float limitX = this.viewportWidth * 0.5f;
		float pictureViewPortHeight = this.viewportWidth * 0.5f * this.pictureImage.height / this.pictureImage.width;
		float limitY = pictureViewPortHeight;
		// A single wrap into [-180, 180]. Heading 350 with azimuth 10 gives 340, then -20.
		if (dy > 180.f) {
			dy -= 360.f;
		} else if (dy < -180.f) {
			dy += 360.f;
		}

		this.H(0);
		this.canvas.beginDraw();
		this.canvas.clear();
		this.canvas.background(0);
		
		this.canvas.setImageMode(3);

		// Image caméra en fond
		if (!this.isFixed) {	 // <---------------------------------------------- Vision viseur
			canvas.drawImage(this.viewer, canvas.width>>1,canvas.height>>1, canvas.width, PApplet.s1(((float)canvas.width/this.zoomRatio)));
			// The picture is drawn only while dy is within one view angle plus its own field of
			// view.
			if (PApplet.z(dy) < this.viewportWidth+this.fieldOfView) {
				if (this.augmentedEnabled) {
					// Each degree of dy moves the picture 1/metersPerPixel pixels. At 0.03125, dy
					// = 3 puts it 96 pixels left of centre.
					this.hotspotCurrent[0] = PApplet.s1((canvas.width>>1) - (dy / this.metersPerPixel));
					imagePositionY = (canvas.height>>1) + (this.pitch-this.site) / this.metersPerPixel;
					// Ne déplacer l'image verticalement qu'au-delà de 2 pixels
					int newPositionY = PApplet.s1(imagePositionY);
					// Changes of 2 pixels or less are ignored so pitch jitter does not shake the
					// picture.
					if (PApplet.A(newPositionY-this.hotspotCurrent[1])>2) {
						this.hotspotPrevious[1]=this.hotspotCurrent[1];
						this.hotspotCurrent[1]=newPositionY;
					}
					this.canvas.pushMatrix(); 
					this.canvas.translate(hotspotCurrent[0], hotspotCurrent[1]);
					if (this.rollEnabled) {
						// roll is converted from degrees to radians.
						this.canvas.rotate(PApplet.z(this.roll)*3.1415927f/180);
					}
				
					this.canvas.drawImage(this.pictureImage, 0, 0, this.scaledWidth, this.scaledHeight);

					this.canvas.popMatrix();
					
					// The overlay centre uses the same offsets as the canvas, converted to capture
					// pixels through imageScale.
					this.viewer.setOverlayCenter(pictureSize.width*0.5-imageScale*dy/metersPerPixel,pictureSize.height*0.5+imageScale*(this.pitch-this.site)/metersPerPixel);
				} 					
			}
		} else {
			// place picture in the center of canvas
			this.canvas.drawImage(this.pictureImage, this.canvas.width>>1,canvas.height>>1, this.scaledWidth, this.scaledHeight);
		}

		// Apply the canvas to the application
		this.canvas.endDraw();
		// The height is derived from zoomRatio, so the camera image keeps its aspect ratio.
		this.D0(this.canvas, this.j>>1,this.k>>1, this.j, 
				PApplet.s1(((float)this.j/this.zoomRatio)));

		// Flèches de recalage
		if (this.augmentedEnabled) {
		// dy above limitX shows the left arrow, below -limitX the right one. Within the limits no
		// arrow is drawn.
		if (dy > limitX) {
			this.D0(this.leftArrow, this.leftArrowPos[0], this.leftArrowPos[1], this.leftArrowSize[0], this.leftArrowSize[1]);
		} else if (dy < -limitX){
			this.D0(this.rightArrow, this.rightArrowPos[0], this.rightArrowPos[1], this.rightArrowSize[0], this.rightArrowSize[1]);
		}
		// Haut/Bas
		if (dp > limitY) {
			// Objet vers bas
			this.D0(this.downArrow, this.downArrowPos[0], this.downArrowPos[1], this.downArrowSize[0],this.downArrowSize[1]);
		} else if (dp <-limitY) {
			// Objet vers haut
			this.D0(this.upArrow, this.upArrowPos[0], this.upArrowPos[1], this.upArrowSize[0],this.upArrowSize[1]);
		}
	    }

		// Icônes en surimpression
		if (!this.isFixed) {
			if (this.augmentedEnabled) {
				this.D0(this.pictogramIcons[this.compassMode],this.pictogramHotspotPos[0],this.pictogramHotspotPos[1], this.pictogramHotspotSize[this.compassMode][0],this.pictogramHotspotSize[this.compassMode][1]);
			}
			// Prise de vue  
			this.D0(this.cameraIcons[this.cameraState],this.cameraHotspotPos[0],this.cameraHotspotPos[1], this.cameraHotspotSize[this.cameraState][0],this.cameraHotspotSize[this.cameraState][1]);
			// Zoom + / -
			if (this.zoomEnabled)
				this.D0(this.zoomIcons[0],this.zoomHotspotPos[0],this.zoomHotspotPos[1], this.zoomHotspotSize[0][0],this.zoomHotspotSize[0][1]);
			// When zoom is enabled, the OFF zoom icon is always drawn; a pressed half is drawn over it.
			if (this.zoomEnabled && zoomState != 0)
				this.D0(this.zoomIcons[this.zoomState],this.zoomHotspotPos[0],this.zoomHotspotPos[1], this.zoomHotspotSize[this.zoomState][0],this.zoomHotspotSize[this.zoomState][1]);
		}

		// The back icon is drawn in every mode, matching the touch test that runs before the
		// isFixed return.
		this.D0(this.backIcons[this.iconState],this.backHotspotPos[0],this.backHotspotPos[1], this.backHotspotSize[this.iconState][0],this.backHotspotSize[this.iconState][1]);
	}

  
	//----------------------------------------------------------------- 
	// --------------------------------------------- screenOrientation 
	/**
	 * Orientation de l'écran d'après ses dimensions
	 */
	@SuppressWarnings("deprecation")
	public int screenOrientation(Display display)

	// ---------------------------------------------------------------
	{
		int yPOrientation;
		int d0, d1;
		d0 = display.getWidth();
		d1 = display.getHeight();
		// Equal sides give ORIENTATION_SQUARE, which matches none of the landscapeMode cases.
		if (d0 == d1)
			yPOrientation = Configuration.ORIENTATION_SQUARE;
		else
			yPOrientation = d0 < d1 ? Configuration.ORIENTATION_PORTRAIT
					: Configuration.ORIENTATION_LANDSCAPE;
		return yPOrientation;
	}
    
    
	// -------------------------------------------- applyParameters
	public void applyParameters(JsonObject config) {
		// Reads augmentedEnabled, so applyIconConfig must run before this method. rollEnabled is
		// false whenever augmented is set.
		this.rollEnabled = (config.getBoolean("roll"))&!augmentedEnabled;
		this.pictureImage = this.loadPicture(config.getString("picture"));
		this.azimuth = (float) config.getDouble("azimuth");
		PApplet.y1("Azimut de l'image : "+this.azimuth);
		this.site = (float) config.getDouble("site");

		this.fieldOfView = (float) config.getDouble("field of view");
		// Scaled image size;
		this.scaledWidth = PApplet.s1(j * this.fieldOfView / viewportWidth);
		this.scaledHeight = PApplet.s1(scaledWidth * pictureImage.height / pictureImage.width);
		// -500 keeps the hotspot off the canvas until the first computed position.
		this.hotspotCurrent[0] = this.hotspotPrevious[0] = -500;
		this.hotspotCurrent[1] = this.hotspotPrevious[1] = -500;

		// Link to this location
		this.linkUrl = config.getString("link");
		this.metersPerPixel = viewportWidth / (j+0.f);
	}

  
	// Configuration des icônes de l'interface
	// **********************************************
	public void applyIconConfig(JsonObject config) {

		this.zoomEnabled = config.getBoolean("zoom");
		this.augmentedEnabled = config.getBoolean("augmented");

		// The compass is used while compassMode is 0
		if (config.hasKey("no compass at start")) {
			// The key's presence alone selects the fixed heading; its value is not read.
			this.compassMode = 1;
		}
		
		// Alternative angle offset
		if (config.hasKey("angle offset when fixed")) {
			this.angleOffset =config.getFloat("angle offset when fixed");
		}

		// Rapport logique d'affichage, basé sur un écran de référence
		ConfigArray size = config.getArray("screen-size");
		this.screenWidth = size.getInt(0);
		this.screenHeight = size.getInt(1);
	     
		// One factor for both axes, derived from the two ratios to the reference screen-size.
		this.screenScale = PApplet.T0(this.p/PApplet.q1(this.screenWidth), 
				this.q/PApplet.q1(this.screenHeight));

		this.leftArrow = this.loadIcon( config.getString("left arrow"));
		this.rightArrow= this.loadIcon( config.getString("right arrow"));
		this.upArrow = this.loadIcon( config.getString("up arrow"));
		this.downArrow= this.loadIcon( config.getString("down arrow"));

		JsonObject photoMode=config.getObject("icons");
		JsonObject cameraMode=photoMode.getObject("camera");
		this.cameraIcons[1] = this.loadIcon( cameraMode.getString("ON"));  // Icone photo ON
		this.cameraIcons[0] = this.loadIcon( cameraMode.getString("OFF")); // Icone photo OFF

		final ConfigArray hotspot = cameraMode.getArray("hotspot"); // hotspot (zone sensible)
		// The camera hotspot is anchored to the far edge: its distance from screenWidth in the
		// reference layout is scaled and subtracted from p. With 1280, x = 1200 and scale 1.5, it
		// sits 120 before p.
		this.cameraHotspotPos[0] = this.p + PApplet.s1((hotspot.getInt(0)-this.screenWidth)*this.screenScale);
		this.cameraHotspotPos[1] = PApplet.s1(hotspot.getInt(1)*this.screenScale);
		// Squared size
		this.cameraHotspotSize[0][0] = PApplet.s1(this.cameraIcons[0].width*this.screenScale);
		this.cameraHotspotSize[0][1] = PApplet.s1(this.cameraIcons[0].height*this.screenScale);
		this.cameraHotspotSize[1][0] = PApplet.s1(this.cameraIcons[1].width*this.screenScale);
		this.cameraHotspotSize[1][1] = PApplet.s1(this.cameraIcons[1].height*this.screenScale);

		JsonObject compassMode=photoMode.getObject("pictogram");
		this.pictogramIcons[1] = this.loadIcon(compassMode.getString("ON"));  // Icone pictogramme ON
		this.pictogramIcons[0] = this.loadIcon(compassMode.getString("OFF"));  // Icone pictogramme OFF
		final ConfigArray hotspot2 = compassMode.getArray("hotspot");
		this.pictogramHotspotPos[0] = PApplet.s1(hotspot2.getInt(0)*this.screenScale);
		this.pictogramHotspotPos[1] = PApplet.s1(hotspot2.getInt(1)*this.screenScale);
		this.pictogramHotspotSize[0][0] = PApplet.s1(this.pictogramIcons[0].width*this.screenScale);
		this.pictogramHotspotSize[0][1] = PApplet.s1(this.pictogramIcons[0].height*this.screenScale);
		this.pictogramHotspotSize[1][0] = PApplet.s1(this.pictogramIcons[1].width*this.screenScale);
		this.pictogramHotspotSize[1][1] = PApplet.s1(this.pictogramIcons[1].height*this.screenScale);

		JsonObject backMode=photoMode.getObject("back");
		this.backIcons[1] = this.loadIcon(backMode.getString("ON"));  // Icone retour ON
		this.backIcons[0] = this.loadIcon(backMode.getString("OFF"));  // Icone retour OFF
		final ConfigArray hotspot3 = backMode.getArray("hotspot");
		this.backHotspotPos[0] = PApplet.s1(hotspot3.getInt(0)*this.screenScale);
		this.backHotspotPos[1] = PApplet.s1(hotspot3.getInt(1)*this.screenScale);
		this.backHotspotSize[0][0] = PApplet.s1(this.backIcons[0].width*this.screenScale);
		this.backHotspotSize[0][1] = PApplet.s1(this.backIcons[0].height*this.screenScale);
		this.backHotspotSize[1][0] = PApplet.s1(this.backIcons[1].width*this.screenScale);
		this.backHotspotSize[1][1] = PApplet.s1(this.backIcons[1].height*this.screenScale);

		JsonObject zoomMode=photoMode.getObject("zoom");
		this.zoomIcons[2] = this.loadIcon(zoomMode.getString("OutON"));  // Icone zoom out
		this.zoomIcons[1] = this.loadIcon(zoomMode.getString("InON"));  // Icone zoom in
		this.zoomIcons[0] = this.loadIcon(zoomMode.getString("OFF"));    // Icone rien
		final ConfigArray hotspot4 = zoomMode.getArray("hotspot");
		this.zoomHotspotPos[0] = PApplet.s1(hotspot4.getInt(0)*this.screenScale);
		this.zoomHotspotPos[1] = PApplet.s1(hotspot4.getInt(1)*this.screenScale);
		this.zoomHotspotSize[0][0] = PApplet.s1(this.zoomIcons[0].width*this.screenScale);
		this.zoomHotspotSize[0][1] = PApplet.s1(this.zoomIcons[0].height*this.screenScale);
		this.zoomHotspotSize[1][0] = PApplet.s1(this.zoomIcons[1].width*this.screenScale);
		this.zoomHotspotSize[1][1] = PApplet.s1(this.zoomIcons[1].height*this.screenScale);
		this.zoomHotspotSize[2][0] = PApplet.s1(this.zoomIcons[2].width*this.screenScale);
		this.zoomHotspotSize[2][1] = PApplet.s1(this.zoomIcons[2].height*this.screenScale);
	}

	/**
	 * Called when a picture has been taken: the file is indexed and, if a link
	 * is known, it is returned with the photo path in the Intent data.
	 */
	@Override
	public void onPictureTaken(String filename) {
		// The file is indexed so other apps can see it. The activity finishes in both branches.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null, null);
		if (this.linkUrl == null || this.linkUrl.length() == 0) {
			// Pas de lien
			this.setResult(2005);
			this.finish();
		} else {
			// Placer dans l'intent le lien d'accès.
			Intent intent = new Intent();
			// The photo path is appended with "&photo=", so linkUrl must already carry a query
			// string.
			intent.putExtra("targetIFOI", this.linkUrl + "&photo=" + filename);
			this.setResult(PApplet.RESULT_OK, intent);
			this.finish();
		}
	}

	/**
	 * Activity Pause
	 */
	@Override
	public void t1() {
		// Pause tears everything down and finishes the activity. Nothing here is rebuilt on
		// resume, since viewer and the images are null afterwards.
		super.t1();
		// Stop the camera capture and release its memory
		viewer.pauseCapture();
		i.z1(viewer);
		viewer.dispose();
		viewer =null;
		// OrientationSensor stop
		if (this.orientationSensor!=null) {
			this.orientationSensor.stop();
			this.orientationSensor.release();
		}
		this.orientationSensor=null;
		if (this.pictureImage !=null) i.z1(this.pictureImage);
		this.pictureImage = null;
		this.cameraIcons[1] = null;
		this.cameraIcons[0] = null;
		this.zoomIcons[1] = null;
		this.zoomIcons[0] = null;
		this.pictogramIcons[1] = null;
		this.pictogramIcons[0] = null;
		this.backIcons[1] = null;
		this.backIcons[0] = null;
		this.leftArrow = null;
		this.rightArrow = null;
		this.upArrow = null;
		this.downArrow = null;
		this.d0();
		this.setResult(2005);
		this.finish();
	}

	@Override
	synchronized public void onOrientationChanged(float yaw, float pitch, float roll, long time, int accuracy) {
		// The sign of the heading is inverted. The whole update is synchronized with getHeading.
		this.rawHeading = -yaw;
		this.roll = roll;
		this.pitch = pitch;
	}
}
