/*
 * A FrameLayout that measures itself as a square. Its four constructors only forward to the
 * matching FrameLayout constructors. onMeasure hands the width spec in as both specs, so the
 * height follows the width's mode and size.
 */
package com.melbetra.healthsafety.other;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrameLayout extends FrameLayout {

  public SquaredFrameLayout(Context context) {
    super(context);
  }

  public SquaredFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * TargetApi only silences the lint check for API 21, and it does not guard calls on older
   * versions.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  // Uses the width spec for both dimensions to keep the layout square
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // For example, a width spec of EXACTLY 300px gives 300 by 300, whatever height spec the parent
    // passed.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
