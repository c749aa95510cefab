/*
 * Static helpers shared by the app's screens: one lazily built Volley queue for GET requests whose
 * paths are appended to BASE_URL, a private "config" SharedPreferences store for string values
 * such as the user id, and small UI helpers for toasts, an image dialog, the clipboard, viewing a
 * file and setting the download folder. Every request overload ends in the four-argument request,
 * so all network calls share the one queue and get their answers as strings. requestUrl wraps a
 * request in a modal progress dialog and turns the outcome into one of two toasts. getUid relies
 * on storeData having saved "uid" as decimal digits.
 */
package com.talnevex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.wlf.filedownloader.FileDownloader;

public class config {
    // the backend folder that relative request paths start from
    public static final String BASE_URL = "http://backend.example/chat/";
    /**
     * Ends in "image=/uploads/", so a file name appended to it completes the image parameter; the
     * width, height and crop ratio travel in the same query.
     */
    public static final String IMAGE_URL = BASE_URL + "image.php?width=100&height=100&cropratio=1:1&image=/uploads/";
    public static final String FIREBASE_URL = "https://talnevex.firebaseio.example/";
    /**
     * Null until the first call to queue(ctx), then kept for the life of the process.
     */
    private static RequestQueue queue;

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing key reads as "" rather than null, so callers can test the length without a null
     * check.
     */
    public static String getData(Context ctx, String key) {
        return ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void storeData(Context ctx, String key, String value) {
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * No stored uid gives "" and so 0; "42" gives 42. Stored text that is not an int makes
     * parseInt throw NumberFormatException.
     */
    public static int getUid(Context ctx) {
        String uid = getData(ctx, "uid");
        return uid.length() > 0 ? Integer.parseInt(uid) : 0;
    }

    // one request queue for the whole app, so its worker threads are started only once
    public static RequestQueue queue(Context ctx) {
        if (queue == null) {
            // The application context is used so the static queue does not keep an Activity alive
            // after it closes.
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return queue;
    }

    // GET BASE_URL + path; the listener, if any, gets the answer on the main thread
    public static void request(Context ctx, final String path, Response.Listener<String> listener) {
        request(ctx, path, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the query stays out of the log, as it may hold a password
                Log.e("config", "request failed: " + path.replaceAll("\\?.*", "") + " " + error);
            }
        });
    }

    /**
     * Volley reads the body as a String and calls whichever listener applies on the main thread.
     */
    public static void request(Context ctx, String path, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        queue(ctx).add(new StringRequest(Request.Method.GET, BASE_URL + path, listener, errorListener));
    }

    /**
     * With a null listener a successful answer is dropped; only a failure is noticed, through the
     * logging error listener of the three-argument overload.
     */
    public static void requestUrlGetResponse(Context ctx, String path) {
        request(ctx, path, null);
    }

    /**
     * The dialog ignores taps outside it and is dismissed on both paths. Any answer body
     * containing "success" gives okMsg; any other body, or a network or HTTP error, gives
     * errorMsg.
     */
    public static void requestUrl(final Context ctx, String path, String progressMsg, final String okMsg, final String errorMsg) {
        final ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(progressMsg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        request(ctx, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                showToast(ctx, response.contains("success") ? okMsg : errorMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showToast(ctx, errorMsg);
            }
        });
    }

    /**
     * Picasso loads the image asynchronously, so the dialog opens at once and the picture fills in
     * when it arrives.
     */
    public static void showOnlyImageDialog(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        ImageView image = new ImageView(activity);
        dialog.setContentView(image);
        Picasso.with(activity).load(url).into(image);
        dialog.show();
    }

    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
    }

    public static void openFile(Activity activity, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        activity.startActivity(intent);
    }

    // downloads go where ChatListAdapter looks for them
    public static void initDownload(Activity activity) {
        FileDownloader.init(new File(Environment.getExternalStorageDirectory(), "haverchat"));
    }
}
