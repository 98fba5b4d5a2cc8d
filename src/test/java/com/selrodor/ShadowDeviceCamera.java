/*
 * Keeps camera settings as a flattened string: setParameters records a snapshot of the settings,
 * and every getParameters call builds a separate Parameters object from it.
 */
package com.selrodor;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's camera: Robolectric's shadow camera, except that getParameters()
 * returns a new copy of the current settings on every call, as a device's camera does (the
 * shadow hands out one shared object).
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private volatile String settings;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        // Camera.Parameters has no public constructor, so it is built by reflection and bound to
        // the real camera.
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        // Until setParameters is first called, the parent shadow's own settings are copied
        // instead.
        parameters.unflatten(settings != null ? settings : super.getParameters().flatten());
        return parameters;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        settings = parameters.flatten();
    }
}
