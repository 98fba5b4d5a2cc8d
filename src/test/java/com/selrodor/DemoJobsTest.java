/*
 * Checks the Demo screen's torch strobe end to end through the launched app, and JJRStrobeRunner's
 * own behaviour when driven directly. The runner class, its static fields and its state fields are
 * reached by reflection, by name. Flash modes are sampled from the camera while the runner thread
 * works. Each test starts with the runner's static state cleared.
 */
package com.selrodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Demo screen's torch strobe, and JJRStrobeRunner's own rules, on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class)
public class DemoJobsTest {

    /**
     * A running strobe alternates between exactly these two modes and shows no other.
     */
    private static final Set<String> TORCH_AND_OFF = Set.of("torch", "off");

    private Class<?> runnerClass;

    @Before
    public void forgetTheLastRunnerAndCamera() throws Exception {
        // JJRStrobeRunner keeps its runner and camera in static fields that outlive a test, so
        // they are cleared first. Without that, one test's runner and camera would carry into the
        // next.
        runnerClass = App.cls("JJRStrobeRunner");
        ReflectionHelpers.setStaticField(runnerClass, "instance", null);
        ReflectionHelpers.setStaticField(runnerClass, "cam", null);
    }

    private Camera strobeCamera() {
        // This is the camera that the Demo screen handed to the runner, and it is null while no
        // strobe has started.
        return ReflectionHelpers.getStaticField(runnerClass, "cam");
    }

    /** The shared runner on camera, with its fields set from name and value pairs. */
    private Runnable runner(Camera camera, Object... fields) {
        // Calling this again with the same camera gives the same shared runner, which later tests
        // rely on to read or change its fields.
        Runnable runner = ReflectionHelpers.callStaticMethod(runnerClass, "getInstance", ClassParameter.from(Camera.class, camera));
        // fields holds pairs, with a name at each even index and its value right after it.
        for (int i = 0; i < fields.length; i += 2) {
            ReflectionHelpers.setField(runner, (String) fields[i], fields[i + 1]);
        }
        return runner;
    }

    @Test
    public void demoStrobesTheTorchWhileShownAndTurnsItOffOnPause() throws Exception {
        // With the permission granted before launch, onCreate asks nothing and onResume starts the
        // strobe at once.
        shadowOf(App.app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Activity> controller = App.launch();
        App.select(controller.get(), "nav_demo");

        Camera camera = strobeCamera();
        // Sampling begins once the runner has moved the mode off auto, and then 500 ms are
        // watched.
        assertEquals(TORCH_AND_OFF, App.flashModes(camera, "auto", 500));

        // pause runs onPause, which stops the thread and releases the camera before returning, so
        // these checks need no wait.
        controller.pause();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void demoAsksForTheCameraThroughTheActivityAndStartsWhenGranted() throws Exception {
        ActivityController<Activity> controller = App.launch();
        Activity a = controller.get();
        App.select(a, "nav_demo");

        // Without the permission, the fragment's request is recorded on the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is delivered to the activity, which must forward it to the fragment, and no
        // camera is opened.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(strobeCamera());

        // The grant is recorded too, so the permission state agrees with the answer delivered
        // next.
        shadowOf(App.app()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TORCH_AND_OFF, App.flashModes(strobeCamera(), "auto", 500));
        // Pausing ends the strobe thread so it does not run past the test.
        controller.pause();
    }

    @Test
    public void aSinglePulseLastsItsDurationThenTurnsTheTorchOff() throws Exception {
        Camera camera = Camera.open();
        // isStrobe false with duration 500 asks for one 500 ms pulse instead of alternation.
        Thread pulse = new Thread(runner(camera, "isStrobe", false, "duration", 500));
        long start = System.nanoTime();
        pulse.start();

        // During the first 200 ms of the pulse only torch is seen.
        assertEquals(Set.of("torch"), App.flashModes(camera, "auto", 200));
        pulse.join();
        // 500_000_000 ns is the 500 ms duration, and the pulse must not end sooner.
        assertTrue(System.nanoTime() - start >= 500_000_000L);
        assertEquals("off", camera.getParameters().getFlashMode());
        // runner(camera) with no pairs returns the same shared runner, here used to read its
        // state.
        assertFalse((Boolean) ReflectionHelpers.getField(runner(camera), "isRunning"));
    }

    @Test
    public void aPhaseWithNoDelayIsSkipped() throws Exception {
        Camera camera = Camera.open();
        // delayOn 0 skips the torch phase, so only off is ever seen.
        Runnable runner = runner(camera, "isStrobe", true, "delayOn", 0.0, "delayOff", 20.0);
        Thread strobe = new Thread(runner);
        strobe.start();
        assertEquals(Set.of("off"), App.flashModes(camera, "auto", 200));
        // requestStop is set after the thread has started, so the runner's own clearing at start
        // cannot undo it.
        ReflectionHelpers.setField(runner, "requestStop", true);
        strobe.join();

        // This is the same runner object with delayOn 20 and delayOff -1, and a negative delay is
        // skipped as well, so only torch is seen.
        runner(camera, "delayOn", 20.0, "delayOff", -1.0);
        strobe = new Thread(runner);
        strobe.start();
        // The from mode is off here because the previous run ended with the torch off.
        assertEquals(Set.of("torch"), App.flashModes(camera, "off", 200));
        ReflectionHelpers.setField(runner, "requestStop", true);
        strobe.join();
        // Even with only the torch phase running, stopping leaves the torch off.
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void aCameraErrorEndsTheRunAndSetsTheMessage() throws Exception {
        // The spy keeps the camera's real behaviour except setParameters, which now throws, so the
        // first change of flash mode fails.
        Camera camera = spy(Camera.open());
        doThrow(new RuntimeException("no torch")).when(camera).setParameters(any());
        Runnable runner = runner(camera, "isStrobe", true, "delayOn", 20.0, "delayOff", 20.0, "errorMessage", "");

        // The runner runs on the test thread, so the call returns only when the run has ended.
        runner.run();

        assertFalse((Boolean) ReflectionHelpers.getField(runner, "isRunning"));
        // A failed run leaves requestStop cleared.
        assertFalse((Boolean) ReflectionHelpers.getField(runner, "requestStop"));
        // errorMessage was emptied before the run, so any text shows that the runner recorded the
        // error.
        assertFalse(((String) ReflectionHelpers.getField(runner, "errorMessage")).isEmpty());

        // The single-pulse path must end and record the error in the same way.
        runner(camera, "isStrobe", false, "errorMessage", "").run();
        assertFalse((Boolean) ReflectionHelpers.getField(runner, "isRunning"));
        assertFalse(((String) ReflectionHelpers.getField(runner, "errorMessage")).isEmpty());
    }
}
