/*
 * Holds one panorama scene of a cube of six faces (front, right, back, left, up, down), optionally
 * split into 24 zoom tiles or animated as numbered frame files. The second constructor reads the
 * whole scene from JSON: face names, animation and zoom tiles, then tag icons, POIs, info panel,
 * azimuth calibration and ambient sound, with each POI sharing the tag icons and fixed-button
 * layout of the VisitHandler. Afterwards, update is called with the view angles: animated scenes
 * reload per-frame face files named by updateAnimationFrames, while static scenes load the faces,
 * and tiles at zoom, around the view direction and free tiles no longer in view. The textures map,
 * keyed by face or tile index, is the state shared by these methods and the getters.
 */
package app.panorama;

import app.overlay.InfoPanel;
import app.overlay.MapSource;
import app.overlay.PoI;
import app.overlay.TagIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import processing.core.PApplet;

import x8.Bitmap2;
import y8.ConfigArray;
import y8.JsonObject;

/**
 * Scène panoramique unique — métadonnées, texture HD multi-faces et POIs associés
 * @see PanoramaSet
 */
public class PanoramaScene {

	// Hôte panoramique servant au chargement des médias.
	public final MapSource sceneHost;

	// Gestionnaire PoI partagé assurant l'enregistrement global des tags pour la scène.
	public final VisitHandler poiHost;

	// Identifiant de la scène, utilisé comme clé dans l'index des scènes.
	public String name;
	// Titre lisible de la scène issu du fichier JSON.
	public String title;

	// Modalité de zoom : 0 pour faces principales uniquement, 1 pour ajout d'une couche de tuiles.
	public int zoomLevel;

	// Mode animation et paramètres de lecture des images.
	public boolean animated = false;
	/**
	 * Set equal to animated in the constructor; it picks which sceneHost loader loadTexture and
	 * loadZoomTexture use.
	 */
	public boolean zoomed = false;
	public float frameRate = 15.0f;

	/**
	 * Only enabled when the JSON asks for it and the animation is long enough for a separate
	 * fade-in and fade-out (see getFade).
	 */
	public boolean transition = false;

	public final float faceSize = 800.0f;
	/**
	 * Frame index of longestFace, written by updateAnimationFrames and read by getFade.
	 */
	public int currentFrame = 0;

	// Noms des faces et état d'animation servant au chargement des textures.
	public String[] faceNames, frameSuffixes, frameFileNames;
	public String framePrefix;
	public HashMap<Integer,Bitmap2> textures;
	/**
	 * frameCount is the largest per-face frame total, and longestFace is the face holding it, the
	 * lower index on ties.
	 */
	public int digits, frameCount = 1, longestFace = 0;
	public int[] frameTotals;
	/**
	 * Set to -1 by initFaces and to the current cell only when updateFaces adds zoom tiles.
	 */
	public int lastCellIndex;

	public boolean soundVisible = true;
	public float volume = 1.0f;

	// Son d'ambiance associé à la scène.
	public boolean hasSound = false;
	public boolean autoOn = false;
	public boolean loop = false;

	// Calibration angulaire du panoramique.
	public float referenceAzimuth = 0.0f;
	public float referenceImageAzimuth = 0.0f;
	public float entranceAzimuth = 0.0f;
	public float azimuthOffset = 0.0f;

	// Facteur de mise à l'échelle appliqué aux icônes, aux PoIs et au panneau d'information.
	public float scale = 1.0f;

	// Décompte des POIs fixes servant au placement des boutons fixes.
	public int poiCount = 0;
	// Nombre de salles et de PoIs déclarés dans la scène.
	public int clickablePoiCount;
	// Noms des icônes de balises de la scène.
	public List<String> tagIcons;

	// Panneau affiché à l'intérieur de la scène pour présenter titre et description.
	public InfoPanel renderer;

