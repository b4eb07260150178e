package com.cjt2325.cameralibrary;

/**
 * Stand-in for the camera library's flag (the library is not served here): set before the camera
 * opens, true for an avatar photo and false for a sign-in photo.
 */
public class CameraInterface {
    public static boolean CL;
}
