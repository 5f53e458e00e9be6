package com.briravio.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briravio.android.gles.GlesFactory;
import com.briravio.android.gles.StringCallback;
import app.container.AppContext;
import app.feedback.ServerProbe;
import app.feedback.Subscription;
import layer.Layer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class BriravioBridge extends CallbackHolder implements LocationHost.Task
{
   public class ConnectionManager
   {
      public ServerProbe result;
      public ConnectionWorker workerThread;
      public ListenerThread listenerThread;
      public boolean started = false;

      public class ConnectionWorker extends Thread
      {
         public void cancel()
         {
            if (result != null) result.cancel();
         }

         public void run()
         {
            if (result != null)
            {
               result.connect();
               result.probe();
            }
         }
      }

      public class ListenerThread extends Thread
      {

         public ListenerThread()
         {
         }

         public void run()
         {
            // --- on android we need to init the looper ---
            Looper.prepare();
            result = listenerRef.get().createServerProbe();

            connection.startWorker();
         }
      }

      public void startListener()
      {
         listenerThread = new ListenerThread();
         listenerThread.start();
      }

      public synchronized void startWorker()
      {
         // allow lazy start
         if (started)
         {
            workerThread = new ConnectionWorker();
            workerThread.start();
         }
         else
         {
            started = true;
         }
      }

      public void stopWorker()
      {
         if (workerThread != null) workerThread.cancel();
      }
   }

   public class CallbackHandler extends Handler
   {
      public void handleMessage(Message msg)
      {
         HostCallbacks current = listenerRef.get();
         if (current != null)
         {
            String url = msg.getData().getString("p");
            current.handleUrl(url);
         }
      }
   }

   public RequestHandler requestHandler;
   public CallbackHandler callbackHandler;
   public UrlRequestHandler urlRequestHandler;
   public StatusHandler statusHandler;

   public ConnectionManager connection;
   public AppContext loginResult;
   public boolean connected = false;

   public BriravioBridge()
   {
      connection = new ConnectionManager();
   }

   public boolean isConnected()
   {
      return connected;
   }

   public String getConfigValue(String attributeName)
   {
      return getSubscription().getProperty(attributeName);
   }

   public AppContext getLoginResult()
   {
      return loginResult;
   }

   public void connectTo(String server, String port, boolean featureServer)
   {
      throw null;
   }

   public void setLoginResult(AppContext loginResult)
   {
      this.loginResult = loginResult;
   }

   public void stop()
   {
      if (connection != null)
      {
         connection.stopWorker();
         connection = null;
      }
   }

   public class StatusHandler extends Handler
   {
      public void handleMessage(Message msg)
      {
         HostCallbacks current = listenerRef.get();

         if (current != null)
         {
            String status = msg.getData().getString("p");

            current.reset2();

            current.showMessage(status);
         }
      }
   }

   public class RequestHandler extends Handler
   {
      public void handleMessage(Message msg)
      {
         String str = msg.getData().getString("p");

         int pos = str.indexOf("xx");
         str = str.substring(pos + 2);

         StringCallback callback = new StringCallback()
         {

            public void onValue(String val)
            {

               Message msg = Message.obtain();

               msg.getData().putString("p", val);

               callbackHandler.sendMessage(msg);
            }

         };

         GlesFactory.getInstance().createMap(str, callback);
      }
   }

   public class UrlRequestHandler extends Handler
   {
      public void handleMessage(Message msg)
      {
         String str = msg.getData().getString("p");

         int pos = str.indexOf("xx");
         str = str.substring(pos + 2);

         str += "&" + Layer.OPTIONS_KEY + "=" + Layer.ID_KEY;

         StringCallback callback = new StringCallback()
         {
            public void onValue(String val)
            {
               Message msg = Message.obtain();

               msg.getData().putString("p", val);

               statusHandler.sendMessage(msg);
            }

         };

         GlesFactory.getInstance().createMap(str, callback);
      }
   }

   public void awaitHandshake()
   {

      String instr = null;
      try
      {
         ServerSocket ss = new ServerSocket(getSubscription().getServerPort());
         // The port is open before the probe that connects to it starts.
         connection.startListener();
         Socket socket = ss.accept();

         BufferedReader inFromClient =
                  new BufferedReader(new InputStreamReader(socket.getInputStream()));

         instr = inFromClient.readLine();
         ss.close();

      }
      catch (IOException e)
      {
      }

      if (instr != null && instr.equalsIgnoreCase("OK"))
      {
         onContextReady(connection.result.getSession().toAppContext());
      }
   }

   /**
    * The server's context is ready: it becomes the login result, and the bridge is connected.
    */
   public void onContextReady(AppContext appContext)
   {
      setLoginResult(appContext);
      connected = true;
   }

   public void run2()
   {
      connection.startWorker();
   }

   public void setListenerAndSubscription(HostCallbacks userInterface,
            Subscription subscription)
   {
      super.setListenerAndSubscription(userInterface, subscription);

      requestHandler = new RequestHandler();
      callbackHandler = new CallbackHandler();
      urlRequestHandler = new UrlRequestHandler();
      statusHandler = new StatusHandler();
   }

   public void postUrlRequest(String id)
   {
      // ignore requests before we are prepared for them.
      if (urlRequestHandler == null) return;

      Message msg = Message.obtain();
      msg.getData().putString("p", id);

      urlRequestHandler.sendMessage(msg);
   }

   public void postRequest(String id)
   {
      // ignore requests before we are prepared for them.
      if (requestHandler == null) return;

      Message msg = Message.obtain();
      msg.getData().putString("p", id);

      requestHandler.sendMessage(msg);
   }

}
