/*
 * Runs a full-screen camera view that places a configured picture, and optional overlay pictures,
 * on the live preview, anchored by hotspots, and returns the paths of captured photos to the
 * caller. H1 reads the intent extras and builds the camera. It then calls applyScreenConfig and,
 * after it, applyPictureConfig, which turn design-screen coordinates from JSON into scales and
 * positions. f0 spends its first frames warming up, starts the camera, converts those positions
 * into camera-frame pixels and then composes each frame. g1 sets icon states from hit tests and i1
 * acts on them by quitting, or by capturing through pictureCallback or camera.savePhoto.
 */
package com.briravio.android.silhouettepicture;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.camera.CameraCapture;
import graphics.Bitmap2;
import graphics.ImageCanvas;
import util.IoUtils;
import json.ConfigArray;
import json.JsonObject;
import processing.core.PApplet;

public class SilhouettePicture extends PApplet
  implements CameraCapture.CameraEventListener
  , CameraCapture.OrientationListener
{
// merges every overlay into the captured photo and saves one JPEG per overlay
public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
          // A null camera argument drops the capture: nothing is decoded, no file is written and
          // the result stays unset.
          if (camera == null) return;
          Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
          // Every JPEG from one capture shares this timestamp, so the files differ only by the
          // counter added after it.
          String date_string = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

          List<String> photoFilenames = new ArrayList<String>();

          // Overlays are handled in list order, so file counter 0 belongs to the first overlay
          // that saves without error.
          for (Overlay item : overlays) {
            Bitmap overlay = Bitmap.createBitmap(item.picture.width, item.picture.height, Bitmap.Config.ARGB_8888);
            item.picture.loadPixels();
            // Copies the overlay's pixel array row by row into an ARGB_8888 bitmap so that
            // Canvas.drawBitmap can blend it; loadPixels must run first so the pixels array is
            // filled.
            overlay.setPixels( item.picture.pixels, 0, item.picture.width, 0, 0, item.picture.width, item.picture.height );
  
            Bitmap merged = null;
            FileOutputStream fos = null;
            String filename = null;
            try {
              // A fresh bitmap is made for each overlay, so every saved JPEG holds the photo plus
              // exactly one overlay, never several.
              merged = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), picture.getConfig());
              Canvas can = new Canvas(merged);
              can.drawBitmap(picture, 0f, 0f, null);
		  
              // Same formula as overlay.screenX in applyPictureConfig: the overlay centre in
              // design-screen units, placed so that its hotspot sits on screenHotspot.
              int x = s1(screenHotspot[0] + pictureScale * q1((item.picture.width>>1)-item.hotspotX));
              int y = s1(screenHotspot[1] + pictureScale * q1((item.picture.height>>1)-item.hotspotY));
              // Maps the design-screen point into camera-frame pixels around the frame centre,
              // using the same previewScale as pictureOffset in f0; the screen centre lands on the
              // frame centre.
              x = s1((SilhouettePicture.this.camera.width>>1) + previewScale*(x-(screenWidth>>1)));
              y = s1((SilhouettePicture.this.camera.height>>1) + previewScale*(y-(screenHeight>>1)));
		  
              // The overlay is scaled to its preview size, centred on the mapped point.
              overlay = Bitmap.createScaledBitmap(overlay, s1(item.scaledWidth * previewScale), s1(item.scaledHeight * previewScale), true);
              // Subtracting half the scaled width and height turns the mapped centre into the
              // top-left corner that drawBitmap expects.
              can.drawBitmap(overlay, x - (overlay.getWidth() >> 1),
                             y - (overlay.getHeight() >> 1), null);

              // Photos go into a subfolder of the public Pictures directory; mkdirs also creates
              // missing parents.
              File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Calaisis");
			  if (!folder.exists()) folder.mkdirs();

              // The counter is photoFilenames.size(), which counts only files that reached the add
              // call. After a failed save, the next overlay therefore reuses that number.
              filename = folder.getAbsolutePath() + File.separator + "CAM-" + date_string + "-" + photoFilenames.size() + ".jpg";
              fos = new FileOutputStream(filename);
              Matrix m = new Matrix();
              m.reset();
              // Only the saved copy is rotated 90 degrees when portrait is set; merged itself
              // keeps the camera's orientation.
              if (portrait) m.postRotate(90);
              Bitmap bmp = Bitmap.createBitmap(merged, 0, 0, merged.getWidth(), merged.getHeight(), m, true);
              bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
              // Closing here flushes the JPEG before the path is recorded and scanned; the
              // closeQuietly in finally covers the paths where an exception skips this line.
              fos.close();
              photoFilenames.add(filename);
              // Asks the media scanner to index the new file so that gallery apps can list it.
              MediaScannerConnection.scanFile
                (SilhouettePicture.this
                 , new String[]{filename}
                 , null
                 , null
                );

            } catch(Exception e) {
			
            } finally{
              IoUtils.closeQuietly(fos);
            }
          }

          // With no link, the preview is restarted so that another shot can be taken, because
          // Camera.takePicture stops the preview. With a link, the activity returns instead.
          if (link == null || link.length() == 0) {
            camera.startPreview();
          } else {
            Intent result = new Intent();
            String finalLink = link;
            int numPhoto = 1;
            for (String photo : photoFilenames) {
              // Appends one numbered parameter per saved file. For example, a link "p?a=1" and two
              // files give "p?a=1&photo1=<first path>&photo2=<second path>".
              finalLink += "&photo"+numPhoto+"=" + photo;
              numPhoto++;
            }
            result.putExtra("targetIFOI", finalLink);
            setResult(RESULT_OK, result);
            finish();
          }
        }
      };
        
