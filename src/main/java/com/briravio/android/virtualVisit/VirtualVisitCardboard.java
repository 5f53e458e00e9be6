/*
 * Runs a Processing-based Android activity that shows a cube-mapped panorama visit, with an
 * optional camera calibration screen before it and an optional side-by-side Cardboard view. H1
 * reads the launch Intent and starts the orientation sensor. Each f0 call then does one of three
 * things: it runs one setupStage step and draws loading progress, or it draws the calibration
 * countdown until sceneStarted, or it renders the cube into an offscreen canvas and draws the
 * view, sounds and buttons. W1 turns touches into press flags on down, revalidates or drags them
 * on move, and acts on them on up, sharing many fields with the drawing code. The overridden
 * lookup methods let the panorama and overlay classes resolve paths, fonts, images and sound
 * patterns through the directories and maps held here.
 */
package com.briravio.android.virtualVisit;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.camera.CameraCapture;
import app.camera.OrientationSensor;
import app.camera.SoundPlayer;
import app.overlay.ImageSprite;
import app.overlay.MapSource;
import app.overlay.Marker;
import app.overlay.Oscillator;
import app.overlay.PoI;
import app.overlay.PointMarker;
import app.overlay.TextLabel;
import app.panorama.PanoramaSet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import processing.core.PApplet;

/**
 * Virtual visit combined with panoramas to form a base for Cardboard implementation.
 */
