/*
 * Hosts the app's single content container and the navigation drawer that swaps fragments into it.
 * Creation hides the action bars and sets up the menu button that toggles the drawer. It also
 * styles the drawer items, sets the share item's visibility from preferences and shows the light
 * show fragment first. Each navigation choice tints the menu button, sends an analytics event,
 * replaces the container's fragment and closes the drawer 50 ms later. The share choice sends the
 * stored app URL instead. Permission results are passed on to whichever fragment is in the
 * container.
 */
package com.selrodor.genoa;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Houses the top-level menu functions for the app and delegates to its child fragments.
 */
public class JJRMenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Name of the preferences file that this activity and the help fragment both open to read
     * campaign settings.
     */
    public static final String PREFS_FILE_NAME = "com.qraider.Shirley";
    private DrawerLayout mDrawerLayout;
    private Tracker mTracker;
    private ImageButton mMenu;
    /**
     * Holds the drawer-close task posted by the latest navigation or reset; each new one replaces
     * the reference.
     */
    private Runnable mPendingRunnable;
    private String mAppURL;
    /**
     * Refreshed from the drawer's real state on every menu button click, so it reflects the drawer
     * only at that moment.
     */
    boolean misOpen;
    private static ImageLoader mImageLoader = ImageLoader.getInstance();
    public boolean mDidSelectSection = false;

    public boolean isDidSelectSection() {
        return mDidSelectSection;
    }
    public void setDidSelectSection(boolean didSelectSection) {
        mDidSelectSection = didSelectSection;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both the framework and the support action bar are checked and hidden, since either may
        // be null depending on the theme.
        if(getActionBar() != null) {getActionBar().hide(); }
        if(getSupportActionBar() != null) {getSupportActionBar().hide();}

        setContentView(R.layout.jjractivity_menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mMenu = (ImageButton) findViewById(R.id.menu);

        mMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){
                misOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
                if(misOpen)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);

                else
                    mDrawerLayout.openDrawer(Gravity.LEFT);
            }

        });

        // The Secondary tint is the default; only the info section switches the menu button to
        // white.
        mMenu.setColorFilter(getResources().getColor(R.color.Secondary));

        // Google analytics
        JJRApplication application = (JJRApplication) getApplication();
        // This tracker sends one event for each drawer selection in onNavigationItemSelected.
        mTracker = application.getDefaultTracker();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //image header
        ImageView img = ((ImageView)navigationView.getHeaderView(0).findViewById(R.id.imageView));

        mImageLoader.displayImage("drawable://" + R.drawable.imageloader, img);
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        //add variable font to drawer menu items
        Menu m = navigationView.getMenu();
        // Every top-level item and each of its submenu items get the custom font, but only the
        // top-level items are centred.
        for (int i=0;i<m.size();i++) {
            MenuItem mi = m.getItem(i);

            //for main items
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu!=null && subMenu.size() >0 ) {
                for (int j=0; j <subMenu.size();j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);

                    applyFontToMenuItem(subMenuItem);
                }
            }

            //the method we have created in activity
            applyFontToMenuItem(mi);
            centerTextInMenuItem(mi);
        }

        // Sets the share item's first visibility and also loads mAppURL, which the share action
        // needs.
        displayShareMenuItem(m,prefs);

        FragmentManager fragmentManager = getFragmentManager();
        // The light show is the starting screen; replace leaves a single fragment in the
        // container.
        Fragment fragment = new JJRLightShowActivity();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

    }

    /**
     * Re-reads the preferences and updates the share item and the stored URL; public so other code
     * can call it after the sharing settings change.
     */
    public void checkSharingAvailibility(){

        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu m = navigationView.getMenu();

        displayShareMenuItem(m,prefs);
    }

    /**
     * Share is shown only when sharing is allowed (true when the key is unset) and an app URL is
     * stored; for example, no allow key with a URL stored shows it, while allow set to false hides
     * it.
     */
    private void displayShareMenuItem(Menu m, SharedPreferences prefs){
        //turn on or off sharing capabilities
        boolean allowsharing = prefs.getBoolean(getString(R.string.kDEFAULT_ALLOWSHARING),true);

        mAppURL = prefs.getString(getString(R.string.kDEFAULT_APP_URL),null);

        if(allowsharing && (mAppURL != null)) {
            MenuItem share = m.findItem(R.id.nav_share);
            if(share != null) {
                share.setVisible(true);
            }

        } else {
            MenuItem share = m.findItem(R.id.nav_share);
            if(share != null) {
                share.setVisible(false);
            }
        }
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // A new Typeface is created from assets on each call, that is once per menu item styled.
        Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.custom_font));
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span covers the whole title, and the inclusive flags extend it over text inserted at
        // either end.
        mNewTitle.setSpan(new JJRCustomTypefaceSpan("", font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    private void centerTextInMenuItem(MenuItem mi){
        SpannableString s = new SpannableString(mi.getTitle());
        // The alignment span is laid over the title as it stands after the font was applied,
        // centring the whole item text.
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);
        mi.setTitle(s);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it reach the default
        // handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jjrmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // resets the light show fragment and closes the drawer
    public void resetLightShow() {
        FragmentManager fragmentManager = getFragmentManager();
        mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
        JJRLightShowActivity fragment = new JJRLightShowActivity();
        // The new light show fragment is marked as started from a reset before it goes into the
        // container.
        fragment.setStartedFromReset(true);

        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        Handler handler = new Handler();
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        };
        // The drawer closes 50 ms after the transaction is committed rather than in the same step.
        handler.postDelayed(mPendingRunnable, 50);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager fragmentManager = getFragmentManager();

        // Each section branch sets the button tint, logs a named ui_action event and hands the new
        // fragment to moveToFragment.
        if (id == R.id.nav_join) {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRLightShowActivity();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Join the Light Show").build());
            moveToFragment(fragmentManager, fragment);


        } else if (id == R.id.nav_demo) {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRDemoActivity();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Demo").build());
            moveToFragment(fragmentManager, fragment);

        } else if (id == R.id.nav_help) {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRHelpFragment();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Help").build());
            moveToFragment(fragmentManager, fragment);

        } else if (id == R.id.nav_info) {
            mMenu.setColorFilter(getResources().getColor(R.color.white));
            Fragment fragment = new CUEInfoFragment();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Info").build());
            moveToFragment(fragmentManager, fragment);

        } else {
            // Any id not matched above, the share item included, is handled as sharing.
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Share").build());
            // The Share event is sent even when no URL is stored; in that case no chooser opens.
            if(mAppURL != null) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download the " + getString(R.string.lightshow_app_name) + " app!");
                i.putExtra(android.content.Intent.EXTRA_TEXT, mAppURL);
                startActivity(Intent.createChooser(i, "Share URL"));
            }
        }

        // Returning true marks the tapped item as the selected one.
        return true;
    }

    /**
     * Replaces the container's fragment without adding to the back stack, then posts the drawer
     * close 50 ms later on the main thread's handler.
     */
    private void moveToFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        Handler handler = new Handler();
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        };
        handler.postDelayed(mPendingRunnable, 50);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grants) {

        super.onRequestPermissionsResult(requestCode, permissions, grants);
        // The result is forwarded to the fragment in the container, and only on API 23 and above,
        // where runtime permissions exist.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);

        if (fragment != null) {
            Log.i("qraiderpermissions", "oRPRmenu1: " + requestCode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("qraiderpermissions", "oRPRmenu2: " + requestCode);
                // We're now on the fragment level
                fragment.onRequestPermissionsResult(requestCode, permissions, grants);
            }
        } else {
            Log.i("qraiderpermissions","fragnull");
        }
    }
}
