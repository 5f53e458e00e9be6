package com.briravio.android.virtualVisit;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.camera.SoundPlayer;
import processing.core.PApplet;

@SuppressWarnings({"all", "unused"})
public class VirtualVisit extends PApplet {

	/** rendu de l'image */
	public x8.b_2 renderer;
	
	// baseDir, ncDir and lfDir come from the intent extras of the same names and stay null when
	// absent. ncDir prefixes sound files, faces and title icons, lfDir prefixes fonts and
	// interface images; the folder is joined to the file name with no separator added, and a null
	// folder means the bare file name is used.
	public String baseDir;
	public String ncDir;
	public String lfDir;
	// Empty unless the intent has a language extra, then "/" plus the upper-cased code, e.g. "fr"
	// gives "/FR"; step 0 appends it only to the back button's image folder, so only that button
	// has per-language images.
	public String languageSuffix="";
	
	public char[] digits = new char[]{'0','1','2','3','4','5','6','6','7','8','9'};
	// Created in step 1; f0 only draws through it once initialized is set, after step 2 has also
	// loaded the entry room's faces and sounds.
	public Panorama panorama;
	
	// Room id to that room's JSON text, taken from the rooms extra; H1 finishes with result 2005
	// when the map is empty, so later code can count on at least one room.
	public HashMap<String, String> rooms;
	public String id, title;
	// Always a key of rooms after H1: a missing or unknown entryPoint extra falls back to the
	// first key in the HashMap's iteration order, which is not insertion order.
	public String entryPoint;

	// Set in step 0 from q and the JSON reference height; it multiplies text sizes, text
	// positions, button images, tag icons, title icons and the description background, so every
	// pixel value in the JSON is written for that reference height.
	public float scale=1;
	
	// Each stays null unless its JSON entry exists; code that touches one either checks for null
	// or runs only after ACTION_DOWN matched that same button.
	public Button2 backButton, infoButton, soundButton;
	
	// Content of the VirtualVisitParameters.json extra; H1 exits with result 2005 when it is
	// missing, and step 0 parses it.
	public String parametersJson;
	public x8.a_2 titleFont, descriptionFont;
	public int titleColor, descriptionColor;

	// Computed in step 0 as 1.2 times e2() plus d2(), read right after f2(descriptionFont); e.g.
	// 30 and 10 give 48. RoomText uses it for line spacing, text height and maximum scroll, so it
	// must exist before any room is parsed.
	public float lineHeight;
	
	// Set in step 0 from p and backgroundClosed.k; it sizes both title-band images when drawn and
	// the hit area tested by pressingInBackground.
	public float backgroundScale = 1;

	// Title band in closed and open state, and the description panel, all loaded in step 0 through
	// loadLfImage from the JSON image path plus the names given under title and description.
	public x8.d_2 backgroundClosed, backgroundOpen, descriptionBackground;
	
	/** numéro de l'étape d'initialisation courante */
	public int initStep;
	
	/** nombre d'étapes d'initialisation */
	public final int initSteps = 2;

	// One player per sound POI of the current room, keyed by POI id; loadSounds rebuilds it on
	// every room entry after releaseSounds has released and removed the previous room's players.
	public HashMap<String, SoundPlayer> ambientSounds;
	// Player for the room's own sound, null when the current room has none, which is why
	// drawButtons and the sound-button press are both gated by panorama.hasSound().
	public SoundPlayer backgroundSound;
	
	/** indique si les sons des tags ont été lancés */
	public boolean ambientLoaded;
	
	/** décrit la durée du son de la visite virtuelle */
	public float soundDuration = 0;
	
	// ACTION_DOWN sets at most one pressing flag per gesture, and touchActive marks that a control
	// rather than the panorama owns the gesture, so MOVE events stop turning the view; ACTION_UP
	// clears them all together.
	public boolean touchActive, pressingBackButton, pressingHotspot, pressingNavLeft, pressingInfoButton, pressingSoundButton, pressingDrag;
	
	// True from ACTION_DOWN to ACTION_UP; updateCamera suspends the return to horizontal while it
	// is set.
	public boolean touching;
	
	// Set directly by playBackgroundSound and toggleBackgroundSound, reset by loadSounds for a new
	// room, and overwritten from backgroundSound.isPlaying() on every frame where drawButtons
	// handles a room with sound.
	public boolean backgroundSoundPlaying;
	// Stamped with S0() when a non-looping background sound starts.
	public long soundStartTime = 0;

	/** azimut d'entrée transmis au lancement */
	public float entranceAzimuth;
	
	// Id given to every sound POI whose own pattern is missing or unknown; step 0 reads it after
	// soundPatterns is filled.
	public String defaultSoundPattern;
	// Filled in step 0 from the "sound patterns" array and keyed by id; a later entry with the
	// same id replaces an earlier one.
	public HashMap<String, SoundPattern> soundPatterns;
	
	// Shared by all rooms and keyed by normalized icon path, so an icon used by several rooms is a
	// single TagIcon; Panorama.reset replaces the map before the rooms are parsed.
	public HashMap<String, TagIcon> tagIcons;

	/** la perspective de la caméra est configurée */
	public boolean cameraReady;
	
	// Set by f0 once initStep has run steps 0 to 2; until then f0 only draws the loading bar and
	// advances one step per call.
	public boolean initialized = false;
	
	// True unless the intent's lowPerformance extra says otherwise; while true Room.updateFaces
	// never adds zoom faces, and drawSkybox only calls drawZoomFaces while the view is nearly
	// still.
	public boolean lowPerformance = true;
	
	/** identifiant de pointeur pour gérer plusieurs pointeurs */
	public int activePointerId = -1;
	// Has the same value as MotionEvent.INVALID_POINTER_ID, which W1 assigns on ACTION_UP and
	// ACTION_CANCEL.
	public final int noPointer=-1;
	
	/** mémorisation de la dernière position */
	public float touchX, touchY;
	
	/** calcul de la distance parcourue en appui continu, pour distinguer les clics et les drags */
	public float dragDistance;
	
	public x8.f_2 camera;
	
	/** la salle courante possède une description */
	public boolean hasDescription = false;
	
	// After a room change W1 clears tagsVisible and stamps lastTouchTime with S0(); drawPanorama
	// skips tag drawing until S0() minus that stamp exceeds 800, the value tagsHiddenDelay also
	// holds.
	public long lastTouchTime = 0;
	public boolean tagsVisible = true;
	public final long tagsHiddenDelay = 800;

	/** demi-côtés du cube principal et du cube des faces de zoom */
	public final float skyboxHalfSize = 20.0001f;
	// The drawing methods use these as literals: cube sides at 20.0001 and zoom tiles at 20, so
	// each zoom tile lies just inside the cube side it covers and the two layers are never
	// coplanar.
	public final float zoomHalfSize = 20;

	/** indices de taille de police */
	public final int fontSizeMedium = 0;
	public final int fontSizeLarge = 1;
	public final int fontSizeExtraLarge = 2;
	
	// Runs one step per call from f0, in order 0, 1, 2, because each step reads what the one
	// before set: step 0 fills scale, fonts, text layout, buttons and sound patterns; step 1
	// builds renderer and the Panorama, whose RoomText objects wrap and measure with charsPerLine,
	// lineHeight and descriptionPosition; step 2 needs panorama. Any other value does nothing.
	public void initStep(int step) {
		switch (step) {
		case 0:
			// step 0: lancé en instantané dans setup
			int t = S0();
			y8.b_2 json = y8.b_2.o(parametersJson);
			
			// imagePath stays empty unless "image path" is present, and one trailing slash is
			// removed, so JSON image names are appended directly: "ui/" becomes "ui", and "ui"
			// plus "/back.png" gives "ui/back.png".
			String imagePath = "";
			if (json.j("image path")) {
				imagePath = stripTrailingSlash(json.i("image path"));
			}
			
			backButton = null;
			
			scale = PApplet.q1(q)/PApplet.q1(json.f("reference height"));
			
			if (json.j("back button")) {
				y8.b_2 buttonJson = json.h("back button");
				backButton = new Button2(imagePath+languageSuffix, buttonJson, scale);
			}
			if (json.j("info button")) {
				y8.b_2 buttonJson = json.h("info button");
				infoButton = new Button2(imagePath, buttonJson, scale);
			}
			if (json.j("sound button")) {
				y8.b_2 buttonJson = json.h("sound button");
				soundButton = new Button2(imagePath, buttonJson, scale);
			}
			
			soundPatterns = new HashMap<String,SoundPattern>();
			y8.a_2 songPatternArray = json.g("sound patterns");
			for (int i=0; i<songPatternArray.j(); i++) {
				y8.b_2 x = songPatternArray.g(i);
				soundPatterns.put(x.i("id"), new SoundPattern(x.e("omni"), x.e("f8")));
			}
			defaultSoundPattern = json.i("default sound pattern");
			// Poi falls back to defaultSoundPattern and getGain and getPan look patterns up
			// through soundPatterns.get, so the default has to be a parsed id; i0() is called when
			// it is not.
			if (!soundPatterns.containsKey(defaultSoundPattern)) i0();
			
			y8.b_2 descriptionJson = json.h("description");
			y8.b_2 titleJson = json.h("title");
			
			// récupération taille et position
			switch (fontSizeIndex) {
			// fontSizeIndex comes from H1's fontSize extra: 0 for fontSize_M or any unknown value,
			// 1 for fontSize_L, 2 for fontSize_XL, selecting the small, medium or big entries of
			// "text sizes" and the matching "cpl" characters-per-line value.
			case 0:
				titleTextSize = titleJson.h("text sizes").f("small");
				descriptionTextSize = descriptionJson.h("text sizes").f("small");
				charsPerLine = descriptionJson.h("text sizes").f("cpl small");
				break;
			case 1:
				titleTextSize = titleJson.h("text sizes").f("medium");
				descriptionTextSize = descriptionJson.h("text sizes").f("medium");
				charsPerLine = descriptionJson.h("text sizes").f("cpl medium");
				break;
			case 2:
				titleTextSize = titleJson.h("text sizes").f("big");
				descriptionTextSize = descriptionJson.h("text sizes").f("big");
				charsPerLine = descriptionJson.h("text sizes").f("cpl big");
				break;
			}
			// The chosen sizes are in reference-height pixels and are rescaled by scale before
			// both fonts are loaded at that size.
			titleTextSize = PApplet.s1(scale * PApplet.q1(titleTextSize));
			descriptionTextSize = PApplet.s1(scale * PApplet.q1(descriptionTextSize));
			
			titleFont = loadFontAt(titleJson.i("font"), titleTextSize);
			descriptionFont = loadFontAt(descriptionJson.i("font"), descriptionTextSize);
			
			if (titleJson.j("text align")) titleAlign = alignCode(titleJson.i("text align"));
			if (descriptionJson.j("text align")) descriptionAlign = alignCode(descriptionJson.i("text align"));
			
			A1();
			f2(descriptionFont);
			lineHeight = (e2()+d2())*1.2f;
			v1();
			
			y8.a_2 values;
			values = titleJson.g("text color");
			titleColor = O(values.f(0), values.f(1),values.f(2),values.f(3));
			values = descriptionJson.g("text color");
			descriptionColor = O(values.f(0), values.f(1),values.f(2),values.f(3));
			
			values = titleJson.g("text position");
			// The title's y gets half the title size added and the description's y the full
			// description size, after scaling the JSON position: scale 2, JSON y 10 and title size
			// 40 give s1(20 + 20), that is s1(40).
			titlePosition = new int[2];
			titlePosition[0] = s1(scale*values.f(0));
			titlePosition[1] = s1(scale*values.f(1)+0.5f*titleTextSize);
			values = descriptionJson.g("text position");
			descriptionPosition = new int[2];
			descriptionPosition[0] = s1(scale*values.f(0));
			descriptionPosition[1] = s1(scale*values.f(1))+descriptionTextSize;
			
			// backgroundScale is derived from backgroundClosed just below, so that image has to
			// load for step 0 to finish.
			backgroundClosed = loadLfImage(imagePath+titleJson.i("background closed"));
			backgroundOpen = loadLfImage(imagePath+titleJson.i("background open"));
			descriptionBackground = loadLfImage(imagePath+descriptionJson.i("background"));
			backgroundScale = PApplet.q1(p) / PApplet.q1(backgroundClosed.k);
		
			// The field initializers are always overwritten here: velocityFactor becomes 0.75 and
			// backToHorizontal false unless the JSON sets them, and horizontalReturnFactor
			// defaults to 0.03 only when backToHorizontal is on; an explicit factor is stored even
			// when it is off, but updateCamera applies it only when backToHorizontal is true.
			velocityFactor = 0.75f;
			if (json.j("velocity factor")) velocityFactor = json.e("velocity factor");
			
			backToHorizontal = false;
			if (json.j("back to horizontal")) backToHorizontal = json.c("back to horizontal");
			horizontalReturnFactor = backToHorizontal ? 0.03f : 0;
			if (json.j("back to horizontal factor")) horizontalReturnFactor = json.e("back to horizontal factor");
			
			PApplet.y1("init 0 in "+(S0()-t));
			break;
		case 1:
			t = S0();
			
			// création de l'image de sortie
			renderer = V(p, q, "processing.opengl.PGraphics3D");
			
			camera.m();

			// Every room is parsed here, and each builds a RoomText that wraps and measures its
			// description with the step 0 layout values.
			panorama = new Panorama(rooms, id, title, entryPoint, entranceAzimuth);
			// The starting view azimuth is the entranceAzimuth extra, 0 when absent.
			azimuth = panorama.initialAzimuth;
			
			PApplet.y1("init 1 in "+(S0()-t));
			break;
		case 2:
			t=S0();
			
			// Both maps must exist before loadSounds fills them; they live for the whole visit,
			// and releaseSounds empties ambientSounds on each room change.
			ambientSounds = new HashMap<String, SoundPlayer>();
			
			soundStates = new HashMap<>();

			// force true loads the entry room's faces for the real starting direction, which now
			// includes the room offset and the entrance value, even though the Panorama
			// constructor already loaded faces for its reset view.
			panorama.updateView(cubeDetail, azimuth + panorama.getAzimuthOffset(), pitch, true);
			hasDescription = panorama.groups.get(panorama.currentGroup).text.hasText;

			loadSounds();
			// ambientLoaded false lets updateTagSounds start this room's auto-on and non-clickable
			// POI sounds exactly once.
			ambientLoaded = false;
			updateTagSounds();

			PApplet.y1("init 2 in "+(S0()-t));
			break;
		}
	}

	
	/**
	 * code d'alignement de texte :
	 * 		3=CENTER, 
	 * 		21=LEFT, 
	 * 		22=RIGHT
	 * @param s nom de l'alignement
	 * @return le code d'alignement, LEFT par défaut
	 */
	public int alignCode(String s) {
		// Matching is exact and case-sensitive, so "center" or "Right" fall through to 21, the
		// LEFT code.
		if (s.equals("CENTER")) return 3;
		if (s.equals("RIGHT")) return 22;
		return 21;
	}

