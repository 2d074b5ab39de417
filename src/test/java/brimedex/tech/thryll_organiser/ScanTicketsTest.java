/*
 * Robolectric tests drive the Scanner page of an event's details against the local stub backend,
 * and check the result panel, its icon and the ticket's state on the server. Codes reach the page
 * in two ways: they are handed straight to the QR reader's listener, or typed into the code panel.
 * scanner() opens the page and keeps the EventDetails activity in details, which the permission
 * and rotation tests read later. scan(), decoding() and the torch test reach private fields of the
 * reader by reflection through field(), so they depend on those field names. result() waits until
 * the panel settles on an expected message before anything is asserted. The test that stops the
 * server restarts it in a finally block, on the port taken from api_base_url.
 */
package brimedex.tech.thryll_organiser;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Date;

import backend.BackendServer;
import brimedex.tech.thryll_organiser.data.models.tickets.Ticket;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Transaction;
import brimedex.tech.thryll_organiser.data.source.api.ApiClient;
import brimedex.tech.thryll_organiser.event_details.EventDetails;
import brimedex.tech.thryll_organiser.home.fragments.ScannerFragment;
import brimedex.tech.thryll_organiser.qr_scanner.QrScannerFragment;
import brimedex.tech.thryll_organiser.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Scanner page of an event's details: tickets checked by QR code or typed code, and the torch. */
public class ScanTicketsTest extends AppTest {
    /**
     * Set by scanner() or by the rotation test; the permission test needs it to read the
     * activity's camera request and to deliver the answer.
     */
    private EventDetails details;

    /** The Scanner page of Afro Beats Night (AFB101), as its organisation's owner. */
    private View scanner() {
        // The activity is stored in details before the page is fetched, because later steps of the
        // permission and code-panel tests use it.
        details = EventDetailsTest.open("Afro Beats Night");
        return EventDetailsTest.page(details, QrScannerFragment.class, 0);
    }

    /** A code in front of the camera: the reader hands it to its listener, with the points it found. */
    private static void scan(View scanner, String text) throws Exception {
        // The listener is read from the reader's private mOnQRCodeReadListener field and called
        // directly, so no camera frame is needed; the single point at (10, 20) only fills the
        // points argument.
        QRCodeReaderView reader = scanner.findViewById(R.id.qrdecoderview);
        ((QRCodeReaderView.OnQRCodeReadListener) field(reader, "mOnQRCodeReadListener")).onQRCodeRead(text, new PointF[]{new PointF(10, 20)});
    }