	/**
	 * One row per view cell from cellIndex (26 rows), each listing nine face or tile indices to
	 * keep loaded for that cell; -1 marks an empty slot that updateFaces skips, values below 6 are
	 * main faces and 6 to 29 are zoom tiles.
	 */
	public final int[][] cellFaces = new int[][] {{22,23,24,25,0,1,2,3,4},{26,27,28,29,0,1,2,3,5},
			{6,7,24,25,0,1,2,3,4},{7,10,25,-1,0,1,2,3,4},
			{10,11,23,25,0,1,2,4,-1},{11,14,23,-1,0,1,2,4,-1},
			{14,15,22,23,1,2,3,4,-1},{15,18,22,-1,0,2,3,4,-1},
			{18,19,22,24,0,2,3,4,-1},{6,19,24,-1,0,2,3,4,-1},
			
			{6,7,8,9,0,1,3,4,5},{7,9,10,12,0,1,2,4,5},
			{10,11,12,13,0,1,2,4,5},{11,13,14,16,0,1,2,4,5},
			{14,15,16,17,1,2,3,4,5},{15,17,18,20,-1,2,3,4,5},
			{18,19,20,21,0,2,3,4,5},{6,8,19,21,0,1,3,4,5},

			{8,9,26,27,0,1,3,-1,5},{9,12,27,-1,0,1,2,-1,5},
			{12,13,27,29,0,1,2,-1,5},{13,16,29,-1,0,1,2,-1,5},
			{16,17,28,29,1,2,3,-1,5},{17,20,28,-1,1,2,3,-1,5},
			{20,21,26,28,0,2,3,-1,5},{8,21,26,-1,0,-1,-1,3,5}
	};
	
	public final int[][] cornerFaces = new int[][] {{0,1,4},{0,1,5},{0,3,5},{0,3,4},{1,2,4},{1,2,5},{2,3,5},{2,3,4}};

	// Listes des faces actuellement visibles selon l'angle.
	public final int[][] visibleFaces = new int[][] {{0,1,3,4,5},{0,1,2,4,5},{1,2,3,4,5},
			{0,2,3,4,5},{0,1,2,3,4},{0,1,2,3,5}};
			
	public final boolean clamped=true;

	public final PApplet app;
	
	public String soundName;
	public HashMap<String,String> soundMap;
	public HashMap<String,Integer> poiIndexByName;
	public List<PoI> pois;
	
	// Ramène un azimut dans l'intervalle [-180, 180).
	public final float normalizeAzimuth(float angle) {
		// Example: 190 gives floor(370/360)=1, so 190-360 = -170; -180 gives floor(0/360)=0 and
		// stays -180.
		return angle - (int) Math.floor((180.0f + angle) / 360.0f) * 360.0f;
	}
	
	// Ramène un cap dans l'intervalle [0, 360).
	public final float normalizeHeading(float angle) {
		// Example: -30 gives floor(330/360)=0, so -30-(0-1)*360 = 330; 370 gives floor(730/360)=2,
		// so 370-360 = 10.
		return angle - ((int) Math.floor((angle + 360.0f) / 360.0f) - 1.0f) * 360.0f;
	}

	/**
	 * Sets only the hosts; the other constructor must fill every other field before update or the
	 * getters can be used.
	 */
	public PanoramaScene(final PApplet app, final MapSource sceneHost, final VisitHandler poiHost) {
		this.app = app;
		this.sceneHost = sceneHost;
		this.poiHost = poiHost;
	}

