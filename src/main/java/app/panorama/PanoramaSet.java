/*
 * Keeps the scenes of one collection, built from a map of scene name to JSON text, and the index
 * of the scene being shown; nearly every other method forwards to that current scene or its info
 * panel. As the VisitHandler for its scenes, it stores tag icons shared across scenes in icons and
 * hands out the fixed-button align and spacing through getName and getIndex. Moving between rooms
 * is a sequence of calls: isOnPoi records the hit POI in selectedPoi, and then roomChanged
 * switches scenes when that POI's id names a scene. View state (matrix, fov, pitch, yaw) is stored
 * by its setters and passed to every POI in drawOverlay.
 */
package app.panorama;

import app.overlay.MapSource;
import app.overlay.PoI;
import app.overlay.TagIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import processing.core.PApplet;

import x8.Bitmap2;
import x8.Matrix2;
import y8.JsonObject;

/**
 * Ensemble de scènes panoramiques constituant le décor complet d'une collection.
 *
 */
public class PanoramaSet implements VisitHandler{

	// Hôte panoramique fournissant réglages et ressources.
	public final MapSource sceneHost;

	public String title;
	public String description;

	// Collection ordonnée de scènes et index d'accès utilisés lors des transitions.
	public List<PanoramaScene> scenes;
	/**
	 * Maps a scene name to its position in scenes, so roomChanged can look up a POI id.
	 */
	public HashMap<String, Integer> sceneIndexByName;
	// Référence sur la scène actuellement affichée à l'utilisateur.
	public int currentIndex;
	
	/**
	 * Holds the last imageStatus given to setView, which is passed on to the current scene.
	 */
	public int currentScene;
	
	public float touchX, touchY;
	
	// Index du PoI sélectionné dans la scène courante.
	public int selectedPoi;

	public Matrix2 textureSet;
	public float lookSpeed = 0, fov, pitch, yaw;
	
	public final PApplet app;
	// Dictionnaire des icônes partagées entre les scènes.
	public HashMap<String, TagIcon> icons;

	/**
	 * Becomes true once reduceQuality has run.
	 */
	public boolean visible = false;
	public String align = "BOTTOM_CENTER";
	public int spacing = 350;

	/**
	 * Reads the fixed-button settings before any scene is built, because each scene constructor
	 * lays out its fixed POIs with getName and getIndex.
	 */
	public PanoramaSet(final PApplet app, final MapSource sceneHost) {
		this.app = app;
		this.sceneHost = sceneHost;
		
		if(sceneHost.getSettings().hasKey("fixed buttons")) {
			final JsonObject data = sceneHost.getSettings().getJSONObject("fixed buttons");
			align = data.getString("align");
			spacing = data.getInt("spacing");
		}
	}

	/**
	 * Instancie un ensemble de scènes à partir des descriptions JSON de
	 * chaque scène
	 */
	public PanoramaSet(final PApplet app, final MapSource sceneHost, final HashMap<String, String> scenesJSON,
			String title, String description, String startScene, float lookSpeed, float scalingFactor, int bubbleWidth) {
		// init must run before the loop, since each scene constructor uses icons through contains
		// and setHandler. Scene indices follow the key order of the map, and currentIndex keeps
		// its previous value (0 for a new set) when no scene is named startScene.
		this(app, sceneHost);
		
		init();
		
		this.title = title;
		this.description = description;

		final Set<String> names = scenesJSON.keySet();
		int i = 0;
		for (String n : names) {
			scenes.add(new PanoramaScene(app, sceneHost, this, n, JsonObject.parse(scenesJSON.get(n)), names.size()==1, 
										scalingFactor, bubbleWidth));
			sceneIndexByName.put(n,i++);
			if (scenes.get(i - 1).name.equals(startScene))
				currentIndex = i - 1;
		}
		this.lookSpeed = lookSpeed;
		visible = false;
	}

	/**
	 * The first POI, in list order, containing the point becomes selectedPoi; when none does,
	 * selectedPoi is left unchanged.
	 */
	public boolean isOnPoi(float x, float y) {
		boolean found = false;
		int i = 0;
		while (i < scenes.get(currentIndex).pois.size() && !found) {
			if (scenes.get(currentIndex).pois.get(i).contains(x, y)) {
				found = true;
				selectedPoi = i;
			}
			i++;
		}
		return found;
	}
	
	public boolean isAmbientLooping() {
		return scenes.get(currentIndex).isLoop();
	}
	
	public boolean isAmbientAutoplay() {
		return scenes.get(currentIndex).isAutoOn();
	}
	
	public boolean showsSoundButton() {
		return scenes.get(currentIndex).isSoundVisible();
	}
	
	public boolean isOnRotateControl(float x, float y, float z) {
		return scenes.get(currentIndex).renderer.isOverBackground(x, y, z);
	}

	public void toggleInfo() {
		scenes.get(currentIndex).renderer.open();
	}
	
	public void pressPoi() {
		getSelectedPoi().select();
	}
	
	public void setScrollPosition(int i) {
		scenes.get(currentIndex).renderer.scrollBy(i);
	}

	public void setViewMatrix(x8.f_2 matrix) {
		textureSet.set(matrix);
	}
	
