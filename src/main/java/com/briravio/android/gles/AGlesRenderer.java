package com.briravio.android.gles;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Java side of a GL view drawn by the native engine: commands are queued for the GL thread, which
 * creates the native object (initCppObject) and runs them; the engine calls back notifyPOIClick.
 * The native engine is not part of this project, so only the Java side works here.
 */
public abstract class AGlesRenderer implements GLSurfaceView.Renderer {

	/** What the renderer is shown in. */
	public interface Host {
		void onRendererRemoved(AGlesRenderer renderer);
	}

	public interface RendererListener extends Host {
	}

	/** Told of the engine's property changes and of the items tapped on the view. */
	public interface RendererEventListener {
		void onPropertyChanged(String property);

		void onNavigate(String url, String synopticKey, int sstate);
	}

	public interface InitDoneListener {
		void onInit();
	}

	/** Commands for the GL thread, each a method of the renderer and its arguments. */
	public class CommandList {
		public final LinkedList<Object[]> commands = new LinkedList<Object[]>();

		public synchronized void enqueue(Method method, Object... args) {
			commands.add(new Object[] {method, args});
		}

		public void enqueueWithFlag(boolean flag, Method method, Object... args) {
			enqueue(method, args);
		}

		/** Runs the queued commands, on the GL thread once the native object exists. */
		public void runAll() {
			Object[] command;
			while ((command = poll()) != null) {
				try {
					((Method) command[0]).invoke(AGlesRenderer.this, (Object[]) command[1]);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}

		public synchronized Object[] poll() {
			return commands.poll();
		}
	}

	/** The view that onStop saved, restored when the map shows again (x, y, scale). */
	public static boolean _hasBeenPreviouslyStoppedByOnStop = false;
	public static float[] _previousOnPauseView = new float[3];

	public final CommandList _glThreadCommandList = new CommandList();
	public long _cppPointer = 0;
	public int _width;
	public int _height;
	/** The object the native engine calls back. */
	public Object _javaBridge = this;
	public Host host;
	public String interfaceMode;
	public String svg;
	public final List<RendererEventListener> listeners = new ArrayList<RendererEventListener>();
	public final List<InitDoneListener> initDoneListeners = new ArrayList<InitDoneListener>();
	public final List<String[]> interfaceModes = new ArrayList<String[]>();
	public final Map<String, SvgDocument> interfaceDocuments = new HashMap<String, SvgDocument>();

	public void init(Host host) {
		this.host = host;
	}

	/** Creates the native object; called on the GL thread. */
	public abstract long initCppObject();

	public void addListener(RendererEventListener listener) {
		listeners.add(listener);
	}

	public void addInitDoneListener(InitDoneListener listener) {
		initDoneListeners.add(listener);
	}

	public void addInterfaceModeWithFilePath(String id, String svgPath, String basePath) {
		interfaceModes.add(new String[] {id, svgPath, basePath});
	}

	public void setInterfaceMode(String mode) {
		interfaceMode = mode;
	}

	/** The interface document of a mode: its SVG file as added, read at the first call. */
	public synchronized SvgDocument getInterfaceDocument(String mode) {
		if (!interfaceDocuments.containsKey(mode)) {
			for (String[] interfaceMode : interfaceModes) {
				if (interfaceMode[0].equals(mode)) {
					interfaceDocuments.put(mode, InterfaceDocument.read(interfaceMode[1]));
				}
			}
		}
		return interfaceDocuments.get(mode);
	}

	public void setSvg(String svg) {
		this.svg = svg;
	}

	public void openToolTipAskIfoi(String poiId) {
	}

	public void openToolTipAskIfoiRoute(String poiId, String ids) {
	}

	public void resetLastOpenTooltipPoiId() {
	}

	/** An item tapped on the view that the renderer does not handle itself. */
	public void notifyPOIClick(String tag, String ids, int x) {
		for (RendererEventListener listener : new ArrayList<RendererEventListener>(listeners)) {
			listener.onNavigate(tag, ids, x);
		}
	}

	public void setContextAvailable(boolean available) {
	}

	public void onShowWindow(Context context) {
	}

	public void onHideWindow(Context context) {
	}

	/** The renderer is put away: its view is restored when the next map shows. */
	public void onStop() {
		_hasBeenPreviouslyStoppedByOnStop = true;
	}

	/** The native object is gone. */
	public void onCppDestroy() {
		_cppPointer = 0;
	}

	public void touchDown(float x, float y) {
	}

	public void touchDownDouble(float x, float y) {
	}

	public void touchUp() {
	}

	public void touchMove(float x, float y, boolean multi, float x2, float y2) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (_cppPointer == 0) {
			_cppPointer = initCppObject();
			for (InitDoneListener listener : initDoneListeners) {
				listener.onInit();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		_width = width;
		_height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		_glThreadCommandList.runAll();
	}
}
