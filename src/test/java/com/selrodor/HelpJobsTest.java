/*
 * Checks the Help screen, opened from the drawer, against values stored in the app's preferences
 * before launch. Text views fall back to the app's string resources, and the automatic photography
 * switch is tied to the camera and storage permissions and a stored flag. Views and preference
 * keys are found by resource name through App.
 */
package com.selrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Help screen, opened from the drawer: campaign texts and the automatic photography switch. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    private ActivityController<Activity> controller;

    private Activity openHelp() throws Exception {
        controller = App.launch();
        App.select(controller.get(), "nav_help");
        return controller.get();
    }

    private static String text(Activity a, String view) {
        return ((TextView) a.findViewById(App.id("id", view))).getText().toString();
    }

    private static Switch photoSwitch(Activity a) {
        return (Switch) a.findViewById(App.id("id", "help_automaticPhotographySwitch"));
    }

    private static boolean photosEnabled() {
        // The key is the string resource kDEFAULT_TAKEPHOTOSENABLED, and an unset flag reads as
        // false.
        return App.prefs().getBoolean(App.string("kDEFAULT_TAKEPHOTOSENABLED"), false);
    }

    @Test
    public void textsFallBackToTheAppsOwnWhenNoneIsStored() throws Exception {
        // a "when" text counts only together with its bold part
        App.prefs().edit().putString(App.string("kDEFAULT_WHEN"), "Tonight").commit();
        Activity a = openHelp();

        assertEquals(App.string("kHelpTitle1"), text(a, "help_title1"));
        assertEquals(App.string("kHelpBody1"), text(a, "help_body1"));
        assertEquals(App.string("kHelpBody2"), text(a, "help_body2"));
        assertEquals(App.string("kHelpSwitchBody1"), text(a, "help_automaticPhotographyTV"));
        assertEquals(App.string("kHelpSwitchTitle1"), text(a, "help_title3"));
    }

    @Test
    public void textsShowTheStoredCampaignTexts() throws Exception {
        // No title override is stored, so only the three overridden views are checked.
        App.prefs().edit()
                .putString(App.string("kDEFAULT_WHATISTEXT"), "A show of phones")
                .putString(App.string("kDEFAULT_WHEN"), "Tonight")
                .putString(App.string("kDEFAULT_WHENBOLD"), "8 pm")
                .putString(App.string("kDEFAULT_PHOTOAUTOLABEL"), "Snap the show").commit();
        Activity a = openHelp();

        assertEquals("A show of phones", text(a, "help_body1"));
        // help_body2 shows the plain when text alone, and the bold part is not in its text.
        assertEquals("Tonight", text(a, "help_body2"));
        assertEquals("Snap the show", text(a, "help_automaticPhotographyTV"));
    }

    @Test
    public void switchOnWithoutPermissionsOffersTheSettings() throws Exception {
        Activity a = openHelp();

        // Neither camera nor storage permission is held. The flag is stored true at once, and a
        // dialog offers the settings.
        photoSwitch(a).setChecked(true);
        assertTrue(photosEnabled());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go to settings?", shadowOf(dialog).getTitle());
        // The negative button declines, so the switch goes back off and the stored flag is
        // cleared.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pending main-looper work runs so the click's effects are done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photoSwitch(a).isChecked());
        assertFalse(photosEnabled());

        photoSwitch(a).setChecked(true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package URI built from the app's own package name.
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
    }

    @Test
    public void onResumeTheSwitchIsOnOnlyWithBothPermissionsAndTheStoredFlag() throws Exception {
        // With both permissions and the flag stored, the switch shows on.
        shadowOf(App.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.prefs().edit().putBoolean(App.string("kDEFAULT_TAKEPHOTOSENABLED"), true).commit();
        Activity a = openHelp();
        assertTrue(photoSwitch(a).isChecked());

        shadowOf(App.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming re-runs the check. With storage denied the switch turns off and the
        // flag is cleared as well.
        controller.pause().resume();
        assertFalse(photoSwitch(a).isChecked());
        assertFalse(photosEnabled());

        shadowOf(App.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is back but the flag was cleared, so the switch stays off, which shows
        // that both are needed.
        controller.pause().resume();
        assertFalse(photoSwitch(a).isChecked());

        // With both permissions held, turning the switch on stores the flag and shows no dialog.
        photoSwitch(a).setChecked(true);
        assertTrue(photosEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
