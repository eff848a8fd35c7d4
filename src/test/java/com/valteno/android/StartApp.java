/*
 * Walks the app screen by screen under Robolectric. It resolves each intent to an activity in the
 * app's own package, builds it through full setup, and lets the main looper run. It then records
 * the screen's texts and a PNG snapshot before taking the next activity the app started. The walk
 * stops after 20 screens, when no activity is started, or when an intent leaves the package.
 */
package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's start command (not a test: surefire runs it only when named, -Dtest=StartApp). Runs
 * the app as Android would under Robolectric, its host: the manifest's application, then its
 * launcher; the main looper runs past the splash delay and each activity the app starts is
 * followed. Each screen is printed (class, title, visible texts, and a dialog showing over it)
 * and saved as target/screens/N-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Dialog shown = null;
        // n numbers the screens and the PNG names; the cap of 20 bounds an app that keeps starting
        // activities.
        for (int n = 1; next != null && n <= 20; n++) {
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            // A null resolve means nothing matches; a match in another package is reported and not
            // followed.
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("The app hands on to another app: " + next);
                break;
            }
            Class<? extends Activity> cls = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the helper's onStart
            // work has run before the capture.
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the last dialog ever shown, so a dialog already
            // reported, or one since dismissed, is dropped; a dialog from screen 2 still showing
            // on screen 3 prints only once.
            dialog = (dialog != shown && dialog != null && dialog.isShowing()) ? dialog : null;
            shown = (dialog != null) ? dialog : shown;
            View decor = screen.getWindow().getDecorView();
            System.out.println(n + ". " + cls.getName() + (screen.isFinishing() ? " (finishing)" : "")
                    + "\n   title: " + screen.getTitle() + "\n   texts: " + texts(decor, new ArrayList<String>())
                    + (dialog == null ? "" : "\n   dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>())));

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (dialog != null) {
                View dialogDecor = dialog.getWindow().getDecorView();
                // Centres the dialog over the screen: a 1080-wide decor and a 900-wide dialog
                // shift it right by (1080-900)/2 = 90 px.
                canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + cls.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // Three seconds of looper time lets delayed starts fire; getNextStartedActivity then
            // takes the next recorded intent, or null, which ends the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Depth-first, in child order, it collects the non-empty text of each TextView that isShown
     * reports visible; buttons count too, since they are TextViews.
     */
    private static List<String> texts(View inView, List<String> inTexts) {
        if (inView instanceof TextView && inView.isShown() && ((TextView) inView).getText().length() > 0) {
            inTexts.add(((TextView) inView).getText().toString());
        }
        if (inView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
                texts(((ViewGroup) inView).getChildAt(i), inTexts);
            }
        }
        return inTexts;
    }
}