	/**
	 * Constructeur avec scaling
	 */
	public PanoramaScene(final PApplet app, final MapSource sceneHost, final VisitHandler poiHost,
			final String name, final JsonObject data, boolean singleScene, float scale, int maxWidth) {
		// Face slots come from initFaces, so zoomLevel has to be decided from the "zoom" key first
		// to get 6 or 30 entries.
		this(app, sceneHost, poiHost);
		this.scale = scale;
		this.name = name;
		title = null;
		if (data.hasKey("title"))
			title = data.getString("title");
		final JsonObject bg = data.getJSONObject("background");
		zoomLevel = bg.hasKey("zoom") ? 1 : 0;
		initFaces();
		faceNames[0] = bg.getString("front");
		faceNames[1] = bg.getString("right");
		faceNames[2] = bg.getString("back");
		faceNames[3] = bg.getString("left");
		faceNames[4] = bg.getString("up");
		faceNames[5] = bg.getString("down");

		// frameSuffixes, frameFileNames and frameTotals exist only when the JSON has an
		// "animation" block.
		animated = false;
		if (bg.hasKey("animation")) {
			PApplet.y1("reading animation");
			final JsonObject animation = bg.getJSONObject("animation");
			this.frameRate = animation.hasKey("framerate") ? animation.getFloat("framerate") : 15.0f;
			framePrefix = animation.getString("prefix");
			digits = animation.getInt("digits");

			frameSuffixes = new String[6];
			frameFileNames = new String[6];
			frameTotals = new int[6];

			frameSuffixes[0] = animation.getJSONObject("front").getString("suffix");
			frameTotals[0] = animation.getJSONObject("front").getInt("frames");

			frameSuffixes[1] = animation.getJSONObject("right").getString("suffix");
			frameTotals[1] = animation.getJSONObject("right").getInt("frames");

			frameSuffixes[2] = animation.getJSONObject("back").getString("suffix");
			frameTotals[2] = animation.getJSONObject("back").getInt("frames");

			frameSuffixes[3] = animation.getJSONObject("left").getString("suffix");
			frameTotals[3] = animation.getJSONObject("left").getInt("frames");

			frameSuffixes[4] = animation.getJSONObject("up").getString("suffix");
			frameTotals[4] = animation.getJSONObject("up").getInt("frames");

			frameSuffixes[5] = animation.getJSONObject("down").getString("suffix");
			frameTotals[5] = animation.getJSONObject("down").getInt("frames");

			// Six faces of one frame each add up to exactly 6, so animation is on only when at
			// least one face has more frames.
			animated = (frameTotals[0] + frameTotals[1] + frameTotals[2] + frameTotals[3] + frameTotals[4]
					+ frameTotals[5]) > 6;
			PApplet.y1("_isAnimated ? " + animated);
			transition = false;
			if (animated) {
				frameCount = frameTotals[0];
				longestFace = 0;
				for (int i = 1; i < 6; i++) {
					if (frameTotals[i] > frameCount) {
						frameCount = frameTotals[i];
						longestFace = i;
					}
				}
				if (animation.hasKey("transition")) {
					// The fade length is computed from frameRate*800/500; requiring more than
					// twice that many frames keeps the fade-in and fade-out windows from
					// overlapping.
					if (frameCount > PApplet.s1(frameRate * 800.0f / 500.0f) * 2)
						transition = animation.getBoolean("transition");
				}
			}
		}
		// Animated scenes load faces through loadPhoto/loadBitmap and static ones through
		// loadSymbol/loadIcon.
		zoomed = animated;
		
		if (zoomLevel == 1) {
			final JsonObject zoom = bg.getJSONObject("zoom");
			ConfigArray zoomFaces = zoom.getJSONArray("front");
			// Tiles fill slots 6 to 29, four per face in the order front 6-9, right 10-13, back
			// 14-17, left 18-21, up 22-25, down 26-29, which matches the tile indices used by
			// cellFaces.
			int k = 6, i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
			zoomFaces = zoom.getJSONArray("right");
			i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
			zoomFaces = zoom.getJSONArray("back");
			i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
			zoomFaces = zoom.getJSONArray("left");
			i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
			zoomFaces = zoom.getJSONArray("up");
			i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
			zoomFaces = zoom.getJSONArray("down");
			i = 0;
			while (i < 4)
				faceNames[k++] = zoomFaces.getString(i++);
		}

		if (data.hasKey("tag icon")) {
			final ConfigArray logs = data.getJSONArray("tag icon");
			final int nbLogs = logs.size();
			tagIcons = new ArrayList<>();
			for (int i = 0; i < nbLogs; i++) {
				final TagIcon tag = new TagIcon(sceneHost, logs.getJSONObject(i), this.scale);
				// The first scene that declares an icon name registers it with the shared handler;
				// later scenes with the same name reuse that entry and only record the name.
				if(!poiHost.contains(tag.getIconName())) poiHost.setHandler(tag);
				tagIcons.add(tag.getIconName());
			}
		}
		
		// Despite its name, this sums the sizes of all four POI groups, including non-clickable
		// and sound POIs.
		clickablePoiCount = 0;
		soundMap = new HashMap<String,String>();
		poiIndexByName = new HashMap<String,Integer>();
		pois = new ArrayList<>();
		if (data.hasKey("tags")) {
			// index follows the order pois is filled in: rooms, then non-clickable, clickable and
			// sound POIs, so poiIndexByName maps an id to its position in pois; a repeated id
			// keeps only its last position.
			int index=0;
			// Room POIs are skipped for a set with a single scene.
			if (data.getJSONObject("tags").hasKey("rooms") && !singleScene) {
				final ConfigArray rooms = data.getJSONObject("tags").getJSONArray("rooms");
				clickablePoiCount = rooms.size();
				PApplet.y1("Nombre de salles : " + rooms.size());
				for (int i = 0; i < rooms.size(); i++) {
					final PoI poi = new PoI(app, sceneHost, rooms.getJSONObject(i), scale, poiHost.getName(), data);
					poi.setTagIcons(tagIcons);
					poi.enable();
					pois.add(poi);
					poiIndexByName.put(poi.getId(),index++);
				}

			}
			if (data.getJSONObject("tags").hasKey("not clickable")) {
				final ConfigArray poiNot = data.getJSONObject("tags").getJSONArray("not clickable");
				clickablePoiCount += poiNot.size();
				PApplet.y1("Nombre de PoIs non-cliquables : " + poiNot.size());
				for (int i = 0; i < poiNot.size(); i++) {
					final PoI poi = new PoI(app, sceneHost, poiNot.getJSONObject(i), scale, poiHost.getName(), data);
					poi.setTagIcons(tagIcons);
					poi.disable();
					pois.add(poi);
					poiIndexByName.put(poi.getId(),index++);
				}
			}
			if (data.getJSONObject("tags").hasKey("clickable")) {
				final ConfigArray poiClick = data.getJSONObject("tags").getJSONArray("clickable");
				clickablePoiCount += poiClick.size();
				PApplet.y1("Nombre de PoIs cliquables : " + poiClick.size());
				for (int i = 0; i < poiClick.size(); i++) {
					final PoI poi = new PoI(app, sceneHost, poiClick.getJSONObject(i), scale, poiHost.getName(), data);
					poi.setTagIcons(tagIcons);
					poi.enable();
					pois.add(poi);
					poiIndexByName.put(poi.getId(),index++);
				}
			}
			if (data.getJSONObject("tags").hasKey("sounds")) {
				final ConfigArray poiSound = data.getJSONObject("tags").getJSONArray("sounds");
				clickablePoiCount += poiSound.size();
				PApplet.y1("Nombre de PoIs sons : " + poiSound.size());
				for (int i = 0; i < poiSound.size(); i++) {
					final PoI poi = new PoI(app, sceneHost, poiSound.getJSONObject(i), scale, poiHost.getName(), data);
					poi.setTagIcons(tagIcons);
					// Sound POIs are neither enabled nor disabled here, so they keep whatever
					// state PoI gives them by default.
					pois.add(poi);
					poiIndexByName.put(poi.getId(),index++);
				}
			}

			poiCount=0;
			for (PoI poi : pois) { 
				if(poi.hasSound) soundMap.put(poi.getId(),poi.soundName);
				if (poi.isFixed()) poiCount++;
			}
			if(poiCount>0) {
				// Centres the fixed POI title markers on x = 0, spaced by poiHost.getIndex().
				// Example with spacing 350 and 3 fixed POIs: xPosition = -2*175 = -350, so the
				// markers sit at -350, 0 and 350.
				int xPosition = -(poiCount-1)*(poiHost.getIndex()>>1);
				int poiId = 0;
				for (PoI poi : pois) {
					if (poi.isFixed() && poi.titleMarker != null) {poi.titleMarker.setPosition(xPosition+poiId*poiHost.getIndex(), 0); poiId++;}
				}
			}
		}
		String desc = data.hasKey("description")?data.getString("description"):"";
		renderer = new InfoPanel(app, sceneHost, title, desc, maxWidth, this.scale);
		// The panel starts closed and is opened later through PanoramaSet.toggleInfo.
		renderer.close();
		
		referenceImageAzimuth = 0.0f;
		if (data.hasKey("reference image azimuth"))
			referenceImageAzimuth = data.getFloat("reference image azimuth");
		referenceAzimuth = 0.0f;
		if (data.hasKey("reference azimuth"))
			referenceAzimuth = data.getFloat("reference azimuth");
		// Example: image azimuth 30 and reference azimuth 10 give an offset of 20.
		azimuthOffset = referenceImageAzimuth - referenceAzimuth;
		
		entranceAzimuth = 0.0f;
		if (data.hasKey("entrance azimuth"))
			entranceAzimuth = data.getFloat("entrance azimuth");
		
		hasSound = data.hasKey("sound");
		autoOn = false;
		loop = false;
		if(hasSound) {
			soundName = data.getJSONObject("sound").getString("sound");
			// lecture immédiate de l'ambiance lors de l'entrée.
			if (data.getJSONObject("sound").hasKey("auto on")) autoOn = data.getJSONObject("sound").getBoolean("auto on");
			if (data.getJSONObject("sound").hasKey("loop")) loop = data.getJSONObject("sound").getBoolean("loop");
			soundVisible=true;
			if (data.getJSONObject("sound").hasKey("visible")) soundVisible = data.getJSONObject("sound").getBoolean("visible");
			if (data.getJSONObject("sound").hasKey("volume")) volume = data.getJSONObject("sound").getFloat("volume");
			// A hidden sound gives the user no control, so it is forced to start on entry and to
			// loop, whatever the JSON says.
			if(!soundVisible) {
				autoOn = true;
				loop = true;
			}
		}
	}

