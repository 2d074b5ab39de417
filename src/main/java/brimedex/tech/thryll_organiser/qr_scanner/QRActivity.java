/*
 * Hosts the scanner fragment for the Event passed in the "event" extra, placing it in
 * fragment_holder.
 */
package brimedex.tech.thryll_organiser.qr_scanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.models.events.Event;

public class QRActivity extends AppCompatActivity {
    QrScannerFragment scannerFragment;
    Event intentEvent;
    int device;
    int useCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);

        // Null when the starting intent has no "event" extra; the value is passed on as is.
        intentEvent = (Event) getIntent().getSerializableExtra("event");

        // getInstance returns the one shared fragment, now set to this event.
        scannerFragment = QrScannerFragment.getInstance(intentEvent);
        // replace swaps out whatever the holder already shows, which also covers onCreate running
        // again after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, scannerFragment).commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
