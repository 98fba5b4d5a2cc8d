/*
 * Hosts a navigation drawer whose items swap fragments into R.id.container, send a ui_action
 * analytics event for each choice and tint the menu button. onCreate hides both action bars and
 * styles the drawer items with a custom font and centering. It also shows or hides the share item
 * from stored preferences and loads the light-show fragment first. The share item's visibility and
 * the URL it sends both come from displayShareMenuItem, which runs again whenever
 * checkSharingAvailibility is called. After each fragment swap a posted runnable closes the drawer
 * 50 ms later, and permission results reaching the activity are forwarded to whichever fragment is
 * in the container.
 */
package com.selrodor.sherwinwilliams;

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

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class JJRMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * JJRHelpFragment reads the same file, so changing this name loses stored settings.
     */
    public static final String PREFS_FILE_NAME = "com.qraider.Shirley";
    /**
     * Set by displayShareMenuItem from the stored app URL and read by the share branch of
     * onNavigationItemSelected; null both hides the share item and stops sharing.
     */
    private String mAppURL;

    //#####################################################################################
    public boolean mDidSelectSection = false;

    public boolean isDidSelectSection() {
        return mDidSelectSection;
    }

    public void setDidSelectSection(boolean didSelectSection) {
        this.mDidSelectSection = didSelectSection;
    }
    //#####################################################################################

    boolean misOpen;
    /**
     * Button that toggles the drawer; its tint is white while the info section is chosen and
     * Secondary otherwise.
     */
    private ImageButton mMenu;

    private DrawerLayout mDrawerLayout;

    private Tracker mTracker;
    /**
     * Holds the latest drawer-closing runnable; each fragment switch replaces it with a new one.
     */
    private Runnable mPendingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //hide actionbar
        if (getActionBar() != null)
        {
            // Both the framework and the support action bar are checked because either getter can
            // return null, depending on the theme; both are hidden before setContentView.
            getActionBar().hide();
        }
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.jjractivity_menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenu = (ImageButton) findViewById(R.id.menu);
        mMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Drawer state is read on every click rather than tracked, so a drawer opened or
                // closed by swiping still toggles correctly.
                misOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
                if (misOpen)
                {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                else
                {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        mMenu.setColorFilter(getResources().getColor(R.color.Secondary));

        // Obtain the shared Tracker instance
        JJRApplication application = (JJRApplication) getApplication();
        // The tracker comes from JJRApplication and is reused for every analytics event sent in
        // onNavigationItemSelected.
        mTracker = application.getDefaultTracker();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Find view that will be used to load the image
        ImageView img = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);
        // Load the header image from the app's drawables
        mImageLoader.displayImage("drawable://" + R.drawable.imageloader, img);
        // Same preferences file that JJRHelpFragment reads.
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        Menu menu = navigationView.getMenu();
        // Each top-level item gets the font and centering, while items in its submenu get only the
        // font. centerTextInMenuItem builds its SpannableString from the already-styled title, and
        // a SpannableString made from spanned text keeps those spans, so the font span survives.
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if(subMenu != null && subMenu.size() > 0)
            {
                for(int j = 0; j < subMenu.size(); j++)
                {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(menuItem);
            centerTextInMenuItem(menuItem);
        }

        // Sets the share item's visibility and caches mAppURL for the share action.
        displayShareMenuItem(menu, prefs);
        FragmentManager fragmentManager = getFragmentManager();
        // JJRLightShowActivity is the first section shown; replace swaps out anything already in
        // the container.
        Fragment fragment = new JJRLightShowActivity();

        // Replace whatever is in the container view with this fragment and commit the transaction
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Re-reads the preferences and re-applies the share item's visibility; it looks up the
     * navigation view again, so it needs setContentView in onCreate to have run.
     */
    public void checkSharingAvailibility()
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        displayShareMenuItem(menu, prefs);
    }

    private void displayShareMenuItem(Menu menu, SharedPreferences prefs)
    {
        // Sharing defaults to allowed but the URL defaults to null, so the item shows only when a
        // URL is stored and sharing is not turned off. For example, allowsharing missing plus a
        // stored URL shows it, while allowsharing true with no URL hides it.
        boolean allowsharing = prefs.getBoolean(getString(R.string.kDEFAULT_ALLOWSHARING), true);
        mAppURL = prefs.getString(getString(R.string.kDEFAULT_APP_URL), null);

        if(allowsharing && mAppURL != null)
        {
            MenuItem share = menu.findItem(R.id.nav_share);
            // findItem returns null when the menu has no nav_share item, in which case nothing
            // changes.
            if(share != null)
            {
                share.setVisible(true);
            }
        }
        else
        {
            MenuItem share = menu.findItem(R.id.nav_share);
            if(share != null)
            {
                share.setVisible(false);
            }
        }
    }

    private void applyFontToMenuItem(MenuItem menuItem)
    {
        // The typeface is loaded from the asset path in R.string.custom_font on each call, so once
        // per menu item.
        Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.custom_font));
        SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        // The span covers the whole title, from 0 to its length; the empty string is the family
        // name passed to JJRCustomTypefaceSpan.
        mNewTitle.setSpan(new JJRCustomTypefaceSpan("", font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    private void centerTextInMenuItem(MenuItem menuItem)
    {
        SpannableString alignedTitle = new SpannableString(menuItem.getTitle());
        // Center alignment spans the full title with no span flags, and the new SpannableString
        // keeps the spans the title already had.
        alignedTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, alignedTitle.length(), 0);
        menuItem.setTitle(alignedTitle);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the default back handling runs only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jjrmenu, menu);
        // Returning true makes the inflated jjrmenu options menu show wherever an action bar is
        // present.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // No options item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Universal Image Loader singleton, fetched once for the class; displayImage in onCreate needs
     * it to have been initialised with a configuration beforehand.
     */
    private static ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Reloads the light-show section with setStartedFromReset(true) and closes the drawer as
     * moveToFragment does, but sends no analytics event; the menu tint returns to Secondary.
     */
    public void resetLightShow()
    {
        FragmentManager fragmentManager = getFragmentManager();
        mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
        JJRLightShowActivity fragment = new JJRLightShowActivity();
        fragment.setStartedFromReset(true);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        // The handler binds to the calling thread's looper, here the main thread, so the drawer is
        // closed on the UI thread.
        Handler handler = new Handler();
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        };

        //Small delay
        handler.postDelayed(mPendingRunnable, 50);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Any id other than join, demo, help and info falls into the final branch and is treated
        // as share.
        int id = item.getItemId();
        FragmentManager fragmentManager = getFragmentManager();

        if (id == R.id.nav_join)
        {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRLightShowActivity();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Join the Light Show").build());
            moveToFragment(fragmentManager,fragment);
        }
        else if (id == R.id.nav_demo)
        {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRDemoActivity();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Demo").build());
            moveToFragment(fragmentManager, fragment);
        }
        else if (id == R.id.nav_help)
        {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            Fragment fragment = new JJRHelpFragment();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Help").build());
            moveToFragment(fragmentManager, fragment);
        }
        else if (id == R.id.nav_info)
        {
            // Only the info section sets the menu button white; every other branch uses Secondary.
            mMenu.setColorFilter(getResources().getColor(R.color.white));
            Fragment fragment = new CUEInfoFragment();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Info").build());
            moveToFragment(fragmentManager, fragment);
        }
        else
        {
            mMenu.setColorFilter(getResources().getColor(R.color.Secondary));
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("Share").build());
            // The Share event has already been sent even when no URL is stored and nothing is
            // shared.
            if(mAppURL != null)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the " + getString(R.string.lightshow_app_name) + " app!");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mAppURL);
                // A chooser lets the user pick the app that receives the plain-text URL, with a
                // subject built from lightshow_app_name.
                startActivity(Intent.createChooser(shareIntent, "Share URL"));
            }
        }
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    private void moveToFragment(FragmentManager fragmentManager, Fragment fragment)
    {
        // commit schedules the transaction instead of running it at once; the drawer is closed 50
        // ms later by the runnable posted below.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        Handler handler = new Handler();
        mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        };

        //Small delay
        handler.postDelayed(mPendingRunnable, 50);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grants)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grants);
        // The fragment currently in the container receives the result; with an empty container the
        // result is only logged.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if(fragment != null)
        {
            Log.i("qraiderpermissions","oRPRmenu1: " + requestCode);
            // The framework Fragment gained onRequestPermissionsResult in API 23, so results are
            // forwarded only on M and later.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Log.i("qraiderpermissions", "oRPRmenu2: "+ requestCode);
                fragment.onRequestPermissionsResult(requestCode, permissions, grants);
            }

        }else   Log.i("qraiderpermissions","fragnull");
    }

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
