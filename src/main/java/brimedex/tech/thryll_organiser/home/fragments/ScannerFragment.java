/*
 * Scans ticket QR codes with the camera and shows whether each ticket is valid for one of the
 * signed-in organiser's events. Camera setup waits for the CAMERA permission, either at view
 * creation or in the permission callback, while the result screen and manual-code controls are
 * wired in every case. A decoded QR text is split into username, event code and ticket code. The
 * event code is checked against the events the shared MainViewModel publishes, and only a match is
 * sent to the view model for verification. The view model's scan response then drives the same
 * result screen that local rejections use, and a rescan button turns decoding back on.
 */
package brimedex.tech.thryll_organiser.home.fragments;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.customviews.PointsOverlayView;
import brimedex.tech.thryll_organiser.data.ScanResponse;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.user.UserUtils;
import brimedex.tech.thryll_organiser.home.MainViewModel;

public class ScannerFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Obtained from the activity, so it is shared with other fragments of that activity rather
     * than scoped to this fragment.
     */
    private MainViewModel mainViewModel;

    private View main;
    private QRCodeReaderView qrCodeReaderView;
    private ImageView imageFlashlight;
    private TextView txtFlashlight, verifyCodeTxt;
    private PointsOverlayView pointsOverlayView;
    private Button verifyCode, rescan;
    private TextView eventName, scanResponse, tTime;
    private EditText ticketCodeEditText;
    private View ticketCodeView;
    private View scanResultScreen;
    private View scanResultColorIndicator;
    private ImageView scanResultIcon;

    private final String TAG = ScannerFragment.class.getSimpleName();

    Event scannedEvent;

    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult to
     * recognise the camera result.
     */
    private int MY_PERMISSION_REQUEST_CAMERA = 46;

    /**
     * Indexes into the '^'-separated QR text: position 0 is the username, 1 the event code, 2 the
     * ticket code.
     */
    final private int USERNAME = 0;
    final private int EVENT_CODE = 1;
    final private int TICKET_CODE = 2;

    /**
     * Latest events list from the view model; getEventWithCode searches it to decide whether a
     * scanned ticket belongs to this organiser.
     */
    List<Event> accountEvents;

    /**
     * Shared by both flashlight controls, so either one toggles the same torch state.
     */
    boolean flashOn  = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mainViewModel = ViewModelProviders.of(getActivity())
                .get(MainViewModel.class);

        return inflater.inflate(R.layout.fragment_scanner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // kept for initialising the reader once permission is granted later
        main = view;

        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView(view);

        } else {
            // The request is asynchronous, so the reader is set up later, in
            // onRequestPermissionsResult.
            requestCameraPermission();
        }


        // Runs whether or not permission is granted. The verify-code and rescan handlers use
        // qrCodeReaderView only once initQRCodeReaderView has set it.
        setupView(view);
        setupDataObservers();
    }

    private void initQRCodeReaderView(View content) {
        qrCodeReaderView = content.findViewById(R.id.qrdecoderview);
        imageFlashlight = content.findViewById(R.id.img_flashlight);
        txtFlashlight = content.findViewById(R.id.txt_flashlight);
        pointsOverlayView = content.findViewById(R.id.points_overlay_view);

        // Refocuses every 2000 ms, i.e. every two seconds.
        qrCodeReaderView.setAutofocusInterval(2000L);
        // Each decoded text is delivered to onQRCodeRead.
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();

        // Tapping either the text or the icon flips flashOn and sets the torch, label and icon to
        // match, so both controls stay in step.
        txtFlashlight.setOnClickListener(v -> {
            if (flashOn) {
                flashOn = false;
                qrCodeReaderView.setTorchEnabled(false);
                txtFlashlight.setText("Flash Off");
                imageFlashlight.setImageResource(R.drawable.ic_flash_off);
            } else {
                flashOn = true;
                qrCodeReaderView.setTorchEnabled(true);
                txtFlashlight.setText("Flash On");
                imageFlashlight.setImageResource(R.drawable.ic_flash_on);
            }
        });

        imageFlashlight.setOnClickListener(v -> {
            if (flashOn) {
                flashOn = false;
                qrCodeReaderView.setTorchEnabled(false);
                txtFlashlight.setText("Flash Off");
                imageFlashlight.setImageResource(R.drawable.ic_flash_off);
            } else {
                flashOn = true;
                qrCodeReaderView.setTorchEnabled(true);
                txtFlashlight.setText("Flash On");
                imageFlashlight.setImageResource(R.drawable.ic_flash_on);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Before permission is granted there is no reader, so the camera is left alone; the same
        // check guards onPause.
        if(qrCodeReaderView!=null)
            qrCodeReaderView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(qrCodeReaderView!=null)
            qrCodeReaderView.stopCamera();
    }

    private void setupView(View layout) {
        ticketCodeView = layout.findViewById(R.id.view_ticket_code);
        ticketCodeEditText = layout.findViewById(R.id.et_ticket_code);
        verifyCode = layout.findViewById(R.id.btn_verify_code);
        verifyCodeTxt = layout.findViewById(R.id.txt_verify_code);

        // Opening manual code entry pauses QR decoding so a scan cannot put a result over the
        // entry view.
        verifyCodeTxt.setOnClickListener(v -> {
            ticketCodeView.setVisibility(View.VISIBLE);
            if(qrCodeReaderView!=null)
                qrCodeReaderView.setQRDecodingEnabled(false);
        });

        verifyCode.setOnClickListener(v -> {

        });

        scanResultScreen = layout.findViewById(R.id.view_scan_result);
        scanResultColorIndicator = layout.findViewById(R.id.success);
        scanResponse = layout.findViewById(R.id.txt_scan_response);
        eventName = layout.findViewById(R.id.txt_event_name_code);
        scanResultIcon = layout.findViewById(R.id.img_scan_status_icon);
        tTime = layout.findViewById(R.id.txt_ticket_time);
        rescan = layout.findViewById(R.id.btn_new_scan);

        // Hides the result and resumes decoding, which was paused when a ticket was sent for
        // verification.
        rescan.setOnClickListener(v->{
            scanResultScreen.setVisibility(View.GONE);
            if(qrCodeReaderView!=null) {
                qrCodeReaderView.setQRDecodingEnabled(true);
                qrCodeReaderView.setQRDecodingEnabled(true);
            }
        });


    }

    private void requestCameraPermission() {
        // If the user has denied before, a non-cancelable dialog explains the need first; Grant
        // asks again, while Cancel leaves the reader unset.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(false);
            builder.setTitle("Camera Permission Needed");
            builder.setMessage("This app needs access to your camera to enable scanning.");
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSION_REQUEST_CAMERA) {
            // Received permission result for camera permission.

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                initQRCodeReaderView(main);
            }
        }


    }


    private void setupDataObservers() {

        // Passing the view's lifecycle owner stops these callbacks once the view is destroyed.
        mainViewModel.verifyingTicketStatus().observe(getViewLifecycleOwner(), verifying -> {
            if (verifying) {
            }
        });

        // Each response from the view model picks the result screen: success shows the green valid
        // screen, anything else the red invalid one.
        mainViewModel.scanResponse().observe(getViewLifecycleOwner(), scanResponse -> {
            if (scanResponse.isSuccess()) {
                onValidTicket(scanResponse);
            }else {
                onInValidTicket(scanResponse);
            }
        });

        mainViewModel.events().observe(getViewLifecycleOwner(), events -> {
            accountEvents = events;
        });

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Marks the detected code's corner points on the overlay for every read, before the text
        // is checked.
        pointsOverlayView.setPoints(points);

        if (text != null && !text.isEmpty()) {

            // E.g. "user1^EV01^TK9" splits into three parts; fewer than three is rejected locally,
            // and parts after the third are ignored.
            String[] codes = text.split("\\^");
            Log.d("QR CODE RESULT", "Code pieces: " + codes.length);

            if (codes.length < 3) {
                onInValidTicket(new ScanResponse(false, "This QR is invalid.", codes[USERNAME], null, null));
            } else {
                // Tickets for events not in accountEvents are rejected here without contacting the
                // view model.
                if (getEventWithCode(codes[EVENT_CODE]) == null) {
                    onInValidTicket(new ScanResponse(false, "Ticket is not valid for your event", codes[USERNAME], null, null));
                } else {

                    // Decoding stops before verification so repeated reads of the same code in
                    // view don't trigger more verification requests; rescan turns it back on.
                    qrCodeReaderView.setQRDecodingEnabled(false);
                    mainViewModel.verifyTicket(codes[USERNAME], codes[TICKET_CODE], codes[EVENT_CODE],
                            UserUtils.GetUserId(requireContext()));

                }
            }

        } else {
            Log.e("SECRET CODE", "SECRET CODE ERROR");
        }

    }

    /**
     * Returns the first event whose code matches exactly, case-sensitive, and remembers it in
     * scannedEvent; returns null when none matches.
     */
    private Event getEventWithCode(String eventCode) {
        for (Event event : accountEvents) {
            if (event.getEventCode().equals(eventCode)) {
                scannedEvent = event;
                return event;
            }
        }
        return null;
    }

    /**
     * Shows the result screen in red with the issue icon, using the response's timestamp as the
     * time text.
     */
    private void onInValidTicket(ScanResponse invalidTicket) {
        scanResultScreen.setVisibility(View.VISIBLE);
        scanResponse.setText(invalidTicket.getResponseMessage());
        scanResultIcon.setImageResource(R.drawable.ic_issue);
        scanResultColorIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_red));
        tTime.setText(invalidTicket.getTimestamp());
    }

    /**
     * Shows the result screen in green with the done icon; unlike the invalid case, the time text
     * comes from the ticket time.
     */
    private void onValidTicket(ScanResponse scanResponse) {
        scanResultScreen.setVisibility(View.VISIBLE);
        this.scanResponse.setText(scanResponse.getResponseMessage());
        scanResultIcon.setImageResource(R.drawable.ic_done);
        scanResultColorIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_green));
        tTime.setText(scanResponse.getTicketTime());

    }
}
