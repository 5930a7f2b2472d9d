/*
 * Estimates whether the app runs in an emulator by counting matches of Build fields, a
 * shared-folder path on external storage and the GL renderer name against known emulator values.
 * isEmulator computes the count once and caches it in a static field, so later calls, including
 * the one inside getDeviceListing, reuse the first result for the life of the process.
 */
package moo.locker.util;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Detector Emulator<br>
 */
public class EmulatorUtil {

  private static final String TAG = "EmulatorDetector";
  /**
   * -1 means not yet computed; after the first isEmulator call it holds the number of matched
   * checks, from 0 to 10.
   */
  private static int rating = -1;

  // Return a big string with all Build strings..
  public static String getDeviceListing() {
    String result = "";
    result += "Build.PRODUCT: " + Build.PRODUCT;
    result += "\nBuild.MANUFACTURER: " + Build.MANUFACTURER;
    result += "\nBuild.BRAND: " + Build.BRAND;    
    result += "\nBuild.DEVICE: " + Build.DEVICE;        
    result += "\nBuild.MODEL: " + Build.MODEL;
    result += "\nBuild.HARDWARE: " + Build.HARDWARE;
    result += "\nBuild.FINGERPRINT: " + Build.FINGERPRINT;
    result += "\nBuild.BOARD: " + Build.BOARD;
    result += "\nBuild.BOOTLOADER: " + Build.BOOTLOADER;
    result += "\nBuild.SERIAL: " + Build.SERIAL;
    // glGetString may return null when no GL context is current on this thread, and the string
    // then shows null.
    result += "\nGLES20.glGetString(GLES20.GL_RENDERER): " +  GLES20.glGetString(GLES20.GL_RENDERER );
    
    result+= "\n\nIs emulator? = " +  ( isEmulator() ? "YES" : "NO" );
    return result;
  }

  public static boolean isEmulator() {   
      if (rating < 0) {
          // the score is kept locally and stored once all checks are done
          int count = 0;
          String product = Build.PRODUCT;
          // Product names are compared by exact, case-sensitive equality.
          boolean isEmulator = (product.equals("sdk") || product.equals("google_sdk") || product.equals("sdk_x86") || product.equals("vbox86p") || product.equals("nox") );
          if (isEmulator) {
              count++;
          }

          // We look for an unusual value on the Manufacturer field...
          if (Build.MANUFACTURER.equals("Genymotion")) {
              count++;
          }

          String buildBrand = Build.BRAND;
          if (buildBrand.equals("generic") || buildBrand.equals("generic_x86") || buildBrand.contains("AndyOS")) {
              count++;
          }

          String buildDevice = Build.DEVICE;
          if (buildDevice.equals("generic") || buildDevice.equals("generic_x86") || buildDevice.equals("vbox86p")) {
              count++;
          }

          String modelName = Build.MODEL;
          if (modelName.equals("sdk") || modelName.equals("google_sdk") || modelName.equals("Android SDK built for x86") || modelName.equals("VirtualBox")) {
              count++;
          }

          String buildHardware = Build.HARDWARE;
          if (buildHardware.equals("goldfish") || buildHardware.equals("vbox86") || buildHardware.equals("nox")) {
              count++;
          }

          String buildFingerPrint = Build.FINGERPRINT;
          // Matching is by substring, so any fingerprint that contains one of these product paths
          // counts.
          if (buildFingerPrint.contains("generic/sdk/generic")
                  || buildFingerPrint.contains("generic_x86/sdk_x86/generic_x86")
                  || buildFingerPrint.contains("generic/google_sdk/generic")
                  || buildFingerPrint.contains("generic/vbox86p/vbox86p")
                  || buildFingerPrint.contains("Android/vbox86p/vbox86p")) {
              count++;
          }

          // The file check counts one only if this specific folder path exists under the external
          // storage directory.
          File file = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar+ "windows"+File.separatorChar+"BstSharedFolder");
          if (file.exists()){
              count++;
          }

          // bluestacks
          try {
              // A null renderer string throws here, and the catch skips this check without
              // counting it.
              String openGLRender = GLES20.glGetString(GLES20.GL_RENDERER);
              if (openGLRender.equalsIgnoreCase("Bluestacks")) {
                  count++;
              }
          } catch (NullPointerException npe) {
          }

          // add noxplayer detection
          if (android.os.Build.BOOTLOADER.toLowerCase().equals("nox") ||
                  android.os.Build.SERIAL.toLowerCase().equals("nox")) {
              count++;
          }
          rating = count;
      }
      // One matching check is enough to report an emulator.
      return rating > 0;
  }

  public static String getFingerprint() {
    return Build.FINGERPRINT;
  }

  public static void logcat() {
    Log.d(TAG, getDeviceListing());
  }

}