public class VirtualVisitCardboard extends PApplet
    implements OrientationSensor.OrientationListener, CameraCapture.CameraEventListener, MapSource {

  /**
   * Intent extra names. cardboardParamsFile carries the value that stage 0 passes to y8.b_2.o, and
   * the other two carry strings that H1 passes to y8.b_2.o when calibration is used.
   */
  public final String animatedParamsFile = "AnimatedBigImagesParameters.json";
  public final String bigImagesFile = "BigImages.json";
  public final String cardboardParamsFile = "VirtualVisitCardboardParameters.json";

  /**
   * Sentinel for activePointerId after ACTION_UP or ACTION_CANCEL; ACTION_MOVE looks up its
   * pointer index from activePointerId.
   */
  public final int noPointer = -1;
  public int activePointerId = noPointer;

  public Marker backButton;
  public Marker infoButton;
  public Marker soundButton;
  public Marker autoButton;
  public Marker manualButton;
  public Marker cardboardButton;

  /**
   * Kept from H1 and passed to readConfig at the end of every loading stage, but only when
   * calibrationUsed is true.
   */
  public y8.b_2 animatedParams;
  public y8.b_2 params;
  public SoundPlayer ambientSound;
  /**
   * Weight that the previous smoothed value keeps in the countdown low-pass filter. With 0.5,
   * smoothedX starting at 0 and orientationX held at 10 gives 5, 7.5, 8.75 on successive frames.
   */
  public final float damping = 0.5F;
  /**
   * Latest sensor reading. onOrientationChanged stores x negated and y, z as given.
   */
  public float orientationX;
  public float orientationY;
  public float orientationZ;
  /**
   * Orientation reference averaged while the countdown runs. In compass mode renderView subtracts
   * it, so the direction faced when the countdown completes becomes the zero yaw and pitch.
   */
  public float smoothedX;
  public float smoothedY;
  public float smoothedZ;
  public boolean backToHorizontal = true;
  public boolean compassEnabled = false;
  public boolean compassMode = true;
  public long soundPausedAt = 0L;
  public float soundDurationMs = 0.0F;
  public boolean cardboardEnabled = false;
  public boolean cardboardMode = false;
  public boolean cardboardButtonPressed = false;
  public boolean soundsPrepared = false;
  /**
   * Value given to fovRad when the Cardboard button switches that mode on; switching it off
   * restores defaultFovRad.
   */
  public final float fovCardboard = 1.4279966F;

  /**
   * introStep is used as the setupStage argument and then incremented. introFinished becomes true
   * once it exceeds introSteps, so stages 0 to 5 run on six consecutive frames.
   */
  public boolean introFinished = false;
  public int introStep = 0;
  public final int introSteps = 5;
  public ImageSprite introImage;
  public TextLabel introLabel;
  public x8.b_2 canvas;
  public x8.b_2 cardboardCanvas;
  public x8.f_2 viewMatrix;
  public ScaleGestureDetector scaleDetector;
  /**
   * Cleared by updateProjection and by pinch zoom, so the next renderView resends the projection
   * settings to canvas exactly once.
   */
  public boolean projectionSet = false;
  /**
   * touchActive is set when a touch-down hits a control. While it is true, finger movement is not
   * turned into view rotation, and renderView does not apply friction.
   */
  public boolean touchActive = false;
  public boolean backPressed = false;
  public boolean poiPressed = false;
  public boolean rotatePressed = false;
  public boolean infoPressed = false;
  public boolean soundPressed = false;
  public boolean dragPressed = false;
  public boolean autoPressed = false;
  public boolean touchDown = false;
  /**
   * startupMs and firstFrame are read only by drawNormalView to decide whether the panorama
   * overlay is drawn.
   */
  public long startupMs = 0L;
  public long startMillis;
  public int touchDownTime;
  public boolean firstFrame = true;
  public final long firstFrameDelayMs = 800L;

  //keys
  public HashMap<String, String> keys;

  public PanoramaSet panoramas;
  public boolean lowPerformance;
  public boolean finished = false;
  public boolean drawing = true;
  public boolean interactive = true;

  //viewing angles
  public float _pitch = 0.0F;
  public float _yaw = 0.0F;
  /**
   * Current field of view handed to canvas.l1 in renderView. Pinch zoom keeps it between minFovRad
   * and defaultFovRad, and the Cardboard toggle switches it between fovCardboard and
   * defaultFovRad.
   */
  public float fovRad = 1.0471976F;
  /**
   * Base faces sit at 20.0001 and the quarter tiles at 20.0, so the tiles lie just inside the base
   * faces rather than in the same plane.
   */
  public final float cubeHalf = 20.0001F;
  public final float cubeHalfExact = 20.0F;
  public final float minFovRad = 0.5235988F;
  public final float defaultFovRad = 1.0471976F;
  /**
   * Pinch zoom compares frustumRatio with this limit: below it viewMode is 1, at or above it
   * viewMode is 0.
   */
  public final float fovLimitRad = 2.6179938F;
  public int viewMode = 1;
  /**
   * Equals p times fovRad divided by q. It is recomputed in updateProjection and in
   * ScaleListener.onScale.
   */
  public float frustumRatio;//ratio of horizontal to equivalent vertical angles needed
  public float fovScaleX, fovScaleY;
  public float fovScale;

  public float panOffsetX, panOffsetY;

  //recognition of dragging
  //click drags maximum this pixels
  public int dragThreshold = 10;

  //slow-down in time after no touch
  public float velocityX, velocityY;
  /**
   * Per-frame multiplier on the velocities when no control is touched. Starting from 4 with the
   * stage-0 default of 0.75, the speed goes 3, 2.25, 1.69, so the view glides to a stop.
   */
  public float velocityFactor = 0.8F;

  /**
   * Position of the last touch event. Free dragging and list scrolling update it on every move, so
   * each step uses only the change since that event.
   */
  public float touchStartX, touchStartY;//last coordinates of drag
  public float dragDistance;
  /**
   * Fraction of _pitch removed each frame by the spring in renderView. With 0.03, a pitch of 30
   * becomes 29.1, then 28.23.
   */
  public float horizontalFactor = 0.03F;
  /**
   * drawCube compares the squared speed with this value to decide whether the finer tiles are
   * drawn.
   */
  public float moveThreshold = 0.5F;

  /**
   * Captured at touch-down, so the release passes releasePoi the same scene and POI that were
   * pressed, even if the selection changed meanwhile.
   */
  public int pressedSceneIndex;
  public int pressedPoiIndex;

  public int[] backgroundSize;
  public x8.d_2 backgroundImage;
  /**
   * Time the augmented button must be held before the visit starts. It is compared with S0() -
   * touchDownTime and can be overridden by "calibration delay".
   */
  public int calibrationDelay = 4999;
  //countdown when moving the device to start the visit
  public boolean countdownActive = false;

  //preferences and extra images
  public int infoColor;
  public int buttonColor;
  public int mainColor;
  public int dimColor;

  public boolean infoShown = false;
  /**
   * drawCalibrationScreen compares S0() - infoStartTime with this value to decide when to stop
   * forcing the intro info open.
   */
  public final int infoDuration = 8000;
  public int infoStartTime;

  public x8.a_2 buttonFont;
  public x8.a_2 infoFont;
  public float fovDegrees = 60.0F;

  public String baseDir = "";
  public String ncDir = "";
  public String lfDir = "";
  public String cacheDir = "";

  public x8.a_2 loadFontInfo;
  public TextLabel loadLabel;
  public boolean soundPlaying;
  public HashMap<String, SoundPlayer> soundPlayers;
  public HashMap<String, Boolean> soundStates;
  public HashMap<String, String> rooms;
  public String sceneId;
  public String title;
  public String fontSize;
  public String entryPoint;
  public float entranceAzimuth;
  public String callingPoi;
  public String language;
  public String paramsPath;
  public boolean sceneStarted = false;

  public PointMarker infoPointButton;
  public PointMarker backPointButton;
  public TextLabel backLabel;
  public PointMarker nextPointButton;
  public TextLabel nextLabel;
  public TextLabel info2Label;
  public PointMarker augmentedButton;
  public TextLabel augmentedLabel;

  /**
   * referenceFov, menuRatio and referenceSize combine in readConfig into menuScale; maxMenuScale
   * only ever grows from 2.
   */
  public float referenceFov = 60.0F;
  public float menuScale = 1.0F;
  public float menuRatio = 1.0F;
  public float maxMenuScale = 2.0F;
  public int referenceSize;

  public boolean menuLayoutSet = false;
  /**
   * Character set passed to loadTextFont for the countdown font, which only ever draws digits.
   */
  public char[] digits = { '0', '1', '2', '3', '4', '5', '6', '6', '7', '8', '9' };
  public boolean calibrationUsed = false;
  public boolean portrait = false;
  /**
   * Set from camera.k / camera.l when the camera starts. drawCalibrationScreen divides j by it to
   * get the second size of the camera image.
   */
  public float imageAspect = 1.7777778F;

  public OrientationSensor orientationSensor;
  public CameraCapture camera;

  public boolean backTouched = false;
  public boolean infoTouched = false;
  public boolean augmentedTouched = false;
  /**
   * Both arrays get the same values in readConfig step 4. countdownPos centres the countdown
   * image, digit and arc.
   */
  public int[] countdownPosBuf;
  public int countdownRadius;
  public int[] countdownPos;
  public x8.a_2 countdownFont;
  public int countdownStroke;
  public int maskColor;
  public x8.d_2 countdownImage;
  public float uiScale;
  public ImageSprite maskSprite;
  /**
   * In compass mode these offsets are subtracted from the orientation together with the smoothed
   * reference. H1 resets maskBearing to 0 after calibration loading.
   */
  public float maskBearing = 0.0F;
  public float maskPitch = 0.0F;
  public float maskOffset;
  public boolean maskColorSet = false;
  /**
   * Filled in stage 0 from the "sound patterns" array, keyed by each entry's "id". openStream and
   * hasResource look names up here.
   */
  public HashMap<String, Oscillator> soundPatterns;
  public String defaultSoundPattern;
  public float screenScale;
  public float heightScale;
  /**
   * Set in H1 to the smaller of j and k shifted right by six (16 for 1080). drawLoadingScreen uses
   * it as the stroke weight and, shifted left by three, as the arc size.
   */
  public int iconSize;
  public int phase;

  /**
   * Per-frame entry. Once finished is set nothing is drawn again. Otherwise exactly one of three
   * phases runs: loading (one setupStage per call), the calibration screen (until sceneStarted),
   * or the visit itself.
   */
  @Override
  public void f0() {

    if (finished)
      return;

    if (!introFinished) {
      H(0);
      //run one loading stage per frame
      setupStage(introStep++);
      // After the call for stage 5, introStep is 6 and exceeds introSteps, so this frame is the
      // last loading frame.
      introFinished = introStep > introSteps;
      drawLoadingScreen();
      if (introFinished) {
        // The intro info is forced open for infoDuration starting now. drawCalibrationScreen times
        // it from infoStartTime.
        infoStartTime = S0();
        infoShown = true;
        // Only drawLoadingScreen uses the loading image, so it is dropped once loading ends.
        if (backgroundImage != null)
          backgroundImage = null;
      }
      return;
    }

    //calibration screen before the visit
    if (!sceneStarted) {
      drawCalibrationScreen();
      return;
    }

    //virtual visit
    if (!finished) {
      H(0);

      // renderView must come first: it sets _yaw and _pitch and fills canvas and cardboardCanvas,
      // which the drawing calls below copy to the screen.
      renderView();

      if (cardboardMode)
        drawCardboardView();
      else
        drawNormalView();
      // Runs after renderView so POI volume and pan follow this frame's view angles.
      updateSounds();

      //widgets overlay the visit
      drawWidgets();

    }

  }

  /** Updates sound sources for POI. */
  public void updateSounds() {
    Set<String> soundKeys = soundPlayers.keySet();
    if (!soundKeys.isEmpty()) {
      for (String key : soundKeys) {
        PoI poi = panoramas.getPoi(key);
        if (poi != null) {
          float p = poi.getVolume(_pitch, _yaw);
          float q = poi.getPan(_pitch, _yaw);
          soundPlayers.get(key).setSoundPattern(poi.getSoundPattern());
          // getPan splits getVolume between the two setVolume arguments. With volume 1 and pan 0
          // both get 0.5; with pan 1 the first gets 0 and the second 1.
          soundPlayers.get(key).setVolume(p * 0.5f * (1 - q), p * 0.5f * (1 + q));
        }
      }
    }
    // Called every frame, but it starts the automatic POI sounds only once per soundsPrepared
    // cycle, and the ambient sound only while soundPlaying is false.
    refreshPoiSounds();
  }

  /** Loads the calibration images and mask settings. */
  public void loadCalibration(y8.b_2 jsonFile) {
    uiScale = 1.0F;
    // The mask sprite's scale becomes uiScale, which sizes the countdown and the intro image.
    // Without a "mask image" entry, i0 stops the sensor via d0 and calls finish.
    if (jsonFile.j("mask image")) {
      maskSprite = new ImageSprite(this, this, jsonFile.i("mask image"), 0.0F, 0.0F, "CENTER", 0);
      uiScale = maskSprite.getScale();
    } else {
      i0();
    }

    if (jsonFile.j("load image")) {
      backgroundImage = loadImage(jsonFile.i("load image"), 0);
      backgroundSize = new int[2];
      //wider aspect?
      if (backgroundImage.k * k < j * backgroundImage.l) {
        backgroundSize[0] = j;
        backgroundSize[1] = s1(q1(backgroundImage.l * j) / q1(backgroundImage.k));
      } else {
        backgroundSize[0] = s1(q1(backgroundImage.k * k) / q1(backgroundImage.l));
        backgroundSize[1] = k;
      }
    }
    if (jsonFile.j("horizontal field of view"))
      fovDegrees = jsonFile.e("horizontal field of view");
    if (jsonFile.j("mask relative bearing in image"))
      maskBearing = jsonFile.e("mask relative bearing in image");
    if (jsonFile.j("mask pitch"))
      maskPitch = jsonFile.e("mask pitch");
    // Derived from j and referenceFov, which readConfig may change later. At this point
    // referenceFov still holds 60 unless it was set elsewhere.
    maskOffset = -q1(j) / referenceFov;
    maskColorSet = false;
    if (jsonFile.j("mask color")) {
      y8.a_2 maskColorJson = jsonFile.g("mask color");
      maskColor = O(
          maskColorJson.f(0),
          maskColorJson.f(1),
          maskColorJson.f(2),
          maskColorJson.f(3));
      // Marks that the mask colour came from the calibration JSON, so readConfig step 4 keeps it
      // instead of using the countdown colour.
      maskColorSet = true;
    }
  }

  /**
   * Reads the calibration screen settings for one loading stage.
   */
  public void readConfig(y8.b_2 jsonFile, int step) {
    if (step == 0) {

      referenceSize = 1280;
      if (jsonFile.j("reference size"))
        referenceSize = jsonFile.f("reference size");

      // Uses the larger of j and k against referenceSize. setupStage calls readConfig after its
      // own stage work, so this value replaces the one stage 0 derived from "reference height".
      screenScale = q1(j > k ? j : k) / q1(referenceSize);

      mainColor = M(180);
      dimColor = M(50);
      if (jsonFile.j("info text color")) {
        y8.a_2 theme =
            jsonFile
                .g("info text color");
        // The assignment inside the call stores the configured colour in infoColor and also
        // derives mainColor from it.
        mainColor = M(infoColor = O(theme.f(0), theme.f(1), theme.f(2), theme.f(3)));
        // The dimmed colour keeps 0.2778 of each value returned by D1, w0 and I. For 180 that
        // gives 50.0, the same as the defaults M(180) and M(50) above.
        dimColor = L(D1(mainColor) * 0.2778f, w0(mainColor) * 0.2778f, I(mainColor) * 0.2778f);
      }
      if (jsonFile.j("load info")) {
        y8.b_2 configFile = jsonFile.h("load info");
        loadLabel = new TextLabel(this, this, configFile);
        loadFontInfo = loadFont(configFile.i("font"), s1(configFile.e("font size") * (j >= k ? k : j)));
      }

      if (jsonFile.j("calibration delay"))
        calibrationDelay = jsonFile.f("calibration delay");

      if (jsonFile.j("reference field of view")) {
        referenceFov = jsonFile.e("reference field of view");
        // fovDegrees may already hold the "horizontal field of view" value, because H1 runs
        // loadCalibration before any readConfig step.
        menuRatio = fovDegrees / referenceFov;
      }

      if (jsonFile.j("info button")) {
        y8.b_2 infoButtonJson = jsonFile.h("info button");
        infoPointButton = createPointButton(infoButtonJson);
        info2Label = new TextLabel(this, this, infoButtonJson);
      }
      if (jsonFile.j("back button")) {
        y8.b_2 backButtonJson = jsonFile.h("back button");
        backPointButton = createPointButton(backButtonJson);
        backLabel = new TextLabel(this, this, backButtonJson);
      }

    } else if (step == 1) {
      //intro info and augmented button
      if (jsonFile.j("intro info")) {
        y8.b_2 introJson = jsonFile.h("intro info");
        introImage = new ImageSprite(this, this, introJson, uiScale);
        introLabel = new TextLabel(this, this, introJson);
      }

      if (jsonFile.j("augmented button")) {
        y8.b_2 augmentedJson = jsonFile.h("augmented button");
        augmentedButton = createPointButton(augmentedJson);
        augmentedLabel = new TextLabel(this, this, augmentedJson);
      }

    } else if (step == 2) {

      //button text color, font
      int textColor;
      if (jsonFile.j("button text color")) {
        y8.a_2 coloring = jsonFile.g("button text color");
        textColor = O(coloring.f(0), coloring.f(1), coloring.f(2), coloring.f(3));
      } else {
        textColor = O(255, 255, 255, 255);
      }
      buttonColor = textColor;

      if (jsonFile.j("button font")) {
        // Relies on screenScale from step 0, which always runs on an earlier frame.
        buttonFont = loadFont(jsonFile.i("button font"), s1(screenScale * jsonFile.e("button font size")));
      }

    } else if (step == 3) {

      //info font and next button
      if (jsonFile.j("info font")) {
        String fontName = jsonFile.i("info font");
        float fontSizeRelative = jsonFile.e("info font size");
        infoFont = loadFont(fontName, s1(fontSizeRelative * (j >= k ? k : j)));
      }

      if (jsonFile.j("next button")) {
        y8.b_2 nextJson = jsonFile.h("next button");
        nextPointButton = createPointButton(nextJson);
        nextLabel = new TextLabel(this, this, nextJson);
        // The next button is created hidden; nothing in the shown steps shows it again.
        nextPointButton.hide();
      }

    } else {
      //countdown
      if (step == 4 && jsonFile.j("countdown")) {
        y8.b_2 countdownJson = jsonFile.h("countdown");
        countdownRadius = s1(countdownJson.e("radius") * uiScale);
        countdownStroke = s1(countdownJson.e("stroke weight") * uiScale);
        // Only fills maskColor when loadCalibration found no "mask color", so the mask colour
        // takes precedence.
        if (!maskColorSet) {
          y8.a_2 colorJson = countdownJson.g("color");
          maskColor = O(
              colorJson.f(0),
              colorJson.f(1),
              colorJson.f(2),
              colorJson.f(3));
        }
        y8.a_2 positionJson = countdownJson.g("position");
        if (countdownJson.j("image"))
          countdownImage = loadImageFile(countdownJson.i("image"));

        countdownPos = new int[2];
        countdownPosBuf = new int[2];
        // The configured position is an offset from the screen centre scaled by uiScale. With j =
        // 1080 the base is j >> 1 = 540, plus the scaled offset.
        countdownPos[0] = s1(positionJson.f(0) * uiScale) + (j >> 1);
        countdownPos[1] = s1(positionJson.f(1) * uiScale) + (k >> 1);
        countdownPosBuf[0] = countdownPos[0];
        countdownPosBuf[1] = countdownPos[1];

        countdownFont = loadTextFont(countdownJson.i("font"), s1(uiScale * countdownJson.e("font size")), false, digits);
      }

      //correct scale factor for menu
      menuScale = menuRatio * q1(j) / referenceSize;
      // maxMenuScale never decreases, so it remembers the largest menuScale computed so far (at
      // least 2).
      maxMenuScale = Math.max(maxMenuScale, menuScale);
      menuLayoutSet = true;
    }

  }

  /** Default constructor. */
  public VirtualVisitCardboard() {
  }

  /** Releases the POI players and the ambient sound, before a new set and when the visit ends. */
  private void releaseSounds() {
    if (soundPlayers != null) {
      for (SoundPlayer sp : soundPlayers.values()) {
        if (sp != null)
          sp.release();
      }
      soundPlayers.clear();
    }
    if (ambientSound != null) {
      ambientSound.release();
      ambientSound = null;
    }
  }

  /**
   * Pauses rather than releases, so a later playAmbientSound resumes the same player. It is called
   * before leaving the visit through a POI and when entering another room.
   */
  public void stopAmbient() {

    if (ambientSound != null) {
      if (ambientSound.isPlaying()) {
        ambientSound.pause();
      }
      refreshSoundPlaying();
    }

  }

  /**
   * The six base faces are always drawn. The 24 quarter tiles are added only when the squared
   * speed is below moveThreshold, or when compass mode is enabled, and never in low-performance
   * mode. For example, velocities 0.5 and 0.5 give 0.5, which is not below 0.5, so the tiles are
   * skipped.
   */
  public void drawCube() {

    drawBaseFaces();

    // finer tiles only while the view is steady or follows the compass
    if ((velocityX * velocityX + velocityY * velocityY < moveThreshold || compassEnabled) && !lowPerformance) {
      drawExtraFaces();
    }

  }

  /**
   * Face images 0 and 2 lie at z = +cubeHalf and -cubeHalf, 5 and 4 at y = +cubeHalf and
   * -cubeHalf, 3 and 1 at x = +cubeHalf and -cubeHalf. A face is skipped when hasFace is false,
   * when its image is null, or when its k is not positive.
   */
  public void drawBaseFaces() {
    // the six faces of the cube

    if (panoramas.hasFace(0)) {
      x8.d_2 face = panoramas.getFaceImage(0);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalf, -cubeHalf, cubeHalf, 0, 0);
        canvas.K2(cubeHalf, cubeHalf, cubeHalf, 0, 1);
        canvas.K2(-cubeHalf, cubeHalf, cubeHalf, 1, 1);
        canvas.K2(-cubeHalf, -cubeHalf, cubeHalf, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(2)) {
      x8.d_2 face = panoramas.getFaceImage(2);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalf, -cubeHalf, -cubeHalf, 0, 0);
        canvas.K2(-cubeHalf, cubeHalf, -cubeHalf, 0, 1);
        canvas.K2(cubeHalf, cubeHalf, -cubeHalf, 1, 1);
        canvas.K2(cubeHalf, -cubeHalf, -cubeHalf, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(5)) {
      x8.d_2 face = panoramas.getFaceImage(5);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalf, cubeHalf, cubeHalf, 0, 0);
        canvas.K2(cubeHalf, cubeHalf, -cubeHalf, 0, 1);
        canvas.K2(-cubeHalf, cubeHalf, -cubeHalf, 1, 1);
        canvas.K2(-cubeHalf, cubeHalf, cubeHalf, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(4)) {
      x8.d_2 face = panoramas.getFaceImage(4);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalf, -cubeHalf, -cubeHalf, 1, 0);
        canvas.K2(cubeHalf, -cubeHalf, -cubeHalf, 0, 0);
        canvas.K2(cubeHalf, -cubeHalf, cubeHalf, 0, 1);
        canvas.K2(-cubeHalf, -cubeHalf, cubeHalf, 1, 1);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(3)) {
      x8.d_2 face = panoramas.getFaceImage(3);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalf, -cubeHalf, -cubeHalf, 0, 0);
        canvas.K2(cubeHalf, cubeHalf, -cubeHalf, 0, 1);
        canvas.K2(cubeHalf, cubeHalf, cubeHalf, 1, 1);
        canvas.K2(cubeHalf, -cubeHalf, cubeHalf, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(1)) {
      x8.d_2 face = panoramas.getFaceImage(1);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalf, -cubeHalf, cubeHalf, 0, 0);
        canvas.K2(-cubeHalf, cubeHalf, cubeHalf, 0, 1);
        canvas.K2(-cubeHalf, cubeHalf, -cubeHalf, 1, 1);
        canvas.K2(-cubeHalf, -cubeHalf, -cubeHalf, 1, 0);
        canvas.O0();
      }
    }

  }

  /**
   * Tiles 6 to 9 split the z = +cubeHalfExact plane into quarters meeting at the axis. 10 to 13 do
   * the same for x = -cubeHalfExact, 14 to 17 for z = -cubeHalfExact, 18 to 21 for x =
   * +cubeHalfExact, 22 to 25 for y = -cubeHalfExact and 26 to 29 for y = +cubeHalfExact. Each tile
   * has the same null and size check as the base faces.
   */
  public void drawExtraFaces() {
    // quarter tiles of the cube faces

    if (panoramas.hasFace(6)) {
      x8.d_2 face = panoramas.getFaceImage(6);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, -cubeHalfExact, cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, 0, cubeHalfExact, 0, 1);
        canvas.K2(0, 0, cubeHalfExact, 1, 1);
        canvas.K2(0, -cubeHalfExact, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(7)) {
      x8.d_2 face = panoramas.getFaceImage(7);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, -cubeHalfExact, cubeHalfExact, 0, 0);
        canvas.K2(0, 0, cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, 0, cubeHalfExact, 1, 1);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(8)) {
      x8.d_2 face = panoramas.getFaceImage(8);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, 0, cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, cubeHalfExact, cubeHalfExact, 0, 1);
        canvas.K2(0, cubeHalfExact, cubeHalfExact, 1, 1);
        canvas.K2(0, 0, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(9)) {
      x8.d_2 face = panoramas.getFaceImage(9);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, 0, cubeHalfExact, 0, 0);
        canvas.K2(0, cubeHalfExact, cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, cubeHalfExact, 1, 1);
        canvas.K2(-cubeHalfExact, 0, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(10)) {
      // Start of the x = -cubeHalfExact quarters; each runs from an edge of the face to 0 on the y
      // and z axes.
      x8.d_2 face = panoramas.getFaceImage(10);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, cubeHalfExact, 0, 0);
        canvas.K2(-cubeHalfExact, 0, cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, 0, 0, 1, 1);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, 0, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(11)) {
      x8.d_2 face = panoramas.getFaceImage(11);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, 0, 0, 0);
        canvas.K2(-cubeHalfExact, 0, 0, 0, 1);
        canvas.K2(-cubeHalfExact, 0, -cubeHalfExact, 1, 1);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(12)) {
      x8.d_2 face = panoramas.getFaceImage(12);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, 0, cubeHalfExact, 0, 0);
        canvas.K2(-cubeHalfExact, cubeHalfExact, cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, 0, 1, 1);
        canvas.K2(-cubeHalfExact, 0, 0, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(13)) {
      x8.d_2 face = panoramas.getFaceImage(13);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, 0, 0, 0, 0);
        canvas.K2(-cubeHalfExact, cubeHalfExact, 0, 0, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, -cubeHalfExact, 1, 1);
        canvas.K2(-cubeHalfExact, 0, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(14)) {
      x8.d_2 face = panoramas.getFaceImage(14);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 0, 0);
        canvas.K2(-cubeHalfExact, 0, -cubeHalfExact, 0, 1);
        canvas.K2(0, 0, -cubeHalfExact, 1, 1);
        canvas.K2(0, -cubeHalfExact, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(15)) {
      x8.d_2 face = panoramas.getFaceImage(15);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, -cubeHalfExact, -cubeHalfExact, 0, 0);
        canvas.K2(0, 0, -cubeHalfExact, 0, 1);
        canvas.K2(cubeHalfExact, 0, -cubeHalfExact, 1, 1);
        canvas.K2(cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(16)) {
      x8.d_2 face = panoramas.getFaceImage(16);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, 0, -cubeHalfExact, 0, 0);
        canvas.K2(-cubeHalfExact, cubeHalfExact, -cubeHalfExact, 0, 1);
        canvas.K2(0, cubeHalfExact, -cubeHalfExact, 1, 1);
        canvas.K2(0, 0, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(17)) {
      x8.d_2 face = panoramas.getFaceImage(17);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, 0, -cubeHalfExact, 0, 0);
        canvas.K2(0, cubeHalfExact, -cubeHalfExact, 0, 1);
        canvas.K2(cubeHalfExact, cubeHalfExact, -cubeHalfExact, 1, 1);
        canvas.K2(cubeHalfExact, 0, -cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(18)) {
      x8.d_2 face = panoramas.getFaceImage(18);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, 0, -cubeHalfExact, 0, 1);
        canvas.K2(cubeHalfExact, 0, 0, 1, 1);
        canvas.K2(cubeHalfExact, -cubeHalfExact, 0, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(19)) {
      x8.d_2 face = panoramas.getFaceImage(19);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, -cubeHalfExact, 0, 0, 0);
        canvas.K2(cubeHalfExact, 0, 0, 0, 1);
        canvas.K2(cubeHalfExact, 0, cubeHalfExact, 1, 1);
        canvas.K2(cubeHalfExact, -cubeHalfExact, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(20)) {
      x8.d_2 face = panoramas.getFaceImage(20);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, 0, -cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, cubeHalfExact, -cubeHalfExact, 0, 1);
        canvas.K2(cubeHalfExact, cubeHalfExact, 0, 1, 1);
        canvas.K2(cubeHalfExact, 0, 0, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(21)) {
      x8.d_2 face = panoramas.getFaceImage(21);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, 0, 0, 0, 0);
        canvas.K2(cubeHalfExact, cubeHalfExact, 0, 0, 1);
        canvas.K2(cubeHalfExact, cubeHalfExact, cubeHalfExact, 1, 1);
        canvas.K2(cubeHalfExact, 0, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(22)) {
      // Start of the y = -cubeHalfExact quarters. Their first two corners are listed in the
      // opposite order to the other groups, matching base face 4.
      x8.d_2 face = panoramas.getFaceImage(22);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, -cubeHalfExact, -cubeHalfExact, 1, 0);
        canvas.K2(cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, -cubeHalfExact, 0, 0, 1);
        canvas.K2(0, -cubeHalfExact, 0, 1, 1);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(23)) {
      x8.d_2 face = panoramas.getFaceImage(23);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, -cubeHalfExact, 1, 0);
        canvas.K2(0, -cubeHalfExact, -cubeHalfExact, 0, 0);
        canvas.K2(0, -cubeHalfExact, 0, 0, 1);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, 0, 1, 1);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(24)) {
      x8.d_2 face = panoramas.getFaceImage(24);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, -cubeHalfExact, 0, 1, 0);
        canvas.K2(cubeHalfExact, -cubeHalfExact, 0, 0, 0);
        canvas.K2(cubeHalfExact, -cubeHalfExact, cubeHalfExact, 0, 1);
        canvas.K2(0, -cubeHalfExact, cubeHalfExact, 1, 1);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(25)) {
      x8.d_2 face = panoramas.getFaceImage(25);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, 0, 1, 0);
        canvas.K2(0, -cubeHalfExact, 0, 0, 0);
        canvas.K2(0, -cubeHalfExact, cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, -cubeHalfExact, cubeHalfExact, 1, 1);
        canvas.O0();
      }
    }

    if (panoramas.hasFace(26)) {
      x8.d_2 face = panoramas.getFaceImage(26);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, cubeHalfExact, cubeHalfExact, 0, 0);
        canvas.K2(cubeHalfExact, cubeHalfExact, 0, 0, 1);
        canvas.K2(0, cubeHalfExact, 0, 1, 1);
        canvas.K2(0, cubeHalfExact, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(27)) {
      x8.d_2 face = panoramas.getFaceImage(27);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, cubeHalfExact, cubeHalfExact, 0, 0);
        canvas.K2(0, cubeHalfExact, 0, 0, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, 0, 1, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, cubeHalfExact, 1, 0);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(28)) {
      x8.d_2 face = panoramas.getFaceImage(28);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(cubeHalfExact, cubeHalfExact, 0, 0, 0);
        canvas.K2(cubeHalfExact, cubeHalfExact, -cubeHalfExact, 0, 1);
        canvas.K2(0, cubeHalfExact, -cubeHalfExact, 1, 1);
        canvas.K2(0, cubeHalfExact, 0, 1, 0);
        canvas.O0();
      }
    }
    if (panoramas.hasFace(29)) {
      x8.d_2 face = panoramas.getFaceImage(29);
      if (face != null && face.k > 0) {
        canvas.e0(17);
        canvas.z2(face);
        canvas.K2(0, cubeHalfExact, 0, 0, 0);
        canvas.K2(0, cubeHalfExact, -cubeHalfExact, 0, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, -cubeHalfExact, 1, 1);
        canvas.K2(-cubeHalfExact, cubeHalfExact, 0, 1, 0);
        canvas.O0();
      }
    }

  }

  /** Reads the launch parameters and starts the sensors. */
  @Override
  public void H1() {
    interactive = true;
    p1(2);
    drawing = true;
    // updateProjection runs before panoramas exists; it skips panoramas while the field is null.
    // Stage 1 then passes the computed values on.
    viewMatrix = new x8.f_2();
    fovRad = 1.0471976F;
    updateProjection();

    Intent gotIntent = getIntent();
    // Each validation failure sets result 2005 and finishes, and returns before the sensor and
    // camera are created.
    if (gotIntent == null) {
      setResult(2005);
      finish();
      return;
    }
    // A trailing slash is added so that the later concatenations such as ncDir + name form a path.
    if (gotIntent.hasExtra("baseDir"))
      baseDir = withTrailingSlash(gotIntent.getExtras().getString("baseDir"));
    if (gotIntent.hasExtra("cacheDir"))
      cacheDir = withTrailingSlash(gotIntent.getExtras().getString("cacheDir"));
    if (gotIntent.hasExtra("ncDir"))
      ncDir = withTrailingSlash(gotIntent.getExtras().getString("ncDir"));
    if (gotIntent.hasExtra("lfDir"))
      lfDir = withTrailingSlash(gotIntent.getExtras().getString("lfDir"));
    if (gotIntent.hasExtra("language"))
      language = gotIntent.getExtras().getString("language").toUpperCase();
    lowPerformance = false;
    if (gotIntent.hasExtra("low performance"))
      lowPerformance = gotIntent.getExtras().getBoolean("low performance");
    calibrationUsed = false;
    if (gotIntent.hasExtra("calibration used"))
      calibrationUsed = gotIntent.getExtras().getBoolean("calibration used");
    cardboardEnabled = false;
    if (gotIntent.hasExtra("cardboard enabled"))
      cardboardEnabled = gotIntent.getExtras().getBoolean("cardboard enabled");
    cardboardMode = false;
    // The default Cardboard mode is honoured only when Cardboard is enabled; otherwise
    // cardboardMode stays false.
    if (cardboardEnabled && gotIntent.hasExtra("cardboard default mode"))
      cardboardMode = gotIntent.getExtras().getBoolean("cardboard default mode");

    // This map backs resolvePath and hasParameter.
    keys = (HashMap<String, String>) gotIntent.getExtras().getSerializable("keys");

    //room definition not optional
    rooms = new HashMap<String, String>();
    if (gotIntent.hasExtra("rooms"))
      rooms = (HashMap<String, String>) gotIntent.getExtras().getSerializable("rooms");

    if (rooms.size() == 0) {
      setResult(2005);
      finish();
      return;
    }

    sceneId = gotIntent.hasExtra("id") ? gotIntent.getExtras().getString("id") : "";
    title = gotIntent.hasExtra("title") ? gotIntent.getExtras().getString("title") : "";
    fontSize = gotIntent.hasExtra("fontSize") ? gotIntent.getExtras().getString("fontSize") : "fontSize_M";
    // With no entryPoint extra, or one that is not a key of rooms, the first key in the HashMap's
    // iteration order is used. That order is not defined by HashMap.
    entryPoint =
        gotIntent.hasExtra("entryPoint") ? gotIntent.getExtras().getString("entryPoint") : rooms
            .keySet().iterator()
            .next();
    if (!rooms.containsKey(entryPoint))
      entryPoint = rooms.keySet().iterator().next();
    entranceAzimuth = gotIntent.getExtras().getFloat("entranceAzimuth", 0);
    callingPoi =
        gotIntent.hasExtra("initialCallingPoI") ? gotIntent.getExtras().getString(
            "initialCallingPoI") : "";

    // Required. Stage 0 passes it to y8.b_2.o to get the visit parameters.
    paramsPath =
        gotIntent.hasExtra(cardboardParamsFile) ? gotIntent.getExtras().getString(cardboardParamsFile) : null;
    if (paramsPath == null) {
      setResult(2005);
      finish();
      return;
    }

    // Calibration needs both JSON extras. loadCalibration runs now, before any loading stage, so
    // uiScale, fovDegrees and maskColorSet are ready for readConfig.
    if (calibrationUsed) {
      String jsonString =
          gotIntent.hasExtra(bigImagesFile) ? gotIntent.getExtras().getString(bigImagesFile) : null;
      if (jsonString == null) {
        setResult(2005);
        finish();
        return;
      }
      String animatedJsonText =
          gotIntent.hasExtra(animatedParamsFile) ? gotIntent.getExtras().getString(
              animatedParamsFile) : null;
      if (animatedJsonText == null) {
        setResult(2005);
        finish();
        return;
      }

      y8.b_2 jsonFile = y8.b_2.o(jsonString);
      animatedParams = y8.b_2.o(animatedJsonText);
      loadCalibration(jsonFile);
    }
    dragThreshold = U0(q, p) >> 5;

    SensorManager sensorService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    orientationSensor = new OrientationSensor(this, sensorService);
    orientationSensor.start();
    // The camera is always created here but started only in stage 2, and only when calibration is
    // used.
    camera = new CameraCapture(this, 1920, 1080, 15);
    finished = false;
    iconSize = (j >= k ? k : j) >> 6;

    h0(3);

    phase = 0;
    H(0);

    // Without calibration the visit starts as soon as loading ends, skipping the calibration
    // screen.
    sceneStarted = !calibrationUsed;
    // Zero offsets make compass yaw follow the raw orientation until a countdown fills smoothedX.
    smoothedX = 0;
    maskBearing = 0;

  }

  //////// runtime functions: caused by interaction

  /** Toggles the sound of a POI. */
  public void togglePoiSound(String key) {
    // Reads soundStates with unboxing, so key must be one of the POI keys that rebuildSounds
    // registered.
    if (soundStates.get(key)) {
      soundPlayers.get(key).pause();
      soundStates.put(key, false);
      panoramas.getPoi(key).setPlaying(false);
    } else {
      PoI poi = panoramas.getPoi(key);
      if (poi != null) {
        // Volume and pan are set from the current view before play, so the sound starts at the
        // level updateSounds would give it.
        float p = poi.getVolume(_pitch, _yaw);
        float q = poi.getPan(_pitch, _yaw);
        soundPlayers.get(key).setVolume(p * 0.5f * (1 - q), p * 0.5f
            * (1 + q));
        soundPlayers.get(key).play();
        soundStates.put(key, true);
        poi.setPlaying(true);
      }
    }
  }

  //////// Transformation

  /** Sets orientation based on gyroscopic data and manual orientation, and renders the view. */
  public void renderView() {

    // Compass mode takes the angles from the sensor relative to the smoothed reference. For
    // example, orientationX 100 with smoothedX 30 and maskBearing 0 gives _yaw 70. Manual mode
    // integrates the velocities; note that velocityX drives pitch and velocityY drives yaw.
    if (compassEnabled && compassMode) {

      _yaw = orientationX - (smoothedX + maskBearing);
      _pitch = orientationY - (smoothedY + maskPitch);

    } else {

      _pitch += velocityX;
      _yaw += velocityY;
      // slow down through friction if no touch is ongoing
      if (!touchActive) {
        velocityX *= velocityFactor;
        velocityY *= velocityFactor;
      }
    }
    //extra restoring spring for _pitch
    if (backToHorizontal && !touchDown && (!compassEnabled || !compassMode))
      _pitch -= horizontalFactor * _pitch;

    // Clamps pitch to the range -90 to 90 so the view cannot flip over the poles.
    if (_pitch < -90) _pitch = -90;
    if (_pitch > 90) _pitch = 90;

    // Elapsed time since startMillis, which is reset when the visit starts and on every room
    // change.
    panoramas.setElapsedTime(S0() - startMillis);

    // The same azimuth offset is added in the rotation below, so panoramas and the rendered cube
    // agree on the heading.
    panoramas.setView(viewMode, _yaw + panoramas.getAzimuthOffset(), _pitch);

    canvas.c0();
    // Runs once after projectionSet is cleared. d comes from q and fovRad, and canvas.l1 receives
    // fovRad, the p to q ratio, d / 10 and 10 d.
    if (!projectionSet) {
      float d = (0.5f * q / PApplet.Y1(fovRad / 2));
      canvas.Z(0, 0);
      canvas.A2(1);
      canvas.R0(255);
      canvas.b2(N(44, 48, 32));
      canvas.l1(
          fovRad, PApplet.q1(p) / PApplet.q1(q),
          (d / 10.0f), (10f * d));
      projectionSet = true;
    }

    canvas.Z(0, 0);
    canvas.m0(p / 2, q / 2, 0,
        p / 2, q / 2, -100, 0, 1, 0);

    canvas.i1();
    canvas.o1();
    canvas.F2(p / 2.0F, q / 2.0F, -100);

    //1. pitch
    canvas.D1(B1(_pitch));
    //2. rotate in horizontal plane: yaw
    canvas.E1(B1(_yaw + panoramas.getAzimuthOffset() + 180));
    //3. turn 90 degrees
    canvas.F1(90);
    // The matrix is read back after all three rotations and handed to panoramas, so anything
    // placed with it follows the rendered view.
    viewMatrix = canvas.U0(viewMatrix);
    panoramas.setViewMatrix(viewMatrix);

    drawCube();

    canvas.m1();

    canvas.N0();

    // In Cardboard mode, part of canvas offset by p >> 2 and q >> 1 is copied into the half-width
    // cardboardCanvas created in stage 1.
    if (cardboardMode) {
      cardboardCanvas.c0();
      cardboardCanvas.Z(0, 0);
      cardboardCanvas.b1(3);
      // copy the centre of the view for one eye
      cardboardCanvas.X0(canvas, p >> 2, q >> 1);
      cardboardCanvas.N0();
    }
  }

  ////// widgets overlay display and display on UI canvas

  /** Reads whether the ambient sound is playing. */
  public void refreshSoundPlaying() {
    soundPlaying = ambientSound.isPlaying();
  }

  /** Starts the ambient sound. */
  public void playAmbientSound() {
    // A looping ambient sound is set to loop. A non-looping one records its start time in
    // soundPausedAt instead. Volume is applied after play, with equal values for both arguments.
    if (panoramas.isAmbientLooping()) {
      ambientSound.setLooping(panoramas.isAmbientLooping());
    } else {
      soundPausedAt = S0();
    }

    ambientSound.play();
    ambientSound.setVolume(panoramas.getAmbientVolume(), panoramas.getAmbientVolume());
    soundPlaying = true;
  }

  /** Recomputes the projection values from the field of view. */
  public void updateProjection() {
    frustumRatio = PApplet.q1(p) * fovRad / PApplet.q1(q);
    fovScaleX = PApplet.Y1(fovRad);
    fovScaleY = PApplet.Y1(frustumRatio);
    panOffsetX = PApplet.q1(p >> 2) * fovScaleX;
    panOffsetY = PApplet.q1(q >> 2) * fovScaleY;
    fovScale = PApplet.q1(p) / PApplet.Z(frustumRatio);
    if (panoramas != null) {
      panoramas.setPanOffset(panOffsetX, panOffsetY);
      panoramas.setFovScale(fovScale);
    }
    viewMode = 1;
    projectionSet = false;
  }

  /** Content for a separated stage of loading. */
  public void setupStage(int stage) {

    // Stage 0 reads the visit parameters and buttons, stage 1 builds the canvases and panoramas,
    // and stage 2 builds the sounds and the start state. Stages 3 to 5 do nothing here except the
    // readConfig call at the end.
    if (stage == 0) {

      y8.b_2 jsonFile = y8.b_2.o(paramsPath);
      setParams(jsonFile);
      String imagePath = "";
      if (jsonFile.j("image path")) {
        imagePath = withTrailingSlash(jsonFile.i("image path"));
      }

      backButton = null;
      // Both scales come from q relative to "reference height". heightScale goes to PanoramaSet
      // and to the list and rotate hit tests in W1.
      screenScale = heightScale = q1(q) / q1(jsonFile.f("reference height"));

      if (jsonFile.j("back button")) {
        y8.b_2 backButtonJson = jsonFile.h("back button");
        backButton = new Marker(this, this, backButtonJson, imagePath, language);
      }

      if (jsonFile.j("cardboard button")) {
        y8.b_2 rotateButtonJson = jsonFile.h("cardboard button");
        cardboardButton =
            new Marker(this, this, rotateButtonJson, imagePath, language);
        cardboardButton.setActive(cardboardMode);
      }

      compassEnabled = false;
      if (jsonFile.j("use compass"))
        compassEnabled = jsonFile.c("use compass");
      // The auto and manual buttons are read only when "use compass" is true. Compass mode starts
      // on with the auto button hidden, leaving the manual button as the visible toggle.
      if (compassEnabled) {

        if (jsonFile.j("auto button")) {
          y8.b_2 autoButtonJson = jsonFile.h("auto button");
          autoButton = new Marker(this, this, autoButtonJson, imagePath, language);
        }

        if (jsonFile.j("manual button")) {
          y8.b_2 manualButtonJson = jsonFile.h("manual button");
          manualButton = new Marker(this, this, manualButtonJson, imagePath, language);
        }

        compassMode = true;
        autoButton.hide();
      } else {
        compassMode = false;
      }

      if (jsonFile.j("info button")) {
        y8.b_2 infoButtonJson = jsonFile.h("info button");
        infoButton = new Marker(this, this, infoButtonJson, imagePath, language);
      }

      if (jsonFile.j("sound button")) {
        y8.b_2 soundButtonJson = jsonFile.h("sound button");
        soundButton = new Marker(this, this, soundButtonJson, imagePath, language);
      }

      soundPatterns = new HashMap<String, Oscillator>();
      y8.a_2 soundPatternsJson = jsonFile.g("sound patterns");
      for (int j = 0; j < soundPatternsJson.j(); j++) {
        y8.b_2 patternJson = soundPatternsJson.g(j);
        soundPatterns.put(patternJson.i("id"), new Oscillator(patternJson.e("omni"), patternJson
            .e("f8")));
      }
      defaultSoundPattern = jsonFile.i("default sound pattern");
      soundPatterns.containsKey(defaultSoundPattern);

      // The stage-0 default of 0.75 replaces the field's 0.8 unless "velocity factor" is
      // configured.
      velocityFactor = 0.75f;
      if (jsonFile.j("velocity factor")) {
        velocityFactor = jsonFile.e("velocity factor");
      }

      backToHorizontal = false;
      if (jsonFile.j("back to horizontal")) {
        backToHorizontal = jsonFile.c("back to horizontal");
      }

      // A factor of 0 disables the spring unless a "back to horizontal factor" is configured;
      // renderView also checks backToHorizontal itself.
      horizontalFactor = backToHorizontal ? 0.03f : 0;

      if (jsonFile.j("back to horizontal factor")) {
        horizontalFactor =
            jsonFile.e("back to horizontal factor");
      }

    } else if (stage == 1) {

      viewMatrix.m();

      canvas =
          V(p, q,
              "processing.opengl.PGraphics3D");

      // "fontSize_L" maps to 1, "fontSize_XL" to 2, and "fontSize_M" or any other value to 0.
      int fontSizeIndex = 0;
      if (!fontSize.equals("fontSize_M")) {
        if (fontSize.equals("fontSize_L")) {
          fontSizeIndex = 1;
        } else if (fontSize.equals("fontSize_XL")) {
          fontSizeIndex = 2;
        }
      }
      panoramas =
          new PanoramaSet(this, this, rooms, sceneId, title, entryPoint, entranceAzimuth,
              heightScale, fontSizeIndex);

      // Hands over the projection values computed in H1; later pinch and Cardboard changes update
      // them directly.
      panoramas.setPanOffset(panOffsetX, panOffsetY);
      panoramas.setFovScale(fovScale);
      panoramas.setViewMatrix(viewMatrix);

      _yaw = panoramas.lookSpeed;

      // Enabling Cardboard forces compassEnabled on whatever "use compass" said, and creates the
      // half-width canvas that renderView fills in Cardboard mode.
      if (cardboardEnabled) {
        cardboardCanvas =
            V(p >> 1, q,
                "processing.opengl.PGraphics2D");
        compassEnabled = true;
      }

      if (lowPerformance)
        panoramas.reduceQuality();
      _yaw = panoramas.lookSpeed;

    } else if (stage == 2) {

      // The maps are created before rebuildSounds, which fills them and first empties soundPlayers
      // through releaseSounds.
      soundPlayers = new HashMap<String, SoundPlayer>();
      soundStates = new HashMap<String, Boolean>();
      rebuildSounds();

      soundsPrepared = false;
      // With calibration the camera starts and the visit buttons stay as they are until the
      // countdown completes in W1. Without it, this applies the same button setup that W1 uses
      // when the visit starts, and starts the visit timer.
      if (calibrationUsed) {
        camera.start();
        imageAspect = q1(camera.k) / q1(camera.l);
      } else {
        backButton.show();
        if (panoramas.hasInfo())
          infoButton.show();
        else
          infoButton.hide();
        autoButton.hide();
        manualButton.show();
        compassMode = true;
        E0(3);
        if (soundButton != null) {
          if (panoramas.hasAmbientSound() && panoramas.showsSoundButton()) {
            soundButton.show();
          } else {
            soundButton.hide();
          }
        }

        if (cardboardEnabled) {
          cardboardButton.show();
          cardboardButton.setActive(cardboardMode);
        } else {
          cardboardButton.hide();
        }
        startMillis = S0();
      }

      // The scale detector exists only from stage 2 on, and W1 passes every event to it first, so
      // touch handling relies on this stage having run.
      Looper.prepare();
      scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

    }

    if (calibrationUsed)
      readConfig(animatedParams, stage);
  }

  /** Rebuilds list of sound players to support random access.
   * Any playing sounds are stopped. */
  public void rebuildSounds() {
    //remove all available references
    releaseSounds();

    //prepare speakers
    HashMap<String, String> soundsMap = new HashMap<String, String>();
    // The empty map created above is replaced by the one from panoramas; its keys are the POI ids
    // used by updateSounds and togglePoiSound.
    soundsMap = panoramas.getPoiSounds();

    Set<String> soundsMapKeys = soundsMap.keySet();
    if (!soundsMapKeys.isEmpty()) {
      for (String soundsMapKey : soundsMap.keySet()) {
        SoundPlayer sp = new SoundPlayer(this);
        if (ncDir == null)
          sp.setAsset(soundsMap.get(soundsMapKey));
        else
          sp.setFile(ncDir + soundsMap.get(soundsMapKey));
        sp.setLooping(true);
        soundPlayers.put(soundsMapKey, sp);
        soundStates.put(soundsMapKey, false);
      }
    }
    soundsPrepared = false;

    //prepare ambient sound
    if (panoramas.hasAmbientSound()) {
      ambientSound = new SoundPlayer(this);
      if (ncDir == null)
        ambientSound.setAsset(panoramas.getAmbientSoundPath());
      else
        ambientSound.setFile(ncDir + panoramas.getAmbientSoundPath());
      // Stores the ambient duration multiplied by 1000 from getDuration.
      soundDurationMs = ambientSound.getDuration() * 1000.f;
      ambientSound.setLooping(panoramas.isAmbientLooping());
      soundPlaying = false;
    }

  }

  /**
   * Pinch zoom. The field of view is divided by the gesture's scale factor, so spreading by 1.25
   * shrinks fovRad to 80 percent. The result is clamped between minFovRad and defaultFovRad, so
   * zooming out never goes past the start view.
   */
  public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      float scaleFactor = detector.getScaleFactor();
      fovRad /= scaleFactor;
      fovRad = Math.max(minFovRad, Math.min(fovRad, defaultFovRad));
      frustumRatio = PApplet.q1(p) * fovRad / PApplet.q1(q);
      fovScaleX = PApplet.Y1(fovRad);
      fovScaleY = PApplet.Y1(frustumRatio);
      panOffsetX = PApplet.q1(p >> 2) * fovScaleX;
      panOffsetY = PApplet.q1(q >> 2) * fovScaleY;
      fovScale = PApplet.q1(p) / PApplet.Z(frustumRatio);
      if (panoramas != null) {
        panoramas.setPanOffset(panOffsetX, panOffsetY);
        panoramas.setFovScale(fovScale);
      }
      // Unlike updateProjection, this chooses viewMode from frustumRatio against fovLimitRad.
      if (frustumRatio < fovLimitRad) {
        viewMode = 1;
      } else {
        viewMode = 0;
      }
      projectionSet = false;
      return true;
    }
  }

  /** Stores the visit parameters. */
  public void setParams(y8.b_2 jsonObject) {
    params = jsonObject;
  }

  @Override
  public String L1() {
    return "processing.opengl.PGraphics2D";
  }

  /**
   * DOWN hit-tests the controls in priority order and sets one press flag. MOVE cancels a press
   * when the finger leaves its control, scrolls the list, or turns the view when nothing was hit.
   * UP acts on the flags and then clears them. Every event is also passed to super.W1, and the
   * method returns true.
   */
  @Override
  public boolean W1(MotionEvent event) {
    // Every event goes to the pinch detector first, so a two-finger gesture zooms in addition to
    // the handling below.
    scaleDetector.onTouchEvent(event);
    int actionMasked = event.getActionMasked();
    if (actionMasked == MotionEvent.ACTION_DOWN) {
      int actionIndex = event.getActionIndex();
      float x = event.getX(actionIndex);
      float y = event.getY(actionIndex);
      activePointerId = event.getPointerId(0);
      touchStartX = x;
      touchStartY = y;
      touchDown = true;
      // On the calibration screen the back button wins over info, and info over the augmented
      // button. The countdown timing starts from touchDownTime.
      if (!sceneStarted) {
        if (!backPointButton.contains(x, y)) {
          if (infoPointButton.contains(x, y)) {
            touchActive = true;
            infoTouched = true;
            infoPointButton.toggle();
          } else if (augmentedButton.contains(x, y)) {
            touchActive = true;
            augmentedTouched = true;
            touchDownTime = S0();
            countdownActive = true;
          }
        } else {
          touchActive = true;
          backTouched = true;
          backPointButton.press();
        }
      } else {
        // The Cardboard button is tested outside the else-chain, so its flag can be set together
        // with one of the flags below.
        if (cardboardEnabled && cardboardButton.contains(x, y)) {
          touchActive = true;
          cardboardButtonPressed = true;
          cardboardButton.toggle();
        }
        if (!backButton.contains(x, y)) {
          // In Cardboard mode only the back and Cardboard buttons respond; POIs, the list and the
          // other buttons are ignored.
          if (!cardboardMode) {
            if (infoButton.contains(x, y)) {
              touchActive = true;
              infoPressed = true;
              infoButton.press();
            } else if (soundButton != null && panoramas.hasAmbientSound() && panoramas.showsSoundButton() && soundButton.contains(x, y)) {
              touchActive = true;
              soundPressed = true;
            } else if (panoramas.isOnList(x, y, heightScale)) {
              touchActive = true;
              dragPressed = true;
              dragDistance = 0;
            } else if (panoramas.isOnRotateControl(x, y, heightScale)) {
              touchActive = true;
              rotatePressed = true;
            } else if (panoramas.isOnPoi(x, y)) {
              touchActive = true;
              poiPressed = true;
              panoramas.pressPoi();
              pressedSceneIndex = panoramas.currentIndex;
              pressedPoiIndex = panoramas.selectedPoi;
            } else if (compassEnabled && (manualButton.contains(x, y) || autoButton.contains(x, y))) {
              touchActive = true;
              autoPressed = true;
              // Presses whichever compass button is visible: manual while compass mode is on, auto
              // while it is off.
              Marker pressed = compassMode ? manualButton : autoButton;
              pressed.press();
            }
          }
        } else {
          touchActive = true;
          backPressed = true;
          backButton.press();
        }
      }
    } else if (actionMasked == MotionEvent.ACTION_UP) {
      activePointerId = noPointer;
      // break release skips the shared exit at the end of this block and falls through to the flag
      // reset. Only paths that reach the end of the block release the sounds, set result 2005 and
      // finish.
      release: {
        if (!sceneStarted) {
          // The visit is left from the calibration screen only when the back button was touched
          // and the touch started on it.
          if (!touchActive || !backTouched || !backPointButton.contains(touchStartX, touchStartY)) {
            if (touchActive && infoTouched && infoPointButton.contains(touchStartX, touchStartY)) {
              infoShown = infoPointButton.isActive();
              if (!sceneStarted && infoShown) {
                infoStartTime = S0();
              }
              break release;
            }
            if (touchActive && augmentedTouched) {
              // With calibrationDelay 4999, releasing 3000 after touch-down cancels the countdown
              // and clears the smoothed reference. Holding for 4999 or more starts the visit with
              // the reference as filtered so far.
              if (S0() - touchDownTime < calibrationDelay) {
                // released before the countdown ended
                countdownActive = false;
                touchDownTime = 0;
                smoothedX = 0;
                smoothedY = 0;
                smoothedZ = 0;
              } else {
                // start the visit
                sceneStarted = true;
                // Now that the visit has started, the automatic POI sounds and the ambient
                // autoplay are started.
                refreshPoiSounds();
                augmentedButton.hide();
                backPointButton.hide();
                infoPointButton.hide();
                backButton.show();
                if (panoramas.hasInfo()) {
                  infoButton.show();
                } else {
                  infoButton.hide();
                }
                autoButton.hide();
                manualButton.show();
                compassMode = true;
                E0(3);
                if (soundButton != null) {
                  if (panoramas.hasAmbientSound()) {
                    soundButton.show();
                  } else {
                    soundButton.hide();
                  }
                }
                // The camera and mask are disposed because the calibration screen is no longer
                // drawn after sceneStarted.
                camera.stop();
                camera.dispose();
                camera = null;
                maskSprite.dispose();
                maskSprite = null;
                if (cardboardEnabled) {
                  cardboardButton.show();
                  cardboardButton.setActive(cardboardMode);
                }
                startMillis = S0();
              }
            }
            break release;
          }
          // Back on the calibration screen: release the button, stop the camera, then fall into
          // the shared exit below.
          backPointButton.release();
          camera.stop();
          camera.dispose();
          maskSprite.dispose();
        } else {
          // A release without any pressed control counts as a tap handled by panoramas.
          if (!touchActive) {
            panoramas.handleTap();
            break release;
          }
          if (!backPressed) {
            if (poiPressed) {
              panoramas.releasePoi(pressedSceneIndex, pressedPoiIndex);
              // If the room did not change, a POI with sound toggles that sound. Any other POI
              // ends the visit and returns its target.
              if (!panoramas.roomChanged()) {
                PoI poi = panoramas.getSelectedPoi();
                if (poi.hasSound) {
                  togglePoiSound(poi.getId());
                } else {
                  stopAmbient();
                  Intent intent = new Intent();
                  // For example, target "t", room "r1" and _yaw 12.5 give
                  // "t&roomId=r1&azimuth=12.50". Locale.US keeps the decimal point, and
                  // "&callingId=" is appended only when callingPoi is non-empty.
                  StringBuilder builder = new StringBuilder().append(poi.getTarget()).append("&roomId=")
                      .append(panoramas.getRoomId()).append("&azimuth=")
                      .append(String.format(Locale.US, "%.2f", Float.valueOf(_yaw)));
                  intent.putExtra("targetIFOI",
                      builder.append(callingPoi != null && callingPoi.length() > 0 ? "&callingId=" + callingPoi
                          : "").toString());
                  setResult(RESULT_OK, intent);
                  // Sounds and panoramas are released and finished is set before finish, so f0
                  // draws nothing more while the activity closes.
                  releaseSounds();
                  panoramas.release();
                  panoramas = null;
                  finished = true;
                  finish();
                }
              } else {
                // another room was entered
                stopAmbient();
                startMillis = S0();
                panoramas.setElapsedTime(0.0F);
                panoramas.setView(viewMode, _yaw, _pitch);
                rebuildSounds();
                refreshPoiSounds();
                if (panoramas.hasInfo()) {
                  infoButton.show();
                } else {
                  infoButton.hide();
                }
              }
            } else if (cardboardButtonPressed) {
              // The assignment inside the condition copies the button's state into cardboardMode.
              // Entering Cardboard forces compass mode and fovCardboard; leaving restores
              // defaultFovRad. Either way, updateProjection refreshes the derived values.
              if (cardboardMode = cardboardButton.isActive()) {
                fovRad = fovCardboard;
                compassMode = true;
                autoButton.hide();
                manualButton.show();
                manualButton.release();
              } else {
                fovRad = defaultFovRad;
              }
              updateProjection();
            } else if (soundPressed) {
              toggleAmbientSound();
            } else if (rotatePressed) {
              panoramas.rotate();
            } else if (!infoPressed) {
              if (dragPressed) {
                if (dragDistance < dragThreshold) {
                  panoramas.handleTap();
                }
              } else if (autoPressed) {
                if (compassMode) {
                  compassMode = false;
                  manualButton.hide();
                  autoButton.show();
                  autoButton.release();
                  velocityX = 0.0F;
                  velocityY = 0.0F;
                } else {
                  compassMode = true;
                  autoButton.hide();
                  manualButton.show();
                  manualButton.release();
                }
              }
            } else {
              panoramas.toggleInfo();
              infoButton.release();
              infoButton.hide();
            }
            // panoramas is null here when a POI has just ended the visit, so the info button
            // update is skipped.
            if (panoramas != null) {
              if (panoramas.isInfoOpen()) {
                infoButton.hide();
              } else if (panoramas.hasInfo()) {
                infoButton.show();
              }
            }
            break release;
          }
          // Back during the visit releases panoramas, then continues into the shared exit.
          finished = true;
          backButton.release();
          panoramas.release();
          panoramas = null;
        }
        releaseSounds();
        finished = true;
        setResult(2005);
        finish();
        return true;
      }
      // Every press flag is cleared after each release that did not leave the visit, so the next
      // touch starts clean.
      touchActive = false;
      cardboardButtonPressed = false;
      poiPressed = false;
      backPressed = false;
      backTouched = false;
      infoPressed = false;
      infoTouched = false;
      augmentedTouched = false;
      soundPressed = false;
      rotatePressed = false;
      dragPressed = false;
      autoPressed = false;
      touchDown = false;
      dragDistance = 0.0F;
    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
      int pointerIndex = event.findPointerIndex(activePointerId);
      float x = event.getX(pointerIndex);
      float y = event.getY(pointerIndex);
      if (!sceneStarted) {
        if (backTouched) {
          if (backPointButton.contains(x, y)) {
            backPointButton.press();
          } else {
            backPointButton.release();
          }
        } else if (infoTouched) {
          // Leaving the info button undoes the toggle made at touch-down.
          if (!infoPointButton.contains(x, y)) {
            infoTouched = false;
            infoPointButton.toggle();
          }
        } else if (augmentedTouched) {
          if (augmentedButton.contains(x, y)) {
            augmentedButton.press();
          } else {
            augmentedButton.release();
          }
        }
      } else if (touchActive) {
        if (poiPressed) {
          if (!panoramas.isOnPoi(x, y)) {
            poiPressed = false;
            panoramas.releasePoi(pressedSceneIndex, pressedPoiIndex);
          }
        } else if (rotatePressed) {
          if (!panoramas.isOnRotateControl(x, y, heightScale)) {
            rotatePressed = false;
          }
        } else if (infoPressed) {
          if (!infoButton.contains(x, y)) {
            infoPressed = false;
            infoButton.release();
          }
        } else if (soundPressed) {
          if (!soundButton.contains(x, y)) {
            soundPressed = false;
          }
        } else if (backPressed) {
          if (!backButton.contains(x, y)) {
            backPressed = false;
            backButton.release();
          }
        } else if (cardboardButtonPressed) {
          if (!cardboardButton.contains(x, y)) {
            cardboardButtonPressed = false;
            // Leaving the Cardboard button undoes the toggle made at touch-down.
            cardboardButton.toggle();
          }
        } else if (!autoPressed) {
          if (dragPressed) {
            // scroll the list with the finger
            int delta = PApplet.s1(touchStartY - y);
            panoramas.setScrollPosition(panoramas.getScrollPosition() + delta);
            dragDistance += (float) PApplet.A(delta);
            touchStartY = y;
          }
        } else if (!manualButton.contains(x, y) && !autoButton.contains(x, y)) {
          autoPressed = false;
          manualButton.release();
          autoButton.release();
        }
      } else {
        // turn the view with the finger
        float dx = x - touchStartX;
        float dy = y - touchStartY;
        touchStartX = x;
        touchStartY = y;
        velocityX = velocityX + dy / (fovScale * 5.0F);
        velocityY -= dx / (fovScale * 5.0F);
      }
    } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
      // Cancel only drops the tracked pointer. The press flags stay set until the next ACTION_UP.
      activePointerId = noPointer;
    } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
      int actionIndex = event.getActionIndex();
      // When the tracked finger lifts, tracking passes to the other of the first two pointers, and
      // its position becomes the new drag start so the view does not jump.
      if (event.getPointerId(actionIndex) == activePointerId) {
        // continue with the other pointer
        int newIndex = actionIndex == 0 ? 1 : 0;
        touchStartX = event.getX(newIndex);
        touchStartY = event.getY(newIndex);
        activePointerId = event.getPointerId(newIndex);
      }
    }
    super.W1(event);
    return true;
  }

  @Override
  public String resolvePath(String resource) {
    // Lookups go to the keys map from the launch Intent.
    return keys.get(resource);
  }

  @Override
  public boolean hasParameter(String key) {
    return keys.containsKey(key);
  }

  @Override
  public float getPixelDensity() {
    return screenScale;
  }

  @Override
  public float getZoom() {
    return heightScale;
  }

  @Override
  public String getLanguage() {
    return defaultSoundPattern;
  }

  @Override
  public y8.b_2 getSettings() {
    return params;
  }

  @Override
  public x8.Bitmap2 loadImageFile(String resourcePath) {
    // Resource paths are prefixed with lfDir, unless lfDir is null.
    return super.M0(
        lfDir == null ? resourcePath : lfDir + resourcePath);
  }

  @Override
  public x8.Bitmap2 loadIcon(String resourcePath) {
    return super.E1(
        ncDir == null ? resourcePath : ncDir + resourcePath);
  }

  @Override
  public boolean hasResource(String resourcePath) {
    return soundPatterns.containsKey(resourcePath);
  }

  @Override
  public x8.Bitmap2 loadBitmap(String resourcePath) {
    // Bitmaps and photos are read relative to cacheDir, unless cacheDir is null.
    String path = cacheDir == null ? resourcePath : cacheDir + resourcePath;
    return super.E1(path);
  }

  @Override
  public x8.Bitmap2 loadPhoto(String resourcePath) {
    String path = cacheDir == null ? resourcePath : cacheDir + resourcePath;
    return super.M0(path);
  }

  @Override
  public boolean isPortrait() {
    return portrait;
  }

  @Override
  public void i0() {
    // Also used by loadCalibration when no mask image is configured. It goes through d0, so the
    // orientation sensor stops before finish.
    n1();
    d0();
    finish();
  }

  /** Stops the orientation sensor that H1 started, whichever way the visit ends. */
  @Override
  public void d0() {
    if (orientationSensor != null)
      orientationSensor.stop();
    super.d0();
  }

  @Override
  public graphics.Font loadFont(String name, float height) {
    return super.S(lfDir == null ? name : lfDir + name, height);
  }

  @Override
  public x8.Bitmap2 loadImage(String name, int index) {
    // Index 0 reads from ncDir, 1 from lfDir and 2 from cacheDir; any other index returns null.
    switch (index) {
    case 0:
      return super.M0(ncDir == null ? name : ncDir + name);
    case 1:
      return super.M0(lfDir == null ? name : lfDir + name);
    case 2:
      return super.M0(cacheDir == null ? name : cacheDir + name);
    default:
      return null;
    }
  }

  @Override
  public Oscillator openStream(String name) {
    return soundPatterns.get(name);
  }

  @Override
  public x8.Bitmap2 loadSymbol(String name) {
    return super.M0(ncDir == null ? name : ncDir + name);
  }

  @Override
  public String withTrailingSlash(String path) {
    // "a" becomes "a/", and "a/" is returned unchanged.
    return !path.endsWith("/") ? path + "/" : path;
  }

  /** Creates a button with the layout for the current orientation. */
  public PointMarker createPointButton(y8.b_2 buttonJson) {
    // The layout subobject is chosen by the portrait field, while the "position align" value is
    // read from the button's top level.
    y8.b_2 layoutJson = buttonJson.h(portrait ? "portrait" : "landscape");
    return new PointMarker(this, this, layoutJson, buttonJson.i("position align"));
  }

  public x8.a_2 loadTextFont(String name, float height, boolean bold, char[] dictionary) {
    return super.T(lfDir == null ? name : lfDir + name, height, bold, dictionary);
  }

  /** Stores the latest orientation reading. */
  @Override
  public void onOrientationChanged(float x, float y, float z, long timestamp, int accuracy) {
    // Only stores the reading, with x negated. Smoothing happens in drawCalibrationScreen, and
    // renderView uses the values directly in compass mode.
    orientationX = -x;
    orientationY = y;
    orientationZ = z;

  }

  /** Starts the POI sounds that play automatically, and the ambient sound. */
  public void refreshPoiSounds() {
    // Runs its loop once per soundsPrepared cycle. Each POI that is autoOn, or that does not
    // require a tap, starts at the volume and pan of the current view and is marked playing.
    Set<String> soundKeys = soundPlayers.keySet();
    if (!soundKeys.isEmpty()) {
      if (!soundsPrepared) {
        for (String key : soundKeys) {
          PoI poi = panoramas.getPoi(key);
          if (poi.autoOn || !poi.requiresTap()) {
            float p = poi.getVolume(_pitch, _yaw);
            float q = poi.getPan(_pitch, _yaw);
            soundPlayers.get(key).setVolume(p * 0.5f * (1 - q), p
                * 0.5f * (1 + q));
            soundPlayers.get(key).play();
            soundStates.put(key, true);
            poi.setPlaying(true);
          }
        }
        soundsPrepared = true;
      }
    }

    //autoplay ambient sound
    if (panoramas.hasAmbientSound() && !soundPlaying) {
      if (panoramas.isAmbientAutoplay()) {
        playAmbientSound();
      }
    }
  }

  /** Draws the buttons over the view. */
  public void drawWidgets() {
    if (backButton != null)
      backButton.draw();
    if (cardboardButton != null && cardboardEnabled)
      cardboardButton.draw();
    // In Cardboard mode only the back and Cardboard buttons are drawn. The sound button is
    // refreshed from the player each frame so its state matches actual playback.
    if (!cardboardMode) {
      if (compassEnabled) {
        if (autoButton != null && manualButton != null) {
          autoButton.draw();
          manualButton.draw();
        }
      }
      if (infoButton != null)
        infoButton.draw();
      if (soundButton != null && panoramas.hasAmbientSound() && panoramas.showsSoundButton()) {
        refreshSoundPlaying();
        soundButton.setActive(soundPlaying);
        soundButton.draw();
      }
    }
  }

  /** Draws the camera image with the calibration mask and countdown. */
  public void drawCalibrationScreen() {

    H(0);
    //image on top
    E0(3);
    D0(camera, j >> 1, k >> 1, j, s1(j / imageAspect));

    E0(0);
    maskSprite.draw();

    f2(buttonFont);

    if (backButton != null) {
      backPointButton.draw();
      p0(buttonColor);
      backLabel.draw();
    }

    if (countdownActive) {
      augmentedButton.press();

      o1();
      // animationTime is calibrationDelay minus the time held, and animationAngle is proportional
      // to the remaining fraction, so the arc shrinks as the hold continues.
      int animationTime = calibrationDelay - S0() + touchDownTime;
      float animationAngle =
          q1(animationTime) * 6.2831855F / q1(calibrationDelay);
      // Adding 600 before dividing by 1000 shifts where the shown second changes, so a remaining
      // 3999 shows 4. Negative values after the delay are held at 0.
      int currentSecond = (int) (q1(animationTime + 600) / 1000.0f);
      if (currentSecond < 0)
        currentSecond = 0;

      if (countdownImage != null) {
        float scale =
            uiScale;
        D0(countdownImage, countdownPos[0], countdownPos[1],
            q1(countdownImage.k) * scale,
            q1(countdownImage.l) * scale);
      }
      p0(maskColor);
      f2(countdownFont);
      a2("" + currentSecond, countdownPos[0], countdownPos[1]);
      m1();
      S1(maskColor);
      T1(countdownStroke);
      D(countdownPos[0], countdownPos[1], countdownRadius << 1, countdownRadius << 1, -1.5707964F,
          animationAngle + -1.5707964F);

      // low-pass filtering of the orientation while the countdown runs
      smoothedX =
          damping * smoothedX +
              (1 - damping) * orientationX;
      smoothedY =
          damping * smoothedY +
              (1 - damping) * orientationY;
      smoothedZ =
          damping * smoothedZ +
              (1 - damping) * orientationZ;
    } else {
      augmentedButton.release();
    }
    if (augmentedButton != null) {
      augmentedButton.draw();
      f2(buttonFont);
      p0(buttonColor);
      augmentedLabel.draw();
    }

    if (infoShown) {
      // Once infoDuration has passed since infoStartTime, the info button is released and the
      // panel stays open only if the button is still active.
      if (S0() - infoStartTime >= infoDuration) {
        infoPointButton.release();
        infoShown = infoPointButton.isActive();
      } else {
        infoPointButton.press();
        introImage.draw();
        p0(infoColor);
        f2(infoFont);
        introLabel.draw();
      }
    }
    if (infoButton != null) {
      infoPointButton.draw();
      p0(buttonColor);
      info2Label.draw();
    }

  }

  /** Draws the view twice, side by side, for Cardboard. */
  public void drawCardboardView() {
    // The half-width cardboardCanvas from renderView is drawn at x = 0 and at x = p >> 1, filling
    // both halves of the screen with the same image, using the panorama's opacity.
    A1();
    E0(0);
    k2(255, panoramas.getOpacity());

    C0(cardboardCanvas, 0, 0);
    C0(cardboardCanvas, p >> 1, 0);

    v1();

  }

  public void drawNormalView() {
    // normal view
    A1();
    E0(0);
    k2(255, panoramas.getOpacity());

    // The full-size canvas is drawn over the whole p × q area. The overlay is drawn only while
    // firstFrame is true, and the HUD on every frame.
    D0(canvas, 0, 0, p, q);
    v1();

    A1();
    if (firstFrame) {
      panoramas.drawOverlay(_pitch, _yaw);
    } else if (S0() - startupMs > firstFrameDelayMs)
      firstFrame = true;
    v1();
    panoramas.drawHud();

  }

  /** Draws the loading image, text and progress arc. */
  public void drawLoadingScreen() {
    //image on top
    if (backgroundImage != null) {
      A1();
      E0(3);
      D0(backgroundImage, j >> 1, k >> 1, backgroundSize[0], backgroundSize[1]);
      v1();
    }

    //loading text here
    if (loadLabel != null) {
      f2(loadFontInfo);
      loadLabel.draw(mainColor);
    }

    p0(dimColor);
    S1(mainColor);
    T1(iconSize);
    // The arc spans introStep / 6 × 360: 0 at step 0, 180 at step 3 and 360 at step 6. Both ends
    // are passed through B1.
    float start = PApplet.q1(introStep) / PApplet.q1(6) * 180.0F - 90.0F;
    float end = PApplet.q1(introStep) / PApplet.q1(6) * 540.0F - 90.0F;
    D(
        j >> 1, k >> 1, iconSize << 3, iconSize << 3,
        PApplet.B1(start), PApplet.B1(end));

  }

  @Override
  public void onCameraStopped() {
    // The camera is read whenever this callback fires.
    camera.read();
  }

  public void toggleAmbientSound() {
    // Pausing clears the flag directly. Playing goes through playAmbientSound so the looping and
    // volume settings are applied again.
    if (soundPlaying) {
      ambientSound.pause();
      soundPlaying = false;
    } else {
      playAmbientSound();
    }
  }

}
