/*
 * Robolectric tests for the main screen's drawer menu. Each test launches a new activity through
 * App and drives it by clicks, back presses, menu selections or reflective calls to its private
 * methods. It calls App.settle before reading the drawer or the fragment container, so animated
 * and queued changes have finished. The share tests write preferences with commit(), so the
 * availability check called right after them sees the new values at once.
 */
package com.selrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs: start, the drawer, its sections, Share and the light show reset. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Test
    public void startShowsLightShowHeaderImageAndDrawerTitlesInTheCustomFont() throws Exception {
        Activity a = App.launch().get();

        assertFalse(App.drawer(a).isDrawerOpen(GravityCompat.START));
        assertEquals(App.cls("JJRLightShowActivity"), App.container(a).getClass());
        ImageView header = (ImageView) App.nav(a).getHeaderView(0).findViewById(App.id("id", "imageView"));
        // The header image arrives asynchronously: poll up to 100 times, sleeping 20 ms and
        // draining the main looper each round. The wait is therefore about 2 seconds at most; if
        // the drawable is still null after that, the width check fails.
        for (int i = 0; i < 100 && header.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(320, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());

        Menu menu = App.nav(a).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Spanned title = (Spanned) menu.getItem(i).getTitle();
            // Every title must carry at least one custom typeface span; fonts[0] throws if a title
            // has none, which fails the test.
            Object[] fonts = title.getSpans(0, title.length(), App.cls("JJRCustomTypefaceSpan"));
            TextPaint paint = new TextPaint();
            ((MetricAffectingSpan) fonts[0]).updateMeasureState(paint);
            assertNotNull(paint.getTypeface());
            assertNotSame(Typeface.DEFAULT, paint.getTypeface());
            AlignmentSpan[] alignment = title.getSpans(0, title.length(), AlignmentSpan.class);
            assertEquals(Layout.Alignment.ALIGN_CENTER, alignment[0].getAlignment());
        }
    }

    @Test
    public void menuButtonOpensTheDrawerAndBackClosesItBeforeLeaving() throws Exception {
        Activity a = App.launch().get();

        a.findViewById(App.id("id", "menu")).performClick();
        // The drawer opens with an animation, so its state is read only after settling.
        App.settle(a);
        assertTrue(App.drawer(a).isDrawerOpen(GravityCompat.START));

        // The first back press only closes the open drawer and leaves the activity running; the
        // second, with the drawer closed, finishes it.
        a.onBackPressed();
        App.settle(a);
        assertFalse(App.drawer(a).isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sectionsShowTheirScreenSendAnEventAndCloseTheDrawer() throws Exception {
        // The spy replaces the app's tracker before launch, so any event sent through mTracker
        // from then on is recorded for verify.
        Tracker tracker = spy((Tracker) ReflectionHelpers.callInstanceMethod(App.app(), "getDefaultTracker"));
        ReflectionHelpers.setField(App.app(), "mTracker", tracker);
        Activity a = App.launch().get();

        // Each row gives the menu item id name, the expected fragment class name and the analytics
        // event action.
        String[][] sections = {
                {"nav_join", "JJRLightShowActivity", "Join the Light Show"},
                {"nav_demo", "JJRDemoActivity", "Demo"},
                {"nav_help", "JJRHelpFragment", "Help"},
                {"nav_info", "CUEInfoFragment", "Info"}};
        for (final String[] section : sections) {
            Fragment before = App.container(a);
            App.drawer(a).openDrawer(GravityCompat.START);
            App.settle(a);

            App.select(a, section[0]);

            // Every selection must put a new fragment, even Join when the light show is already on
            // screen.
            assertNotSame(before, App.container(a));
            assertEquals(App.cls(section[1]), App.container(a).getClass());
            // verify checks for exactly one matching call, so each section's event must be sent
            // once over the whole loop; &ec and &ea are the Analytics event category and action
            // keys.
            verify(tracker).send(argThat(hit -> "ui_action".equals(hit.get("&ec")) && section[2].equals(hit.get("&ea"))));
            assertFalse(App.drawer(a).isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void shareShowsWithAStoredUrlWhileAllowedAndSendsIt() throws Exception {
        Activity a = App.launch().get();
        MenuItem share = App.nav(a).getMenu().findItem(App.id("id", "nav_share"));
        // No URL is stored yet, so Share starts hidden.
        assertFalse(share.isVisible());

        App.prefs().edit().putString(App.string("kDEFAULT_APP_URL"), "https://example.com/app").commit();
        // Writing the preference does not update the menu by itself, so the check is called
        // directly.
        ReflectionHelpers.callInstanceMethod(a, "checkSharingAvailibility");
        assertTrue(share.isVisible());

        App.select(a, "nav_share");
        // Share must open a chooser that wraps a plain-text ACTION_SEND carrying the stored URL
        // and a subject built from the app name.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Download the " + App.string("lightshow_app_name") + " app!", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Turning sharing off hides the item even though the URL is still stored.
        App.prefs().edit().putBoolean(App.string("kDEFAULT_ALLOWSHARING"), false).commit();
        ReflectionHelpers.callInstanceMethod(a, "checkSharingAvailibility");
        assertFalse(share.isVisible());
    }

    @Test
    public void shareWithoutAStoredUrlStartsNothing() throws Exception {
        Activity a = App.launch().get();
        App.select(a, "nav_share");
        // Robolectric gives each test fresh preferences, so no URL exists here and selecting Share
        // must start no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resetLightShowPutsANewResetLightShowAndClosesTheDrawer() throws Exception {
        Activity a = App.launch().get();
        // Settle first so the startup fragment is in place before it is captured for comparison.
        App.settle(a);
        Fragment first = App.container(a);
        App.drawer(a).openDrawer(GravityCompat.START);
        App.settle(a);

        ReflectionHelpers.callInstanceMethod(a, "resetLightShow");
        App.settle(a);

        Fragment reset = App.container(a);
        assertNotSame(first, reset);
        assertEquals(App.cls("JJRLightShowActivity"), reset.getClass());
        // The replacement must be flagged through mStartedFromReset as started by a reset.
        assertTrue((Boolean) ReflectionHelpers.getField(reset, "mStartedFromReset"));
        assertFalse(App.drawer(a).isDrawerOpen(GravityCompat.START));
    }
}
