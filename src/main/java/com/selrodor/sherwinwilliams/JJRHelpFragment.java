/*
 * Builds the help screen by filling its title and body views from stored preferences, with bundled
 * strings as fallbacks, and styling them with three bundled fonts. A switch stores whether
 * automatic photography is enabled. Switching it on writes the flag first. If camera or storage
 * permission is missing, a dialog then either opens the app's system settings or unchecks the
 * switch. onResume re-syncs the switch from the two permissions and the stored flag, through the
 * autophotoswitch field that onCreateView sets, so it relies on the view having been created.
 */
package com.selrodor.sherwinwilliams;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class JJRHelpFragment extends Fragment
{
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    Switch autophotoswitch;
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.jjrhelp_fragment, container, false);

        // Loaded from the app's assets each time the view is created; reg styles the bodies, bold
        // the titles and italic the switch label.
        Typeface reg =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltregular.otf");
        Typeface bold =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltbold.otf");
        Typeface italic =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltregularitalic.otf");

        final JJRAutoResizeTextView title = (JJRAutoResizeTextView) v.findViewById(R.id.help_pagetitle);
        JJRAutoResizeTextView title1 = (JJRAutoResizeTextView) v.findViewById(R.id.help_title1);
        JJRAutoResizeTextView title2 = (JJRAutoResizeTextView) v.findViewById(R.id.help_title2);
        final JJRAutoResizeTextView title3 = (JJRAutoResizeTextView) v.findViewById(R.id.help_title3);
        JJRAutoResizeTextView body1 = (JJRAutoResizeTextView) v.findViewById(R.id.help_body1);
        JJRAutoResizeTextView body2 = (JJRAutoResizeTextView) v.findViewById(R.id.help_body2);
        final JJRAutoResizeTextView photoAutoTV = (JJRAutoResizeTextView) v.findViewById(R.id.help_automaticPhotographyTV);

        // The same settings file as JJRMenuActivity, because both classes read the same keys.
        final SharedPreferences prefs = getActivity().getSharedPreferences(JJRMenuActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);

        // Only the typeface is set on title and title2; their text is left as the layout defines
        // it.
        title.setTypeface(bold);

        title1.setText(getString(R.string.kHelpTitle1));
        title1.setTypeface(bold);

        title2.setTypeface(bold);

        // Reads the same kDEFAULT_PHOTOAUTOLABEL key as photoAutoTV below but falls back to a
        // different string, kHelpSwitchTitle1. With no stored label the heading and the switch
        // label differ, while a stored label makes both show the same text.
        title3.setText(prefs.getString(getString(R.string.kDEFAULT_PHOTOAUTOLABEL), getString(R.string.kHelpSwitchTitle1)));
        title3.setTypeface(bold);

        // A null default separates an absent key from a stored value, so any stored text replaces
        // the bundled kHelpBody1.
        String body1text = prefs.getString(getString(R.string.kDEFAULT_WHATISTEXT), null);
        if(body1text != null)
        {
            body1.setText(body1text);
        }
        else
        {
            body1.setText(getString(R.string.kHelpBody1));
        }
        body1.setTypeface(reg );
        String body2text = prefs.getString(getString(R.string.kDEFAULT_WHEN), null);
        String body2boldtext = prefs.getString(getString(R.string.kDEFAULT_WHENBOLD), null);
        // The stored text is used only when both the when and when-bold keys exist; for example,
        // with kDEFAULT_WHEN stored but kDEFAULT_WHENBOLD absent, body2 shows the bundled
        // kHelpBody2 instead.
        if(body2text != null && body2boldtext != null)
        {
            body2.setText(body2text);
        }
        else
        {
            body2.setText(getString(R.string.kHelpBody2));
        }
        body2.setTypeface(reg);
        // The switch label shows the stored label too, in italic, or its own bundled text.
        String photoAutoLabel = prefs.getString(getString(R.string.kDEFAULT_PHOTOAUTOLABEL), null);
        if(photoAutoLabel != null)
        {
            photoAutoTV.setText(photoAutoLabel);
        }
        else
        {
            photoAutoTV.setText(getResources().getString(R.string.kHelpSwitchBody1));
        }
        photoAutoTV.setTypeface(italic);

        final Switch photoswitch  = (Switch) v.findViewById(R.id.help_automaticPhotographySwitch);
        // Kept in a field so onResume can re-sync this same switch, for example after the user
        // returns from the settings screen.
        autophotoswitch = photoswitch;
        photoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    // The flag is saved as true before permissions are checked, so it stays true
                    // while the dialog is shown; Cancel, or onResume finding a permission still
                    // missing, unchecks the switch and so writes it back to false.
                    prefs.edit().putBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED), true).apply();
                    // have camera and storage permissions?...
                    if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // getActivity() returns null once the fragment is detached, and both the
                        // dialog and its settings intent need the activity.
                        if(isAdded()) // just safety
                        {
                            // The ContextThemeWrapper gives the dialog the Holo no-action-bar
                            // dialog theme whatever the activity's own theme is.
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar))
                                    .setTitle("Go to settings?")
                                    .setMessage("In order to enable automatic photography, you must first grant Storage, Camerca, and Microphone permissions in Settings.")
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Unchecking fires this same listener with isChecked
                                            // false, which stores false in the else branch.
                                            photoswitch.setChecked(false);
                                        }
                                    })
                                    .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Opens this app's details page in system settings,
                                                    // where the user can grant the permissions; the
                                                    // package URI selects the app.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                    intent.setData(uri);
                                                    // No result is read back here; when the user
                                                    // returns, onResume re-checks both permissions and
                                                    // the stored flag.
                                                    startActivityForResult(intent, 0);
                                                }
                                            })
                                    .show();
                        }
                    }
                }
                else
                {
                    prefs.edit().putBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED), false).apply();
                }
            }
        });

        // Below API 21 the switch and both its labels are hidden and the switch is disabled;
        // INVISIBLE rather than GONE keeps their layout space, and the stored flag is left
        // unchanged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            photoswitch.setEnabled(false);
            photoswitch.setVisibility(View.INVISIBLE);
            photoAutoTV.setVisibility(View.INVISIBLE);
            title3.setVisibility(View.INVISIBLE);
        }

        return v;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume()
    {
        super.onResume();

        // isAdded guards the getActivity calls below, which need an attached activity.
        if(isAdded())
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(JJRMenuActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);

            // The switch shows on only when both permissions are granted and the stored flag is
            // true; the flag defaults to false when never written.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && prefs.getBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED), false))
            {
                autophotoswitch.setChecked(true);
            }
            else
            {
                // setChecked notifies the listener only when the state actually changes; when it
                // does, the listener writes false to the flag, so a missing permission also clears
                // the stored setting.
                autophotoswitch.setChecked(false);
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
