/*
 * Starts the app as the launcher would, on a 360x640 dp xhdpi screen with native graphics so the
 * screen can be drawn into a bitmap. First it starts a local ContentServer, points the
 * AppConstants URLs at it and grants every permission the manifest requests. The launcher activity
 * is found from the package's launch intent, set up and given three seconds of main-looper time.
 * Then printTexts walks the view tree, the decor view is drawn and saved as PNG, and the server
 * stops.
 */
package com.cyreria.athan_salaat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyreria.athan_salaat.config.AppConstants;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, as a device would: Robolectric creates the application class and the
 * launcher activity named by the manifest, with the runtime permissions granted as by a user who
 * accepts them; then the texts on the screen are printed and a picture of it is written to
 * target/start.png. Run by the README's start command (mvn -q test -Dtest=StartApp), not by the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start();
        // The URL fields are assigned before the activity is built, so requests made while it
        // starts go to the local server.
        AppConstants.quranUrl = server.base() + "/apps/json/quran.json";
        AppConstants.nearbyUrl = server.base() + "/apps/json/vendor/nearby.json";
        AppConstants.placesSearchUrl = server.base() + "/maps/api/place/nearbysearch/json";
        AppConstants.foursquareSearchUrl = server.base() + "/v2/venues/search/";
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with the manifest's list.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper's clock by three seconds in one-second steps, running the tasks
        // that fall due in that time.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + app.getClass().getSimpleName() + ")");
        printTexts(root);
        // At xhdpi's factor of 2, a decor view filling the 360x640 dp screen gives a bitmap of
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // try-with-resources closes the stream even if compress throws; the quality of 100 does
        // not matter for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible ends the walk for its whole subtree, so texts inside hidden
        // containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each other text is printed on its own line, depth first in
        // child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
