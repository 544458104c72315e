package com.torlelio.doctormobile;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Test support: Robolectric's legacy-graphics ImageDecoder shadow lacks the file-descriptor form
 * that Android 15 uses for ImageView.setImageURI(file://...), so such a picture would come out as
 * null and crash. Here the file is decoded as a stream, as that shadow does for streams. For tests
 * in the default (legacy) graphics mode: @Config(shadows = FileImageDecoderShadow.class).
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}
