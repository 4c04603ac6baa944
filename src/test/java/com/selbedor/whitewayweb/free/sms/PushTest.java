/*
 * Drives GCMIntentService directly with push intents and checks the notification it posts. In
 * these tests simpleText "1" yields a big-text notification and "2" a big-picture one, whose image
 * the service fetches from image_url, served here by a local HttpServer. Both tests check that
 * tapping the notification leads to GCMMessageView.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selbedor.whitewayweb.free.sms.loading.FirstPageLoading;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sends one RECEIVE intent with message, title, simpleText and image_url, then polls until a
     * notification is posted and returns the first one.
     */
    private static Notification push(String simpleText, String imageUrl) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello from Free SMS")
                .putExtra("title", "News").putExtra("simpleText", simpleText).putExtra("image_url", imageUrl);
        // The service is created and started in the test process; startCommand(0, 1) passes no
        // flags and start id 1.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting may finish off the test thread, so the shadow NotificationManager is polled.
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void textPushShowsBigTextAndItsTapOpensTheApp() throws Exception {
        Notification n = push("1", null);
        assertEquals("Hello from Free SMS", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // getSavedIntent gives the intent the PendingIntent wraps, so its target and extras are
        // checked without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GCMMessageView.class.getName(), tap.getComponent().getClassName());
        assertEquals("Hello from Free SMS", tap.getStringExtra("message"));
        // Opening the message view with that intent must go on to FirstPageLoading.
        launch(tap);
        assertEquals(FirstPageLoading.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherPushShowsThePictureOfImageUrl() throws Exception {
        // The launcher icon is read from the source tree by relative path, so the tests must run
        // with the module directory as the working directory.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the system choose a free port, which the URL below reads back.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The full length is declared up front, so the body goes out in one write before the
            // exchange closes.
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        images.start();
        try {
            Notification n = push("2", "http://127.0.0.1:" + images.getAddress().getPort() + "/news.png");
            assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            // The PendingIntent may wrap several intents; the last is the activity that opens on
            // tap.
            Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
            assertEquals(GCMMessageView.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        } finally {
            // stop(0) closes at once and runs even when an assertion failed, so the port is freed.
            images.stop(0);
        }
    }
}
