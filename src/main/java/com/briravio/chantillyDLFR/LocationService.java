/*
 * Specializes the shared location service so that its notifier is a ServiceNotificationConfig
 * built on this service.
 */
package com.briravio.chantillyDLFR;

import service.ServiceNotificationBase;
import app.notification.ServiceNotificationConfig;

public class LocationService extends com.briravio.android.location.LocationService {

    @Override
    public ServiceNotificationBase createNotifier() {
        return new ServiceNotificationConfig(this);
    }
}
