/*
 * Scans QR tickets for one event and shows each verdict on a result panel. A code is split on '^'
 * into username, event code and ticket code; codes with fewer than three parts or for another
 * event are rejected locally, and the rest turn decoding off and go to MainViewModel for
 * verification. A manual entry panel sends a typed ticket code the same way. The ViewModel's
 * LiveData drives the progress bar and the result panel, and "new scan" turns decoding back on.
 * The host gates the camera through pause() and resume(), which set isActive for onResume to
 * honour.
 */
package brimedex.tech.thryll_organiser.qr_scanner;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.customviews.PointsOverlayView;
import brimedex.tech.thryll_organiser.data.ScanResponse;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.home.MainViewModel;

public class QrScannerFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Log tag, also written by pause() and resume().
     */
    private final String TAG = QrScannerFragment.class.getSimpleName();
    private PointsOverlayView pointsOverlayView;
    private QRCodeReaderView qrCodeReaderView;
    private ImageView imageFlashlight;
    /**
     * Scoped to the host activity, so every fragment of that activity shares its verification
     * state.
     */
    private MainViewModel mainViewModel;
    private TextView txtFlashlight;
    private ProgressBar progressBar;
    private ImageView hideTicketCodeView;
    private Button rescan;
    private Button verifyCode;
    private EditText ticketCodeEditText;
    private TextView verifyCodeTxt;
    private TextView tTime;
    private ImageView scanResultIcon;
    private TextView eventName;
    private TextView scanResponse;
    /**
     * Event the scans are matched against; set by getInstance and read back from the arguments in
     * onCreateView.
     */
    Event scannedEvent;
    private View scanResultColorIndicator;
    private View ticketCodeView;
    private View scanResultScreen;
    private View main;

    private static QrScannerFragment instance;

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private int MY_PERMISSION_REQUEST_CAMERA = 46;
    /**
     * Positions of the three '^'-separated parts in a scanned code.
     */
    private final int USERNAME = 0, EVENT_CODE = 1, TICKET_CODE = 2;
    /**
     * Mirrors the torch state; both flashlight views flip it the same way.
     */
    boolean flashOn = false;
    /**
     * Starts false, so onResume leaves the camera off until the host calls resume().
     */
    boolean isActive = false;

    /**
     * Replaces the event on the existing instance, so any earlier holder of this fragment now
     * scans for the new event too. The event is kept in the arguments as well, for a fragment that
     * the system rebuilds.
     */
    public static QrScannerFragment getInstance(Event event) {

        // Created once and given an empty Bundle so requireArguments below has somewhere to store
        // the event.
        if (instance == null) {
            instance = new QrScannerFragment();
            instance.setArguments(new Bundle());
        }
        instance.scannedEvent = event;
        instance.requireArguments().putSerializable("event", event);


        return instance;
    }

    public QrScannerFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the activity as owner so the instance is the one the activity and its other
        // fragments see.
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // Read back from the arguments so a fragment rebuilt by the system still knows its event.
        scannedEvent = (Event) requireArguments().getSerializable("event");
        return inflater.inflate(
                R.layout.fragment_scanner,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept so the permission callback can build the reader on this view later.
        this.main = view;

        // Initialize components of the app
        int permissionStatus = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA);

        // Check if the Camera permission is already available.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // Camera permission is available.
            // Initialize the QRCodeReaderView object
            initQRCodeReaderView(view);
        } else {
            // Camera permission is not available. Ask for the permission.
            requestCameraPermission();
        }
        // Runs even without camera permission. The reader view fields stay null until permission
        // is granted and initQRCodeReaderView runs, so the handlers here check the reader first.
        setupView(view);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        setupDataObservers();

    }


    private void initQRCodeReaderView(View view) {
        qrCodeReaderView = view.findViewById(R.id.qrdecoderview);
        imageFlashlight = view.findViewById(R.id.img_flashlight);
        txtFlashlight = view.findViewById(R.id.txt_flashlight);
        pointsOverlayView = view.findViewById(R.id.points_overlay_view);

        // Refocuses the camera every 2000 ms; the reader does not start the camera here, that
        // happens in onResume or resume().
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();


        // Each tap flips flashOn, then sets the torch, the label and the icon to match.
        txtFlashlight.setOnClickListener(v -> {
            if (!flashOn) {
                flashOn = true;
                qrCodeReaderView.setTorchEnabled(flashOn);
                txtFlashlight.setText("Flash On");
                imageFlashlight.setImageResource(R.drawable.ic_flash_on);
            } else {
                flashOn = false;
                qrCodeReaderView.setTorchEnabled(flashOn);
                txtFlashlight.setText("Flash Off");
                imageFlashlight.setImageResource(R.drawable.ic_flash_off);
            }
        });

        // Same toggle as the label, so tapping either view keeps the two in step.
        imageFlashlight.setOnClickListener(v -> {
            if (!flashOn) {
                flashOn = true;
                qrCodeReaderView.setTorchEnabled(flashOn);
                txtFlashlight.setText("Flash On");
                imageFlashlight.setImageResource(R.drawable.ic_flash_on);
            } else {
                flashOn = false;
                qrCodeReaderView.setTorchEnabled(flashOn);
                txtFlashlight.setText("Flash Off");
                imageFlashlight.setImageResource(R.drawable.ic_flash_off);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only while the host has the scanner active, so a fragment resumed after pause()
        // keeps its camera off.
        if (isActive && qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera but leaves isActive untouched, so the next onResume restarts it if the
        // scanner was active.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    public void pause() {
        Log.d(TAG, "Pause scanner");
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
        // Cleared after stopping so later onResume calls do not restart the camera.
        isActive = false;
    }

    public void resume() {
        Log.d(TAG, "Resume scanner");
        // Without permission the reader is null and only the flag is set; the camera then starts
        // on a later onResume.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
        isActive = true;
    }

    private void setupView(View view) {
        //Ticket verification view
        progressBar = view.findViewById(R.id.progress);
        ticketCodeView = view.findViewById(R.id.view_ticket_code);

        hideTicketCodeView = view.findViewById(R.id.img_hide_ticket_code);
        ticketCodeEditText = view.findViewById(R.id.et_ticket_code);
        verifyCode = view.findViewById(R.id.btn_verify_code);
        verifyCodeTxt = view.findViewById(R.id.txt_verify_code);

        // Opens the manual entry panel and turns decoding off so a scan cannot fire while typing.
        verifyCodeTxt.setOnClickListener(v -> {
            ticketCodeView.setVisibility(View.VISIBLE);
            if (qrCodeReaderView != null) qrCodeReaderView.setQRDecodingEnabled(false);
        });

        verifyCode.setOnClickListener(v -> {
            String code = ticketCodeEditText.getText().toString().trim();
            // The trimmed code must be at least 5 characters: "AB12" is refused, "AB123" is sent.
            if (!code.isEmpty() && code.length() >= 5) {
                ticketCodeView.setVisibility(View.GONE);
                // Sends an empty username; decoding stays off until "new scan" turns it back on.
                mainViewModel.verifyTicket(scannedEvent.getEventCode(), code, "", UserUtils.GetUserId(requireContext()));
            } else {
                Toast.makeText(requireContext(), "Invalid ticket code", Toast.LENGTH_SHORT).show();
            }
        });

        hideTicketCodeView.setOnClickListener(v -> {
            ticketCodeView.setVisibility(View.GONE);
            // Closing the panel without verifying turns decoding back on.
            if (qrCodeReaderView != null) qrCodeReaderView.setQRDecodingEnabled(true);
        });

        //Ticket verification response view
        scanResultScreen = view.findViewById(R.id.view_scan_result);
        scanResultColorIndicator = view.findViewById(R.id.success);
        scanResponse = view.findViewById(R.id.txt_scan_response);
        eventName = view.findViewById(R.id.txt_event_name_code);
        scanResultIcon = view.findViewById(R.id.img_scan_status_icon);
        tTime = view.findViewById(R.id.txt_ticket_time);
        rescan = view.findViewById(R.id.btn_new_scan);

        rescan.setOnClickListener(v -> {
            // Hides the verdict and turns decoding back on so the next code can be read.
            scanResultScreen.setVisibility(View.GONE);
            if (qrCodeReaderView != null) {
                qrCodeReaderView.setQRDecodingEnabled(true);
            }
        });


    }

    /**
     * Requests the Camera permission.
     * If the permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestCameraPermission() {
        // Fragment's own permission calls are used so the result comes back to this fragment's
        // onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(false);
            builder.setTitle("Camera Permission Needed");
            builder.setMessage("This app needs access to your camera to enable scanning.");
            builder.setPositiveButton("Grant",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            requestPermissions(new String[]{
                                    Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves the reader unbuilt, so the preview stays empty.
                            dialog.cancel();
                        }
                    });
            builder.show();

        } else {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the reader on the view stored in onViewCreated; on denial nothing happens
                // and the null reader is skipped by every handler.
                initQRCodeReaderView(main);
            }
        }
    }

    private void setupDataObservers() {

        mainViewModel.verifyingTicketStatus().observe(getViewLifecycleOwner(), verifying -> {
            if (verifying) {
                // Progress bar is shown for as long as the ViewModel reports a verification in
                // progress.
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });

        mainViewModel.scanResponse().observe(getViewLifecycleOwner(), scanResponse -> {
            // Server verdicts reach the same two display methods as the local rejections in
            // onQRCodeRead.
            if (scanResponse.isSuccess()) {
                onValidTicket(scanResponse);
            } else {
                onInValidTicket(scanResponse);
            }
        });
    }


    @Override
    public void onQRCodeRead(String result, PointF[] points) {
        // Marks where the code was found in the preview.
        pointsOverlayView.setPoints(points);

        if (result != null && !result.isEmpty()) {
            // The caret is escaped because split takes a regex, where a bare ^ matches the start
            // of input.
            String splitter = "\\^";
            // For "u1^EV01^TK99" this gives ["u1", "EV01", "TK99"]; split drops trailing empty
            // parts, so "u1^EV01^" yields only two.
            String[] codeArray = result.split(splitter);
            Log.d("QR CODE RESULT", "Code pieces: " + codeArray.length);
            // Fewer than three parts cannot hold a ticket code, so the code is rejected without
            // asking the server.
            if (codeArray.length < 3) {
                ScanResponse scanResponse = new ScanResponse(false, "This QR is invalid.", codeArray[USERNAME], null, null);
                onInValidTicket(scanResponse);

            } else if (!codeArray[EVENT_CODE].equals(scannedEvent.getEventCode())) {
                ScanResponse scanResponse = new ScanResponse(false, "Ticket is not valid for this event", codeArray[USERNAME], null, null);
                onInValidTicket(scanResponse);
            } else {
                // Decoding is turned off before the request so the same code is not sent again
                // while it is checked; "new scan" turns it back on.
                qrCodeReaderView.setQRDecodingEnabled(false);
                mainViewModel.verifyTicket(scannedEvent.getEventCode(), codeArray[TICKET_CODE], codeArray[USERNAME], UserUtils.GetUserId(requireContext()));
            }

        } else
            Log.e("SECRET CODE", "SECRET CODE ERROR");
    }


    private void onInValidTicket(ScanResponse response) {
        // Shows the verdict panel in red with the rejection message and the response timestamp.
        scanResultScreen.setVisibility(View.VISIBLE);
        scanResponse.setText(response.getResponseMessage());
        scanResultIcon.setImageResource(R.drawable.ic_issue);
        scanResultColorIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_red));
        tTime.setText(response.getTimestamp());

    }

    private void onValidTicket(ScanResponse response) {
        // Shows the verdict panel in green with the server's message and the ticket time instead
        // of the timestamp.
        scanResultScreen.setVisibility(View.VISIBLE);
        scanResponse.setText(response.getResponseMessage());
        scanResultIcon.setImageResource(R.drawable.ic_done);
        scanResultColorIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_green));
        tTime.setText(response.getTicketTime());
    }
}
