/*
 * Strobes the torch while the screen is in the resumed state. onCreate requests the camera
 * permission through the activity when it is missing. onResume, if permission is held, or a
 * granted answer calls startStrobe, which opens the camera and runs the shared JJRStrobeRunner on
 * its own thread. onPause asks the runner to stop, waits for the thread and releases the camera.
 * The three fields are set together in startStrobe and cleared together in onPause through
 * mCamera.
 */
package com.selrodor.sherwinwilliams;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Demo screen: strobes the torch through JJRStrobeRunner while the screen is shown. The camera
 * permission is asked through the activity, which hands the answer on to this fragment.
 */
public class JJRDemoActivity extends Fragment
{
    /**
     * This matches the answer to this request in onRequestPermissionsResult, and any other request
     * code is ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * A non-null value means a strobe thread was started on this camera and not yet stopped, and
     * both startStrobe and onPause test it.
     */
    private Camera mCamera;
    private JJRStrobeRunner mRunner;
    private Thread mStrobeThread;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the permission is already held nothing is asked, and onResume, which follows
        // onCreate, starts the strobe.
        if (!hasCamera())
        {
            // Asked on the activity, so the answer comes to the activity's
            // onRequestPermissionsResult, which must forward it here.
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.jjrdemo_fragment, container, false);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume checks the permission again, so one granted in settings while away takes
        // effect on return.
        if (hasCamera())
        {
            startStrobe();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants)
    {
        // A denial, or an empty grants array from a cancelled request, starts nothing, and the
        // screen stays dark until a later resume finds the permission.
        if (requestCode == REQUEST_CAMERA && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED)
        {
            startStrobe();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause()
    {
        super.onPause();
        // Nothing was started on this visit, for example because the permission was denied, so
        // there is no thread or camera to stop.
        if (mCamera == null)
        {
            return;
        }
        // The runner clears requestStop when it starts, so it is asked again until its thread has
        // ended. The runner turns the torch off last.
        while (mStrobeThread.isAlive())
        {
            mRunner.requestStop = true;
            try
            {
                // The wait is limited to 100 ms, so the loop sets requestStop again if the runner
                // cleared it after the last set. An interrupt just starts another round.
                mStrobeThread.join(100);
            }
            catch (InterruptedException e)
            {
            }
        }
        // The camera is released only once the thread has ended, so the runner cannot reach a
        // released camera. Clearing mCamera lets the next resume open it again.
        mCamera.release();
        mCamera = null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean hasCamera()
    {
        // checkSelfPermission reflects the current grant, so a permission revoked while paused is
        // seen on the next call.
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void startStrobe()
    {
        // A granted answer and the next onResume can both get here: the strobe runs once.
        if (mCamera != null)
        {
            return;
        }
        mCamera = Camera.open();
        // isStrobe true asks the runner for alternating on-off phases, not a single pulse.
        mRunner = JJRStrobeRunner.getInstance(mCamera);
        mRunner.isStrobe = true;
        mStrobeThread = new Thread(mRunner);
        mStrobeThread.start();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
