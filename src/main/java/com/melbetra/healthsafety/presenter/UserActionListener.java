package com.melbetra.healthsafety.presenter;

import android.content.Context;

import java.io.IOException;

/**
 * Camera contract; capture outcomes come back through imageAvailable or imageCaptureFailed.
 */
public interface UserActionListener {

  /**
   * Called to take picture when activity instantiates an image view
   *
   * @throws IOException While creating Image File
   */
  void takePicture(Context mContext) throws IOException;

  /**
   * Called when camera captures an image
   */
  void imageAvailable();

  /**
   * Called when camera returns error in capturing image
   */
  void imageCaptureFailed();

}
