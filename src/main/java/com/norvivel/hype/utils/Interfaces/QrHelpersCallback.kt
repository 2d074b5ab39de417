/*
 * Callback contracts for QR generation, which returns the code text and its bitmap (either may be
 * null), and for saving the image.
 */
package com.norvivel.hype.utils.Interfaces

import android.graphics.Bitmap

interface QrHelpersCallback {
    interface GenerateQrCallback{
        fun onQrGenrated(qrCode : String?,grImage: Bitmap?)
    }

    interface SaveQrImageCallback{
        fun onSaveSuccessful()
        fun onSaveFailed()
    }
}
