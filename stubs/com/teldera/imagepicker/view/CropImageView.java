// Stand-in for the image picker library's CropImageView; only its crop frame style is used.
package com.teldera.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