/**
 * Centre of the scaled picture in design-screen units, set by applyPictureConfig.
 */
public int[] picturePosition = new int[2];
/**
 * The picture centre in camera-frame pixels, derived in f0 from picturePosition; frameCanvas draws
 * the picture here.
 */
public int[] pictureOffset = new int[2];
/**
 * The screen hotspot and the picture hotspot are the anchor pair: the picture is scaled and moved
 * so that pictureHotspot falls on screenHotspot.
 */
public int[] screenHotspot = new int[2];
public int[] pictureHotspot = new int[2];
/**
 * pictureScale turns picture pixels into design-screen units; previewScale turns design-screen
 * units into camera-frame pixels and is set in f0.
 */
public float pictureScale, previewScale, fitScale, cameraZoom;
/**
 * Turns design-screen units from the screen config into device pixels, for icons only.
 */
public float screenScale;
/**
 * Picture size in camera-frame pixels; both the overlay handed to the camera and the frameCanvas
 * drawing use it.
 */
public int previewWidth, previewHeight;
public boolean screenHotspotSet = false;
/**
 * Cleared by the "no scale picture" key, which makes pictureScale 1.
 */
public boolean scalePicture = true;
public boolean portrait = false;       // the field of view is portrait oriented
/**
 * True when the display's natural orientation is landscape, derived in H1 from the current
 * orientation and rotation.
 */
public boolean landscape;
public boolean hasOverlays = false;
public boolean hasInstructions = false;
public Bitmap2 picture, instructionsImage;
public String link;
/**
 * Set from the size of the "overlays" array; it sizes the per-overlay arrays built in f0.
 */
public int overlayCount = 0;
public int[] instructionsSize = new int[2];
/**
 * Design-screen size read from "screen-size"; all JSON positions are in this space.
 */
public int screenWidth, screenHeight;
public int scaledPictureWidth, scaledPictureHeight;
public int startMillis;
/**
 * Time limit for the instructions image, compared with S0() minus startMillis; the "instructions
 * delay" key replaces the default.
 */
public int instructionsDelay = 8000;
/**
 * Indexed in the same order as overlays; built in f0 once the camera size is known.
 */
public int[] overlayWidths, overlayHeights;
public int[][] overlayPositions;

public List<Overlay> overlays = new ArrayList<Overlay>();

/**
 * One extra picture merged into captures. Its hotspot is aligned to the same screenHotspot as the
 * main picture.
 */
