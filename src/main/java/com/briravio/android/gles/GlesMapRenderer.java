/*
 * Drives a native map engine from Java. Public command methods, callable from any thread, queue a
 * reflective call to a matching glThread* method, which later calls the static native function
 * with _cppPointer on the GL thread. init must run first: it turns subscription parameters into
 * the bit mask handed to nativeMapInit, stores the map's corner points and attaches the JsMap. GPS
 * fixes and orientation-sensor readings both feed the compass, and glThreadUpdateLocation decides
 * which one wins through _magneticCompassGivesAngle. Showing and hiding the window registers and
 * releases the sensor listener.
 */
package com.briravio.android.gles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import app.feedback.Subscription;
import com.briravio.android.LocationHost.LocationListener2;
import geo.shape.Box;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlesMapRenderer extends AGlesRenderer implements LocationListener2, SensorEventListener {
	
	/**
	 * On attach, registers an interface mode for each id from getMapIHMIds that yields both an SVG
	 * path and a base path; ids missing either are skipped, and a null or empty list registers
	 * nothing.
	 */
	static public class JsMap {
		public GlesMapRenderer renderer;
		
		public void attach(GlesMapRenderer value){
			renderer = value;
			
			List<String> mapIhmIds = value.getMapIHMIds();
			if(mapIhmIds != null && !mapIhmIds.isEmpty()){
				for(String mapId:mapIhmIds){
					String svgPath = renderer.getMapSvgPathForIHMId(mapId);
					String svgBasePath = renderer.getMapSvgBasePathForIHMId(mapId);
					if(svgPath != null && svgBasePath != null)renderer.addInterfaceModeWithFilePath(mapId, svgPath, svgBasePath);
				}
			}
		}
	}
	/**
	 * Set by setSubscriptionCanceler; renderHandler attaches it to this renderer after
	 * onCppDestroy posts its message, and a null value skips that step.
	 */
	public LocationListenerRegistrar _GpsSubscriptionCanceler;
	public Handler renderHandler;
	public Subscription mapConfig;
	
	public JsMap _jsMap = new JsMap();
	
	/**
	 * Static lazy caches of the glThread* targets, shared by all instances; a failed lookup leaves
	 * the entry null, so it is retried on the next call and that command is silently dropped.
	 */
	public static Method viewOnUserPosMethod, bestDetailsMethod, refocusBestDetailsMethod,twoPointsMethod, updateLocationMethod, forceViewMethod;
	
	public static Method compassModeMethod, updateCompassMethod, zoomInMethod, zoomOutMethod, screenSizesMethod, refocusMethod;
	public static Method centerMethod, noCenterMethod;
	
	/**
	 * Last angle passed to updateCompass, stored at once on the caller's thread even when the
	 * queued update is later ignored on the GL thread.
	 */
	public float compassAngle = 0;
	
	 /**
	  * Bits for _mapBitPrefs, set in init from subscription parameters and passed to
	  * nativeMapInit.
	  */
	 public final static int pb_firstMapViewWithBigScale = 		(1 << 0);
	 public final static int pb_enableRefocusButton = 			(1 << 1);
	 public final static int pb_doLog = 						(1 << 2);
	 public final static int pb_doZoomAccordingToSpeed = 		(1 << 3);
	 public final static int pb_DoNotUseBadGPSFix = 			(1 << 4);
	 public final static int pb_DoNotDoubleLowMapLevel = 		(1 << 5); 
	 public final static int pb_DoNotDrawHighlightLine = 		(1 << 6); 
	 public final static int pb_RecenterToHihlightAndUserPos = 	(1 << 7);
	 public final static int pb_DisableRefocusAtStart = 		(1 << 8);
	 public final static int pb_DisableRotationAtStart = 		(1 << 9);
	 public final static int pb_EnforceMapLimits = 				(1 << 10);
	 
	 /**
	  * Bits for the prefs argument of setCompassMode, passed unchanged to nativesetCompassMode.
	  */
	 public final static  int compassPrefs_ForceCompassMode = 	(1 << 0);
	 public final static  int compassPrefs_AlsoUseXAxisAngle = 	(1 << 1);
	
	
	/**
	 * Returns a long handle for the native map; every other native here takes such a handle as its
	 * first argument.
	 */
	public static native long nativeMapInit(String dataPath, String appName, Object javaBridge, float mapDpiRatio, float svgDpiRatio, int mapBitPrefs);
	public static native void forceViewOnPointWithBestDetails(long ptr, float x, float y);
	public static native void forceViewOnPointWithBestDetailsIfRefocus(long ptr, float x, float y);
	public static native void forceViewOnPoint(long ptr, float x, float y, float scale);
	public static native void nativeSetViewMode(long ptr, int mode);
	public static native void forceViewOnTwoPointsWithBestDetails(long _cppPointer, float x0, float y0,float x1, float y1, int w, int h);
	public static native void nativesetCompassMode(long _cppPointer, int compassModes);
	public static native void setScreenSizes(long _cppPointer, int w,int h);
	public static native void setViewOnUserPosAndCoord(long _cppPointer, float x, float y);
	public static native void updateCompass(long _cppPointer, float angle, float declination, float dip, int accuracy);
	public static native void updateLocation(long _cppPointer, float x, float y, float bearing, float vitesse, int quality);
	public static native void nativezoomIn(long _cppPointer);
	public static native void nativezoomOut(long _cppPointer);
	public static native void nativerefocus(long _cppPointer);
	
	public static native void nativeCenterOnUser(long _cppPointer);
	
	public static native void nativeDoNotCenterOnUser(long _cppPointer);
	

	
	public float pointTwoY;
	public float pointTwoX;
	/**
	 * Cleared on the GL thread while a moving GPS fix carries a heading; while it is false, queued
	 * magnetic compass updates do nothing.
	 */
	public boolean _magneticCompassGivesAngle = true;
	
	
	// Each command resolves its glThread* counterpart once, then queues it for the GL thread.
	public  void centerOnUserPosition(){
		if(centerMethod == null){
			try {
				centerMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadCenterOnUserPosition");
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(centerMethod == null)return;
		
		_glThreadCommandList.enqueue(centerMethod, null);
	}
	public void doNotCenterOnUserPosition() {
		if(noCenterMethod == null){
			try {
				noCenterMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadDoNoCenterOnUserPosition");
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(noCenterMethod == null)return;
		
		_glThreadCommandList.enqueue(noCenterMethod, null);
	}
	/**
	 * Java overload of the native forceViewOnPoint; its GL-thread counterpart calls the native one
	 * with _cppPointer prepended.
	 */
	public void forceViewOnPoint(float x,float y, float scale){
		if(forceViewMethod  == null){
			try {
				forceViewMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadForceViewOnPoint",
						new Class[] {float.class, float.class, float.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(forceViewMethod == null)return;
		
		_glThreadCommandList.enqueue(forceViewMethod,x,y,scale);
	}
	/**
	 * glThread* methods are meant to run from the command list on the GL thread, and they read
	 * _cppPointer when they execute, not when the command was queued.
	 */
	public void glThreadCenterOnUserPosition(){
		nativeCenterOnUser(_cppPointer);
	}
	public void glThreadDoNoCenterOnUserPosition(){
		nativeDoNotCenterOnUser( _cppPointer);
	}

	public void glThreadForceViewOnPoint(float x, float y, float scale){
		forceViewOnPoint(_cppPointer,x,y,scale);
	}
	
	public void glThreadForceViewOnPointWithBestDetails(float x, float y){
		forceViewOnPointWithBestDetails(_cppPointer,x,y);
	}
	
	public void glThreadForceViewOnPointWithBestDetailsIfRefocus(float x, float y){
		forceViewOnPointWithBestDetailsIfRefocus(_cppPointer,x,y);
	}
	
	public void forceViewOnPointWithBestDetails(float x,float y){
		
		if(bestDetailsMethod == null){
			try {
				bestDetailsMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadForceViewOnPointWithBestDetails",
						new Class[] {float.class, float.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(bestDetailsMethod == null)return;
		
		_glThreadCommandList.enqueue(bestDetailsMethod,x,y);
	}
	
	public void forceViewOnPointWithBestDetailsIfRefocus(float x,float y){
		
		if(refocusBestDetailsMethod == null){
			try {
				refocusBestDetailsMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadForceViewOnPointWithBestDetailsIfRefocus",
						new Class[] {float.class, float.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(refocusBestDetailsMethod == null)return;
		
		_glThreadCommandList.enqueue(refocusBestDetailsMethod,x,y);
	}
	
	
	/**
	 * Set once any fix with quality above 0 arrives; the shown code never clears it.
	 */
	public boolean _gpsReceivedOnce;
	
	public Sensor compassSensor;

	public float pointOneY;

	public float pointOneX;
	
	public JsMap getJsMap(){
		return _jsMap;
	}

	/**
	 * Returns null, so JsMap.attach registers no interface modes unless a subclass overrides this.
	 */
	public List<String> getMapIHMIds(){
		return null;
	}

	/**
	 * Needs mapConfig, which init sets; gives the data path followed by the conf folder, joined
	 * with the platform separator.
	 */
	public String getMapSvgBasePathForIHMId(String ihmId){
		return mapConfig.getDataPath() + File.separator + "conf";
	}

	/**
	 * Example: data path /d and id main give /d/conf/main.svg where the separator is /.
	 */
	public String getMapSvgPathForIHMId(String ihmId){
		String dataPath = mapConfig.getDataPath();
		String separator = File.separator;
		return dataPath + separator + "conf" + separator + ihmId + ".svg";
	}

	/**
	 * dpiHeight becomes the map DPI ratio and dpiWidth the SVG ratio; mapConfig, the corner points
	 * and the bit mask set here are later read by the SVG path getters, initMapCenter and
	 * initCppObject.
	 */
	public void init(com.briravio.android.gles.AGlesRenderer.Host host, Subscription subscription, float dpiHeight, float dpiWidth, Box bounds) { 
		super.init(host);
		_dataPath = subscription.getDataPath();
		_appName = subscription.getAppName();
		_mapDpiRatio = dpiHeight;
		_svgDpiRatio = dpiWidth;
		mapConfig = subscription;
		
		String tag = null;
		
		// Reset before OR-ing so that a second init keeps no bits from the first.
		_mapBitPrefs = 0;
		
		// Opt-in bits are set only when their parameter equals TRUE, ignoring case; a missing
		// parameter leaves the bit clear.
		if( null != (tag = subscription.getParameter("firstMapViewWithBigScale")) && tag.equalsIgnoreCase("TRUE"))_mapBitPrefs |= pb_firstMapViewWithBigScale;		
		// This line and the two enable...AtStart lines are opt-out: their bit is set unless the
		// value is TRUE, so with no parameters at all the mask is 2 + 256 + 512 = 770.
		if( null == (tag = subscription.getParameter("disableRefocusButton")) || !tag.equalsIgnoreCase("TRUE") )_mapBitPrefs |= pb_enableRefocusButton;
		if( null != (tag = subscription.getParameter("zoomAccordingToSpeed") ) && tag.equalsIgnoreCase("TRUE")   )_mapBitPrefs |= pb_doZoomAccordingToSpeed;
		if( null != (tag = subscription.getParameter("doNotDoubleLowMapLevel")) && tag.equalsIgnoreCase("TRUE"))_mapBitPrefs |= pb_DoNotDoubleLowMapLevel;
		if( null == (tag = subscription.getParameter("enableReFocusAtStart")) || !tag.equalsIgnoreCase("TRUE"))_mapBitPrefs |= pb_DisableRefocusAtStart;
		if( null == (tag = subscription.getParameter("enableRotationAtStart")) || !tag.equalsIgnoreCase("TRUE"))_mapBitPrefs |= pb_DisableRotationAtStart;
		if( null != (tag = subscription.getParameter("enforceMapLimits")) && tag.equalsIgnoreCase("TRUE"))_mapBitPrefs |= pb_EnforceMapLimits;
		
		pointOneX = bounds.getPointOneX();
		pointOneY = bounds.getPointOneY();
		
		pointTwoY = bounds.getPointTwoY();
		pointTwoX = bounds.getPointTwoX();
		 
		 // The Handler binds to the looper of the thread that calls init, so attachTo runs on that
		 // thread once onCppDestroy posts a message.
		 renderHandler = new Handler(){
			 @Override
			 public void handleMessage(Message msg)
			 {
				 if(_GpsSubscriptionCanceler != null)_GpsSubscriptionCanceler.attachTo(GlesMapRenderer.this);
			 }
		 };
		 
		 // Runs last because attach calls the SVG path getters, which need mapConfig set above.
		 _jsMap.attach(this);
	}
	@Override
	public long initCppObject() {
		// Uses the values stored by init; before init these are the field defaults: null paths,
		// ratios 1 and 2, mask 0.
		return nativeMapInit(_dataPath,_appName,_javaBridge,_mapDpiRatio,_svgDpiRatio,_mapBitPrefs);
	}
	public void initMapCenter(Subscription subscription) {
		// Frames both stored corners with the current _width and _height, passing true as the
		// queue flag, where the four-argument overload passes false.
		forceViewOnTwoPointsWithBestDetails( pointOneX, pointOneY,pointTwoX ,pointTwoY, _width, _height,true);
	}
	
	public boolean mustOpenMapOnGps() {
			return true;
	}
	
	@Override
	public void notifyPOIClick(String tag, String ids,int x) {
		if(tag.startsWith("tt:")){
			String id = tag.substring(3);
			openToolTipAskIfoi(id);
		}else if(tag.startsWith("ttroute:")){
			String id = tag.substring(8);
			openToolTipAskIfoiRoute(id,ids);
		}else if(tag.equals("close")){
			resetLastOpenTooltipPoiId();
			
		}else super.notifyPOIClick(tag,ids, x);
	}
	

	public void forceViewOnTwoPointsWithBestDetails( float x0, float y0,float x1, float y1){
		forceViewOnTwoPointsWithBestDetails(x0,y0,x1,y1,_width,_height,false);
	}
	public void forceViewOnTwoPointsWithBestDetails( float x0, float y0,float x1, float y1, int w, int h, boolean withoutAnimation){
		if(twoPointsMethod  == null){
					try {
						twoPointsMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadForceViewOnTwoPointsWithBestDetails",
								new Class[] {float.class, float.class, float.class,float.class, int.class,int.class});
					} catch (SecurityException e) {
						
					} catch (NoSuchMethodException e) {
					}
				}
				
				if(twoPointsMethod == null)return;
				
				// Only this command queues through enqueueWithFlag, carrying withoutAnimation next
				// to the six arguments; the flag is not a parameter of
				// glThreadForceViewOnTwoPointsWithBestDetails.
				_glThreadCommandList.enqueueWithFlag(withoutAnimation,twoPointsMethod,x0,y0,x1,y1,w,h);
	}
	public void setCompassMode(int prefs){
		
		if(compassModeMethod  == null){
			try {
				compassModeMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadSetCompassMode",
						new Class[] {int.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(compassModeMethod == null)return;
		
		_glThreadCommandList.enqueue(compassModeMethod,prefs);
	}
	/**
	 * Only queues the sizes for the native side; _width and _height are not changed here.
	 */
	public void setScreenSizes(int w, int h){
		
		if(screenSizesMethod  == null){
			try {
				screenSizesMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadSetScreenSizes",
						new Class[] {int.class,int.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(screenSizesMethod == null)return;
		
		_glThreadCommandList.enqueue(screenSizesMethod,w,h);
	}
	public void setViewOnUserPosAndCoord(float x, float y){
		
		if(viewOnUserPosMethod  == null){
			try {
				viewOnUserPosMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadSetViewOnUserPosAndCoord",
						new Class[] {float.class,float.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(viewOnUserPosMethod == null)return;
		
		_glThreadCommandList.enqueue(viewOnUserPosMethod,x,y);
	}
	public void updateCompass(float angle, float declination, float dip, int accuracy){
		
		this.compassAngle = angle;
		
		
		if(updateCompassMethod  == null){
			try {
				updateCompassMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadUpdateCompass",
						new Class[] {float.class,float.class,float.class,int.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(updateCompassMethod == null)return;
		
		_glThreadCommandList.enqueue(updateCompassMethod,angle,declination,dip,accuracy);
	}
	/**
	 * Any quality above 0 marks GPS as received, and only quality 5 lets glThreadUpdateLocation
	 * take the heading from GPS; accuracy is queued but not forwarded to the native
	 * updateLocation.
	 */
	@Override
	public void updateLocation(float x, float y, float accuracy, float bearing, float vitesse, int quality){
		
		// These are kept in Java fields so that onSurfaceCreated can resend the last fix.
		// glThreadUpdateLocation uses only its queued arguments.
		_userPositionX = x;
		_userPositionY = y;
		_userHeading = bearing;
		_speedMs = vitesse;
		
		_fixState = quality;
		if(quality > 0)_gpsReceivedOnce = true;
		
		if(updateLocationMethod  == null){
			try {
				updateLocationMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadUpdateLocation",
						new Class[] {float.class,float.class,float.class,float.class,float.class,int.class});
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(updateLocationMethod == null)return;
		
		_glThreadCommandList.enqueue(updateLocationMethod,x,y,accuracy,bearing,vitesse,quality);
	}
	
	public void zoomIn(){
		if(zoomInMethod  == null){
			try {
				zoomInMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadZoomIn");
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(zoomInMethod == null)return;
		
		_glThreadCommandList.enqueue(zoomInMethod,null);
	}
	public void zoomOut(){
		if(zoomOutMethod  == null){
			try {
				zoomOutMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadZoomOut");
			} catch (SecurityException e) {
				
			} catch (NoSuchMethodException e) {
			}
		}
		
		if(zoomOutMethod == null)return;
		
		_glThreadCommandList.enqueue(zoomOutMethod,null);
	}
	public void glThreadZoomIn(){
		nativezoomIn(_cppPointer);
		
	}
	public void glThreadZoomOut(){
		nativezoomOut(_cppPointer);
		
	}
	
	 /**
	  * Example: quality 5, bearing 90 and speed 3 send toRadians(-90), about -1.571, to the native
	  * compass and mute magnetic updates; quality 5 with speed 1 or less or bearing -1, or any
	  * other quality, turns them back on.
	  */
	 public void glThreadUpdateLocation(float x, float y,float accuracy, float bearing, float vitesse, int quality){
		 // A moving GPS fix with a heading overrides the magnetic compass
		 if(  quality == 5 ){
				if(bearing != -1 && !(vitesse <= 1))
				{
					_magneticCompassGivesAngle = false;
					
					float angle = (float) Math.toRadians(-bearing);
					// Calls the native overload directly, since this already runs on the GL
					// thread, and skips it while no native object exists.
					if(_cppPointer != 0)updateCompass(_cppPointer,angle, 0, 0,1);
					
				 }
				else  
				{
					_magneticCompassGivesAngle = true;
				}
			}else{
				_magneticCompassGivesAngle = true;
			}
		 
		 updateLocation(_cppPointer,x,y,bearing,vitesse,quality);
	}
	 
	 /**
	  * Declination and dip are dropped and sent as 0; while a moving GPS fix owns the heading,
	  * this does nothing.
	  */
	 public void glThreadUpdateCompass(float angle, float declination, float dip, int accuracy){
		 if(_magneticCompassGivesAngle)updateCompass(_cppPointer,angle,0,0,accuracy);
	 }
	 public void glThreadSetViewOnUserPosAndCoord(float x, float y){
		 setViewOnUserPosAndCoord(_cppPointer,x,y);
	 }
	 public void glThreadSetScreenSizes(int w,int h){
		 setScreenSizes(_cppPointer,w,h);
	 }
	 public void glThreadSetCompassMode(int prefs){
		 nativesetCompassMode(_cppPointer,prefs);
	 }
	 
	 public void glThreadForceViewOnTwoPointsWithBestDetails( float x0, float y0,float x1, float y1, int w, int h){
		 forceViewOnTwoPointsWithBestDetails(_cppPointer,x0,y0,x1,y1,w,h);
	 }
	 public void glThreadRefocus(){
		 nativerefocus(_cppPointer);
	 }
	 public void refocus(){
		 if(refocusMethod  == null){
				try {
					refocusMethod = GlesMapRenderer.class.getDeclaredMethod("glThreadRefocus");
				} catch (SecurityException e) {
					
				} catch (NoSuchMethodException e) {
				}
			}
			
			if(refocusMethod == null)return;
			
			_glThreadCommandList.enqueue(refocusMethod,null);
	 }
	 @Override
     public void setSubscriptionCanceler(LocationListenerRegistrar subscriptionCanceler){
            _GpsSubscriptionCanceler = subscriptionCanceler;
     }
	
	 
    /**
     * Posts to renderHandler before the superclass teardown, so the canceler's attach runs later
     * on the handler's thread; init must already have created renderHandler.
     */
    @Override
    public void onCppDestroy() {
		renderHandler.sendEmptyMessage(0);
        super.onCppDestroy();		
    }
	/**
	 * Registers the first orientation sensor at UI rate only when none is held, so repeated shows
	 * do not register twice; a missing service or an empty list leaves compass input off.
	 */
	@Override
	public void onShowWindow(Context context) {
		if(context != null && compassSensor == null){
			SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(manager != null){
				List<Sensor> compasss = manager.getSensorList(Sensor.TYPE_ORIENTATION);
				if(compasss != null && compasss.size() != 0){
					compassSensor = compasss.get(0);
		        	if(compassSensor != null){
		        		manager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);
		        	}
				}
			}
		}
		super.onShowWindow(context);
	}
	@Override
	public void onHideWindow(Context context){
		super.onHideWindow(context);
        if(compassSensor != null){
        	SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        		manager.unregisterListener(this);
	        compassSensor = null;
        }
	}
	
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if(_cppPointer != 0)updateLocation(_cppPointer, _userPositionX, _userPositionY, _userHeading, _speedMs, _fixState);
        
    }
	 /**
	  * _userHeading starts at -1, the no-heading value glThreadUpdateLocation checks for;
	  * onSurfaceCreated replays all of these.
	  */
	 public float _userPositionX = 0, _userPositionY = 0, _userHeading = -1, _speedMs = 0;
	 public int _fixState = 0;
	 public String _dataPath = null;



	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
        	// values[0] is the azimuth in degrees, negated and converted to radians as in the GPS
        	// path, so 90 becomes about -1.571; accuracy is always sent as 1.
        	float angle = (float) Math.toRadians(-event.values[0]);
        	updateCompass(angle,0,0,1);
        }
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	 
	 public String _appName = null;
	 public int _mapBitPrefs = 0;
	 /**
	  * These defaults of 1 and 2 are replaced in init by dpiHeight and dpiWidth.
	  */
	 public float _mapDpiRatio = 1;
	 public float _svgDpiRatio = 2;
	 
}
