/*
 * Serves a Flickr search answer in JSONP form and a small JPEG at the photo URL built from the
 * result's farm, server, id and secret. It then checks that WDTFlickrManager loads the photo into
 * the ImageView and searched with the given tag.
 */
package com.valteno.android.common.social;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTFlickrManagerTest {

    @Test
    public void thePhotoFoundForTheTagsIsLoadedIntoTheView() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 32×24 JPEG is encoded so the image decoder has valid bytes to turn into a
        // drawable.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (LocalServer server = new LocalServer()
                .answer("api.flickr.com/services/rest/", "jsonFlickrApi({\"photos\":{\"photo\":[{\"farm\":3,\"server\":\"2\",\"id\":\"45\",\"secret\":\"ab\"}]}})")
                .answer("farm3.staticflickr.com/2/45_ab.jpg", 200, jpeg.toByteArray())) {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            WDTFlickrManager.getInstance().searchForImage("storm", view);
            WeatherData.waitFor(() -> view.getDrawable() != null);
            String search = server.requestsTo("flickr.photos.search").get(0).url;
            // The trailing "&" makes "storm" a whole parameter value, not the start of a longer
            // tag.
            assertTrue(search, search.contains("tags=storm&"));
        }
    }
}