public static class Overlay
{
  public Bitmap2 picture, scaledPicture; 
  /**
   * Hotspot in the overlay's own pixels, from its "picture hotspot" entry.
   */
  public int hotspotX, hotspotY;
  /**
   * Size in design-screen units, set from pictureScale in applyPictureConfig.
   */
  public int scaledWidth, scaledHeight;
  /**
   * Centre in design-screen units.
   */
  public int screenX, screenY;
}

    /**
     * Offscreen canvas the size of the camera frame; f0 creates it once the camera starts, and it
     * must exist before the drawing branch runs.
     */
    public ImageCanvas frameCanvas;
  /**
   * With 10, f0 calls H(0) on counts 0 to 9, starts the camera at count 5 and leaves warm-up at
   * count 10. The twelfth call is therefore the first that draws.
   */
  public int warmupFrames = 10;
  public int frameCount = 0;
  public boolean warmingUp = true;
  
    /**
     * lfDir prefixes icon resources and ncDir prefixes picture resources.
     */
    public String baseDir, lfDir, ncDir;
  
    /**
     * Created in H1 before the intent is read, because the "photoPrefix" extra is applied to it.
     */
    public CameraCapture camera;
    /**
     * Index 0 is the OFF image and 1 the ON image; cameraIconState and backState pick the one to
     * draw.
     */
    public Bitmap2[] cameraIcons = new Bitmap2[2];
    /**
     * Index 0 is OFF, 1 is zoom-in ON and 2 is zoom-out ON, matching the zoomState values set in
     * g1.
     */
    public Bitmap2[] zoomIcons = new Bitmap2[3];
    public int[] cameraIconPosition = new int[2];
    public int[][] cameraIconSizes = new int[2][2];
    public int[] zoomHotspot = new int[3];
    public int[][] zoomIconSizes = new int[3][2];
    public int cameraIconState = 0, zoomState = 0, backState = 0;
    public Bitmap2[] backIcons = new Bitmap2[2];
    public int[] backHotspot = new int[2];
    public int[][] backIconSizes = new int[2][2];
  
/**
 * The prefix is joined by plain concatenation, so lfDir must carry its own trailing separator.
 * When lfDir is null, the resource name passes through unchanged.
 */
public Bitmap2 loadLfImage(String resource)
{
	return super.M0(lfDir != null ? lfDir+resource : resource);
}

/**
 * Same as loadLfImage, but with ncDir; picture and instruction images load through here.
 */
