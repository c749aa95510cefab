package com.talnevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

// Starts the backend stand-in once, points the JVM's HTTP proxy at it, and waits for the app's callbacks
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend(0, Path.of("stubs/backend/uploads"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    // the backend can't be reached: the proxy setting points at a closed port
    static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
    }

    // a failed request that closed its progress dialog and said so
    static void failed(String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // a new user made through the app's own sign-up call; returns the uid the OTP screen gets
    static int signUp(String name, String username) throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.signUp("name=" + name.replace(" ", "%20") + "&username=" + username + "&password=secret1&mobile=5550100"
                + "&email=" + username + "@mail.example&gender=FEMALE&dob=1990-05-17&city=Lyon&profession=Baker&about=Hello"
                + "&state=Rhone&country=France");
        return nextStarted(signup).getIntExtra("uid", 0);
    }

    static int signUp(String name) throws Exception {
        return signUp(name, name.toLowerCase().replace(" ", "") + System.nanoTime());
    }

    // a request through the app's own config.request, waiting for its answer
    static String call(String path) throws Exception {
        final String[] answer = {null};
        config.request(RuntimeEnvironment.getApplication(), path, response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    // makes two users friends; returns their conversation id
    static int befriend(int uid, int fid) throws Exception {
        call("addRemoveFriend.php?uid=" + uid + "&fid=" + fid);
        return new JSONArray(call("user_profile.php?uid=" + uid + "&id=" + fid)).getJSONObject(0).getInt("cid");
    }

    // as on that user's own device: no lists cached yet, and no answer due from another user's requests
    static void logIn(int uid, String name) {
        config.queue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        for (String key : new String[]{"pchatdata", "gchatdata", "contactdata", "crdata"}) {
            config.storeData(RuntimeEnvironment.getApplication(), key, "");
        }
        config.storeData(RuntimeEnvironment.getApplication(), "uid", "" + uid);
        config.storeData(RuntimeEnvironment.getApplication(), "name", name);
    }

    static Fragment tab(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type + " not attached");
    }

    // the row at a position, once the adapter has it and the list is laid out
    static View rowOf(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
