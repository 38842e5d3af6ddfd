package app.prisarix.crelcom;

import app.prisarix.crelcom.utils.Api;

import com.google.firebase.FirebaseApp;

import portal.Portal;

/**
 * The app as Robolectric starts it: what the system does before App.onCreate on a phone
 * (FirebaseInitProvider) is done here, and the app is pointed at the portal stand-in, which runs
 * once per test run on 127.0.0.1.
 */
public class TestApp extends App {
    public static Portal portal;

    @Override
    public void onCreate() {
        if (portal == null) {
            portal = Portal.start(0);
        }
        Api.domain = portal.url();
        Api.domainForms = portal.url();

        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
