package com.torlelio.doctormobile;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Test support: Robolectric's decoder for tests without native graphics (the default, and the
 * only one on Linux Arm) lacks SDK 35's nCreate(fd, length, preferAnimation, source), so
 * ImageView.setImageURI(a file) fails there; this reads the file through its stream form.
 * Use with @Config(shadows = ImageDecoderShadow.class).
 */
@Implements(ImageDecoder.class)
public class ImageDecoderShadow extends ShadowImageDecoder {

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], source);
    }
}
