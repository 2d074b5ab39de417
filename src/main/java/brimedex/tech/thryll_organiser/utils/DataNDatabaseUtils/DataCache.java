/*
 * Stores serialized objects and JPEG bitmaps in a subfolder of the app's cache directory, and
 * reads them back. Each method builds the location the same way: the cache directory's absolute
 * path, a slash, the given path, and then the file name inside that folder. The save methods
 * create the folder when it is missing and replace any file of the same name. Loads report only
 * through the callback, never by return value. getPath builds the same location that the bitmap
 * save returns, without touching the disk.
 */
package brimedex.tech.thryll_organiser.utils.DataNDatabaseUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvivel.hype.utils.DataNDatabaseUtils.DataCacheCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataCache implements Serializable {

    /* Saves objects and bitmaps in the app's cache directory
     * and loads them back from there
     * */

    @SuppressWarnings("resource")
    public static boolean saveData(Object obj, Context context, String path, String filename) {

        // With path "images" and filename "a.bin", the file resolves to <cache dir>/images/a.bin.
        String dir = context.getApplicationContext().getCacheDir().getAbsolutePath();

        dir += "/" + path;
        File file = null;
        File folder = new File(dir);
        // mkdirs also creates missing parents of a nested path such as "a/b". Its result is not
        // checked, so a folder that could not be created surfaces as an exception from the stream
        // below.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        file = new File(folder, filename);
        if (file.exists())
            file.delete();
        // Both streams are closed however the write ends, the object stream first.
        try (FileOutputStream outStream = new FileOutputStream(file);
             ObjectOutputStream objectOut = new ObjectOutputStream(outStream)) {

            // obj and everything it references must be Serializable, or writeObject throws and the
            // method returns false.
            objectOut.writeObject(obj);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O or serialization failure is logged and turned into false, so no exception
            // reaches the caller.
            return false;
        }
    }

    /**
     * Reads back what the Object overload of saveData wrote for the same path and filename; the
     * receiver casts the Object it is handed.
     */
    public static void loadData(Context context, String path, String filename, DataCacheCallback.LoadDataCallback dataCallback) {


        String dir = context.getApplicationContext().getCacheDir().getAbsolutePath();

        dir += "/" + path;

        File file = null;
        File folder = new File(dir);
        /* Nothing cached in this folder yet */
        if (!folder.exists()) {
            dataCallback.onLoadFailed();
            return;
        }

        file = new File(folder, filename);
        Object object = null;
        // A missing file throws here and ends in onLoadFailed, as does a class mismatch in
        // readObject; both streams are closed either way.
        try (FileInputStream istream = new FileInputStream(file);
             ObjectInputStream objectIn = new ObjectInputStream(istream)) {

            object = objectIn.readObject();


            // The callback runs inside the try, so an exception thrown by onDataLoaded is caught
            // and onLoadFailed is called as well.
            dataCallback.onDataLoaded(object);


        } catch (Exception e) {
            e.printStackTrace();
            dataCallback.onLoadFailed();

        }

    }

    public static void loadBitmap(Context context, String path, String filename, DataCacheCallback.LoadDataCallback dataCallback) {


        String dir = context.getApplicationContext().getCacheDir().getAbsolutePath();

        dir += "/" + path;

        File file = null;
        File folder = new File(dir);
        /* Nothing cached in this folder yet */
        if (!folder.exists()) {
            dataCallback.onLoadFailed();
            return;
        }

        file = new File(folder, filename);
        Bitmap bitmap = null;
        try {

            // decodeFile returns null instead of throwing when the file is missing or undecodable,
            // which is reported as a failed load.
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                dataCallback.onLoadFailed();
                return;
            }
            // As in loadData, an exception thrown from onDataLoaded also leads to onLoadFailed.
            dataCallback.onDataLoaded(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            dataCallback.onLoadFailed();

        }

    }

    /**
     * Builds the path string only; the folder is not created and the file may not exist.
     */
    public static String getPath(Context context, String path, String filename) {


        String dir = context.getApplicationContext().getCacheDir().getAbsolutePath();

        dir += "/" + path;

        File file = null;
        File folder = new File(dir);
        file = new File(folder, filename);

        return file.getPath();

    }

    /**
     * Overloads the Object save: a call whose argument has static type Bitmap picks this one. It
     * returns the written path, or null on failure rather than false.
     */
    @SuppressWarnings("resource")
    public static String saveData(Bitmap bmp, Context context, String path, String file_name) {

        String dir = context.getApplicationContext().getCacheDir().getAbsolutePath();

        dir += "/" + path;

        File file = null;
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        file = new File(folder, file_name);
        if (file.exists())
            file.delete();
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            // JPEG keeps no alpha channel, so transparent pixels do not survive a save and
            // loadBitmap round trip.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
