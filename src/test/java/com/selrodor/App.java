/*
 * Helpers that let the tests drive whichever app the manifest on the class path describes. They
 * find classes, resources and preferences by name within that app's package, start its launcher
 * activity, pick drawer items, and let the main looper and the drawing catch up. flashModes
 * samples a camera's flash mode over real time so the tests can check what a strobe thread did.
 */
package com.selrodor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app of this test run, as its manifest (on the class path) names it, started as a user
 * starts it. Both apps' classes have the same names, so the tests reach them by name.
 */
final class App {

    private App() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Class<?> cls(String simpleName) throws ClassNotFoundException {
        // The package comes from the running app, so a test names only the simple class name.
        return Class.forName(app().getPackageName() + "." + simpleName);
    }

    static int id(String type, String name) {
        // getIdentifier returns 0 when no resource has that name, and lookups that then use 0
        // fail.
        return app().getResources().getIdentifier(name, type, app().getPackageName());
    }

    static String string(String name) {
        return app().getString(id("string", name));
    }

    static SharedPreferences prefs() {
        // This is the preferences file the app's screens read, so values written here before
        // launch are what they show. Mode 0 is private.
        return app().getSharedPreferences("com.qraider.Shirley", 0);
    }

    /** Starts the launcher activity, with the normal permissions that an install grants. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        // Internet and network state are granted at install on a device. Runtime permissions such
        // as the camera are left for each test to grant or withhold.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The launcher intent names the activity that the manifest marks as the launcher, so no
        // activity class is written into the tests.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // and laid out when launch returns.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    static NavigationView nav(Activity a) {
        return (NavigationView) a.findViewById(id("id", "nav_view"));
    }

    static DrawerLayout drawer(Activity a) {
        return (DrawerLayout) a.findViewById(id("id", "drawer_layout"));
    }

    static Fragment container(Activity a) {
        return a.getFragmentManager().findFragmentById(id("id", "container"));
    }

    /** Chooses a drawer item as a tap on it does. */
    static void select(Activity a, String item) {
        nav(a).getMenu().performIdentifierAction(id("id", item), 0);
        // The fragment swap and the drawer closing then get two seconds of looper time.
        settle(a);
    }

    /** Runs the main looper for two seconds, drawing the window, which the drawer needs to slide. */
    static void settle(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the window size. The decor view must already be laid out, as launch
        // ensures, because a width of 0 makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 100 ms give two seconds, and the window is drawn after each round so
        // animations move on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
    }

    /** The flash modes that the camera shows over ms milliseconds, once it has left the mode from. */
    static Set<String> flashModes(Camera camera, String from, long ms) throws InterruptedException {
        // The loop waits up to 1000 × 2 ms, about 2 s, for the runner thread to change the mode.
        // If the mode never changes, sampling still goes ahead.
        for (int i = 0; i < 1000 && from.equals(camera.getParameters().getFlashMode()); i++) {
            Thread.sleep(2);
        }
        Set<String> modes = new HashSet<>();
        // The mode is sampled every 2 ms of wall-clock time. A set drops repeats, so {torch, off}
        // means each mode was seen at least once.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(2)) {
            modes.add(camera.getParameters().getFlashMode());
        }
        return modes;
    }
}