	/**
	 * Elevation is tested first, so any view steeper than 45 degrees selects up (4) or down (5).
	 * Example: az 200 normalizes to -160, which falls in no side range and gives back (2).
	 */
	public final int faceIndex(float az, float el) {
		int faceCase;
		az = normalizeAzimuth(az);
		if (el > 45) faceCase = 4;
		else if (el < -45) faceCase = 5;
		else if (az >= -45 && az < 45) faceCase = 0;
		else if (az >= 45 && az < 135) faceCase = 1;
		else if (az >= -135 && az < -45) faceCase = 3;
		else faceCase = 2;
		PApplet.y1("Azimuth : "+az+ "   Elévation : "+el+"    Cas : "+faceCase);
		return faceCase;
	}

	/**
	 * Above 67.5 degrees of elevation gives cell 0 and below -67.5 gives cell 1; otherwise the
	 * heading selects one of eight 45-degree sectors centred on 0, 45, and so on, offset by 2 for
	 * the upper band, 10 for the middle and 18 for the lower. Example: az 100, el 0 gives
	 * floor(122.5/45)=2, then 2+10 = 12; az 350 gives floor(372.5/45)=8, which wraps to sector 0.
	 */
	public final int cellIndex(float az, float el) {
		int cellIndex=0;
		az = normalizeHeading(az);
		if (el > 67.5) {cellIndex = 0;}
		else if (el < -67.5) {cellIndex = 1;}
		else {
			cellIndex = (int)Math.floor((az+22.5f)/45.0f);
			cellIndex = (cellIndex<=7)?cellIndex:0;
			if (el > 22.5) cellIndex += 2;
			else if (el > -22.5) cellIndex += 10;
			else cellIndex += 18;
		}
		return cellIndex;
	}

