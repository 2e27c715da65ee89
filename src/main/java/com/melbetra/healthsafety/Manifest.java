/*
 * Declares the app's custom permission name as a string constant.
 */
package com.melbetra.healthsafety;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String C2D_MESSAGE = "com.melbetra.healthsafety.permission.C2D_MESSAGE";
  }
}
