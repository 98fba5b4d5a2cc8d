/*
 * Launches the app, lets it settle, then prints one report: the package and activity name, whether
 * the drawer is open, each menu title with hidden items marked, and the class shown in the
 * fragment container. It asserts nothing, so it passes whenever the launch and the reads succeed.
 */
package com.selrodor;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app of this run under Robolectric, as a tap on its icon does, and prints what its
 * first screen shows. README.md gives the command for each app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity a = App.launch().get();
        App.settle(a);
        StringBuilder out = new StringBuilder(a.getPackageName() + ": " + a.getClass().getSimpleName() + " started\n");
        out.append("drawer ").append(App.drawer(a).isDrawerOpen(android.view.Gravity.START) ? "open" : "closed").append(":\n");
        Menu menu = App.nav(a).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items stay in the list, with a prefix that marks them.
            out.append(item.isVisible() ? "  " : "  (hidden) ").append(item.getTitle()).append('\n');
        }
        out.append("screen: ").append(App.container(a).getClass().getSimpleName());
        System.out.println(out);
    }
}
