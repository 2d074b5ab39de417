package brimedex.tech.thryll_organiser.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    /** Usernames may hold only letters, digits, '_' and '.'. */
    public static boolean containsInvalidCharacters(String text) {
        return !text.matches("[A-Za-z0-9_.]*");
    }

    /** True when the text is a non-empty run of digits, with an optional leading '+'. */
    public static boolean isNumbers(String text) {
        return text != null && text.matches("\\+?\\d+");
    }

    /**
     * Phone number in the international form the server keeps (233XXXXXXXXX): separators and '+'
     * dropped, a local leading 0 replaced by the country code. Already formatted numbers pass
     * unchanged.
     */
    public static String formatNumber(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.startsWith("0") ? "233" + digits.substring(1) : digits;
    }

    /** Trims and adds "http://" when no scheme is given; an empty website stays empty. */
    public static String formatWebsite(String website) {
        String site = website.trim();
        if (site.isEmpty() || site.matches("(?i)^[a-z][a-z0-9+.-]*://.*"))
            return site;
        return "http://" + site;
    }

    /** Two decimal places: 194 gives "194.00". */
    public static String formatDecimalPlaces(double value) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** The text after the file name's last dot ("" if none), with the dot when withDot is true. */
    public static String getFileExtension(File file, boolean withDot) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return "";
        return name.substring(withDot ? dot : dot + 1);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