public Bitmap2 loadNcImage(String resource)
{
	return super.M0(ncDir != null ? ncDir+resource : resource);
}

  @Override
  public void H1()
  {
   Display mDisplay = ((WindowManager) getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
   int screenOrientation = getScreenOrientation(mDisplay);
   int displayRotation = mDisplay.getRotation();
   // Android reports rotation relative to the natural orientation. Landscape at rotation 0 or 180,
   // or portrait at 90 or 270, therefore means the device is naturally landscape; a square display
   // gives false.
   landscape = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_0)
            || (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_180)
            || (screenOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_90)
            || (screenOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_270);

   // The capture size follows the current orientation, so the frame's long side matches the
   // screen's long side; a square display gets the 720 by 1280 frame.
   camera = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
      new CameraCapture(this, 1280, 720, 15) 
    : new CameraCapture(this, 720, 1280, 15);

     // Process intent
  Intent intent = getIntent();
  if (intent != null && intent.hasExtra("baseDir"))
  {
    baseDir = intent.getExtras().getString("baseDir");
  }
  if (intent != null && intent.hasExtra("ncDir"))
  {
	ncDir = intent.getExtras().getString("ncDir");
  }
  if (intent != null && intent.hasExtra("lfDir"))
  {
	lfDir = intent.getExtras().getString("lfDir");
  }
  if (intent != null && intent.hasExtra("photoPrefix"))
  {
	camera.setPhotoPrefix(intent.getExtras().getString("photoPrefix"));
  }
  
  String json = null;
  if (intent != null && intent.hasExtra("json"))
  {
    json = intent.getExtras().getString("json");
  }
  // The "json" picture config and the "SilhouettePictureParameters.json" screen config are both
  // required. If either is missing, the activity finishes with result 2005 before any config is
  // parsed.
  if (json == null)
  {
        setResult( 2005 ); 
        finish();
        return;
  }
  
  String silhouettePictureParameters = null;
  if (intent != null && intent.hasExtra("SilhouettePictureParameters.json"))
  {
    silhouettePictureParameters = intent.getExtras().getString("SilhouettePictureParameters.json");
  }
  if (silhouettePictureParameters == null)
  {
        setResult( 2005 );  
        finish();
        return;
  }
  // Must come before applyPictureConfig, which divides by screenWidth and screenHeight set here.
  applyScreenConfig( JsonObject.parse(silhouettePictureParameters), screenOrientation == Configuration.ORIENTATION_LANDSCAPE );
   
  H(0);
  
  E0(3);
  
  JsonObject config = JsonObject.parse( json );

    applyPictureConfig( config );
   
  T1(8.0f);

   R1(0, 137, 72);

   o0(0, 137, 72);
  }
  
  @Override
  public void f0()

  {
   // The warm-up branch only calls H(0) and prepares data; nothing is composed until warmingUp is
   // false.
   if (warmingUp)
   {
    if (frameCount < warmupFrames)
    {
      H(0);
    } else {
      warmingUp = false;
    }

    // The camera starts halfway through warm-up, so frameCanvas and previewScale exist before the
    // first drawing call.
    if (frameCount == (warmupFrames>>1))
    {
      // kick off the camera
      camera.start();
 
      frameCanvas = U(camera.width, camera.height);

      // calculate scaling and position parameters

      previewScale = q1(camera.height) / q1(screenHeight);
      fitScale = T0(q1(j) / q1(camera.width), q1(k) / q1(camera.height));
      
      // move to the centre of the camera preview
      
      pictureOffset[0] = camera.width>>1;
      // Recentres around the frame's middle: picturePosition minus the screen centre, scaled by
      // previewScale, is added to the frame centre.
      pictureOffset[0] += s1(previewScale * ( picturePosition[0] - (screenWidth>>1)));
      
      pictureOffset[1] = camera.height>>1;
      pictureOffset[1] += s1(previewScale * (picturePosition[1] - (screenHeight>>1)));

      previewWidth = s1(scaledPictureWidth * previewScale);
      previewHeight = s1(scaledPictureHeight * previewScale);
      
      cameraZoom = camera.getZoom();

      // extract and scale the picture
      
      Bitmap2 shot = new Bitmap2(previewWidth, previewHeight, 2);
      // Stretches the whole picture into a bitmap of preview size, which the camera receives as
      // its overlay at pictureOffset.
      shot.copy(picture, 0, 0, picture.width, picture.height, 0, 0, previewWidth, previewHeight);
      
      camera.setOverlay(shot);
      camera.setOverlayPosition( pictureOffset[0], pictureOffset[1] );

	   if (hasOverlays)
	   {
       overlayWidths = new int[overlayCount];
  	   overlayHeights = new int[overlayCount];
       overlayPositions = new int[overlayCount][2];

       int index= 0;
       for (Overlay overlay : overlays)
       {
        // Same centring as pictureOffset, applied to each overlay's screen centre.
        overlayPositions[index][0] = camera.width>>1;
        overlayPositions[index][0] += s1(previewScale * ( overlay.screenX - (screenWidth>>1)));
           
        overlayPositions[index][1] = camera.height>>1;
        overlayPositions[index][1] += s1(previewScale * ( overlay.screenY - (screenHeight>>1)));

        overlayWidths[index] = s1(overlay.scaledWidth * previewScale);
        overlayHeights[index] = s1(overlay.scaledHeight * previewScale);

        // extract and scale the overlay picture
        Bitmap2 scaledOverlay = new Bitmap2(overlayWidths[index], overlayHeights[index], 2);
        scaledOverlay.copy(overlay.picture, 0, 0, overlay.picture.width, overlay.picture.height, 0, 0, overlayWidths[index], overlayHeights[index]);
        // Keeps the preview-sized copy on the overlay; pictureCallback rescales the full overlay
        // on its own and does not read it.
        overlay.scaledPicture = scaledOverlay;

        index++;
       }
     }
    }

    frameCount++;
  } else {

   // Each frame clears the canvas, then draws the camera frame centred at full size, then the
   // picture at pictureOffset. Later draws cover earlier ones.
   frameCanvas.beginDraw();
  
   frameCanvas.clear();

   // draw the camera frame
   frameCanvas.imageMode(3);
   frameCanvas.tint(100);
   frameCanvas.image(camera, camera.width>>1, camera.height>>1, camera.width, camera.height);

   // overlay the picture scaled to the preview size
   frameCanvas.image(picture, pictureOffset[0], pictureOffset[1], previewWidth, previewHeight);

   frameCanvas.endDraw();

   // show camera output scaled to fill the screen
  float frameAspect = (float) j / k;
  float canvasAspect = (float) frameCanvas.width / frameCanvas.height;
  float pictureX, pictureY, pictureWidth, pictureHeight;
  // When the target is relatively narrower than the canvas, width is the limit; otherwise height
  // is.
  if (frameAspect < canvasAspect)
  {
    // full width within canvas
    pictureX = j >> 1;
    pictureWidth = j;
    pictureHeight =  (j * frameCanvas.height) / frameCanvas.width;
    pictureY = k >> 1;
  } else {
    // full height within canvas
    pictureX = j >> 1;
    pictureHeight = k;
    pictureWidth = (frameCanvas.width * k) / frameCanvas.height;
    pictureY = k >> 1;
  }

  // show the camera preview with the picture embedded
  D0(frameCanvas, pictureX, pictureY, pictureWidth, pictureHeight);
  
  // show instructions for a few seconds
  if (hasInstructions && ((S0() - startMillis) < instructionsDelay))
  {
    D0(instructionsImage, j>>1, k>>1, instructionsSize[0], instructionsSize[1]);
  }

   // show the camera, back and zoom icons
   
    D0(cameraIcons[cameraIconState], cameraIconPosition[0], cameraIconPosition[1], cameraIconSizes[cameraIconState][0], cameraIconSizes[cameraIconState][1]);

    // The OFF zoom icon is always drawn first, and an active zoom icon is drawn on top of it.
    D0(zoomIcons[0], zoomHotspot[0], zoomHotspot[1], zoomIconSizes[0][0], zoomIconSizes[0][1]); // zoom OFF icon
    if (zoomState != 0)
    {
      D0(zoomIcons[zoomState], zoomHotspot[0], zoomHotspot[1], zoomIconSizes[zoomState][0], zoomIconSizes[zoomState][1]);
    }

    D0(backIcons[backState], backHotspot[0], backHotspot[1], backIconSizes[backState][0], backIconSizes[backState][1]);

  }

}

  @Override
  public void g1()
  {
    // test for back button press
    int backRadius = backIconSizes[0][0]>>1;
    int qx = r - backHotspot[0];
    int qy = s - backHotspot[1];
    // Circular test with radius half the OFF icon width, with a strict bound. For a width of 100
    // the radius is 50, and a point 30 across and 40 down gives 2500, which is not below 2500, so
    // it misses.
    backState = ((qx * qx + qy * qy) < (backRadius * backRadius)) ? 1 : 0;
    
    // test for camera button press
    qx = r - cameraIconPosition[0];
    qy = s - cameraIconPosition[1];
    // Rectangular test that accepts points up to one full icon width and height from the position
    // in each direction. It uses the sizes of the state before this update.
    cameraIconState = (A(qx) < cameraIconSizes[cameraIconState][0] && A(qy) < cameraIconSizes[cameraIconState][1]) ?
      1 : 0;
    
    // test for zoom button press
    qx = r - zoomHotspot[0];
    // The zoom icon is split into an upper and a lower band, each centred a quarter of the icon
    // height from the hotspot. For a height of 80 at hotspot y 400, the upper band covers 360 to
    // 400 and the lower band 380 to 460; the upper band is tested first. Sizes come from the
    // previous zoomState.
    qy = s - (zoomHotspot[1]-s1(0.25f*zoomIconSizes[zoomState][1]));
    if ((A(qx) < zoomIconSizes[zoomState][0] && A(qy) < zoomIconSizes[zoomState][1]*0.25))
    {
      // Each hit in the upper band zooms in by 3 at once; the lower band zooms out by 3.
      zoomState = 1;
      camera.zoomIn(3);
    } else {
      qy = s - (zoomHotspot[1]+s1(0.25f*zoomIconSizes[zoomState][1]));
      if ((A(qx) < zoomIconSizes[zoomState][0] && A(qy) < zoomIconSizes[zoomState][1]*0.5))
      {
        zoomState = 2;
              camera.zoomOut(3);
      } else zoomState = 0;
    }
  }

