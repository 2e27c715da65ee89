package com.melbetra.healthsafety.presenter;

import android.content.Context;

import com.melbetra.healthsafety.model.ImageFile;
import com.melbetra.healthsafety.view.View;

import java.io.IOException;

/**
 * Creates the file for each photo, asks the view to open the camera, and passes the outcome on.
 */
public class CameraPresenter implements UserActionListener {

  private final View view;
  private ImageFile imageFile;

  public CameraPresenter(View view) {
    this.view = view;
  }

  @Override
  public void takePicture(Context mContext) throws IOException {
    imageFile = new ImageFile(mContext);
    view.openCamera(mContext, imageFile);
  }

  @Override
  public void imageAvailable() {
    view.showImagePreview(imageFile.getFile().getAbsolutePath());
  }

  @Override
  public void imageCaptureFailed() {
    view.showImageError();
  }
}
