/*
 * Turns a tree item into a launch of the host's virtual visit activity. It follows the same steps
 * as the cardboard action, without the thumbnail directory and cardboard flags, and passes
 * VirtualVisitParameters.json and a lowPerformance extra instead. The constructor keeps the player
 * weakly. create reads settings from the context, builds the room map, resolves the entry room and
 * azimuth, and starts the activity with REQUEST_CODE.
 */
package app.panorama;

import android.content.Intent;

import com.briravio.android.APlayerSDK26;

import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.broker.Broker;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import request.Request;
import app.info.AppInfo;
import app.web.Localizer;
import query.ListQuery;
import app.feedback.PlayerProvider;

import tree.Tree;

import com.briravio.font.FontSizeSettings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VirtualVisitAction implements Resolver {

    /**
     * Taken from AppInfo once, when the class initialises, and shared by every instance.
     */
    public static final int REQUEST_CODE = AppInfo.nextRequestCode();
    /**
     * Held weakly, so create returns null once the player has been collected.
     */
    public WeakReference<APlayerSDK26> sdkRef = null;
    public VirtualVisitActivityHost host = null;
    /**
     * Attribute index that, together with the item id, selects the rooms query; roomTypeIndex,
     * entryTypeIndex and azimuthTypeIndex choose the room name, the entry query attribute and the
     * entry azimuth element.
     */
    public int calleeTypeIndex = 0;
    public int roomTypeIndex = 0;
    public int entryTypeIndex = 0;
    public int azimuthTypeIndex = 0;

    public static interface VirtualVisitActivityHost extends PlayerProvider {
        public Class<?> getVirtualVisitClass();
    }

    public VirtualVisitAction(final VirtualVisitActivityHost host, int calleeTypeIndex, int roomTypeIndex,
                              int entryTypeIndex, int azimuthTypeIndex) {
        this.sdkRef = new WeakReference<APlayerSDK26>(host.getPlayer());
        this.host = host;
        this.calleeTypeIndex = calleeTypeIndex;
        this.roomTypeIndex = roomTypeIndex;
        this.entryTypeIndex = entryTypeIndex;
        this.azimuthTypeIndex = azimuthTypeIndex;
    }

    /**
     * The context must be an ObjectList that holds a PortalContext supplying the session and
     * settings.
     */
    @Override
    public Response create(Request item, Resolver.Context2 context) {
        APlayerSDK26 sdk = sdkRef.get();
        if (sdk == null) return null;
        ObjectList list = (ObjectList)context;
        PortalContext portalContext = list.findInstance(PortalContext.class);
        Broker session = portalContext.getSession();
        Settings2 settings = (Settings2)portalContext.getObject(ContextKeys.settingsKey);
        FontSizeSettings fontSizeSettings = list.findInstance(FontSizeSettings.class);
        // A null item skips the launch but still returns the empty page response.
        Tree icon = (Tree)item;

        if (icon != null) {
            Intent intent = new Intent(sdk, host.getVirtualVisitClass());

            intent.putExtra( "baseDir", sdk.getStorage().getBaseDir());
            intent.putExtra( "ncDir", sdk.getStorage().getBaseDir() + "/NC");
            intent.putExtra( "lfDir", sdk.getStorage().getBaseDir() + "/lf/" + settings.getId());
            intent.putExtra( "language", Localizer.getLanguage());
            // Uses fontSize_M when no FontSizeSettings is in the context list.
            intent.putExtra( "fontSize", fontSizeSettings != null ? fontSizeSettings.getBodyClass() : "fontSize_M");
            intent.putExtra( "VirtualVisitParameters.json", settings.getProperty("VirtualVisitParameters.json"));
            intent.putExtra( "id", icon.getId());
            intent.putExtra( "title", icon.getName());
            intent.putExtra( "lowPerformance", sdk.isLowPerformance());

            // Room id to name, keeping only rooms with a non-empty name; a repeated id keeps its
            // last name.
            Map<String, String> rooms = new HashMap<String, String>();
            ListQuery roomsQuery = new ListQuery(icon.getId(), icon.getAttribute(calleeTypeIndex), session);
            for (int r = 0; r < roomsQuery.size(); ++r) {
                Tree element = roomsQuery.get(r);
                String name = element.getElement(roomTypeIndex).getText();
                if (name != null && name.length() > 0) {
                    rooms.put(element.getId(), name);
                }
            }
            intent.putExtra( "rooms", (HashMap)rooms);

            // callingId, roomId, azimuth and from are read from the Map instance found in the
            // context list.
            Map<String, String> map = (Map<String, String>) list.findInstance(Map.class);
            String callingId = map.get("callingId");
            String roomId = map.get("roomId");
            String azimuth = map.get("azimuth");
            // Starts from the first room at azimuth 0; a non-empty entry query overrides both.
            String entryPoint = roomsQuery.get(0).getId();
            Float entranceAzimuth = 0.f;
            String from = map.get("from");

            ListQuery entryQuery = new ListQuery(icon.getId(), icon.getAttribute(entryTypeIndex), session);
            if (entryQuery.size() > 0) {
                Tree element = entryQuery.get(0);
                entryPoint = element.getId();
                // Text that is not a number makes Float.parseFloat throw NumberFormatException.
                entranceAzimuth = Float.parseFloat(element.getElement(azimuthTypeIndex).getText());
            }
            // a room given by the caller overrides the default entry point
            if (roomId == null || roomId.length() <= 0) {
                roomId = entryPoint;
            } else {
                // With a caller room, the azimuth changes only if the caller gives one. roomId r2
                // with azimuth 45 gives entryPoint r2 at 45.0. r2 alone keeps the entry query
                // azimuth, or 0.
                if (azimuth != null && azimuth.length() > 0) {
                    entranceAzimuth = Float.parseFloat(azimuth);
                }
            }
            // Prefers a non-empty callingId and otherwise passes from, which may be null.
            if (callingId != null && callingId.length() > 0) {
                intent.putExtra("initialCallingPoI", callingId);
            } else {
                intent.putExtra("initialCallingPoI", from);
            }
            intent.putExtra( "entryPoint", roomId);
            intent.putExtra( "entranceAzimuth", entranceAzimuth);

            sdk.startActivityDelayed(intent, REQUEST_CODE);
        }

        // Returned whether or not an activity was started.
        return new NamedItem(sdk.getEmptyPageHtml(), item);
    }
}