@Override
public void onStop()
{
 // Calls the superclass first, then stops the camera.
 super.onStop();
 camera.stop();
}

@Override
public void i1()
{
  // A back press finishes with result 2005 and returns before the icon states are reset.
  if (backState == 1)
  {
    backState = 0;
      setResult( 2005 );
      finish();
      return;
  } else if (cameraIconState == 1) {

    // With overlays, the capture runs through pictureCallback and yields one file per overlay.
    // Without them, it is left to camera.savePhoto.
    if (hasOverlays)
      camera.takePicture(camera.getCamera(), null, null, pictureCallback);
    else
      camera.savePhoto();
  }

  // Clears both pressed states, so the OFF images return on the next drawn frame.
  cameraIconState = zoomState = 0;
}

@Override
public void t1() {
   super.t1();
 
  // Runs only while camera is set, and nulls it afterwards, so a second call skips this block.
  if (camera != null)
  {
    camera.close();

    i.z1(camera);
    camera.dispose();
    camera = null;
  }

  if (picture != null)
  {
    i.z1(picture);
    picture = null;
  }
  
  // All three icon arrays are filled together in applyScreenConfig, so one non-null check guards
  // releasing them all.
  if (cameraIcons[1] != null)
  {
  i.z1(cameraIcons[1]);
  cameraIcons[1].dispose();
  i.z1(cameraIcons[0]);
  cameraIcons[0].dispose();
  cameraIcons = null;
  
  i.z1(backIcons[1]);
  backIcons[1].dispose();
  i.z1(backIcons[0]);
  backIcons[0].dispose();
  backIcons = null;
  
  i.z1(zoomIcons[2]);
  zoomIcons[2].dispose();
  i.z1(zoomIcons[1]);
  zoomIcons[1].dispose();
  i.z1(zoomIcons[0]);
  zoomIcons[0].dispose();
  zoomIcons = null;
  }
  
  // Always finishes with result 2005.
  setResult(2005);
  finish();
}