	public void setPanOffset(float p, float y) {
		pitch = p;
		yaw = y;
	}

	public void setFovScale(float viewAngle) {
		fov = viewAngle;
	}

	public void releasePoi(int i, int j) {
		scenes.get(i).pois.get(j).deselect();
	}

	public void setElapsedTime(float timeMS) {
		scenes.get(currentIndex).updateAnimationFrames(timeMS);
	}

	public void rotate() {
		scenes.get(currentIndex).renderer.toggle();
	}

	/**
	 * h is stored in touchY and v in touchX, then they are passed back in the order h, v.
	 */
	public void setView(int imageStatus, float h, float v) {
		currentScene = imageStatus;
		touchY = h;
		touchX = v;
		scenes.get(currentIndex).update(currentScene,touchY,touchX);
	}

	@Override
	public void setHandler(TagIcon handlerTag) {
		icons.put(handlerTag.getIconName(), handlerTag);
	}

	/**
	 * Returns the fixed-button alignment, which the scenes read through the VisitHandler
	 * interface.
	 */
	@Override
	public String getName() {
		return align;
	}

	/**
	 * Returns the fixed-button spacing, which each scene uses to place its fixed POI markers.
	 */
	@Override
	public int getIndex() {
		return spacing;
	}

	@Override
	public boolean contains(String iconName) {
		return icons.containsKey(iconName);
	}

	public void handleTap() {
		scenes.get(currentIndex).renderer.close();
	}

	/**
	 * scenes is null afterwards, so this must be the last call on the set.
	 */
	public void release() {
		for(int i=0;i<scenes.size();i++) scenes.get(i).clearTextures();
		scenes.clear();
		scenes = null;
	}
	
	/**
	 * Uses the fov, pitch, yaw and matrix set through setFovScale, setPanOffset and setViewMatrix,
	 * together with the shared icons.
	 */
	public void drawOverlay(float seaColor, float alpha) {
		for(PoI p : scenes.get(currentIndex).pois) {
			p.draw(seaColor, alpha, fov, pitch, yaw, textureSet, icons);
		}
	}

	public void drawHud() {
		scenes.get(currentIndex).renderer.drawPanel(sceneHost.getZoom());
	}

	/**
	 * Drops zoom tiles and animation in every scene, not just the current one.
	 */
	public void reduceQuality() {
		visible = true;
		for(PanoramaScene s : scenes) s.resetZoom();
	}

	public float getAzimuthOffset() {
		return scenes.get(currentIndex).getAzimuthOffset();
	}

	public PoI getSelectedPoi() {
		return scenes.get(currentIndex).pois.get(selectedPoi);
	}

	public int getScrollPosition() {
		return scenes.get(currentIndex).renderer.scroll;
	}

	public Bitmap2 getFaceImage(int i) {
		return scenes.get(currentIndex).getTexture(i);
	}

	/**
	 * Returns null when the current scene has no POI with that id.
	 */
	public PoI getPoi(String name) {
		if(scenes.get(currentIndex).poiIndexByName.containsKey(name)) return scenes.get(currentIndex).pois.get(scenes.get(currentIndex).poiIndexByName.get(name));
		return null;
	}

	public String getAmbientSoundPath() {
		return scenes.get(currentIndex).getSoundName();
	}

	public float getAmbientVolume() {
		return scenes.get(currentIndex).getVolume();
	}

	public String getRoomId() {
		return scenes.get(currentIndex).name;
	}
	
	public HashMap<String, String> getPoiSounds() {
		return scenes.get(currentIndex).soundMap;
	}
	
	public float getOpacity() {
		return scenes.get(currentIndex).getFade();
	}
	
	public boolean hasInfo() {
		return scenes.get(currentIndex).renderer.hasText;
	}

	public boolean hasAmbientSound() {
		return scenes.get(currentIndex).hasSound();
	}



	/**
	 * Resets the collections and the selection state; selectedPoi is set to -1 until isOnPoi finds
	 * a hit.
	 */
	public final void init() {
		scenes = new ArrayList<>();
		sceneIndexByName = new HashMap<>();
		icons =  new HashMap<>();

		currentScene = 0;
		touchX = 0.01f;
		touchY = 0.01f;
		selectedPoi = -1;

		textureSet = new Matrix2();
	}

	/**
	 * Needs a valid selectedPoi from isOnPoi. The textures of the scene being left are cleared
	 * before currentIndex moves to the scene named by the POI id; when the id is no scene name,
	 * nothing changes and false is returned.
	 */
	public boolean roomChanged() {
		boolean found = false;
		if (sceneIndexByName.containsKey(scenes.get(currentIndex).pois.get(selectedPoi).getId())) {
			scenes.get(currentIndex).clearTextures();
			found=true;
			currentIndex = sceneIndexByName.get(scenes.get(currentIndex).pois.get(selectedPoi).getId());
		}
		return found;
	}
	
	public boolean isOnList(float x, float y, float z) {
		return scenes.get(currentIndex).renderer.containsPoint(x, y, z);
	}
	
	public boolean isInfoOpen() {
		return scenes.get(currentIndex).renderer.isOpen();
	}

	public boolean hasFace(int i) {
		return scenes.get(currentIndex).containsTexture(i);
	}
	
}
