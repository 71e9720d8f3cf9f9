package com.lanbefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Shared steps of the tests: waiting for Volley's answers, and talking to the backend stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the looper before checking. The deadline is checked only after the
        // condition fails, so a condition true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping 20 ms gives Volley's network threads time to finish between idles.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until Volley has answered, and the app handled, every request made so far. */
    public static void waitForAnswers() throws Exception {
        // Reads RequestQueue's private set of in-flight requests by reflection. Volley removes a
        // request from it once its answer has been delivered, so an empty set means every request
        // so far has been handled.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<?> requests = (Set<?>) current.get(AppController.getInstance().getRequestQueue(AppController.getAppContext()));
        waitFor(() -> {
            // Volley locks this set while adding and removing, so reading isEmpty under the same
            // monitor sees a consistent state.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Runs the steps with no network: this JVM's HTTPS goes to a loopback port where nothing listens. */
    public static void withoutNetwork(Callable<?> steps) throws Exception {
        // Port 0 asks for any free port. Closing the socket right away leaves that port with no
        // listener, so connections through the proxy are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        try {
            steps.call();
        } finally {
            // These are cleared in finally, so later steps reach the network even if the steps
            // throw.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The stand-in's log: each request, and the SMS it would send. */
    public static String backendLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
    }

    public static String request(String method, String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A code of 400 or above has its body in the error stream, and getInputStream would throw
        // for it.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    public static String newMobileNumber() {
        // The result is always ten digits starting with 9: nextInt gives 0 to 999999999, padded to
        // nine digits, so 42 becomes 9000000042 and passes the sign-in screen's check.
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** The OTP of the last SMS the stand-in logged for this number. */
    public static String otpSentTo(String number) throws Exception {
        // The lazy .*? takes the first run of four or more digits after the prefix. The loop keeps
        // the last match, so a password sent again for the same number wins.
        Matcher m = Pattern.compile("SMS to " + number + ": .*?(\\d{4,})").matcher(backendLog());
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    /** Signs a new number in at the stand-in and keeps the session as the sign-in screen does. */
    public static String signIn(Context context) throws Exception {
        String number = newMobileNumber();
        request("POST", "https://backend.example/superrecharge/requestotp.php", "{\"mobile\":\"" + number + "\"}");
        String otp = otpSentTo(number);
        String answer = request("POST", "https://backend.example/superrecharge/verifyotp.php",
                "{\"mobile\":\"" + number + "\",\"otp\":\"" + otp + "\"}");
        // A refused verification has no userid, so getString throws and the test fails at sign-in
        // rather than later.
        String userId = new JSONObject(answer).getString("userid");
        // These are the same four values loginActivity stores on success, so the app starts as a
        // verified user.
        Utility.setUserContactNumber(context, number);
        Utility.setUserID(context, userId);
        Utility.setUserOneTimePassword(context, otp);
        Utility.setUserVerificationStatus(context, true);
        return userId;
    }

    /** Opens an offer link as the phone's browser does, which credits the signed-in user. */
    public static void earn(Context context, String offerId, String provider, String action) throws Exception {
        // Builds the default-keyed tracking link the offer test expects for a download, with
        // provider and action chosen by the caller.
        request("GET", "https://offers.example/superrecharge/track.php?offer=" + offerId + "&aff_sub=" + provider
                + "&aff_sub2=" + Utility.getUserID(context) + "&aff_sub3=" + Utility.getUserOneTimePassword(context)
                + "&aff_sub4=" + action + "&aff_sub5=" + offerId, null);
    }
}
