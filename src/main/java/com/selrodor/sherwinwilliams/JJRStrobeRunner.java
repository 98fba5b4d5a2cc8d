/*
 * Drives the camera flash as a torch from a Runnable shared as a single instance. When isStrobe is
 * set, run turns the torch on for delayOn ms and off for delayOff ms, repeating until requestStop
 * is set; otherwise it lights the torch once for duration ms. The control fields are volatile so
 * another thread can change them during a run. Camera failures are reported through errorMessage
 * rather than thrown.
 */
package com.selrodor.sherwinwilliams;

import android.hardware.Camera;

public class JJRStrobeRunner implements Runnable {
    private static JJRStrobeRunner instance;

    public volatile boolean isStrobe = false;
    public volatile int duration = 200;
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;
    public volatile double delayOn = 40;
    public volatile double delayOff = 40;
    public volatile String errorMessage = "";

    public static Camera cam;

    public static JJRStrobeRunner getInstance(Camera camera)
    {
        // The static camera is replaced on every call, even when the instance already exists, so
        // the next run drives the most recently passed camera.
        cam = camera;
        if (instance == null)
        {
            instance = new JJRStrobeRunner();
        }
        return instance;
    }

    @Override
    public void run() {
        requestStop = false;
        isRunning = true;

        // Two parameter sets are read once up front, so each toggle applies a prepared set instead
        // of querying the camera again.
        Camera.Parameters paramsOn = cam.getParameters();
        Camera.Parameters paramsOff = cam.getParameters();

        paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        if (isStrobe) {
            // An interrupt only cuts a sleep short; the loop runs until requestStop is set, which
            // a RuntimeException from the camera also does. A zero delay skips its phase, so
            // delayOn 40 with delayOff 0 keeps the torch on.
            while (!requestStop) {
                try {
                    if (delayOn > 0) {
                        cam.setParameters(paramsOn);
                        Thread.sleep(Math.round(delayOn));
                    }
                    if (delayOff > 0) {
                        cam.setParameters(paramsOff);
                        Thread.sleep(Math.round(delayOff));
                    }

                } catch (InterruptedException e) {
                } catch(RuntimeException e) {
                    requestStop = true;
                    errorMessage = "Error setting camera flash status. Your device may be unsupported.";
                }
            }
            // The loop always exits with the flags reset, and with the flash off unless the camera
            // refuses.
            try {
                cam.setParameters(paramsOff);
            } catch(RuntimeException e) {
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }
            isRunning = false;
            requestStop = false;
        } else {
            try {
                // With duration 0 or less the torch is never lit, but the flash is still set off
                // and isRunning cleared.
                if (duration > 0) {
                    cam.setParameters(paramsOn);
                    Thread.sleep(duration);
                }
            } catch (InterruptedException e) {
            } catch(RuntimeException e) {
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }
            try {
                cam.setParameters(paramsOff);
            } catch(RuntimeException e) {
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }
            isRunning = false;
        }
    }
}