	/**
	 * Returns 255 unless transition is on; then, within the first x1 frames, it ramps from
	 * currentFrame and x1, and within the last x1 frames of frameCount it ramps back down, with
	 * currentFrame taken from longestFace.
	 */
	public float getFade() {
		float f=255;
		if(transition) {
			int x1 = PApplet.s1(frameRate * 800.0f / 500.0f);
			if(currentFrame<x1) {
				f = PApplet.q1(currentFrame)/PApplet.q1(x1)*255;
			}
			else if(currentFrame>=frameCount-x1) {
				f = (1-PApplet.q1(currentFrame-frameCount+x1)/PApplet.q1(x1-1))*255;
			}
		}
		return f;
	}
	
	/**
	 * zoomLevel must be set before the call; any other value leaves faceNames as it was. Clears
	 * the textures map as well.
	 */
	public final void initFaces() {
		switch (zoomLevel) {
		case 0:
			faceNames = new String[6];
			break;
		case 1:
			faceNames = new String[30];
			break;
		default:
			break;
		}
		textures = new HashMap<>();
		lastCellIndex = -1;
	}
	
	public Bitmap2 loadTexture(String fName) {
		return zoomed ? sceneHost.loadPhoto(fName) : sceneHost.loadSymbol(fName);
	}
	
	public Bitmap2 loadZoomTexture(String fName) {
		return zoomed ? sceneHost.loadBitmap(fName) : sceneHost.loadIcon(fName);
	}

	/**
	 * Frame number t counts frames since time 0 at frameRate, and each face wraps it by its own
	 * total. Example: 2000 ms at 15 fps gives t = 30, so a 12-frame face shows frame 6, padded to
	 * "0006" when digits is 4, giving prefix/prefix0006 followed by that face's suffix.
	 */
	public void updateAnimationFrames(float timeMS) {
		if (animated) {
			long t = (long) (timeMS * frameRate / 1000);
			for (int i = 0; i < 6; i++) {
				int currentFrameIndex = (int)(t % frameTotals[i]);
				if (i == longestFace) currentFrame = currentFrameIndex;
				String ff = Integer.toString(currentFrameIndex);
				while (ff.length() < digits)
					ff = "0" + ff;
				frameFileNames[i] = framePrefix + "/" + framePrefix + ff + frameSuffixes[i];
				PApplet.y1("_currentFrameFNames[" + i + "]" + frameFileNames[i]);
			}
		}
	}