	// Removes at most one trailing slash: "img/" gives "img", "img//" gives "img/", and an empty
	// string comes back empty.
	public final String stripTrailingSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
	
	/**
	 * Charge une police de caractères à partir du dossier lfDir.
	 * 
	 * @param fileName nom du fichier de la police
	 * @param size taille de la police
	 * @return la police chargée
	 */
	public x8.a_2 loadFontAt(String fileName, float size) {
		// Folder and name are joined as plain strings, so either lfDir ends with a separator or
		// the name starts with one; with lfDir null the name is passed unchanged.
		return S(lfDir != null ? lfDir+fileName : fileName, size);
	}
	
	/**
	 * Charge une image à partir du dossier lfDir.
	 * 
	 * @param fileName nom du fichier image
	 * @return l'image chargée
	 */
	public x8.d_2 loadLfImage(String fileName) {
		return M0(lfDir != null ? lfDir+fileName : fileName);
	}
	
	/**
	 * Charge une image à partir du dossier ncDir.
	 * 
	 * @param fileName nom du fichier image
	 * @return l'image chargée
	 */
	public x8.d_2 loadNcImage(String fileName) {
		// Same joining rule as loadLfImage but with ncDir; room faces and title icons load this
		// way, and loadSounds prefixes sound files with ncDir likewise.
		return M0(ncDir != null ? ncDir+fileName : fileName);
	}
	
	/** indique si le point est sur le bandeau de titre */
	public boolean pressingInBackground(int posX, int posY) {
		// Only upper bounds are tested, backgroundScale times backgroundClosed's k and l, so the
		// hit area is the closed band's size even while the open band is drawn.
		return posX < backgroundScale*PApplet.q1(backgroundClosed.k) && posY < backgroundScale*PApplet.q1(backgroundClosed.l);
	}
	
	// Touch state machine: ACTION_DOWN picks one target, MOVE either tracks that target or turns
	// the view, ACTION_UP performs the action, and pointer-up events hand tracking to another
	// finger. Every path returns true.
	@Override
	public boolean W1(MotionEvent event) {
		// Every event reaches the pinch detector first, so a two-finger zoom changes fov while the
		// MOVE handling below still follows the active pointer; super.W1 gets the event at the end
		// unless the visit is finishing.
		scaleDetector.onTouchEvent(event);
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			int index = event.getActionIndex();
			float x = event.getX(index), y = event.getY(index);
			touchX = x;
			touchY = y;
			// Only the first finger starts a gesture: later fingers arrive as ACTION_POINTER_DOWN,
			// which is not handled, and become active only when the tracked one lifts.
			activePointerId = event.getPointerId(0);
			touching = true;
			
			// vérification de l'appui sur le bouton
			if (backButton!=null && backButton.contains(x, y)) {
				// Targets are tried in a fixed priority: back, info, sound, then the open
				// description text, the title band and finally the POIs, so an overlapping button
				// wins over text or a tag. Info and title band react only when the room has a
				// description, the sound button only when it has a sound.
				touchActive = true;
				pressingBackButton = true;
			} else if (infoButton!=null && infoButton.contains(x, y) && hasDescription) {
				touchActive = true;
				pressingInfoButton = true;
			} else if (soundButton!=null && soundButton.contains(x, y) && panorama.hasSound()) {
				touchActive = true;
				pressingSoundButton = true;
			} else {
				// isOverText is only true while the description is open, so a press there becomes
				// a scroll drag; dragDistance restarts so it measures this gesture alone.
				if (panorama.isOverText(PApplet.s1(x), PApplet.s1(y))) {
					touchActive = true;
					pressingDrag = true;
					dragDistance = 0;
				} else if (pressingInBackground(PApplet.s1(x), PApplet.s1(y)) && hasDescription) {
					touchActive = true;
					pressingNavLeft = true;
				} else {
					// findPoiAt also records hoveredPoi, which ACTION_UP reads back through
					// changeRoom or getHoveredPoi; it only matches clickable POIs, using the hit
					// boxes from the last draw.
					if (panorama.findPoiAt(PApplet.s1(x), PApplet.s1(y))) {
						touchActive = true;
						pressingHotspot = true;
					}
				}
			}
		}
		break;
	    case MotionEvent.ACTION_MOVE: {
	        // Coordinates come from the tracked pointer, so after ACTION_POINTER_UP hands over to
	        // another finger the deltas continue from that finger's position.
	        int activePointerIndex = event.findPointerIndex(activePointerId);
	        float x = event.getX(activePointerIndex);
	    	float y = event.getY(activePointerIndex);
	    		
	    	if (touchActive) {
	    		//  tester les boutons
	    		if (pressingHotspot) {
					 if (!panorama.findPoiAt(PApplet.s1(x), PApplet.s1(y))) pressingHotspot = false;
				} else if (pressingBackButton) {
					if (!backButton.contains(x, y)) pressingBackButton = false;
				} else if (pressingNavLeft) {
					if (!pressingInBackground(PApplet.s1(x), PApplet.s1(y))) pressingNavLeft = false;
				} else if (pressingInfoButton) {
					if (!infoButton.contains(x, y)) pressingInfoButton = false;
				} else if (pressingSoundButton) {
					if (!soundButton.contains(x, y)) pressingSoundButton = false;
				} else if (pressingDrag) {
					// scroll
					int deltaY = PApplet.s1(touchY - y);
					panorama.setTextScroll(panorama.getTextScroll()+deltaY);
					dragDistance += (float) PApplet.A(deltaY);
					touchY = y;
				}
	    	} else {
	    	    // orientation de la vision
	    		float deltaX = x-touchX, deltaY = y-touchY;
	    		touchX = x;
	    		touchY = y;
	    		pitchVelocity += 0.01f * deltaY;
	    		azimuthVelocity -= 0.01f * deltaX;
	    	}
	    }
		break;
		case MotionEvent.ACTION_UP: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			if (touchActive) {
				// Room change: the POI id names a room, so the forced updateView loads the new
				// room's faces and its sounds replace the old ones, in the same order as initStep
				// step 2; tags stay hidden for a short time afterwards.
				if (pressingHotspot) {
					 if (panorama.changeRoom()) {
							tagsVisible = false;
							lastTouchTime = S0();
							panorama.updateView(cubeDetail, azimuth + panorama.getAzimuthOffset(), pitch, true);
							hasDescription = panorama.groups.get(panorama.currentGroup).text.hasText;
							loadSounds();
							updateTagSounds();
							
					 } else {
						// A clickable POI that is not a room link either ends the visit, when it
						// has no sound, or toggles its sound; getHoveredPoi relies on the
						// hoveredPoi set by this gesture's findPoiAt.
						Poi p = panorama.getHoveredPoi();
						if (!p.hasSound) {
							Intent data = new Intent();
							// The extra holds the POI id, the room id, the azimuth with two
							// decimals and, when initialCallingPoi is not empty, the calling id:
							// POI "p3" in room "r1" at azimuth 12.5 with caller "c9" gives
							// "p3&roomId=r1&azimuth=12.50&callingId=c9". Locale.US keeps a dot as
							// the decimal separator.
							data.putExtra("targetIFOI", ""+p.id+"&roomId="+panorama.getRoomId()+"&azimuth="+String.format(Locale.US,"%.2f",azimuth)+(initialCallingPoi==null || initialCallingPoi.length() <= 0 ? "" : "&callingId="+initialCallingPoi));
							// The back-button exits use the code 2005 instead.
							setResult(RESULT_OK, data);
							// Sounds are released before finish(), and the immediate return skips
							// the flag reset and super.W1 for this event.
							releaseSounds();
					        finish();
					        return true;
						}
						toggleSound(p.id);
					 }
				} else if (pressingBackButton) {
					// Back closes the description first; only a press while it is closed ends the
					// visit with result 2005.
					if (!panorama.isTextShown()) {
						setResult(2005);
						releaseSounds();
				        finish();
				        return true;
					}
					panorama.hideText();
				} else if (pressingNavLeft) {
					panorama.toggleText();
				} else if (pressingInfoButton) {
					panorama.showText();
				} else if (pressingSoundButton) {
					// backgroundSound exists here because the press required panorama.hasSound()
					// at ACTION_DOWN and loadSounds creates the player for such rooms; prepare()
					// runs on every press before the toggle.
					backgroundSound.prepare();
					toggleBackgroundSound();
				} else if (pressingDrag) {
					// A drag shorter than dragThreshold counts as a tap on the text and closes it;
					// longer drags only scroll.
					if (dragDistance < dragThreshold) {
						panorama.hideText();
					}
				}				
			} else {
				// A release that began on no target, or as a view drag, also closes the
				// description.
				panorama.hideText();
			}
			
			// The info button is hidden while the text is open, which also makes its contains()
			// false, so it cannot be pressed until the text closes.
			if (infoButton!=null) { if (panorama.isTextShown()) infoButton.hide(); else infoButton.show(); }
			
