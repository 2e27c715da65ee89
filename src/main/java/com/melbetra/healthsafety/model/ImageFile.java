package com.melbetra.healthsafety.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A new, empty .jpg file in the app's pictures folder, for the camera to write the photo into.
 */
public class ImageFile {

    private final File file;

    public ImageFile(Context context) throws IOException {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        file = File.createTempFile(name, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public File getFile() {
        return file;
    }
}
