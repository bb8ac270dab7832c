/* Stand-in for Android-Image-Cropper's CropImageView: only the guideline option that the editors pass. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
