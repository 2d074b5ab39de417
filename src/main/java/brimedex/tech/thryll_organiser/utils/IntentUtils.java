package brimedex.tech.thryll_organiser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens other apps: browser, dialer, mail, WhatsApp and the app store. */
public class IntentUtils {

    public static void openLink(String url, Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openDialer(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void mailTo(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** Opens a chat with the number, given in international form without '+'. */
    public static void whatsapp(Context context, String number) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number)));
    }

    /** This app's page in the store app, or on the store's web site when no store app is there. */
    public static void showOnAppStore(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            openLink("https://play.google.com/store/apps/details?id=" + id, context);
        }
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this", Toast.LENGTH_SHORT).show();
        }
    }
}
