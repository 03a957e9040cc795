/*
 * Photographs whoever fails the login with the front camera and records each photo in the intruder
 * list under the guarded package. frontCameraId finds the camera, and both hasFrontCamera and
 * takePicture depend on it. takePicture opens that camera on an off-screen texture, starts the
 * preview and takes a shot. The callback then writes the JPEG, adds the list entry and releases
 * the camera, so the camera stays open until that callback runs.
 */
package valtavio.commonutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import app.settings.IntruderDataStore;

/**
 * Break-in alert: a front-camera photo of whoever got the login wrong, saved in
 * <storage>/.valtavio/intruder/ and listed in the intruder list under the package that was attacked.
 */
public class AppLockHelper {

    private final Context context;
    private final String packageName;

    public AppLockHelper(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none. For example,
     * with a back camera at 0 and a front camera at 1 it returns 1.
     */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        return -1;
    }

    public static boolean hasFrontCamera(Context context) {
        // The context is not used; the answer comes from the camera list alone.
        return frontCameraId() >= 0;
    }

    /** Takes the photo into the intruder folder; false when there is no front camera to take it. */
    public boolean takePicture() {
        // The file name carries the current time in milliseconds, so photos taken in different
        // milliseconds never share a file.
        return takePicture(StorageUtils.getStorageRoots()[0] + "/.valtavio/intruder/intruder" + System.currentTimeMillis() + ".jpg");
    }

    public boolean takePicture(final String path) {
        int cameraId = frontCameraId();
        if (cameraId < 0) return false;
        try {
            final Camera camera = Camera.open(cameraId);
            camera.enableShutterSound(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shutter_sound", false));
            // The preview needs a surface to draw on; a texture that is not shown lets the camera
            // run with no view on screen.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, taken) -> {
                File photo = new File(path);
                // Creates the intruder folder for the first photo. A failure here surfaces as the
                // stream's exception below.
                photo.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    if (data != null) out.write(data);
                    IntruderDataStore.addEntry(path, packageName, (Activity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The camera is released after the write whether or not it failed, because the
                // catch above swallows any error.
                taken.release();
            });
            // True means the shot was requested, not that the file exists: the write happens
            // later, in the callback.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
