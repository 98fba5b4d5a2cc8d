/*
 * Builds the help screen, whose texts come from stored campaign preferences with resource strings
 * as fallback. The screen also has a switch for automatic photography. Turning the switch on
 * stores the choice in the shared preferences file. If the camera or storage permission is
 * missing, a dialog offers to open the app's system settings. Each resume sets the switch again
 * from the permissions and the stored flag, and the listener also fires from those programmatic
 * changes. Below API 21 the switch and its labels are hidden.
 */
package com.selrodor.genoa;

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

public class JJRHelpFragment extends Fragment {

    // keep a reference to the autophoto switch in order to set its value on onResume()
    Switch autophotoswitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.jjrhelp_fragment, container, false);

        // The three faces are loaded from assets each time the view is created: bold for titles,
        // regular for the two bodies and italic for the switch label.
        Typeface reg = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltregular.otf");
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltbold.otf");
        Typeface italic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaaltregularitalic.otf");

        // get references to all the TextViews
        JJRAutoResizeTextView title = (JJRAutoResizeTextView)v.findViewById(R.id.help_pagetitle);
        JJRAutoResizeTextView title1 = (JJRAutoResizeTextView)v.findViewById(R.id.help_title1);
        JJRAutoResizeTextView title2 = (JJRAutoResizeTextView)v.findViewById(R.id.help_title2);
        JJRAutoResizeTextView title3 = (JJRAutoResizeTextView)v.findViewById(R.id.help_title3);
        JJRAutoResizeTextView body1 = (JJRAutoResizeTextView)v.findViewById(R.id.help_body1);
        JJRAutoResizeTextView body2 = (JJRAutoResizeTextView)v.findViewById(R.id.help_body2);
        final JJRAutoResizeTextView photoAutoTV = (JJRAutoResizeTextView)v.findViewById(R.id.help_automaticPhotographyTV);

        // get string preferences for this campaign to determine if we are showing webtext for these titles instead of the strings
        // defined in the resource file
        final SharedPreferences prefs = getActivity().getSharedPreferences(JJRMenuActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);

        title.setTypeface(bold);

        // The first title always comes from resources, and the second keeps the text set in the
        // layout; only their typefaces change.
        title1.setText(getString(R.string.kHelpTitle1));
        title1.setTypeface(bold);
        title2.setTypeface(bold);

        // set up title header label to custom message if we have one
        title3.setText(prefs.getString(getString(R.string.kDEFAULT_PHOTOAUTOLABEL), getString(R.string.kHelpSwitchTitle1)));
        title3.setTypeface(bold);

        // set up body
        String body1text = prefs.getString(getString(R.string.kDEFAULT_WHATISTEXT),null);
        // A stored value replaces the resource text only when the key exists in the preferences
        // file.
        if(body1text != null){
            body1.setText(body1text);
        } else {
            body1.setText(getString(R.string.kHelpBody1));
        }
        body1.setTypeface(reg);

        String body2text = prefs.getString(getString(R.string.kDEFAULT_WHEN),null);
        String body2boldtext = prefs.getString(getString(R.string.kDEFAULT_WHENBOLD),null);
        // Custom text needs both the "when" and "when bold" keys, but only the plain value is
        // shown; the bold value only decides between stored and resource text.
        if(body2text != null && body2boldtext != null){
            body2.setText(body2text);
        } else {
            body2.setText(getString(R.string.kHelpBody2));
        }
        body2.setTypeface(reg);

        // The same key also sets the header above, so one stored label fills both views, while
        // their resource fallbacks differ.
        String photoAutoLabel = prefs.getString(getString(R.string.kDEFAULT_PHOTOAUTOLABEL),null);
        if(photoAutoLabel != null){
            photoAutoTV.setText(photoAutoLabel);
        } else {
            photoAutoTV.setText(getResources().getString(R.string.kHelpSwitchBody1));
        }
        photoAutoTV.setTypeface(italic);

        // configure the autophotography switch
        final Switch photoswitch = (Switch) v.findViewById(R.id.help_automaticPhotographySwitch);
        autophotoswitch = photoswitch; // keep a class variable in order to set the switch precisely on onResume()
        // The listener runs for user taps and also for the setChecked calls in onResume and in the
        // Cancel button, whenever the state actually changes.
        photoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The flag is written before the permission check, so it stays true while the
                    // dialog is open, until Cancel unchecks the switch.
                    prefs.edit().putBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED), true).apply();

                    // check if we don't have the permissions, and only alert if we don't
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // non-device-specific android dialog
                        if(isAdded()) {

                            // Wrapping the activity in a Holo dialog theme gives this dialog that
                            // look whatever the activity's own theme is.
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar))
                                    .setTitle("Go to settings?")
                                    .setMessage("In order to enable automatic photography, you must first grant Storage, Camerca, and Microphone permissions in Settings.")
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unchecking fires the listener again, which writes
                                            // false back to the preference.
                                            photoswitch.setChecked(false);
                                        }
                                    })
                                    .setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens this package's details page in system
                                            // settings; nothing here reads the result, and
                                            // onResume sets the switch again on return.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 0);
                                        }
                                    }).show();
                        }
                    }
                } else {
                    prefs.edit().putBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED), false).apply();

                }

            }
        });


        // check the system OS, and disable the switch if we're below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // INVISIBLE keeps the space these views take in the layout, so the rest of the help
            // screen does not shift.
            photoswitch.setEnabled(false);
            photoswitch.setVisibility(View.INVISIBLE);
            photoAutoTV.setVisibility(View.INVISIBLE);
            title3.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity and getString need the fragment to be attached, hence the guard.
        if(isAdded()) {

            final SharedPreferences prefs = getActivity().getSharedPreferences(JJRMenuActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);

            // The switch is checked only when both permissions are granted and the stored flag is
            // true; for example, permissions granted with the flag unset gives an unchecked
            // switch.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    prefs.getBoolean(getString(R.string.kDEFAULT_TAKEPHOTOSENABLED),false)) {
                autophotoswitch.setChecked(true);
            } else {
                // If this changes the state, the listener writes false, so revoking a permission
                // in settings also clears the stored flag on return.
                autophotoswitch.setChecked(false);
            }
        }

    }
}