@Override
public void onPhotoSaved( String fullPathName )
{
  MediaScannerConnection.scanFile
    (this
     , new String[]{fullPathName}
     , null
     , null
    );

  // Without a link, the result is 2005 with no data. With one, the path goes into both the link
  // and a "photo" extra. For example, "p?a=1" becomes "p?a=1&photo=<path>".
  if (link == null || link.length() == 0) {
    setResult( 2005 );
  } else {
    Intent result = new Intent();
    String finalLink = link;
    finalLink += "&photo=" + fullPathName;
    result.putExtra("targetIFOI", finalLink);
    result.putExtra("photo", fullPathName);
    setResult(RESULT_OK, result);
   }
   
  finish();
}

  /**
   * Compares raw width and height: 1080 by 1920 gives portrait, equal sides give square and
   * anything wider than tall gives landscape.
   */
  public int getScreenOrientation(Display display)
  {
   if(display.getWidth()==display.getHeight())
      return Configuration.ORIENTATION_SQUARE;
   else if(display.getWidth()<display.getHeight())
       return Configuration.ORIENTATION_PORTRAIT;
   else
       return Configuration.ORIENTATION_LANDSCAPE;
  }

public void applyPictureConfig( JsonObject pictureConfig )
{
    int i;

    // "picture", "screen hotspot" and "picture hotspot" are read with no presence check; "link" is
    // also read unconditionally.
    picture = loadNcImage( pictureConfig.getString( "picture" ) );
    ConfigArray hotspot = pictureConfig.getArray( "screen hotspot" );
    screenHotspot[0] = s1( hotspot.getInt( 0 ) );
    screenHotspot[1] = s1( hotspot.getInt( 1 ) );
    hotspot = pictureConfig.getArray( "picture hotspot" );
    pictureHotspot[0] = s1( hotspot.getInt( 0 ) );
    pictureHotspot[1] = s1( hotspot.getInt( 1 ) );
    screenHotspotSet = true;
    pictureScale = q1( screenHeight - screenHotspot[1] ) / q1( picture.height - pictureHotspot[1] );

    link = pictureConfig.getString( "link" );

    screenHotspotSet = true;
    if ( pictureConfig.hasKey( "instructions" ) )
    {
        hasInstructions = true;
        instructionsImage = loadNcImage( pictureConfig.getString( "instructions" ) );
        // imageRatio is the image height scaled to a width of j. If it fits within k, the image
        // fills the width; otherwise it fills k and its width is scaled down in proportion.
        float imageRatio = q1( instructionsImage.height * j ) / q1( instructionsImage.width );
        if ( imageRatio < k )
        {
            instructionsSize[0] = j;
            instructionsSize[1] = s1( imageRatio );
        }
        else
        {
            instructionsSize[0] = s1( q1( instructionsImage.width * k ) / q1( instructionsImage.height ) );
            instructionsSize[1] = k;
        }
    }
    if ( pictureConfig.hasKey( "portrait" ) ) portrait = pictureConfig.getBoolean( "portrait" );
    if ( pictureConfig.hasKey( "no scale picture" ) )
    {
        boolean no_scale = pictureConfig.getBoolean( "no scale picture" );
        scalePicture = !no_scale;
    }
    if ( pictureConfig.hasKey( "overlays" ) )
    {
        hasOverlays = true;

        ConfigArray overlaysConfig = pictureConfig.getArray( "overlays" );
        overlayCount = overlaysConfig.size();
        // Overlays are added in array order, which fixes their index in the overlay arrays and the
        // order of the saved files.
        for ( i = 0; i < overlayCount; i++ )
        {
            Overlay overlay = new Overlay();
            JsonObject overlayConfig = overlaysConfig.getObject( i );
            overlay.picture = loadNcImage( overlayConfig.getString( "picture" ) );

            hotspot = overlayConfig.getArray( "picture hotspot" );
            overlay.hotspotX = s1( hotspot.getInt( 0 ) );
            overlay.hotspotY = s1( hotspot.getInt( 1 ) );

            overlays.add( overlay );
        }
    }

    float scale;
    if ( scalePicture )
    {
        // scale the picture to fit the screen
        if ( portrait )
        {
            scale = !screenHotspotSet ? q1( screenHotspot[0] ) / q1( pictureHotspot[0] )
                                       : q1( screenWidth - screenHotspot[0] ) / q1( picture.width - pictureHotspot[0] );
        }
        else
        {
            scale = !screenHotspotSet ? q1( screenHotspot[1] ) / q1( pictureHotspot[1] )
                                       : q1( screenHeight - screenHotspot[1] ) / q1( picture.height - pictureHotspot[1] );
        }
    }
    else
    {
        scale = 1f;
    }
    // The picture and the overlays below are sized and placed with this value.
    pictureScale = scale;
    scaledPictureWidth = s1( q1( picture.width ) * pictureScale );
    scaledPictureHeight = s1( q1( picture.height ) * pictureScale );
    // Offsets the screen hotspot by the distance from the hotspot to the picture centre, scaled. A
    // picture 400 wide has centre x 200, so a hotspot at x 100 puts the centre 100 scaled units
    // right of screenHotspot.
    picturePosition[0] = s1( screenHotspot[0] + pictureScale * q1( ( picture.width >> 1 ) - pictureHotspot[0] ) );
    picturePosition[1] = s1( screenHotspot[1] + pictureScale * q1( ( picture.height >> 1 ) - pictureHotspot[1] ) );

    if ( hasOverlays )
    {
        for ( Overlay overlay : overlays )
        {
            overlay.scaledWidth = s1( q1( overlay.picture.width ) * pictureScale );
            overlay.scaledHeight = s1( q1( overlay.picture.height ) * pictureScale );

            // Overlays reuse the main picture's pictureScale and screenHotspot, so every overlay's
            // hotspot lands on the same screen point.
            overlay.screenX = s1( screenHotspot[0] + pictureScale * q1( ( overlay.picture.width >> 1 ) - overlay.hotspotX ) );
            overlay.screenY = s1( screenHotspot[1] + pictureScale * q1( ( overlay.picture.height >> 1 ) - overlay.hotspotY ) );
        }
    }
}

