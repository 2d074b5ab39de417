// Stand-in for the image-cropping library's CropImageView: only its option enums, which the app
// passes to CropImage.activity(); this stand-in crops without an interactive crop view.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