	/**
	 * Reloads a face when it is missing, when its texture is not yet loaded, or when the face has
	 * more than one frame, so multi-frame faces get the current frameFileNames entry on each call;
	 * it depends on updateAnimationFrames having filled the file names.
	 */
	public void loadVisibleFaces(float az, float el) {
		for (int i = 0; i < 6; i++) {
			boolean toBeLoaded = (!textures.containsKey(i));
			if (!toBeLoaded) toBeLoaded = !(textures.get(i).loaded&&(frameTotals[i]<=1));
			if (toBeLoaded) {
				PApplet.y1("Chargement de : " + frameFileNames[i]);
				textures.put(i, loadTexture(frameFileNames[i]));
			}
		}
	}
	
	/**
	 * Animated scenes take only the frame path; static scenes use the view-based face and tile
	 * selection.
	 */
	public void update(int imageStatus, float h, float v) {
		if(animated) loadVisibleFaces(h, v);
		else updateFaces(imageStatus, h, v);
	}

	public void updateFaces(int imageStatus, float h, float v) {
		final Set<Integer> textQuee = new HashSet<Integer>();
		final Set<Integer> textures_idx = textures.keySet();
		
		int cellIndex = cellIndex(h, v);
		int caseIndex = faceIndex(h, v);
		final Set<Integer> cellNeighbours = new HashSet<Integer>();
		// Each visibleFaces row lists five faces: every face except the one opposite the face
		// being looked at. Looking at front (case 0), for example, drops back (2).
		for (int i = 0; i < 5; i++) {
			cellNeighbours.add(visibleFaces[caseIndex][i]);
		}
	
		// Tiles are only added when imageStatus is 1 and the scene still has zoom tiles; otherwise
		// only the five main faces are kept.
		if(imageStatus == 1) {
			if (zoomLevel == 1) {
				for (int i = 0; i < 9; i++) {
					if(cellFaces[cellIndex][i]>=0)
						cellNeighbours.add(cellFaces[cellIndex][i]);
				}
				lastCellIndex = cellIndex;
			}
		}
		
		// faces à libérer
		Set<Integer> textToRemove = new HashSet<Integer>();
		textToRemove.addAll(textures_idx);
		textToRemove.removeAll(cellNeighbours);
	
		// faces à charger
		Set<Integer> textToLoad = new HashSet<Integer>();
		textToLoad.addAll(cellNeighbours);
		textToLoad.removeAll(textures_idx);
	
		int p;
		for (Integer t : textToRemove) {
			// Main faces are never freed here, even when they leave the view; only tiles are
			// dropped.
			if (t<6) continue;
			p = t.intValue();
			textures.put(t, null);
			PApplet.y1("suppression de : " + faceNames[p]);
			textures.remove(t);
		}
		
		for (Integer t : textToLoad) {
			p = t.intValue();
			if (textures.containsKey(t))
				if (textures.get(t).loaded) continue;

			PApplet.y1("Chargement de : " + faceNames[p]);
			// Indices below 6 are main faces and use loadTexture; tiles use loadZoomTexture.
			textures.put(t, (t<6)?loadTexture(faceNames[t]):loadZoomTexture(faceNames[t]));
		}
	}

	public void clearTextures() {
		for (Integer t : textures.keySet()) {
			textures.put(t, null);
		}
		textures.clear();
	}

	/**
	 * Brings a scene back to its six main faces: update then takes the static path and never adds
	 * tiles.
	 */
	public void resetZoom() {
		zoomLevel = 0;
		animated = false;
	}

	public float getAzimuthOffset() {
		return azimuthOffset;
	}

	public Bitmap2 getTexture(int i) {
		if(!containsTexture(i)) return null;
		return textures.get(i);
	}

	public String getSoundName() {
		return soundName;
	}

	public Float getVolume() {
		return volume;
	}

	public boolean containsTexture(int i) {
		return textures.containsKey(i);
	}
	
	public boolean hasSound() {
		return hasSound;
	}
	
	/**
	 * Reports false whenever the scene has no sound, whatever soundVisible holds.
	 */
	public boolean isSoundVisible() {
		return hasSound?soundVisible:false;
	}
	
	public boolean isLoop() {
		return loop;
	}
	
	public boolean isAutoOn() {
		return autoOn;
	}

}
