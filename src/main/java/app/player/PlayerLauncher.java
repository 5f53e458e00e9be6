/*
 * Resolver that launches the player activity for a request tree. It holds the player only weakly.
 * Each create either starts the activity with storage paths and the tree's JSON, requests camera
 * permission and returns null, or returns an empty-page item.
 */
package app.player;

import android.content.Intent;

import app.feedback.PlayerProvider;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;

import com.briravio.android.APlayerSDK26;

import app.info.AppInfo;
import request.Request;

import tree.Tree;

import java.lang.ref.WeakReference;

public class PlayerLauncher implements Resolver {
	
	public static final int REQUEST_CODE = AppInfo.getRequestCode();

	public interface PlayerHost extends PlayerProvider {
		public Class<?> getActivityClass();
	}

	/**
	 * Held weakly so this launcher does not keep the player alive; create returns null once the
	 * player has been collected.
	 */
	public WeakReference<APlayerSDK26> sdkRef = null;
	public Class<?> activityClass = null;
	
	public PlayerLauncher(PlayerHost host) {
		sdkRef = new WeakReference<APlayerSDK26>(host.getPlayer());
		activityClass = host.getActivityClass();
	}

	@Override
	public Response create(Request request, Resolver.Context2 c) {
		final APlayerSDK26 sdk = sdkRef.get();
		if (sdk == null) {
			return null;
		}
		
		// The context must be an ObjectList, or this cast throws.
		PortalContext pctx = ((ObjectList) c).findInstance(PortalContext.class);
		Settings2 s = (Settings2) pctx.getAttribute(ContextKeys.SETTINGS);
		
		Tree t = (Tree) request;
		// A null request skips the launch and still returns the empty page.
		if (t != null) {
			if(sdk.hasCameraAccess()) {
				// hand the request tree over to the player activity as JSON
				Intent intent = new Intent(sdk, activityClass );
				intent.putExtra("baseDir", sdk.getStorage().getRootPath() + "/");
				intent.putExtra("ncDir", sdk.getStorage().getRootPath() + "/NC/");
				// Example: root /data and settings id 7 give /data/lf/7/.
				intent.putExtra("lfDir", sdk.getStorage().getRootPath() + "/lf/" +	s.getId() + "/");
				intent.putExtra("json", t.getElement(4).getText());
				sdk.startActivityDelayed( intent,REQUEST_CODE);

			}
			else {
				// Without camera access nothing is launched; permission is requested and the
				// caller gets null instead of a page.
				sdk.requestCameraPermission(true);
				return null;
			}
			
		}
		return new NamedItem(sdk.getEmptyPageHtml(), request);
	}

}
