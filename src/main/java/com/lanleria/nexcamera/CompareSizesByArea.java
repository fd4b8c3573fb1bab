package com.lanleria.nexcamera;

import android.util.Size;

import java.util.Comparator;

// Compares two Sizes based on their areas.
class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        // Areas are multiplied as long so that large sizes cannot overflow int.
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }

}
