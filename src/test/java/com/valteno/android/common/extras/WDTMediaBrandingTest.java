/*
 * Checks the sidebar branding image on the first-level screen: the bundled image shows first, then
 * the station's image is fetched from IMAGE, cached in the cache dir's branding folder and polled
 * every five minutes. The test moves time with passFiveMinutes on the main looper. It tells the
 * images apart by bitmap width, 135 for the bundled one and 54 for the PNG the test writes as the
 * server's answer.
 */
package com.valteno.android.common.extras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTMediaBrandingTest {

    private static final String IMAGE = "http://content.brandhost.example/clients/BRAND/com.valteno.android.alertworks/AW001/AW001_brand1.png";

    @Test
    public void theSidebarBrandingShowsTheAssetThenTheStationsImageCachedAndPolled() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            // The station has no image yet: the bundled one shows, and the 404 ends that view's polling
            final ImageView first = brandingOf(Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get());
            // No answer is set, so the first request fails and the bundled 135-wide image stays.
            WeatherData.waitFor(() -> widthOf(first) == 135 && server.requestsTo(IMAGE).size() == 1);
            passFiveMinutes();
            passFiveMinutes();
            // Ten minutes on there is still only one request, so after the failure this view no
            // longer polls.
            assertEquals(1, server.requestsTo(IMAGE).size());

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 54 by 9 PNG, whose width tells it apart from the bundled image.
            ImageIO.write(new BufferedImage(54, 9, BufferedImage.TYPE_INT_RGB), "png", png);
            server.answer(IMAGE, 200, png.toByteArray());
            // A new view waits out the five minutes since the last try, then fetches and caches the image
            final ImageView second = brandingOf(Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get());
            // The new view's fetch waits out five minutes since the last try, so the 54-wide image
            // appears only after this step.
            passFiveMinutes();
            WeatherData.waitFor(() -> widthOf(second) == 54);
            // The cached file holds the fetched PNG bytes, so its length equals the size of the
            // answer.
            File cached = new File(first.getContext().getCacheDir(), "branding/AW001_brand1.png");
            assertEquals(png.size(), cached.length());
            passFiveMinutes();
            // Five more minutes bring a third request, because a view whose image was found keeps
            // polling.
            WeatherData.waitFor(() -> server.requestsTo(IMAGE).size() == 3);

            // The next screen shows the cached image at once
            final ImageView third = brandingOf(Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get());
            // The third screen shows the 54-wide image from the cache, and the request count
            // staying at three shows nothing was fetched for it.
            WeatherData.waitFor(() -> widthOf(third) == 54);
            assertEquals(3, server.requestsTo(IMAGE).size());
        }
    }

    /** Five minutes on the main looper's clock, and time for what they set off to come back. */
    private static void passFiveMinutes() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The sleep lets background work set off by the timers finish, and the second idle runs
        // what that work posted back to the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView brandingOf(Activity inScreen) {
        // The branding image is the first child of the sidebar view group.
        return (ImageView) ((ViewGroup) inScreen.findViewById(R.id.sidebar)).getChildAt(0);
    }

    private static int widthOf(ImageView inView) {
        // Gives 0 while the view holds no bitmap yet, so waitFor keeps polling.
        return inView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) inView.getDrawable()).getBitmap().getWidth() : 0;
    }
}
