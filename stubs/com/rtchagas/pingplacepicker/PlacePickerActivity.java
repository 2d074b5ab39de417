// Stand-in for the place-picker library's map screen: a plain form where the user types the place's
// name, address, latitude and longitude; "Select" returns them as a Place with RESULT_OK.
package com.rtchagas.pingplacepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

public class PlacePickerActivity extends Activity {
    private EditText name, address, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = field(form, "Name", InputType.TYPE_CLASS_TEXT);
        address = field(form, "Address (street, city, country)", InputType.TYPE_CLASS_TEXT);
        latitude = field(form, "Latitude", decimal);
        longitude = field(form, "Longitude", decimal);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> select());
        form.addView(select);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    private void select() {
        String placeName = name.getText().toString().trim();
        String placeAddress = address.getText().toString().trim();
        // The library picks coordinates by a tap on its map, but here typed coordinates are
        // checked: latitude within ±90, longitude within ±180. Otherwise the field shows an error
        // and the screen stays open with no result set.
        Double lat = coordinate(latitude, 90), lng = coordinate(longitude, 180);
        if (placeName.isEmpty()) name.setError("Enter the place's name");
        if (placeAddress.isEmpty()) address.setError("Enter the address");
        if (placeName.isEmpty() || placeAddress.isEmpty() || lat == null || lng == null) return;
        setResult(RESULT_OK, new Intent().putExtra(PingPlacePicker.EXTRA_PLACE,
                new Place(placeName, placeAddress, new LatLng(lat, lng))));
        finish();
    }

    /** The field's number when it lies within ±limit, else null with an error shown on the field. */
    private Double coordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
