/*
 * Drives the camera flash from a worker thread, either as one timed flash or as a strobe. The
 * strobe repeats torch-on and torch-off phases until a stop is requested or the camera throws.
 * Callers share one instance and adjust its volatile fields from other threads. Any camera failure
 * leaves a message in errorMessage rather than throwing. Each run ends by setting the flash off
 * and clearing isRunning.
 */
package com.selrodor.genoa;

import android.hardware.Camera;

public class JJRStrobeRunner implements Runnable {

    /**
     * Static and replaced on every getInstance call, so the single runner always uses the camera
     * passed last.
     */
    public static Camera cam;

    public volatile boolean isStrobe = false;
    /**
     * Milliseconds the light stays on in single-flash mode; zero or less skips turning it on.
     */
    public volatile int duration = 200; // ms
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;
    /**
     * Strobe on and off times in milliseconds, rounded for sleep; a phase set to zero or less is
     * skipped.
     */
    public volatile double delayOn = 40;
    public volatile double delayOff = 40;
    public volatile String errorMessage = "";

    private static JJRStrobeRunner instance;

    /**
     * Returns the one shared runner, creating it on first use, after storing the given camera.
     */
    public static JJRStrobeRunner getInstance(Camera aCam){
        cam = aCam;
        if(instance == null){
            instance = new JJRStrobeRunner();
        }
        return instance;
    }


    @Override
    public void run() {
        requestStop = false;
        isRunning = true;

        // Two parameter sets are read from the same camera state and differ only in flash mode,
        // torch or off.
        Camera.Parameters pon = cam.getParameters();
        Camera.Parameters poff = cam.getParameters();

        pon.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        poff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        if(isStrobe) {

            // The strobe loop runs until another thread sets requestStop or a camera call throws;
            // an interrupt only cuts the current sleep short.
            while(!requestStop){

                try{
                    if(delayOn > 0){
                        cam.setParameters(pon);
                        // sleep for on time
                        Thread.sleep(Math.round(delayOn));
                    }

                    if(delayOff >0){
                        cam.setParameters(poff);
                        // sleep for off time
                        Thread.sleep(Math.round(delayOff));
                    }

                } catch (InterruptedException e){}

                    catch (RuntimeException re) {
                    // A camera failure ends the strobe; the message stays in errorMessage for the
                    // caller to read.
                    requestStop = true;
                    errorMessage = "Error setting camera flash status. Your device may be unsupported.";
                }

            }

            // The torch is turned off after the loop, and the flags are reset so the runner can
            // start again, even when the camera refuses.
            try {
                cam.setParameters(poff);
            } catch (RuntimeException re) {
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }
            isRunning = false;
            requestStop = false;

        } else {

            try{

                // With a non-positive duration the light is never turned on, but the off step
                // below still runs.
                if(duration > 0) {
                    // TURN ON THE CAMERA LIGHT for duration
                    cam.setParameters(pon);
                    Thread.sleep(duration);
                }

            } catch (InterruptedException e ) {
            } catch (RuntimeException re){
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }

            // TURN CAMERA LIGHT OFF
            try {
                cam.setParameters(poff);
            } catch (RuntimeException re) {
                errorMessage = "Error setting camera flash status. Your device may be unsupported.";
            }
            isRunning = false;
        }

    }


}