public void applyScreenConfig( JsonObject screenParameters, boolean landscape )
{
    ConfigArray screenConfig = screenParameters.getArray( "screen-size" );
    screenWidth = screenConfig.getInt( 0 );
    screenHeight = screenConfig.getInt( 1 );
    // The scale comes from the height when landscape and from the width otherwise, matching q or p
    // against the design size.
    screenScale = landscape ? q1( q ) / q1( screenHeight )
                            : q1( p ) / q1( screenWidth );

    JsonObject iconsConfig = screenParameters.getObject( "icons" );

    JsonObject cameraIconsConfig = iconsConfig.getObject( "camera" );
    cameraIcons[1] = loadLfImage( cameraIconsConfig.getString( "ON" ) );
    cameraIcons[0] = loadLfImage( cameraIconsConfig.getString( "OFF" ) );

    ConfigArray configPosition = cameraIconsConfig.getArray( "hotspot" );
    // In landscape, the camera icon's x is measured from the right edge by adding p to the scaled
    // distance from screenWidth. In portrait, its y is measured from the bottom using q.
    if ( landscape )
    {
        cameraIconPosition[0] = p + s1( ( configPosition.getInt( 0 ) - screenWidth ) * screenScale );
        cameraIconPosition[1] = s1( configPosition.getInt( 1 ) * screenScale );
    }
    else
    {
        cameraIconPosition[0] = s1( configPosition.getInt( 0 ) * screenScale );
        cameraIconPosition[1] = q + s1( ( configPosition.getInt( 1 ) - screenHeight ) * screenScale );
    }
    cameraIconSizes[0][0] = s1( cameraIcons[0].width * screenScale );
    cameraIconSizes[0][1] = s1( cameraIcons[0].height * screenScale );
    cameraIconSizes[1][0] = s1( cameraIcons[1].width * screenScale );
    cameraIconSizes[1][1] = s1( cameraIcons[1].height * screenScale );

    JsonObject backIconsConfig = iconsConfig.getObject( "back" );
    backIcons[1] = loadLfImage( backIconsConfig.getString( "ON" ) );
    backIcons[0] = loadLfImage( backIconsConfig.getString( "OFF" ) );
    configPosition = backIconsConfig.getArray( "hotspot" );
    // The back and zoom hotspots are scaled from the top-left corner in both orientations.
    backHotspot[0] = s1( configPosition.getInt( 0 ) * screenScale );
    backHotspot[1] = s1( configPosition.getInt( 1 ) * screenScale );
    backIconSizes[0][0] = s1( backIcons[0].width * screenScale );
    backIconSizes[0][1] = s1( backIcons[0].height * screenScale );
    backIconSizes[1][0] = s1( backIcons[1].width * screenScale );
    backIconSizes[1][1] = s1( backIcons[1].height * screenScale );

    JsonObject zoomIconsConfig = iconsConfig.getObject( "zoom" );
    zoomIcons[2] = loadLfImage( zoomIconsConfig.getString( "OutON" ) );
    zoomIcons[1] = loadLfImage( zoomIconsConfig.getString( "InON" ) );
    zoomIcons[0] = loadLfImage( zoomIconsConfig.getString( "OFF" ) );
    configPosition = zoomIconsConfig.getArray( "hotspot" );
    zoomHotspot[0] = s1( configPosition.getInt( 0 ) * screenScale );
    zoomHotspot[1] = s1( configPosition.getInt( 1 ) * screenScale );
    zoomIconSizes[0][0] = s1( zoomIcons[0].width * screenScale );
    zoomIconSizes[0][1] = s1( zoomIcons[0].height * screenScale );
    zoomIconSizes[1][0] = s1( zoomIcons[1].width * screenScale );
    zoomIconSizes[1][1] = s1( zoomIcons[1].height * screenScale );
    zoomIconSizes[2][0] = s1( zoomIcons[2].width * screenScale );
    zoomIconSizes[2][1] = s1( zoomIcons[2].height * screenScale );

    // An optional key; it is passed through s1 before it replaces the default delay.
    if ( screenParameters.hasKey( "instructions delay" ) ) instructionsDelay = s1( screenParameters.getFloat( "instructions delay" ) );
}
}