			touchActive = false;
			pressingHotspot = false;
			pressingBackButton = false;
			pressingInfoButton = false;
			pressingSoundButton = false;
			pressingNavLeft = false;
			pressingDrag = false;
			dragDistance = 0;
			touching = false;
		}
		break;
	    case MotionEvent.ACTION_POINTER_UP: {
	        int pointerIndex = event.getActionIndex();
	        int pointerId = event.getPointerId(pointerIndex);
	        if (pointerId == activePointerId) {
	            // Active pointer up: choose a new active pointer and adjust accordingly
	            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	            touchX = event.getX(newPointerIndex);
	            touchY = event.getY(newPointerIndex); 
	            activePointerId = event.getPointerId(newPointerIndex);
	        }
	    }
		break;
		case MotionEvent.ACTION_CANCEL:
	        // Only the pointer is dropped here; touchActive, touching and the pressing flags keep
	        // their values until the next ACTION_UP.
	        activePointerId = MotionEvent.INVALID_POINTER_ID;
	        break;
		}

		super.W1(event);
		return true;
	}
	
	// Releases the room's players and the background sound, before the next room's and when the
	// visit ends.
	private void releaseSounds() {
		// Both parts tolerate a missing map or player, so loadSounds can call this for the first
		// room as well as on each room change.
		if (ambientSounds!=null) {
			for (SoundPlayer sp : ambientSounds.values()) if (sp != null) sp.release();
			ambientSounds.clear();
		}
		if (backgroundSound!=null) {
			backgroundSound.release();
			backgroundSound = null;
		}
	}

	// Builds the current room's players: one looping player per sound POI, marked false in
	// soundStates, and a background player whose looping follows the room. Nothing starts playing
	// here; updateTagSounds, toggleSound and the sound button do that.
	public void loadSounds() {
		
		// nettoyage de l'espace mémoire
		releaseSounds();
		
		
		HashMap<String, String> soundTags = new HashMap<>();
		soundTags = panorama.getSoundByPoi();
		Set<String> soundTagKeys = soundTags.keySet();
		if (!soundTagKeys.isEmpty()) {
			for (String k : soundTagKeys) {
				SoundPlayer sp = new SoundPlayer(this);
				sp.setFile(ncDir==null ? soundTags.get(k) : ncDir+soundTags.get(k));
				sp.setLooping(true);
				ambientSounds.put(k, sp);
				soundStates.put(k, false);

			}
		}
		
		ambientLoaded = false;

		if (panorama.hasSound()) {
			backgroundSound = new SoundPlayer(this);
			backgroundSound.setFile(ncDir==null ? panorama.getSound() : ncDir+panorama.getSound());
			// soundDuration keeps the duration the player reports right after setFile.
			soundDuration = backgroundSound.getDuration();
			backgroundSound.setLooping(panorama.isLoop());
			String ready = backgroundSound.isPrepared() ? " Prêt" : " Pas prêt";
			PApplet.y1("Son d'ambiance "+panorama.getSound()+"ms -> "+soundDuration+ready);
			// Reset so updateTagSounds can auto-start the new room's background sound.
			backgroundSoundPlaying = false;
		}
	}
	
	/** détail du cube en cours d'affichage */
	public int cubeDetail = 0;
	
	// Computed in H1 from fov, p and q, and again on every pinch by ScaleListener;
	// Poi.updateOffset multiplies view-to-tag angle differences by pixelsPerRadian to place tags.
	public float mapWidth, tanHalfFovX, tanHalfFovY, focalX, focalY, pixelsPerRadian;
	
    public ScaleGestureDetector scaleDetector;
    // fov stays between minFov and maxFov after any pinch; it starts at defaultFov's value and is
    // the first argument of renderer.l1 whenever the projection is rebuilt.
    public final float minFov = 0.62831855f;
    public final float maxFov = 1.6755161f;
    public final float defaultFov = 1.5707964f;
    public float fov = 1.5707964f;
    
    // Applies pinch gestures: each callback divides fov by the detector's scale factor and clamps
    // it, so spreading the fingers narrows fov, then recomputes the derived view values and picks
    // cubeDetail from mapWidth, 1 below 1.5707964 and 0 otherwise. Returning true marks the event
    // handled for the detector.
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor(); // facteur de zoom
            // Example: fov 1.5707964 with factor 2 gives about 0.785, inside the range; with
            // factor 0.5 it would be about 3.14 and is clamped to maxFov, 1.6755161.
            fov = Math.max(minFov, Math.min(fov /= scaleFactor, maxFov));
            mapWidth = PApplet.q1(p) * fov/PApplet.q1(q);
    		tanHalfFovX = PApplet.Y1(fov);
    		tanHalfFovY = PApplet.Y1(mapWidth);
    		focalX = PApplet.q1(p>>2) * tanHalfFovX;
    		focalY = PApplet.q1(q>>2) * tanHalfFovY;
    		pixelsPerRadian = PApplet.q1(p)/PApplet.Z(mapWidth);
    		// trop près
    		if (mapWidth < 1.5707964f) cubeDetail=1;
    		else cubeDetail=0;
            
    		// Clearing cameraReady makes the next updateCamera rebuild the projection with the new
    		// fov.
    		cameraReady = false;
    		
            return true;
        }
    }
	
	/**
	 * Chargée au lancement de l'application
	 */
	@Override
	public void H1() {
		
		// Runs before any drawing: it validates the intent, exiting with result 2005 when the
		// intent, the rooms or the parameters are missing, then stores the extras and the initial
		// view values that initStep and W1 read.
		PApplet.y1("setup démarré à "+System.currentTimeMillis());
		int t = S0();
		
		// Looper.prepare throws if this thread already has a Looper, so this method can run only
		// once per thread.
		Looper.prepare();
		
		Intent data = getIntent();

		if (data==null) {
			setResult(2005);
			finish();
			return;
		} else {
			// récupération du dossier de données
			if (data.hasExtra("baseDir")) baseDir = data.getExtras().getString("baseDir");
			// récupération du dossier des sons et des faces
			if (data.hasExtra("ncDir")) ncDir = data.getExtras().getString("ncDir");
			// récupération du dossier des polices et images d'interface
			if (data.hasExtra("lfDir")) lfDir = data.getExtras().getString("lfDir");

			// récupération code langue
			if (data.hasExtra("language")) {
				languageSuffix = "/"+data.getExtras().getString("language").toUpperCase();
			}
			
			// récupération qualité de l'image à afficher
			if (data.hasExtra("lowPerformance")) {
				lowPerformance = data.getExtras().getBoolean("lowPerformance");
			}
			
			// map des salles
			rooms = new HashMap<String, String>();
			if (data.hasExtra("rooms")) rooms = (HashMap<String, String>)data.getExtras().getSerializable("rooms");
			if (rooms.size()==0) {
				setResult(2005);
				finish();
				return;
			}
			
			// Missing id and title become empty strings; the Panorama stores both.
			id = data.hasExtra("id") ? data.getExtras().getString("id") : "";
			title = data.hasExtra("title") ? data.getExtras().getString("title") : "";
			
			fontSizeName = data.hasExtra("fontSize") ? data.getExtras().getString("fontSize") : "fontSize_M";
			if (fontSizeName.equals("fontSize_M")) {
				fontSizeIndex = 0;
			} else if (fontSizeName.equals("fontSize_L")) {
				fontSizeIndex = 1;
			} else if (fontSizeName.equals("fontSize_XL")) {
				fontSizeIndex = 2;
			} else {
				fontSizeIndex = 0;
			}
			
			entryPoint = data.hasExtra("entryPoint") ? data.getExtras().getString("entryPoint") : rooms.keySet().iterator().next();
			if (!rooms.containsKey(entryPoint)) entryPoint = rooms.keySet().iterator().next();
			
			// Read without a presence check, with 0 as default; step 1 turns it into the starting
			// azimuth.
			entranceAzimuth = ((data.getExtras().getFloat("entranceAzimuth", 0)));

			// An empty value means W1 adds no callingId to the exit data.
			initialCallingPoi = data.hasExtra("initialCallingPoI") ? data.getExtras().getString("initialCallingPoI") : "";

			parametersJson = null;
			
			if (data.hasExtra("VirtualVisitParameters.json")) {
				parametersJson = data.getExtras().getString("VirtualVisitParameters.json");
			}
			if (parametersJson==null) {
				setResult(2005);
				finish();
				return;
			}
			
			// rotation de la caméra
			camera = new x8.f_2();
			
			// Computed once from the starting fov; ScaleListener recomputes these on each pinch.
			mapWidth = PApplet.q1(p) * fov/PApplet.q1(q);
			pixelsPerRadian = PApplet.q1(p)/PApplet.Z(mapWidth);
    		tanHalfFovX = PApplet.Y1(fov*0.5f);
    		tanHalfFovY = PApplet.Y1(mapWidth*0.5f);
    		focalX = PApplet.q1(p>>1) / tanHalfFovX;
    		focalY = PApplet.q1(q>>1) / tanHalfFovY;
    		cubeDetail = 0;

			scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
			// U0(q, p) shifted right by 5 bits, that is divided by 32 and rounded down: a value of
			// 1080 gives 33. It replaces the initial 10.
			dragThreshold = U0(q,p)>>5;
			
		}

		PApplet.y1("setup in "+(S0() - t)+" avec démarrage à  "+t);
	}
	
	@Override
	public int J1() {
		return k;
	}

	// moteur de rendu de l'esquisse
	@Override
	public String L1() {
		// The sketch uses the 2D OpenGL renderer name, while step 1 creates renderer from the 3D
		// one.
		return "processing.opengl.PGraphics2D";
	}

	@Override
	public int M1() {
		return j;
	}
	
	// Summed vertical drag, in pixels, below which a press on the description counts as a tap.
	public int dragThreshold = 10;
	
	/**
	 * données de la visite : ensemble des salles
	 */
	public class Panorama {
		/**
		 * Holds every room in groups, with groupIndexByName mapping room ids to positions; nearly
		 * every method forwards to the room at currentGroup, so changing it through changeRoom
		 * switches what is drawn, hit-tested and heard.
		 */
		public List<Room> groups;
		public HashMap<String, Integer> groupIndexByName;
		/**
		 * Stays 0 when no room id equals the entry point; H1 makes sure one does.
		 */
		public int currentGroup;
		
		// pour la persistance entre salles
		public float azimuth, pitch;
		public String panoramaId;
		public String panoramaTitle;
		
		public int detail;
		/**
		 * index du poi survolé
		 */
		public int hoveredPoi;
		
		public float initialAzimuth=0;
		
		// répartition : de 0 à 5: face, droite, arrière, gauche, haut, bas
		public Panorama(HashMap<String, String> rooms, String panoramaId, String panoramaTitle, String entryPoint, float entranceAzimuth) {
			// reset runs first because it also replaces the outer tagIcons map that the Room
			// constructors below fill; it puts azimuth and pitch at 0.01 for the first setView.
			reset();
			this.panoramaId = panoramaId;
			this.panoramaTitle = panoramaTitle;
			
			// Rooms are indexed in HashMap key order; in a visit with one room, that room skips
			// its "rooms" tags.
			int n=0;
			Set<String> roomIds = rooms.keySet();
			for (String roomId : roomIds) {
				Room room = new Room(roomId, y8.b_2.o(rooms.get(roomId)), roomIds.size()==1);
				groups.add(room);
				groupIndexByName.put(roomId,n);
				if (room.id.equals(entryPoint)) currentGroup = n;
				n++;
			}
			initialAzimuth = entranceAzimuth;
			// Loads the entry room's faces for the reset view; initStep step 2 reloads them for
			// the actual starting direction.
			groups.get(currentGroup).setView(detail, azimuth, pitch);
		}
		
		/**
		 * Apart from its own lists, this replaces the outer tagIcons map; hoveredPoi is -1 until
		 * findPoiAt first hits a POI.
		 */
		public final void reset() {
			groups = new ArrayList<Room>();
			groupIndexByName = new HashMap<String, Integer>();
			tagIcons = new HashMap<String, VirtualVisit.TagIcon>();
			detail=0;
			pitch = 0.01f;
			azimuth = 0.01f;
			hoveredPoi=-1;
		}
		
		public void setView(int detail, float azimuth, float pitch) {
			updateView(detail, azimuth, pitch, false);
		}

		/**
		 * Inside this class azimuth and pitch name Panorama's own fields, which hide the outer
		 * ones; updateGroup true makes the room reload even when the sector has not changed.
		 */
		public void updateView(int detail, float azimuth, float pitch, boolean updateGroup) {
			this.detail = detail;
			this.azimuth = azimuth;
			this.pitch = pitch;
			groups.get(currentGroup).updateFaces(this.detail, this.azimuth, this.pitch, updateGroup);
		}
		
		/**
		 * The offset is added to the outer azimuth for face loading and camera rotation, while tag
		 * drawing and sound gains use the outer azimuth without it.
		 */
		public float getAzimuthOffset() {
			return groups.get(currentGroup).getAzimuthOffset();
		}
		
		/**
		 * Stops at the first POI, in the room's list order, whose contains() accepts the point;
		 * only clickable POIs can match, and hoveredPoi keeps its previous value when none does.
		 */
		public boolean findPoiAt(int index, int index2) {
			boolean out = false;
			for (int i=0;i<groups.get(currentGroup).pois.size() && !out;i++) {
				if (groups.get(currentGroup).pois.get(i).contains(index, index2)) {
					hoveredPoi = i;
					out = true;
				}
			}
			return out;
		}
		
		public Poi getHoveredPoi() {
			// Meaningful only after findPoiAt succeeded in the current room.
			return groups.get(currentGroup).pois.get(hoveredPoi);
		}
		
		public void drawPanorama(float pitch, float azimuth) {
			// Each POI draw also refreshes its hit box, so hit tests use the most recent drawn
			// positions.
			for (Poi poi : groups.get(currentGroup).pois) poi.draw(pitch, azimuth);
		}

		public void drawText() {
			groups.get(currentGroup).text.draw();
		}
		
		public boolean isOverText(int posX, int posY) {
			return groups.get(currentGroup).text.isOverText(posX, posY);
		}
		
		public int getTextScroll() {
			return groups.get(currentGroup).text.scroll;
		}
		
		public void hideText() {
			groups.get(currentGroup).text.hide();
		}

		public boolean isTextShown() {
			return groups.get(currentGroup).text.isShown();
		}

		public x8.d_2 getFaceTexture(int face) {
			return groups.get(currentGroup).getFaceTexture(face);
		}

		public boolean hasFace(int face) {
			return groups.get(currentGroup).hasFace(face);
		}

		public boolean hasSound() {
			return groups.get(currentGroup).hasSound;
		}
		
		public boolean isLoop() {
			return groups.get(currentGroup).isLoop();
		}

		public boolean isAutoOn() {
			return groups.get(currentGroup).isAutoOn();
		}

		
		public Poi getPoi(String clickedPoiId) {
			// Returns null for an id the current room does not know, e.g. a key left from another
			// room; updateAmbientVolumes checks for that.
			if (groups.get(currentGroup).poiIndex.containsKey(clickedPoiId)) return groups.get(currentGroup).pois.get(groups.get(currentGroup).poiIndex.get(clickedPoiId));
			else return null;
		}
		
		public void showText() {
			groups.get(currentGroup).text.show();
		}
		
		public String getSound() {
			return groups.get(currentGroup).getSound();
		}
		public String getRoomId() {
			return groups.get(currentGroup).id;
		}
		
		public void setTextScroll(int posY) {
			groups.get(currentGroup).text.setScroll(posY);
		}
		
		public void toggleText() {
			groups.get(currentGroup).text.toggleShown();
		}

		
		public HashMap<String,String> getSoundByPoi() {
			// Returns the room's own map; loadSounds only reads it.
			return groups.get(currentGroup).soundByPoi;
		}
		
		// retourne si un changement de salle a eu lieu
		public boolean changeRoom() {
			boolean out = false;
			// A POI links to a room when its id equals a room id; the old room's textures are
			// released before currentGroup switches, and the caller's forced updateView loads the
			// new room's faces.
			if (groupIndexByName.containsKey(groups.get(currentGroup).pois.get(hoveredPoi).id)) {
				groups.get(currentGroup).releaseFaces();
				currentGroup = groupIndexByName.get(groups.get(currentGroup).pois.get(hoveredPoi).id);
				out = true;
			}
			return out;
		}
		
	}
	
	/** identifiant du POI appelant, renvoyé lors de la sortie vers un POI */
	public String initialCallingPoi;
	
	/**
	 * Groupe de POI autour d'un point de vue et qui partagent le même fond (même dossier).
	 */
	public class Room {
		/**
		 * One viewpoint: face names and loaded textures, POIs in click-priority order, description
		 * text and sound settings, all parsed once by the constructor from the room's JSON.
		 */
		public String id, title;
		public boolean hasSound=false, autoOn = false, loop = false;
		
		/** azimut de référence indiqué dans les paramètres */
		public float referenceAzimuth = 0;
		
		/** azimut de référence de la première image de la salle */
		public float referenceImageAzimuth = 0;
		
		/** azimut d'entrée dans la salle */
		public float entranceAzimuth=0;
		
		/** nom du fichier de son d'ambiance de la salle, présent dans le dossier ncDir */
		public String sound;
		
		/**
		 * POI id to sound file for each POI whose sound name is not empty; loadSounds builds one
		 * player per entry.
		 */
		public HashMap<String, String> soundByPoi;

		/**
		 * referenceImageAzimuth minus referenceAzimuth, e.g. 30 and 10 give 20; added to the view
		 * azimuth for face sectors and camera rotation.
		 */
		public float azimuthOffset = 0;
		
		/**
		 * nombre de POIs de la salle.
		 */
		public int poiCount;
		
		public RoomText text;

		
		/** 0 : cube seul, 1 : cube et faces de zoom */
		public int faceLayout;
		/**
		 * Indices 0 to 5 are the front, right, back, left, up and down images; in the zoom layout
		 * 6 to 29 hold four zoom images per side in that same order, so 6 to 9 belong to front and
		 * 26 to 29 to down.
		 */
		public String[] faceNames;
		/**
		 * Only loaded faces have keys; hasFace tests the key, and drawing also skips a null value.
		 */
		public HashMap<Integer, x8.d_2> faceTextures;
		
		public List<Poi> pois;
		
		public List<String> tagIconPaths;
		/**
		 * POI id to position in pois; a repeated id keeps the later position.
		 */
		public HashMap<String, Integer> poiIndex;
		
		/** secteur en cours de chargement */
		public int currentSector;
		
		public Room(String id, y8.b_2 jsonData, boolean singleRoom) {
			parseRoom(id, jsonData, singleRoom);
		}
		

		/**
		 * Subtracts a multiple of 360 chosen from (180 + a) / 360 through q0 and q1; Poi has the
		 * same formula using the static PApplet forms.
		 */
		public final float normalizeAngle(float a) {
			return a-q1(q0((180 + a) / 360))*360;
		}

		/**
		 * Leaves currentSector unchanged, so when this room is shown again its faces come back
		 * only through a forced updateFaces, as W1 requests after changeRoom.
		 */
		public void releaseFaces() {
			// libération mémoire des images précédemment chargées
			for (int i : faceTextures.keySet()) faceTextures.put(i, null);
			faceTextures.clear();
		}
		
		/**
		 * Site above 67.5 gives sector 0 and below -67.5 gives 1; otherwise a column d from q0,
		 * set to 0 when above 7, is offset by 2 for site above 22.5, by 10 for site above -22.5
		 * and by 18 below. Example: site 30 and column 3 give 5. The result is a row of
		 * faceNeighbors, which has 26 rows.
		 */
		public final int getSector(float azimuth, float site) {
			// 180 is added before normalizing; updateCamera likewise adds 180 to the azimuth it
			// rotates by.
			float z = normalizeAngle(azimuth+180);

			int d = 0;

			if (site>67.5f) d=0;
			else if (site<-67.5f) d=1;
			else {
				d = q0((z+180+22.5f)/45f);
				if (d>7) d=0;
				if (site>22.5f) d+=2;
				else if (site>-22.5f) d+=10;
				else d+=18;
			}
			return d;
		}

		/**
		 * Prépare le tableau des noms de faces selon le format de la salle.
		 */
		public final void initFaces() {
			// currentSector -1 matches no sector getSector can return, so the first updateFaces
			// always loads; parseRoom only ever sets faceLayout to 0 or 1.
			switch (faceLayout) {
			case 0: // cube
				faceNames = new String[6];
				break;
			case 1: // cube et faces de zoom
				faceNames = new String[30];
				break;
			}
			faceTextures = new HashMap<Integer, x8.d_2>();
			currentSector = -1;
		}
		
		public boolean hasFace(int i) {
			return faceTextures.containsKey(i);
		}
		
		public float getAzimuthOffset() {
			return azimuthOffset;
		}

		public x8.d_2 getFaceTexture(int i) {
			if (!hasFace(i)) return null;
			else return faceTextures.get(i);
		}
		
		public boolean isLoop() {
			return loop;
		}
		
		public boolean isAutoOn() {
			return autoOn;
		}
		
		public String getSound() {
			return sound;
		}
		
		public final void parseRoom(String id, y8.b_2 jsonData, boolean singleRoom) {
			
			this.id = id;
			title = jsonData.i("title");
			
			// format
			y8.b_2 jsonBackground = jsonData.h("background");
			// chemins des fonds d'images
			faceLayout = jsonBackground.j("zoom") ? 1 : 0;
			initFaces();
			faceNames[0] = jsonBackground.i("front");
			faceNames[1] = jsonBackground.i("right");
			faceNames[2] = jsonBackground.i("back");
			faceNames[3] = jsonBackground.i("left");
			faceNames[4] = jsonBackground.i("up");
			faceNames[5] = jsonBackground.i("down");
			
			if (faceLayout==1) {
				y8.b_2 z = jsonBackground.h("zoom");
				y8.a_2 j = z.g("front");
				int i=6;
				// i runs from 6 to 29 across six groups of four, in the order front, right, back,
				// left, up, down.
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
				j = z.g("right");
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
				j = z.g("back");
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
				j = z.g("left");
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
				j = z.g("up");
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
				j = z.g("down");
				for (int k=0;k<4;k++) faceNames[i++] = j.h(k);
			}
			
			// icône du point d'intérêt
			if (jsonData.j("tag icon")) {
				// The room's list keeps every entry in JSON order, duplicates included, because a
				// POI's "tag icon" number is a position in this list; the shared tagIcons map
				// keeps only the first TagIcon for each path.
				y8.a_2 iconArray = jsonData.g("tag icon");
				int count = iconArray.j();
				tagIconPaths = new ArrayList<>();
				for (int i=0;i<count;i++) {
					TagIcon icon = new TagIcon(iconArray.g(i));
					if (!tagIcons.containsKey(icon.getPath())) tagIcons.put(icon.getPath(), icon);
					tagIconPaths.add(icon.getPath());
				}
			}
			
			poiCount = 0;
			soundByPoi = new HashMap<>();
			// index des poi de cette salle par identifiant
			poiIndex = new HashMap<String, Integer>();
			pois = new ArrayList<Poi>();
			// POIs are appended in a fixed group order: room links (skipped in a one-room visit),
			// not clickable, clickable, then sound tags, which keep the clickability from their
			// own JSON. i counts across all groups, and since findPoiAt stops at the first match,
			// earlier groups win where hit boxes overlap.
			if (jsonData.j("tags")) {
				int i=0;
				y8.a_2 jsonArray;
				if (jsonData.h("tags").j("rooms") && !singleRoom) {
					jsonArray = jsonData.h("tags").g("rooms");
					poiCount = jsonArray.j();
					PApplet.y1("Nombre de salles : "+jsonArray.j());
					for (int j=0;j<jsonArray.j();j++) {
						Poi poi = new Poi(jsonArray.g(j));
						poi.setTagIconPaths(tagIconPaths);
						poi.enableClick();
						pois.add(poi);
						poiIndex.put(poi.id, i++);
					}
				}
				if (jsonData.h("tags").j("not clickable")) {
					jsonArray = jsonData.h("tags").g("not clickable");
					poiCount += jsonArray.j();
					PApplet.y1("Nombre de PoIs non-cliquables : "+jsonArray.j());
					for (int j=0;j<jsonArray.j();j++) {
						Poi poi = new Poi(jsonArray.g(j));
						poi.setTagIconPaths(tagIconPaths);
						poi.disableClick();
						pois.add(poi);
						poiIndex.put(poi.id, i++);
					}
				}
				if (jsonData.h("tags").j("clickable")) {
					jsonArray = jsonData.h("tags").g("clickable");
					poiCount += jsonArray.j();
					PApplet.y1("Nombre de PoIs cliquables : "+jsonArray.j());
					for (int j=0;j<jsonArray.j();j++) {
						Poi poi = new Poi(jsonArray.g(j));
						poi.setTagIconPaths(tagIconPaths);
						poi.enableClick();
						pois.add(poi);
						poiIndex.put(poi.id, i++);
					}
				}
				
				if (jsonData.h("tags").j("sounds")) {
					jsonArray = jsonData.h("tags").g("sounds");
					poiCount += jsonArray.j();
					PApplet.y1("Nombre de PoIs sons : "+jsonArray.j());
					for (int j=0;j<jsonArray.j();j++) {
						Poi poi = new Poi(jsonArray.g(j));
						poi.setTagIconPaths(tagIconPaths);
						pois.add(poi);
						poiIndex.put(poi.id, i++);
					}
				}
				
				// Only POIs whose "sound" value was a non-empty name get an entry and thus a
				// player.
				for (Poi p : pois) if (p.hasSound) soundByPoi.put(p.id, p.sound);
			}
			
			// récupération des données de texte
			String description = jsonData.j("description") ? jsonData.i("description") : "";
			
			// RoomText wraps the description at once with charsPerLine and measures it with
			// lineHeight, both set in initStep step 0; the block starts closed.
			text = new RoomText(title, description);
			text.hide();
			
			// azimut de la première image
			referenceImageAzimuth =  referenceAzimuth = 0;
			if (jsonData.j("reference image azimuth")) referenceImageAzimuth = jsonData.e("reference image azimuth");
			referenceAzimuth = 0;
			if (jsonData.j("reference azimuth")) referenceAzimuth = jsonData.e("reference azimuth");

		
			azimuthOffset = referenceImageAzimuth-referenceAzimuth;
			entranceAzimuth = 0;
			
			if (jsonData.j("entrance azimuth")) {
				entranceAzimuth = jsonData.e("entrance azimuth");
			}
			
			// son d'ambiance de la salle
			hasSound = jsonData.j("sound");
			autoOn = loop = false;
			if (hasSound) {
				sound = jsonData.h("sound").i("sound");
				if (jsonData.h("sound").j("auto on")) {
					autoOn = jsonData.h("sound").c("auto on");
				}
				if (jsonData.h("sound").j("loop")) {
					loop = jsonData.h("sound").c("loop");
				}
			}
		}
		
		
		/**
		 * Charge les faces visibles pour la direction donnée si le secteur a changé.
		 */
		public void setView(int d, float azimuth, float pitch) {
			updateFaces(d, azimuth, pitch, false);
		}

		/**
		 * 
		 * @param azimuth
		 * @param site
		 * @param force - permet de charger les images sans attendre le changement de secteur
		 */
		public void updateFaces(int d, float azimuth, float site, boolean force) {
			// Works on index sets: loaded faces no longer wanted are dropped, wanted faces not yet
			// loaded are loaded, and faces present in both are kept without reloading. The six
			// cube faces are always wanted; the four neighbours listed in faceNeighbors for the
			// sector are added only in the zoom layout with lowPerformance false, skipping -1.
			// Example: sector 3 wants 0 to 5 plus 7, 10 and 25.
			int sector = getSector(azimuth, site);
			if (sector!=currentSector || force) {
				Set<Integer> faceSet = new HashSet<Integer>();

				Set<Integer> keepTextures, removeTextures, loadTextures;
				// keepTextures is the live key view of faceTextures, so removeTextures copies it
				// before any key is removed.
				keepTextures = faceTextures.keySet();
				
				// les six faces du cube sont toujours chargées
				loadTextures = new HashSet<Integer>();
				for (int i=0;i<6;i++) loadTextures.add(i);

				if (!lowPerformance && faceLayout==1) {
					for (int i=0;i<4;i++) {
						int newF = faceNeighbors[sector][i];
						if (newF>=0) loadTextures.add(newF);
					}
				}

				removeTextures = new HashSet<Integer>();
				removeTextures.addAll(keepTextures);
				removeTextures.removeAll(loadTextures);
				
				loadTextures.removeAll(keepTextures);

				for (int k : removeTextures) {
					// no need to keep the loaded image in memory
					faceTextures.put(k, null);
					faceTextures.remove(k);
				}


				for (int k : loadTextures) {
					x8.d_2 image = loadNcImage(faceNames[k]);
					faceTextures.put(k, image);
				}
				
				currentSector = sector;
			}		
		}
	}
	
	
	/**
	 * faces de zoom voisines à charger pour chaque secteur de vue (-1 : aucune)
	 */
	public int[][] faceNeighbors = new int[][] {
		{22, 23, 24, 25}, {26, 27, 28, 29},
		{6, 7, 24, 25}, {7, 10, 25, -1}, {10, 11, 23, 25}, {11, 14, 23, -1}, {14, 15, 22, 23}, {15, 18, 22, -1}, {18, 19, 22, 24}, {6, 19, 24, -1},
		{6, 7, 8, 9}, {7, 9, 10, 12}, {10, 11, 12, 13}, {11, 13, 14, 16}, {14, 15, 16, 17}, {15, 17, 18, 20}, {18, 19, 20, 21}, {6, 8, 19, 21},{8, 9, 26, 27}, {9, 12, 27, -1}, {12, 13, 27, 29}, {13, 16, 29, -1}, {16, 17, 28, 29}, {17, 20, 28, -1}, {20, 21, 26, 28}, {8, 21, 26, -1},
	};
	
	// initStep(initStep++) passes the current step and then advances the counter, so successive
	// calls run steps 0, 1, 2 and initialized turns true once the counter reaches 3. Afterwards
	// the order matters: updateCamera renders the room into renderer, drawPanorama shows it with
	// tags and text, sound volumes follow the new view, and the buttons come last.
	@Override
	public void f0() {
		if (!initialized ) {
			H(0);
			drawLoadingBar();
			initStep(initStep++);
			initialized = initStep>initSteps;
		} else {
			updateCamera();
			drawPanorama();
			updateAmbientVolumes();
			drawButtons();
		}
	}
	
	/**
	 * Dessin de la barre de chargement.
	 */
	public void drawLoadingBar() {
		// Four squares of side p>>5 spaced p>>3 apart, starting at (p>>1) - 3*(p>>4): for p 1024
		// they sit at x 320, 448, 576 and 704. Squares whose index is below initStep get p0(220)
		// instead of p0(100); since the loop counts down, the switch carries on to every lower
		// index.
		int cubeWidth = p>>5;
		int x = (p>>1)-3*(p>>4);
		int y = q>>1;
		int interval = p>>3;
		G(0, 0, 0);
		S1(220);
		p0(100);
		for (int i=3;i>=0;i--) {
			if (initStep>i) p0(220);
			g0(x+i*interval, y, cubeWidth, cubeWidth);
		}
	}
	
	public void drawButtons() {
		// The info button is drawn only for rooms with a description and the sound button only for
		// rooms with sound, the latter with its on state taken from the player just before
		// drawing.
		if (backButton!=null) backButton.draw();
		
		if (infoButton!=null && hasDescription) infoButton.draw();
		if (soundButton!=null && panorama.hasSound()) {
			updateSoundPlaying();
			soundButton.setOn(backgroundSoundPlaying);
			soundButton.draw();
		}
	}
	
	/**
	 * Dessins des faces de zoom
	 */
	public void drawZoomFaces() {
		// Each zoom tile is a quarter of a cube side at distance 20: 6 to 9 on z 20, 10 to 13 on x
		// -20, 14 to 17 on z -20, 18 to 21 on x 20, 22 to 25 on y -20 and 26 to 29 on y 20,
		// matching cube faces 0, 1, 2, 3, 4 and 5 at 20.0001. Tiles without a loaded image are
		// skipped.
		if (panorama.hasFace(6)) {
			x8.d_2 image = panorama.getFaceTexture(6);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,-20,20,   0,0);
				renderer.K2(20,0,20,     0,1);
				renderer.K2(0,0,20,      1,1);
				renderer.K2(0,-20,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(7)) {
			x8.d_2 image = panorama.getFaceTexture(7);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,-20,20,   0,0);
				renderer.K2(0,0,20,     0,1);
				renderer.K2(-20,0,20,      1,1);
				renderer.K2(-20,-20,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(8)) {
			x8.d_2 image = panorama.getFaceTexture(8);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,0,20,   0,0);
				renderer.K2(20,20,20,     0,1);
				renderer.K2(0,20,20,      1,1);
				renderer.K2(0,0,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(9)) {
			x8.d_2 image = panorama.getFaceTexture(9);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,0,20,   0,0);
				renderer.K2(0,20,20,     0,1);
				renderer.K2(-20,20,20,      1,1);
				renderer.K2(-20,0,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(10)) {
			x8.d_2 image = panorama.getFaceTexture(10);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,-20,20,   0,0);
				renderer.K2(-20,0,20,     0,1);
				renderer.K2(-20,0,0,      1,1);
				renderer.K2(-20,-20,0,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(11)) {
			x8.d_2 image = panorama.getFaceTexture(11);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,-20,0,   0,0);
				renderer.K2(-20,0,0,     0,1);
				renderer.K2(-20,0,-20,      1,1);
				renderer.K2(-20,-20,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(12)) {
			x8.d_2 image = panorama.getFaceTexture(12);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,0,20,0,0);
				renderer.K2(-20,20,20,0,1);
				renderer.K2(-20,20,0,1,1);
				renderer.K2(-20,0,0,1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(13)) {
			x8.d_2 image = panorama.getFaceTexture(13);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,0,0,   0,0);
				renderer.K2(-20,20,0,     0,1);
				renderer.K2(-20,20,-20,      1,1);
				renderer.K2(-20,0,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(14)) {
			x8.d_2 image = panorama.getFaceTexture(14);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,-20,-20,   0,0);
				renderer.K2(-20,0,-20,     0,1);
				renderer.K2(0,0,-20,      1,1);
				renderer.K2(0,-20,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(15)) {
			x8.d_2 image = panorama.getFaceTexture(15);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,-20,-20,   0,0);
				renderer.K2(0,0,-20,     0,1);
				renderer.K2(20,0,-20,      1,1);
				renderer.K2(20,-20,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(16)) {
			x8.d_2 image = panorama.getFaceTexture(16);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,0,-20,   0,0);
				renderer.K2(-20,20,-20,     0,1);
				renderer.K2(0,20,-20,      1,1);
				renderer.K2(0,0,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(17)) {
			x8.d_2 image = panorama.getFaceTexture(17);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,0,-20,   0,0);
				renderer.K2(0,20,-20,     0,1);
				renderer.K2(20,20,-20,      1,1);
				renderer.K2(20,0,-20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(18)) {
			x8.d_2 image = panorama.getFaceTexture(18);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,-20,-20,   0,0);
				renderer.K2(20,0,-20,     0,1);
				renderer.K2(20,0,0,      1,1);
				renderer.K2(20,-20,0,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(19)) {
			x8.d_2 image = panorama.getFaceTexture(19);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,-20,0,   0,0);
				renderer.K2(20,0,0,     0,1);
				renderer.K2(20,0,20,      1,1);
				renderer.K2(20,-20,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(20)) {
			x8.d_2 image = panorama.getFaceTexture(20);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,0,-20,   0,0);
				renderer.K2(20,20,-20,     0,1);
				renderer.K2(20,20,0,      1,1);
				renderer.K2(20,0,0,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(21)) {
			x8.d_2 image = panorama.getFaceTexture(21);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,0,0,   0,0);
				renderer.K2(20,20,0,     0,1);
				renderer.K2(20,20,20,      1,1);
				renderer.K2(20,0,20,    1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(22)) {
			x8.d_2 image = panorama.getFaceTexture(22);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,-20,-20,   1,0);
				renderer.K2(20,-20,-20,      0,0);
				renderer.K2(20,-20,0,    0,1);
				renderer.K2(0,-20,0,     1,1);  
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(23)) {
			x8.d_2 image = panorama.getFaceTexture(23);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,-20,-20,    1,0);
				renderer.K2(0,-20,-20,   0,0);
				renderer.K2(0,-20,0,     0,1);
				renderer.K2(-20,-20,0,      1,1);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(24)) {
			x8.d_2 image = panorama.getFaceTexture(24);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,-20,0,    1,0);
				renderer.K2(20,-20,0,   0,0);
				renderer.K2(20,-20,20,     0,1);
				renderer.K2(0,-20,20,      1,1);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(25)) {
			x8.d_2 image = panorama.getFaceTexture(25);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20,-20,0,    1,0);
				renderer.K2(0,-20,0,   0,0);
				renderer.K2(0,-20,20,     0,1);
				renderer.K2(-20,-20,20,      1,1);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(26)) {
			x8.d_2 image = panorama.getFaceTexture(26);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,20,20,    0,0);
				renderer.K2(20,20,0,   0,1);
				renderer.K2(0,20,0,     1,1);
				renderer.K2(0,20,20,     1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(27)) {
			x8.d_2 image = panorama.getFaceTexture(27);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,20,20,    0,0);
				renderer.K2(0,20,0,   0,1);
				renderer.K2(-20,20,0,     1,1);
				renderer.K2(-20,20,20,     1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(28)) {
			x8.d_2 image = panorama.getFaceTexture(28);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20,20,0,    0,0);
				renderer.K2(20,20,-20,   0,1);
				renderer.K2(0,20,-20,     1,1);
				renderer.K2(0,20,0,     1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(29)) {
			x8.d_2 image = panorama.getFaceTexture(29);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(0,20,0,    0,0);
				renderer.K2(0,20,-20,   0,1);
				renderer.K2(-20,20,-20,     1,1);
				renderer.K2(-20,20,0,     1,0);
				renderer.O0();
			}
		}
	}
	
	/**
	 * Dessins des faces du cube.
	 */
	public void drawCubeFaces() {
		// dessin des faces actives

		if (panorama.hasFace(0)) {
			// Cube faces sit at 20.0001: 0 on positive z, 2 on negative z, 5 on positive y, 4 on
			// negative y, 3 on positive x and 1 on negative x; a face is skipped until its image
			// is present.
			x8.d_2 image = panorama.getFaceTexture(0);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20.0001f,	-20.0001f,	20.0001f,	0,0);
				renderer.K2(20.0001f,	20.0001f,	20.0001f,	0,1);
				renderer.K2(-20.0001f,	20.0001f,	20.0001f,	1,1);
				renderer.K2(-20.0001f,	-20.0001f,	20.0001f,	1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(2)) {
			x8.d_2 image = panorama.getFaceTexture(2);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20.0001f,	-20.0001f,	-20.0001f,	0,0);
				renderer.K2(-20.0001f,	20.0001f,	-20.0001f,	0,1);
				renderer.K2(20.0001f,	20.0001f,	-20.0001f,	1,1);
				renderer.K2(20.0001f,	-20.0001f,	-20.0001f,	1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(5)) {
			x8.d_2 image = panorama.getFaceTexture(5);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20.0001f,	20.0001f,	20.0001f,	0,0);
				renderer.K2(20.0001f,	20.0001f,	-20.0001f,	0,1);
				renderer.K2(-20.0001f,	20.0001f,	-20.0001f,	1,1);
				renderer.K2(-20.0001f,	20.0001f,	20.0001f,	1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(4)) {
			x8.d_2 image = panorama.getFaceTexture(4);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20.0001f,	-20.0001f,	-20.0001f,	1,0);
				renderer.K2(20.0001f,	-20.0001f,	-20.0001f,	0,0);
				renderer.K2(20.0001f,	-20.0001f,	20.0001f,	0,1);
				renderer.K2(-20.0001f,	-20.0001f,	20.0001f,	1,1);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(3)) {
			x8.d_2 image = panorama.getFaceTexture(3);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(20.0001f,	-20.0001f,	-20.0001f,	0,0);
				renderer.K2(20.0001f,	20.0001f,	-20.0001f,	0,1);
				renderer.K2(20.0001f,	20.0001f,	20.0001f,	1,1);
				renderer.K2(20.0001f,	-20.0001f,	20.0001f,	1,0);
				renderer.O0();
			}
		}
		
		if (panorama.hasFace(1)) {
			x8.d_2 image = panorama.getFaceTexture(1);
			if (image!=null) {
				renderer.e0(17);
				renderer.z2(image);
				renderer.K2(-20.0001f,	-20.0001f,	20.0001f,	0,0);
				renderer.K2(-20.0001f,	20.0001f,	20.0001f,	0,1);
				renderer.K2(-20.0001f,	20.0001f,	-20.0001f,	1,1);
				renderer.K2(-20.0001f,	-20.0001f,	-20.0001f,	1,0);
				renderer.O0();
			}
		}
	}
	
	public void drawSkybox() {
		drawCubeFaces();
		// The local q hides the outer field of the same name here. Zoom tiles are drawn when
		// pitchVelocity squared plus azimuthVelocity squared is below lowSpeedThreshold, e.g. 0.4
		// and 0.4 give 0.32 and draw them while 0.6 and 0.5 give 0.61 and skip them, and always
		// when lowPerformance is false.
		float q = pitchVelocity*pitchVelocity+azimuthVelocity*azimuthVelocity;
		if (q < lowSpeedThreshold || !lowPerformance) drawZoomFaces();
	}
	
	// velocityFactor damps both velocities on each frame: with 0.75 a velocity of 1 becomes 0.75,
	// then 0.5625.
	public float pitchVelocity, azimuthVelocity, velocityFactor = 0.8f, horizontalReturnFactor = 0.03f, lowSpeedThreshold = 0.5f;
	
	public boolean backToHorizontal = true;
	// Outer view angles, in the same units as the POI azimuth and site values; updateCamera clamps
	// pitch to -90..90, while azimuth accumulates without wrapping.
	public float pitch = 0, azimuth = 0;
	// Advances the view by the current velocities, damps them, eases pitch toward 0 while no
	// finger is down and clamps it; then lets the room load faces for the new sector, rebuilds the
	// projection only when cameraReady is false, and renders the skybox into renderer with the
	// room offset applied.
	public void updateCamera() {
		
		pitch += pitchVelocity;
		azimuth += azimuthVelocity;
		
		pitchVelocity *= velocityFactor;
		azimuthVelocity *= velocityFactor;
		// retour progressif à l'horizontale lorsque l'écran n'est pas touché
		if (backToHorizontal && !touching) {
			// Example: pitch 10 with factor 0.03 becomes 9.7, then about 9.41, while the screen
			// stays untouched.
			pitch -= horizontalReturnFactor*pitch;
		}
		if (pitch<-90) pitch=-90;
		if (pitch>90) pitch=90;
		
		// Not forced, so textures reload only when the view crosses into another sector.
		panorama.setView(cubeDetail, azimuth+panorama.getAzimuthOffset(), pitch);
		
		// initialisation caméra
		renderer.c0();
		// réinit de la caméra avec ratio
		if (!cameraReady) {
			// cameraReady starts false, so this runs on the first frame and after each pinch.
			float cameraZ = (q/2.0f) / PApplet.Y1(fov/2.0f);
			renderer.Y(0);
			renderer.A2(1);
			renderer.R0(255);

			renderer.b2(N(90-46, 100-52, 80-48));
			
			renderer.l1(fov, PApplet.q1(p) / PApplet.q1(q), cameraZ/10.0f, cameraZ*10.0f);
			cameraReady = true;
		}

		renderer.m0((p/2), (q/2), 0, 
				   (p/2), (q/2), -100, 
				   0, 1, 0);			
		
		renderer.i1();  // identité
		
		renderer.o1();
		renderer.F2(p / 2f, q / 2f, -100);
		renderer.D1(B1(pitch));
		renderer.E1(B1(azimuth + panorama.getAzimuthOffset() + 180));
		renderer.F1(90);
		camera = renderer.U0(camera);
		
		drawSkybox();
		renderer.m1();
		renderer.N0();
	}
	
	// Starts or stops one POI's player and mirrors the state in soundStates and the POI, whose
	// draw then uses its sound-on icon. Volumes are 0.5 × gain × (1 − pan) and 0.5 × gain × (1 +
	// pan): gain 1 with pan 0 gives 0.5 and 0.5, pan −1 gives 1 and 0.
	public void toggleSound(String poiId) {
		if (soundStates.get(poiId)) {
			ambientSounds.get(poiId).stop();
			soundStates.put(poiId, false);
			Poi p = panorama.getPoi(poiId);
			p.setSoundPlaying(false);
		} else {
			Poi p = panorama.getPoi(poiId);
			if (p!=null) {
				float amplitude = p.getGain(pitch, azimuth);
				float pan = p.getPan(pitch, azimuth);
				
				SoundPlayer sp = ambientSounds.get(poiId);
				sp.setVolume(0.5f*amplitude*(1-pan), 0.5f*amplitude*(1+pan));
				
				ambientSounds.get(poiId).play();
				soundStates.put(poiId, true);
				p.setSoundPlaying(true);
			}
		}
	}
	
	/**
	 * Etats des sons des POIs.
	 */
	public HashMap<String, Boolean> soundStates;
	
	public void toggleBackgroundSound() {
		// Switches on backgroundSoundPlaying, which drawButtons keeps in step with the player on
		// every frame.
		if (backgroundSoundPlaying) {
			backgroundSound.pause();
			backgroundSoundPlaying = false;
		} else {
			playBackgroundSound();
		}
	}

	// Runs on every frame and recomputes the volume pair of every player in the room, playing or
	// not, from the current outer pitch and azimuth, so sounds follow the view as it turns; ids
	// the current room does not know are skipped.
	public void updateAmbientVolumes() {
		float amplitude, pan;
		Set<String> keys = ambientSounds.keySet();
		if (!keys.isEmpty()) {
			// mettre à jour tous les volumes de sons ambiants
			for (String k : keys) {
				Poi p = panorama.getPoi(k);
				if (p!=null) {
					amplitude = p.getGain(pitch, azimuth);
					pan = p.getPan(pitch, azimuth);
					
					SoundPlayer sp = ambientSounds.get(k);
					sp.setVolume(0.5f*amplitude*(1-pan), 0.5f*amplitude*(1+pan));
				}
			}	
		}
	}
	
	/**
	 * Cette méthode permet de savoir si le son est déjà lu ou pas.
	 */
	public void updateSoundPlaying() {
		backgroundSoundPlaying = backgroundSound.isPlaying();
	}
	
	// Looping rooms only set looping again; non-looping rooms stamp soundStartTime instead. Volume
	// goes to 1 and 1 after play().
	public void playBackgroundSound() {
		// démarrage du son de fond
		if (panorama.isLoop()) backgroundSound.setLooping(panorama.isLoop());
		else soundStartTime = S0();
		backgroundSound.play();
		backgroundSound.setVolume(1f, 1f);
		backgroundSoundPlaying = true;
	}
	
	// Starts a room's sounds once per room, guarded by ambientLoaded: every player whose POI is
	// auto-on or not clickable starts, since findPoiAt never matches a non-clickable POI and touch
	// could not start it. Then the background sound starts when the room has it marked auto on and
	// it is not already playing.
	public void updateTagSounds() {
		// lancement des sons de tags
		Set<String> keys = ambientSounds.keySet();

		float amplitude, pan;
		if (!keys.isEmpty() && !ambientLoaded) {
			for (String k : keys) {
				Poi p = panorama.getPoi(k);
				if (p.autoOn || !p.clickable) {
					amplitude = p.getGain(pitch, azimuth);
					pan = p.getPan(pitch, azimuth);
					
					SoundPlayer sp = ambientSounds.get(k);
					sp.setVolume(0.5f*amplitude*(1-pan), 0.5f*amplitude*(1+pan));

					ambientSounds.get(k).play();
					soundStates.put(k, true);
					p.setSoundPlaying(true);					
				}
			}	
			ambientLoaded = true;
		}
		
		// lancement du son de fond
		if (panorama.hasSound() && !backgroundSoundPlaying && panorama.isAutoOn()) {
			playBackgroundSound();
		}
	}
	
	/**
	 * Affiche le rendu 3D, les tags et le cadre de texte de la salle.
	 */
	public void drawPanorama() {
		// renderer goes to the screen first, then the tags, then the room text and title band;
		// buttons follow later in f0.
		A1();
		E0(0);
		k2(255,255f);
		D0(renderer, 0, 0, p, q);
		v1();
		
		A1();
		// While tags are hidden after a room change, each frame only checks the delay, so the
		// frame that finds it elapsed sets tagsVisible and the tags appear from the next frame.
		if (tagsVisible)
			panorama.drawPanorama(pitch, azimuth);
		else tagsVisible = S0()-lastTouchTime > 800;
		v1();
		// afficher les commentaires du panorama en cours
		panorama.drawText();
	}
	
	// One tag of a room: a direction from azimuth and site, an optional title icon and sound, and
	// the icons used while idle and while its sound plays. Its own azimuth and pitch hide the
	// outer view angles inside the class, which is why the view arrives as pitch1 and azimuth1.
	public class Poi {
		/** orientation en azimut depuis le centre de la carte (en degrés) */
		public float azimuth;
		
		public float pitch;
		public String id;
		
		/** le tag réagit au clic */
		public boolean clickable;
		
		public boolean soundPlaying;
		
		/** son à jouer au clic, lancé au démarrage si autoOn */
		public boolean hasSound, autoOn;
		public String sound;
		
		// titre survolable mais non cliquable
		public boolean hasTitleIcon;
		public x8.d_2 titleIcon;
		public int titleIconHotspotX, titleIconHotspotY;
		
		public String soundPattern;
		public int tagIconIndex;
		public int soundTagIcon;
		
		// modélisation 3D
		
		/** direction du POI, valeurs de x, y, z ramenées sur le cube unité */
		public float[] direction = new float[3];
		
		// angle en degrés sous lequel l'icône de titre est affichée
		public float hitAngle = 30;
		public float hoverRadius = 12;
		
		/**
		 * Rectangle tested by contains(), rewritten by every draw: the tag icon's box, or the
		 * title icon's box while that icon is shown.
		 */
		public int hitX = 0, hitY = 0, hitWidth = 0, hitHeight = 0;
		public int offsetX;
		public boolean titleIconShown;
		public int offsetY;
		public int screenX, screenY;
		
		public List<String> tagIconPaths;
		
		/**
		 * Permet de modéliser un point d'intérêt avec un portail vers une autre image, ce portail peut être :
		 * - visible ou non au départ (dans le fichier JSON)
		 * - de position angulaire donnée et de pitch donné
		 * @param jsonObject
		 */
		public Poi(y8.b_2 jsonObject) {
			id = jsonObject.i("id");
			azimuth = (float)jsonObject.d("azimuth");
			pitch = (float)jsonObject.d("site");
			// A position in the room's tagIconPaths; soundTagIcon takes the same value unless "tag
			// icon on" is given.
			tagIconIndex = jsonObject.f("tag icon");
			tagIconPaths = new ArrayList<String>();

			
			hasTitleIcon = false;
			// A title icon only counts when its name is non-empty; its image loads from ncDir at
			// parse time and its hotspot comes from "title icon hotspot".
			if (jsonObject.j("title icon")) {
				String a = jsonObject.i("title icon");
				if (a!=null && a.length() > 0) {
					hasTitleIcon = true;
					titleIcon = loadNcImage(a);
					y8.a_2 b = jsonObject.g("title icon hotspot");
					titleIconHotspotX = b.f(0);
					titleIconHotspotY = b.f(1);
				}
			}
			
			// Defaults to false; Room then turns it on for room links and the clickable group and
			// off for the not-clickable group, while sound tags keep this parsed value.
			clickable = false;
			if (jsonObject.j("clickable")) // si le lien est cliquable sur le texte
				clickable = jsonObject.c("clickable");
			
			hasSound = false;
			soundPlaying = false;
			autoOn = false;
			// A pattern is chosen whenever a "sound" key exists, even with an empty name, falling
			// back to defaultSoundPattern for a missing or unknown id, so getGain and getPan find
			// a pattern for such POIs as long as the default was parsed.
			if (jsonObject.j("sound")) {
				sound = jsonObject.i("sound");
				if (sound!=null && sound.length() > 0) {
					hasSound = true;
				}
				soundPattern = defaultSoundPattern;
				if (jsonObject.j("pattern")) {
					soundPattern = jsonObject.i("pattern");
					if (!soundPatterns.containsKey(soundPattern)) {
						soundPattern = defaultSoundPattern;
					}
				}
				soundTagIcon = tagIconIndex;
				if (jsonObject.j("tag icon on")) soundTagIcon = jsonObject.f("tag icon on");
				// son de poi à activer au démarrage
				if (jsonObject.j("auto on")) autoOn = jsonObject.c("auto on");
			}
			
			titleIconShown=false;

			// projection de la direction du POI sur le cube unité
			float poiDistance = PApplet.O1(3.0f);
			float sx1 = PApplet.P(PApplet.B1(azimuth)) * poiDistance * PApplet.P(PApplet.B1(pitch)), 
					sx2 = PApplet.I1(PApplet.B1(azimuth)) * poiDistance * PApplet.P(PApplet.B1(pitch)), 
					sx3 = poiDistance * PApplet.I1(PApplet.B1(pitch));
			float d1 = PApplet.z(sx1) < 0.001f ? 1000 : 1/PApplet.z(sx1);
			float d2 = PApplet.z(sx2) < 0.001f ? 1000 : 1/PApplet.z(sx2);
			float d3 = PApplet.z(sx3) < 0.001f ? 1000 : 1/PApplet.z(sx3);
			if (d1 <= 1 && d1 < d2 && d1 < d3) {
				if (sx1 > 0) {
					direction[0] = 1;
					direction[1] = d1 * sx2;
					direction[2] = d1 * sx3;
				} else {
					direction[0] = -1;
					direction[1] = d1 * sx2;
					direction[2] = d1 * sx3;
				}
			} else if (d2 <= 1 && d2 < d1 && d2 < d3) {
				if (sx2 > 0) {
					direction[0] = d2 * sx1;
					direction[1] = 1;
					direction[2] = d2 * sx3;
				} else {
					direction[0] = d2 * sx1;
					direction[1] = -1;
					direction[2] = d2 * sx3;
				}
			} else if (d3 <= 1 && d3 < d1 && d3 < d2) {
				if (sx3 > 0) {
					direction[0] = d3 * sx1;
					direction[1] = d3 * sx2;
					direction[2] = 1;
				} else {
					direction[0] = d3 * sx1;
					direction[1] = d3 * sx2;
					direction[2] = -1;
				}
			}
			
		}
		
		/**
		 * positionnement d'un texte cliquable et mappé en 3D, ou d'un son
		 */
		public void draw(float pitch1, float azimuth1) {
			// The tag's point starts at (p>>1, q>>1) and moves by the offsets from updateOffset.
			// The icon follows soundPlaying, and the hit box is set before the 45 tests, so a tag
			// that is not drawn still keeps a box; the title icon needs the tighter hitAngle test
			// as well and then takes over the hit box.
			float variation = normalizeAngle(azimuth1-azimuth);
			
			screenX = p >> 1;
			screenY = q >> 1;
			
			updateOffset(pitch1, variation);
			
			screenX += offsetX;
			screenY += offsetY;
			
			TagIcon icon = tagIcons.get(tagIconPaths.get(soundPlaying ? soundTagIcon : tagIconIndex));
			hitX = screenX - icon.getHotspotX();
			hitY = screenY - icon.getHotspotY();
			hitWidth = icon.getWidth();
			hitHeight = icon.getHeight();
			
			if (PApplet.z(variation) < 45 && PApplet.z(pitch1-pitch) < 45) {
				D0(icon.getImage(), hitX, hitY, hitWidth, hitHeight);
				
				if (PApplet.z(variation) < hitAngle && PApplet.z(pitch-pitch1) < hitAngle && hasTitleIcon) {
					titleIconShown = true;
					// positionnement de l'image
					hitX = screenX - PApplet.s1(titleIconHotspotX*scale);
					hitY = screenY - PApplet.s1(titleIconHotspotY*scale);
					hitWidth = PApplet.s1(titleIcon.k*scale);
					hitHeight= PApplet.s1(titleIcon.l*scale);
					D0(titleIcon, hitX, hitY, hitWidth, hitHeight);
				} else {
					titleIconShown = false;
				}
			}
		}
			
		public boolean contains(int x, int y) {
			// Inclusive on all four edges, and false for a non-clickable POI whatever its box.
			return hitX <= x && x <= hitX + hitWidth && hitY <= y && y <= hitY+hitHeight && clickable;
		}
		
		public void enableClick() {
			clickable = true;
		}
		
		public void disableClick() {
			clickable = false;
		}
		
		public void setSoundPlaying(boolean b) {
			soundPlaying = b;
		}
		
		public void setTagIconPaths(List<String> list) {
			tagIconPaths = list;
		}
		
		public final float normalizeAngle(float a) {
			return a-PApplet.q1(PApplet.q0((180 + a) / 360))*360;
		}
		
		public float getGain(float pitch1, float azimuth1) {
			// Both gain and pan take the view minus the POI direction, so they depend only on how
			// far the view has turned away from the tag.
			return P0(0, soundPatterns.get(soundPattern).getGain(B1(normalizeAngle(azimuth1-azimuth)), B1(normalizeAngle(pitch1-pitch))));
		}
		
		public float getPan(float pitch1, float azimuth1) {
			return soundPatterns.get(soundPattern).getPan(B1(normalizeAngle(azimuth1-azimuth)), B1(normalizeAngle(pitch1-pitch)));
		}
		
		public void updateOffset(float pitch1, float variation) {
			// With pixelsPerRadian positive, a positive azimuth difference moves the tag toward
			// smaller x, and a view pitch above the tag's moves it toward larger y.
			offsetX = s1(-pixelsPerRadian*variation);
			offsetY = s1(-pixelsPerRadian*(pitch-pitch1));
		}
		
	}
	
	// Icon image with a hotspot, loaded from lfDir on the first image or size query; the getters
	// scale hotspot and size by the outer scale, and while loading keeps failing every query tries
	// again.
	public class TagIcon {
		public String path;
		public x8.d_2 image;
		public int[] hotspot;
		public boolean loaded;
		
		public TagIcon(y8.b_2 json) {
			y8.a_2 values = json.g("tag icon hotspot");
			hotspot = new int[2];
			hotspot[0] = values.f(0);
			hotspot[1] = values.f(1);
			path = json.i("tag icon");
			// A leading "/" is added when missing, e.g. "tag.png" becomes "/tag.png"; this
			// normalized path is also the tagIcons key, so two spellings of one file share an
			// entry.
			if (path.charAt(0)!='/') path = "/"+path;
			loaded = false;
		}
		
		public void load() {
			loaded = false;
			image = loadLfImage(path);
			// loaded needs a non-null image whose k value is above 0.
			if (image!=null && image.k > 0) loaded = true;
		}
		
		public String getPath() {
			return path;
		}
		
		public x8.d_2 getImage() {
			ensureLoaded();
			if (loaded) return image;
			else return null;
		}
		
		public int getHeight() {
			ensureLoaded();
			if (loaded) return s1(image.l*scale);
			else return 0;
		}
		
		public int getHotspotX() {
			return s1(hotspot[0]*scale);
		}
		
		public int getHotspotY() {
			return s1(hotspot[1]*scale);
		}
		
		public int getWidth() {
			ensureLoaded();
			if (loaded) return s1(image.k*scale);
			else return 0;
		}
		
		public void ensureLoaded() {
			// Reloads when not loaded, or when loaded but image.k has become 0.
			if (loaded && image!=null) {
				if (image.k==0) load();
			} else {
				load();
			}
		}
	}
	
	// Mixes an omnidirectional part and a directional part read from "omni" and "f8"; at
	// omniWeight 0.99 or more the pattern is treated as non-directional, giving gain 1 and pan 0
	// whatever the direction.
	public class SoundPattern {
		public float omniWeight, directionalWeight;
		
		public SoundPattern(float omniPart, float directionalPart) {
			this.omniWeight = omniPart;
			this.directionalWeight = directionalPart;
		}
		
		public float getGain(float azimuth, float site) {
			float z;
			if (omniWeight>=0.99f) { // directivité nulle
				z = 1;
			} else
				z = PApplet.P(site) * (omniWeight + directionalWeight*PApplet.P(azimuth));
			return z;
		}
		
		public float getPan(float azimuth, float site) {
			float pan = 0;
			if (omniWeight<0.99f) { // cas directif
				pan = -PApplet.I1(azimuth);
			}
			return pan;
		}
	}
	
	// Image button placed by an anchor name plus an optional fractional offset; position is the
	// centre of the image, as contains() measures half extents around it. Images load once, b is
	// the shown flag, and on selects the alternate image when one exists.
	public class Button2 {
		
		public x8.d_2 image;
		public x8.d_2 image2;
		public String imagePath;
		public boolean loaded;
		public int[] position = new int[2];
		public boolean b = true;
		public boolean on = false;
		public boolean altImage = false;
		public float scale = 1;
		public String imagePath2;
		  
	   /**
	    * 
	    * @param imagePath dossier de l'image
	    * @param jsonObject paramètres du bouton
	    * @param scale facteur d'échelle de l'image
	    */
		public Button2(String imagePath, y8.b_2 jsonObject, float scale) {
			// anchor is compared with equals later, so "align" must be present; an unknown anchor
			// leaves position at 0, 0 plus any offset.
			String anchor = jsonObject.i("align");
			altImage = jsonObject.j("image on");
			if (altImage) {
				imagePath2 = imagePath+jsonObject.i("image on");
				on = false;
			}
			// The base image loads inside setPosition because the edge anchors need its k and l
			// values.
			setPosition(imagePath+jsonObject.i("image"), anchor, scale);
			if (jsonObject.j("position")) {
				float x = jsonObject.g("position").e(0);
				float y = jsonObject.g("position").e(1);
				// Offsets are fractions: for vertically centred anchors the y fraction is taken of
				// q>>1, otherwise of q; for horizontally centred anchors the x fraction is taken
				// of p>>1, otherwise of p.
				if (anchor.equals("CENTER") || anchor.equals("CENTER_RIGHT") || anchor.equals("CENTER_LEFT")) {
					position[1] += s1(y*PApplet.q1(q>>1));
				} else {
					position[1] += s1(y*PApplet.q1(q));
				}

				if (anchor.equals("CENTER") || anchor.equals("TOP_CENTER") || anchor.equals("BOTTOM_CENTER")) {
					position[0] += s1(x*PApplet.q1(p>>1));
				} else {
					position[0] += s1(x*PApplet.q1(p));
				}
			}
	    }
	    
	    public void draw() {
	    	// A hidden button does nothing here; when on, the alternate image is passed with the
	    	// base image's size.
	    	if (b) {
	    		A1();
	    		E0(3);
		    	load();
		    	o1();
		    	if (on) {
		    		if (image2!=null) D0(image2, position[0], position[1], scale*image.k, scale*image.l);
		    	} else if (image!=null) D0(image, position[0], position[1], scale*image.k, scale*image.l);
		    	v1();
	    	}
	    }	
	    
		public void setPosition(String imagePath_, String anchor, float scalePerBitmap) {
			imagePath = imagePath_;
			load();
			if (anchor.equals("CENTER")) {
				position[0] = p >> 1;
				position[1] = q >> 1;
			} else if (anchor.equals("CENTER_RIGHT")) {
				position[0] = p - s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = q >> 1;
			} else if (anchor.equals("CENTER_LEFT")) {
				position[0] = s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = q >> 1;  
			} else if (anchor.equals("TOP_LEFT")) {
				position[0] = s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			} else if (anchor.equals("TOP_RIGHT")) {
				position[0] = p - s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			} else if (anchor.equals("TOP_CENTER")) {
				position[0] = p >> 1;
				position[1] = s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			} else if (anchor.equals("BOTTOM_LEFT")) {
				position[0] = s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = q - s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			} else if (anchor.equals("BOTTOM_RIGHT")) {
				position[0] = p - s1(PApplet.q1(image.k>>1)*scalePerBitmap);
				position[1] = q - s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			} else if (anchor.equals("BOTTOM_CENTER")) {
				position[0] = p >> 1;
				position[1] = q - s1(PApplet.q1(image.l>>1)*scalePerBitmap);
			}
			// Stored after positioning; contains() and draw() use this scale, not the outer one.
			scale = scalePerBitmap;
			b=true;
		}
		
		
		public boolean contains(float x, float y) {
			// A point is inside when twice its distance from position on each axis is at most
			// scale times the image's k or l; a hidden button never matches.
			return b && PApplet.z(position[0]-x)*2 <= scale*PApplet.q1(image.k)
					&& PApplet.z(position[1]-y)*2 <= scale*PApplet.q1(image.l);
		}
		
		public void load() {
			// loaded becomes true even when an image name is empty or nothing loads, so a failed
			// load is not retried.
			if (!loaded) {
				if (imagePath!=null && imagePath.length() > 0)
					image = loadLfImage(imagePath);
				if (altImage) {
					if (imagePath2!=null && imagePath2.length() > 0)
						image2 = loadLfImage(imagePath2);
				}
				loaded = true;
			}
			
		}
		
		public void show() {
			b=true;
		}

		public void hide() {
			// Hiding also clears on, so the button comes back in its off state.
			b=false;
			on=false;
		}

		
		public void setOn(boolean activated) {
			on=activated;
		}
	}
	
	/**
	 * Cadre de titre et de description d'une salle.
	 */
	public class RoomText {
		
		/** titre et texte mis en forme */
		public String title, text;
		
		/** affichage du bloc */
		public boolean shown, hasText;
		
		/** largeur et hauteur du texte affiché */
		public float textWidth=0, textHeight=0;
		/** défilement maximal et défilement courant du texte */
		public int maxScroll=0, scroll=0;
		
		/**
		 * A null or empty description leaves hasText false and text null, which keeps the block
		 * from ever opening.
		 */
		public RoomText(String title_, String text_) {
			title = title_;
			hasText = false;
			if (text_!=null && text_.length()>0) {
				text = wrapText(text_, charsPerLine);
				hasText = true;
			}
			shown = false;
		}
		
		public String wrapText(String q, int lineBase) {
			// Each <br>, <br/> or <br /> in any letter case becomes a blank line, and <strong> and
			// </strong> tags are dropped before wrapping.
			q = q.replaceAll("(?i)<br\\p{javaSpaceChar}*(?:/>|>)", "\n\n");
			q = q.replaceAll("(?i)(<|</)strong>", "");
			StringBuilder s = new StringBuilder(q);
			int lastBreakIndex = 0;
			int breakIndex = 0;
			int lineEnd = 0;
			
			// Greedy wrap: from the last break it finds the first space at least lineBase
			// characters on, steps back to the space before it and turns that into a newline,
			// unless a newline already lies before the limit, in which case wrapping resumes after
			// it. Example with lineBase 10: "aaa bbb ccc ddd" finds the space at 11, steps back to
			// 7 and yields "aaa bbb" and "ccc ddd".
			while ((breakIndex = s.indexOf(" ", lineEnd = lastBreakIndex+lineBase)) >= 0) {
				lastBreakIndex = s.indexOf("\n", lastBreakIndex);
				if (lastBreakIndex>=0 && lastBreakIndex < lineEnd) lastBreakIndex++;
				else {
					boolean ok=false;
					for (int j=breakIndex-1;j>0 && !ok;j--) {
						if (s.charAt(j) == ' ') {
							breakIndex = j;
							ok = true;
						}
					}
					// When the character after the break is : ; ? ! " « or », the break moves two
					// places on so that mark stays with the words before it; a « just before the
					// break moves it two places back so the quote starts the next line.
					char c = s.charAt(breakIndex+1);
					// ponctuation
					if (c==':' || c==';' || c=='?' || c=='!' || c=='"' || c=='«' || c=='»') breakIndex+=2;
					// guillemet ouvrant
					c = s.charAt(breakIndex-1);
					if (c=='«') breakIndex -= 2;
					s.setCharAt(breakIndex, '\n');
					lastBreakIndex = breakIndex;
				}
			}
			
			// Measuring runs on the wrapped text, so lineHeight and descriptionPosition have to be
			// set before any room is built.
			measureText(s.toString());
			
			return s.toString();
		}
		
		public void draw() {
			// The open state passes the description background, the text shifted up by scroll,
			// then backgroundOpen; the closed state passes only backgroundClosed. The title
			// follows in both states.
			A1();
			if (shown && hasText) {
				D0(descriptionBackground, 0, 0, descriptionBackground.k*scale, descriptionBackground.l*scale);
				f2(descriptionFont);
				b2(descriptionAlign);
				p0(descriptionColor);
				h2(lineHeight);

				a2(text,descriptionPosition[0],descriptionPosition[1]-scroll);
				D0(backgroundOpen, 0, 0, 
						backgroundOpen.k*backgroundScale, 
						backgroundOpen.l*backgroundScale);
				
			} else {
				D0(backgroundClosed, 0, 0, backgroundClosed.k*backgroundScale, backgroundClosed.l*backgroundScale);
			}
			
			f2(titleFont);
			p0(titleColor);
			b2(titleAlign);
			a2(title, titlePosition[0], titlePosition[1]);
			v1();
		}
		
		/** calcule les dimensions du texte et le défilement maximal */
		public void measureText(String t) {
			// The limit -1 keeps trailing empty strings, so a text ending in a newline counts one
			// more line: "a\nb\n" gives 3 lines and a height of 3 × lineHeight.
			String[] m = t.split("\r\n|\r|\n", -1);
			textHeight = lineHeight*q1(m.length);
			textWidth = 0;
			for (int i=0;i<m.length;i++) {
				float z = i2(m[i]);
				textWidth = P0(textWidth, z);
			}
			// maxScroll starts from the wrapped height plus one spare line, plus the text's top y,
			// minus q, and is then passed through Q0 with 0.
			maxScroll = s1(textHeight+lineHeight)+descriptionPosition[1]-q;
			maxScroll = Q0(0, maxScroll);
		}
		
		/**
		 * Indique si le point est sur le texte affiché, sous le bandeau de titre.
		 */
		public boolean isOverText(int x, int y) {
			// Only the area left of textWidth plus the text's x start and below the open band's
			// scaled l value counts, and only while the text is open.
			return shown && hasText && x < textWidth+descriptionPosition[0] && y > backgroundOpen.l*scale;
		}
		
		public boolean isShown() {
			return shown;
		}
		
		public void hide() {
			shown = false;
		}
		
		public void show() {
			// shown only becomes true for a room with text, so the info button cannot open an
			// empty block.
			shown = hasText;
		}
		
		public void setScroll(int i) {
			scroll = Q0(0, U0(i, maxScroll));
		}
		
		public void toggleShown() {
			// Closes an open block, and opens a closed one only when there is text.
			shown = !shown && hasText;
		}
	}
	
	/** gestion des paramètres */
	public String fontSizeName;
	public int fontSizeIndex;
	// Set in step 0; charsPerLine is the wrap width for every room's description, and the align
	// fields hold alignCode results, staying 0 when the JSON gives no "text align".
	public int titleTextSize, descriptionTextSize, charsPerLine, titleAlign, descriptionAlign;
	public int[] titlePosition, descriptionPosition;

	public String sampleDescription = "Au haut du perron compensant la sur\u00e9l\u00e9vation du sous-bassement par les caves, la porte \u00e0 double-battant horizontal, commode pour l\u2019a\u00e9ration  de l\u2019espace, donne acc\u00e8s au rez-de-chauss\u00e9e, tout en \u00e9vitant l\u2019intrusion des animaux de la basse-cour ou celle  de gentils garnements. Le palier, \u00e0 la crois\u00e9e des occupations domestiques, distribue les trois pi\u00e8ces ma\u00eetresses de la maison : en face, la cuisine, \u00e0 gauche, le grand s\u00e9jour (Grossstub du couple en charge de l\u2019exploitation), \u00e0 droite, le petit s\u00e9jour (d\u2019Kleinstub des grands-parents, oncle ou tante c\u00e9libataires), et donne acc\u00e8s \u00e0 l\u2019\u00e9tage (Schoenstub de la jeune g\u00e9n\u00e9ration et chambre des enfants).<br>Des formules de bienvenue, la\u00efques ou religieuses, suspendues aux murs dans des tableaux brod\u00e9s, confient \u00e0 la femme le soin du m\u00e9nage, et \u00e0 Dieu la protection de la maison. C\u00f4t\u00e9 pratique : le banc pour d\u00e9poser brodequins et pantoufles ; un tableau \u00e9lectrique aux fusibles en porcelaine, op\u00e9rationnel avant l\u2019arriv\u00e9e de l\u2019eau courante. Le calendrier de l\u2019avent, au-dessus de la porte du grand s\u00e9jour, affiche discr\u00e8tement les intentions de notre visite : retrouver les \u00e9motions de nos enfances, approfondir notre connaissance des arts et traditions populaires, appr\u00e9cier le savoir-faire et la sagesse des anciens, sans pass\u00e9isme ni complaisance, pour r\u00e9investir et valoriser dans notre d\u00e9veloppement ce qu\u2019ils nous ont l\u00e9gu\u00e9 de plus cher. Mais Georges s\u2019impatiente\u2026";
	
}