    /**
     * Reads the reader's private mQrDecodingEnabled flag; the tests expect it to turn false when a
     * matching ticket is being checked or the code panel is open, and true again after New scan or
     * closing the panel.
     */
    private static boolean decoding(View scanner) throws Exception {
        return (boolean) field(scanner.findViewById(R.id.qrdecoderview), "mQrDecodingEnabled");
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass raises NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The result panel's texts once it shows this message, with its icon checked. */
    private static String result(View scanner, String message, int icon) {
        // The wait polls until the panel's text starts with the message plus a newline, so a
        // longer message that merely begins with the same words does not match. Only then is the
        // icon checked, and the whole panel text is returned for exact comparison.
        View panel = scanner.findViewById(R.id.view_scan_result);
        waitFor(() -> screenText(panel).startsWith(message + "\n"));
        assertEquals(icon, shadowOf(((ImageView) scanner.findViewById(R.id.img_scan_status_icon)).getDrawable()).getCreatedFromResId());
        return screenText(panel);
    }

    /**
     * Asks the stub server for AFB101's transactions through the app's own API client, passing 1
     * and 0, and returns the ticket whose code matches, or null if none does; execute() runs the
     * call synchronously on the test thread.
     */
    private static Ticket serverTicket(String code) throws Exception {
        for (Transaction t : ApiClient.getApi().getTransactionsForEventByStatus("AFB101", 1, 0).execute().body().getData())
            if (code.equals(t.getTicketDetails().getCode())) return t.getTicketDetails();
        return null;
    }

    /**
     * Expected panel texts are built with the same DateUtils formatter, so the date format cannot
     * drift between the app and the test.
     */
    private static String time(long ms) {
        return DateUtils.FormatDateToDateTime(new Date(ms));
    }

    @Test
    public void scannedTicketIsCheckedHereThenUsedOnceAtTheServer() throws Exception {
        View v = scanner();
        // A bare ticket code without the ^-separated parts is rejected as an invalid QR.
        scan(v, "TKTA1001");
        assertEquals("This QR is invalid.\nScan next ticket\n", result(v, "This QR is invalid.", R.drawable.ic_issue));
        // A well-formed code whose second part names another event is refused, and decoding stays
        // on so scanning can go on.
        scan(v, "ama^MIX202^TKTA1001");
        result(v, "Ticket is not valid for this event", R.drawable.ic_issue);
        assertTrue(decoding(v));

        // Here the second part matches this event, so decoding is switched off at once while the
        // ticket is checked.
        scan(v, "ama^AFB101^TKTA1001");
        assertFalse(decoding(v));
        String shown = result(v, "Ticket is valid", R.drawable.ic_done);
        // The panel's time must equal the active time the server recorded, which ties the shown
        // result to the server marking the ticket used.
        Ticket used = serverTicket("TKTA1001");
        assertTrue(used.isInUse());
        assertEquals("Ticket is valid\n" + time(used.getActiveTime()) + "\nScan next ticket\n", shown);
        assertEquals(R.drawable.rounded_backgroud_green, shadowOf(v.findViewById(R.id.success).getBackground()).getCreatedFromResId());

        // New scan empties the panel and turns decoding back on before the same ticket is tried
        // again.
        v.findViewById(R.id.btn_new_scan).performClick();
        assertEquals("", screenText(v.findViewById(R.id.view_scan_result)));
        assertTrue(decoding(v));
        // The second scan of the same ticket gets the already-used message, with the red
        // background instead of the green one.
        scan(v, "ama^AFB101^TKTA1001");
        assertEquals("This ticket has already been used\n" + time(1794304800000L) + "\nScan next ticket\n",
                result(v, "This ticket has already been used", R.drawable.ic_issue));
        assertEquals(R.drawable.rounded_backgroud_red, shadowOf(v.findViewById(R.id.success).getBackground()).getCreatedFromResId());
    }

    @Test
    public void typedTicketCodeIsCheckedTheSameWay() throws Exception {
        View v = scanner();
        View panel = v.findViewById(R.id.view_ticket_code);
        EditText code = v.findViewById(R.id.et_ticket_code);
        // Opening the code panel pauses decoding, and closing it with the hide icon resumes it.
        v.findViewById(R.id.txt_verify_code).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(decoding(v));
        // A code of the wrong form is refused with a toast and the panel stays open.
        code.setText("TK12");
        v.findViewById(R.id.btn_verify_code).performClick();
        waitForToast("Invalid ticket code");
        v.findViewById(R.id.img_hide_ticket_code).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(decoding(v));

        v.findViewById(R.id.txt_verify_code).performClick();
        // The spaces around the code do not stop it from verifying; a good code closes the panel
        // and marks the ticket used on the server.
        code.setText(" TKTA1003 ");
        v.findViewById(R.id.btn_verify_code).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        result(v, "Ticket is valid", R.drawable.ic_done);
        assertTrue(serverTicket("TKTA1003").isInUse());

        // With the server out of reach, the scanner says to check the connection.
        server.stop();
        try {
            v.findViewById(R.id.txt_verify_code).performClick();
            code.setText("TKTA1002");
            v.findViewById(R.id.btn_verify_code).performClick();
            result(v, "Error verifying ticket. Please check your connection", R.drawable.ic_issue);
        } finally {
            // Restarted in finally, so later tests get a server even if an assertion above fails;
            // the port comes from the api_base_url the app calls, and the data is reloaded from
            // the stub file.
            server = BackendServer.start(Uri.parse(v.getContext().getString(R.string.api_base_url)).getPort(), "stubs/backend/data.json");
        }
    }

    @Test
    public void torchTurnsOnAndOff() throws Exception {
        // A back-facing camera is registered at id 0 with the camera shadow before the page opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        View v = scanner();
        // The preview's surface comes up, and the reader opens the camera on it.
        QRCodeReaderView reader = v.findViewById(R.id.qrdecoderview);
        // Each registered surfaceCreated callback is called by hand, with the reader's own holder.
        for (SurfaceHolder.Callback c : shadowOf(reader).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(reader.getHolder());
        // The Camera is reached through the reader's mCameraManager, then its openCamera, then
        // that object's camera field, so the flash mode is read from the same instance the app
        // sets.
        Camera camera = (Camera) field(field(field(reader, "mCameraManager"), "openCamera"), "camera");
        ImageView icon = v.findViewById(R.id.img_flashlight);

        // Tapping the label or the icon toggles the torch; the label text, icon and camera flash
        // mode change together.
        v.findViewById(R.id.txt_flashlight).performClick();
        assertTrue(screenText(v).startsWith("Flash On\n"));
        assertEquals(R.drawable.ic_flash_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("on", camera.getParameters().getFlashMode());
        icon.performClick();
        assertTrue(screenText(v).startsWith("Flash Off\n"));
        assertEquals(R.drawable.ic_flash_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void scannerAsksForTheCameraAndStartsReadingOnceAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, opening the page makes the activity request CAMERA, and the
        // request is read back from the activity's shadow.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        View v = scanner();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand with the request's own code and permissions, marked
        // granted, and a scan afterwards must be checked as usual.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        scan(v, "ama^AFB101^TKTA1001");
        result(v, "Ticket is valid", R.drawable.ic_done);
    }

    @Test
    public void scannerKeepsWorkingAfterTheScreenTurns() throws Exception {
        // recreate() rebuilds the activity as a screen turn would; the page is then taken from the
        // new activity.
        details = EventDetailsTest.details("Afro Beats Night").recreate().get();
        View v = EventDetailsTest.page(details, QrScannerFragment.class, 0);
        // Every QrScannerFragment in the new activity's manager must report its private isActive
        // flag as true.
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f instanceof QrScannerFragment) assertTrue((boolean) field(f, "isActive"));
        scan(v, "ama^AFB101^TKTA1001");
        result(v, "Ticket is valid", R.drawable.ic_done);
    }

    @Test
    public void withoutTheCameraTheCodePanelStillOpensAndCloses() {
        // With the camera denied, the code panel must still work both on the event's page and on a
        // standalone ScannerFragment added over the content view.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        View v = scanner();
        ScannerFragment home = new ScannerFragment();
        details.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // On each screen the panel is opened and checked, then New scan is tapped.
        for (View s : new View[]{v, home.requireView()}) {
            s.findViewById(R.id.txt_verify_code).performClick();
            assertEquals(View.VISIBLE, s.findViewById(R.id.view_ticket_code).getVisibility());
            s.findViewById(R.id.btn_new_scan).performClick();
        }
        // Only the event page's panel is then closed with the hide icon and checked as gone.
        v.findViewById(R.id.img_hide_ticket_code).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.view_ticket_code).getVisibility());
    }
}
