/*
 * Runs the app the way a device launcher would and records what comes up. It resolves the
 * package's MAIN/LAUNCHER activity, builds it through Robolectric and runs the main looper for
 * about three seconds so loaded content can arrive. It then lays the window out at a fixed phone
 * size, prints the visible view tree through dump and name, and draws it into a PNG. Robolectric's
 * NATIVE graphics mode is what makes draw produce real pixels.
 */
package com.ml.soompi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (scripts/start.sh): starts the manifest's MAIN/LAUNCHER activity under Robolectric as the
 *  system would, lets it load from the stand-in server, prints the visible screen and writes
 *  target/screenshots/start.png. Its name keeps it out of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test public void launch() throws Exception {
        standin.server.StandInServer.ensureRunning();
        Context ctx = ApplicationProvider.getApplicationContext();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match. An empty result throws here, which means the manifest declares no
        // launcher activity for the package.
        String cls = found.get(0).activityInfo.name;
        System.out.println("Application: " + ctx.getClass().getName() + ", launcher activity: " + cls);
        @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
        // Setting the resolved component on the intent gives the activity the same explicit intent
        // the system would deliver.
        Activity activity = Robolectric.buildActivity(type, main.setClassName(ctx, cls)).setup().get();
        // Thirty rounds of idling plus a 100 ms sleep give background requests about 3 s to finish
        // and post their results.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        // EXACTLY specs of 1080 by 1920 force that layout size whatever the emulated display is,
        // so the bitmap and the layout match.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    static void dump(View v, String indent) {
        // Invisible or gone views are skipped together with their whole subtree, so the dump shows
        // only what is on screen.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    static String name(View v) {
        // Ids that are not in the resources make the lookup throw. The id is printed in hex
        // instead.
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return Integer.toHexString(v.getId()); }
    }
}
