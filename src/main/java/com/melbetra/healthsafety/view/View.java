package com.melbetra.healthsafety.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melbetra.healthsafety.model.ImageFile;

/**
 * Shares its simple name with android.view.View, so using both needs a qualified name.
 */
public interface View {

  /**
   * Shows the image preview for an image
   *
   * @param imagePath path of the image to be shown
   */
  void showImagePreview(@NonNull String imagePath);

  /**
   * Shows an image error
   */
  void showImageError();

  void openCamera(Context mContext, ImageFile imageFile);
}
