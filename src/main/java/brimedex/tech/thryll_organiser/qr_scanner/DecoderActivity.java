/*
 * Runs a full-screen QR scan and hands the decoded text back to the activity that started it.
 * onCreate either builds the reader at once or asks for the camera permission, and the permission
 * callback builds it once granted. Until then the reader field stays null and the lifecycle hooks
 * skip it. Each read marks the code's corner points, then after one second returns the text as the
 * "qrcode" extra with RESULT_OK and closes; Back closes with RESULT_CANCELED instead.
 */
package brimedex.tech.thryll_organiser.qr_scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.customviews.PointsOverlayView;

public class DecoderActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    private CheckBox flashlightCheckBox;
    private CheckBox enableDecodingCheckBox;
    private TextView resultTextView;
    private ViewGroup mainLayout;

    /**
     * Request code checked in onRequestPermissionsResult; results arriving with any other code are
     * ignored.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);

        // Looked up before anything else because it anchors every Snackbar and is the parent that
        // the scanner content is inflated into.
        mainLayout = findViewById(R.id.main_layout);

        // Initialize components of the app
        int permissionStatus = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Check if the Camera permission is already available.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // Camera permission is available.
            // Initialize the QRCodeReaderView object
            initQRCodeReaderView();
        } else {
            // Camera permission is not available. Ask for the permission.
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null until camera permission is granted and initQRCodeReaderView has run, so resuming
        // without permission does nothing here.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the preview when the screen leaves the foreground; onResume starts it again.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set with no intent, so this exit gives the caller no "qrcode" extra.
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CAMERA) {
            // Only one permission was requested, so a grant means exactly one result equal to
            // PERMISSION_GRANTED; an empty array, as when the prompt is interrupted, falls to the
            // denied branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mainLayout, "Camera permission was granted.", Snackbar.LENGTH_SHORT).show();
                initQRCodeReaderView();
            } else {
                // On denial the reader is never built, so the screen shows no preview.
                Snackbar.make(mainLayout, "Camera permission request was denied.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onQRCodeRead(final String text, PointF[] points) {
        // Draws where the code was found in the preview; the one-second delay below keeps these
        // points on screen before the activity closes.
        pointsOverlayView.setPoints(points);
        Log.i("!!! QR Decoder !!!","Code string is : "+text);
        // Return the decoded text to the caller after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // Built when the delay ends; the decoded text goes under the "qrcode" key
                        // and RESULT_OK marks the scan as completed.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("qrcode", text);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                },
                1000
        );
    }


    /**
     * Requests the Camera permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestCameraPermission() {
        // True when the user turned the permission down before; the indefinite Snackbar then waits
        // for OK before the system prompt appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            Snackbar.make(mainLayout, "Camera access is required to display the camera preview.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(DecoderActivity.this, new String[]{
                            Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();
        } else {
            // Otherwise a short notice is shown and the system prompt is requested at once; either
            // way the outcome arrives in onRequestPermissionsResult with request code 0.
            Snackbar.make(mainLayout, "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    /**
     * Initialize the QRCodeReaderView
     */
    private void initQRCodeReaderView() {
        // With attachToRoot true, inflate adds content_decoder to mainLayout and returns
        // mainLayout itself, so the lookups below search the whole screen.
        View content = getLayoutInflater().inflate(R.layout.content_decoder, mainLayout, true);

        qrCodeReaderView = content.findViewById(R.id.qrdecoderview);
        resultTextView = content.findViewById(R.id.result_text_view);
        flashlightCheckBox = content.findViewById(R.id.flashlight_checkbox);
        enableDecodingCheckBox = content.findViewById(R.id.enable_decoding_checkbox);
        pointsOverlayView = content.findViewById(R.id.points_overlay_view);

        // Refocuses the camera every 2000 ms.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();

        flashlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The torch follows the checkbox on each change.
                qrCodeReaderView.setTorchEnabled(isChecked);
            }
        });

        enableDecodingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking turns decoding off while the preview keeps running; checking turns it
                // back on.
                qrCodeReaderView.setQRDecodingEnabled(isChecked);
            }
        });

        // Starts the preview straight away; after this, onPause and onResume stop and restart it.
        qrCodeReaderView.startCamera();
    }
}
