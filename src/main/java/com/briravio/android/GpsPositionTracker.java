package com.briravio.android;

import com.briravio.portal.geotransform.IGeoTransformer;
import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;
import events.EventSource;
import app.feedback.Subscription;
import geo.shape.Box;
import location.Track;
import app.location2.DataSourceConfig;
import app.location2.LocationSource;
import app.location2.LocationTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GpsPositionTracker extends CallbackHolder implements LocationHost
{
   public static class LocationUpdater extends Thread implements EventSource.Listener
   {
      public volatile boolean stopRequested = false;

      public LocationSource poller;

      public long intervalMs;

      public CopyOnWriteArrayList<LocationListener2> subscribers = new CopyOnWriteArrayList<LocationListener2>();
      
      public float minX = Float.NaN;
      public float minY = Float.NaN;
      public float maxX = Float.NaN;
      public float maxY = Float.NaN;
      
      public float lastSpeed = 0f;

      public LocationUpdater(long intervalMs, LocationSource poller)
      {
         this.intervalMs = intervalMs;
         this.poller = poller;
      }

      public final void setBounds(Box bounds2)
      {
         minX = bounds2.getMinX();
         minY = bounds2.getMinY();
         maxX = bounds2.getMaxX();
         maxY = bounds2.getMaxY();
      }

      public final int parseHours(String timeStamp)
      {
         int hours = (timeStamp.charAt(0) - '0') * 10 + (timeStamp.charAt(1) - '0');

         return hours;
      }

      public final int parseMinutes(String timeStamp)
      {
         int minutes = (timeStamp.charAt(2) - '0') * 10 + (timeStamp.charAt(3) - '0');

         return minutes;
      }

      public final int parseSeconds(String timeStamp)
      {
         int seconds = (timeStamp.charAt(4) - '0') * 10 + (timeStamp.charAt(5) - '0');

         return seconds;
      }

      public void addSubscriber(LocationListener2 subscriber)
      {
         subscribers.add(subscriber);
      }

      public void removeSubscriber(LocationListener2 subscriber)
      {
         subscribers.remove(subscriber);
      }

      public void requestStop()
      {
         stopRequested = true;
      }

      public void run()
      {
         while (!stopRequested)
         {
            if (poller != null && subscribers.size() != 0)
            {
               Track channel = poller.getChannel(3);

               if (channel != null)
               {
                  GPSPosition currentPosition = (GPSPosition) channel.getCurrentPosition();
                  boolean passThrough = true;

                  float heading = -1f;
                  float speed = -1f;

                  if (channel.size() > 2)
                  {
                     // compare with the position two samples back
                     GPSPosition secondLastPosition = (GPSPosition) channel.getPosition(channel.size()-3);
                     double p1 = currentPosition.getCenterX() - secondLastPosition.getCenterX();
                     double p2 = currentPosition.getCenterY() - secondLastPosition.getCenterY();
                     if (Math.abs(p1) <= 2.0d && Math.abs(p2) <= 2.0d)
                     {
                        // hardly moved: no heading
                        heading = -1f;
                     }
                     else
                     {
                        heading = (float) (-180d * Math.atan2(p2, p1) / Math.PI) + 90f;
                        if (heading < 0) heading += 360f;

                        double p = p1 * p1 + p2 * p2;
                        if (p < 180d * 180d)
                        {
                           String format = currentPosition.getRawTimeStamp();
                           String fstamp = secondLastPosition.getRawTimeStamp();
                           long t0 = (((parseHours(fstamp) * 60) + parseMinutes(fstamp)) * 60) + parseSeconds(fstamp);
                           long t1 = (((parseHours(format) * 60) + parseMinutes(format)) * 60) + parseSeconds(format);

                           if (t1-t0 > 1) {
                              if (p > (t1-t0))
                              {
                                 speed = (float)(Math.sqrt(p) / (double)(t1-t0));
                              }
                              else 
                              {
                                 speed = 0f;
                              }
                           }
                           else
                           {
                              speed = 0f;
                           }
                        }
                        else
                        {
                           speed = 0f;
                        }
                     }
                  }
                  
                  if (lastSpeed > 0f && speed > 0f && speed / lastSpeed > 2.5f) 
                  {
                     passThrough = false;
                     // implausible speed jump: skip this position and
                     // raise the speed only slightly.
                     speed = lastSpeed * 1.1f;
                  }
                  lastSpeed = speed;

                  if (passThrough)
                  {
                     float x = currentPosition.getCenterX();
                     float y = currentPosition.getCenterY();

                     // notify subscribers; the list's iterator reads a snapshot, so the UI
                     // thread may add or remove subscribers meanwhile
                     for (LocationListener2 subscriber : subscribers)
                     {
                        subscriber.updateLocation(x, y, currentPosition.getZ(), 
                              heading, speed, 
                              poller.isFresh() ? checkBounds(x,y) : 0);
                     }
                  }
               }
            }
            try
            {
               sleep(intervalMs);
            }
            catch (InterruptedException e)
            {
            }
         }
      }

      public final int checkBounds(float x, float y)
      {
         if (!Float.isNaN(minX))
         {
            if (x >= minX && x <= maxX)
            {
               if (y >= minY && y <= maxY)
               {
                  return 5;
               }
               return -5;
            }
            return -5;
         }
         return 5;
      }
   }

   public float initialCenterX;
   public float initialCenterY;

   public LocationSource poller;
   public LocationUpdater updateThread = null;
   /** bounds given before the update thread runs */
   public Box bounds;
   public DataSourceConfig fixFilter;

   public IGPSPositionGeoTransformer gpsTransformer;

   public IGeoTransformer geoTransformer;

   public final class StartupTask implements Runnable
   {
      public void run()
      {
         GeoTransformers transf = getGeoTransformers();
         
         gpsTransformer = transf.gpsTransformer; 
         geoTransformer = transf.geoTransformer;
         
         GpsPositionTracker.this.configure();
         
         synchronized (startListeners)
         {
            started = true;

            GpsPositionTracker.this.notifyStarted();
         }

         startUpdateThread(); // accomplish fetching after notification
      }
   }

   public boolean started = false;
   public ArrayList<Task> startListeners = new ArrayList<Task>();

   public LocationListener2.LocationListenerRegistrar subscriptionCanceler = 
      new LocationListener2.LocationListenerRegistrar() {
         public void attachTo(LocationListener2 subscriber)
         {
            // notify the provider that we want to drop
            // the location update listener subscription 
            // with the given subscriber.
            removeSubscriber(subscriber);
         }
      };
   public ArrayList<LocationListener2> subscribers;

   public IGPSPositionGeoTransformer getGpsTransformer()
   {
      return gpsTransformer;
   }

   public LocationSource getLocationProvider()
   {
      return poller;
   }

   public IGeoTransformer getGeoTransformer()
   {
      return geoTransformer;
   }

   public GeoTransformers getGeoTransformers()
   {
      return createGeoTransformers();
   }

   public abstract GeoTransformers createGeoTransformers();

   public GpsPositionTracker()
   {
      subscribers = new ArrayList<LocationListener2>();
   }
   
   public synchronized void setLocationListener(LocationListener2 listener)
   {
      if (subscribers.contains(listener)) return;

      (subscribers).add(listener);

      // notify the new listener about the 
      // canceller he should use later on
      // (it depends on this provider's internals
      // where the listeners are stored).
      listener.setSubscriptionCanceler(subscriptionCanceler);

      // the update thread may not be running yet
      if (updateThread != null)
      {
         updateThread.addSubscriber(listener);
      }
   } 

   public void setLocationUpdateListener(Box bounds)
   {
      this.bounds = bounds;
      if (updateThread != null)
      {
         updateThread.setBounds(bounds);
      }
   }

   public void setListenerAndSubscription(HostCallbacks listener, Subscription subscription)
   {
      super.setListenerAndSubscription(listener, subscription);

      resetPoller(subscription.getProperty("delayToDecideNoFix"));

      // fetch asynchronously the state and config data
      new Thread(new StartupTask()).start();
   }

   public void addStopListener(Task stopListener)
   {
      boolean runNow;
      synchronized (startListeners)
      {
         startListeners.add(stopListener);
         runNow = started;
      }

      if (runNow)
      {
         // notify immediately
         (stopListener).run2();
      }
   }

   public LocationSource createPoller(IGPSPositionGeoTransformer gpsTransformer, String fixFilter)
   {
      return new LocationTracker(gpsTransformer, fixFilter, null);
   }

   public void resetPoller(String fixFilter)
   {
      this.fixFilter = null;
      initialCenterX = Float.NaN;
      initialCenterY = Float.NaN;
      poller = createPoller(gpsTransformer, fixFilter);
   }

   public boolean configure()
   {
      String centerX = null;
      if (Float.isNaN(initialCenterX))
      {
         centerX = getSubscription().getProperty("uinitialCenterX");
         if (centerX == null || centerX.length() == 0)
         {
            centerX = getSubscription().getProperty("initialCenterX");
         }

         if (centerX != null)
         {
            try
            {
               initialCenterX = Float.valueOf(centerX).floatValue();
            }
            catch (NumberFormatException e)
            {
            }
         }
      }

      String centerY = null;
      if (Float.isNaN(initialCenterY))
      {
         centerY = getSubscription().getProperty("uinitialCenterY");
         if (centerY == null || centerY.length() == 0)
         {
            centerY = getSubscription().getProperty("initialCenterY");
         }
         if (centerY != null)
         {
            try
            {
               initialCenterY = Float.valueOf(centerY).floatValue();
            }
            catch (NumberFormatException e)
            {
            }
         }
      }

      String pollInterval = getSubscription().getProperty("positionPollingIntervalInMs");
      int pollingInterval = 1000;
      if (pollInterval != null && pollInterval.length() > 0)
      {
         pollingInterval = Integer.valueOf(pollInterval).intValue();
      }

      String chartInterval = getSubscription().getProperty("positionLoggingIntervalInMs");
      int chartingInterval = 15000;
      if (chartInterval != null && chartInterval.length() > 0)
      {
         chartingInterval = Integer.valueOf(chartInterval).intValue();
      }

      String fixInterval = getSubscription().getProperty("positionSourceRefreshIntervalInMs");
      int fixIntervalDiff = 30000;
      if (fixInterval != null && fixInterval.length() > 0)
      {
         fixIntervalDiff = Integer.valueOf(fixInterval).intValue();
      }

      int chartingPollCount = chartingInterval / pollingInterval;
      if (chartingPollCount < 10) chartingPollCount = 10;

      poller.update(gpsTransformer, initialCenterX, initialCenterY, chartingPollCount,
            fixFilter, fixIntervalDiff);

      return true;
   }

   public void notifyStarted()
   {
      // tell all registered start listeners
      for (Iterator<Task> iter = startListeners.iterator(); iter.hasNext();)
      {
         Task element = iter.next();

         element.run2();
      }
   }

   public void stop()
   {
      subscribers.clear();

      if (updateThread != null)
      {
         updateThread.requestStop();
         updateThread = null;
      }

      if (poller != null)
      {
         poller.stop();
         poller = null;
      }
   }

   public synchronized void removeSubscriber(LocationListener2 subscriber)
   {
      (subscribers).remove(subscriber);

      if (updateThread != null)
      {
         updateThread.removeSubscriber(subscriber);
      }
   }

   public final synchronized void startUpdateThread()
   {
      LocationUpdater updater = new LocationUpdater(/*intervalMs*/1000, poller);
      // hand over the subscribers and bounds given before the thread existed
      for (LocationListener2 subscriber : subscribers)
      {
         updater.addSubscriber(subscriber);
      }
      if (bounds != null)
      {
         updater.setBounds(bounds);
      }
      updateThread = updater;
      updateThread.start();
   }

}
