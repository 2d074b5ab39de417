// Stand-in for the place-picker library's PingPlacePicker: its IntentBuilder opens
// PlacePickerActivity, a plain screen where the user types the place (no maps service here), and
// Companion.getPlace reads the Place it returns.
package com.rtchagas.pingplacepicker;

import android.app.Activity;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;

public class PingPlacePicker {
    static final String EXTRA_PLACE = "extra_place";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The picked place, or null when the result holds none. */
        public Place getPlace(Intent data) {
            return data == null ? null : (Place) data.getParcelableExtra(EXTRA_PLACE);
        }
    }

    public static class IntentBuilder {
        /** The keys of the maps service; the typed-in stand-in screen needs none. */
        public IntentBuilder setAndroidApiKey(String key) {
            return this;
        }

        public IntentBuilder setMapsApiKey(String key) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
