// Starts the app (MainActivity) under Robolectric against ApiServer: `mvn -q test-compile exec:java [-Dexec.args=--stop]`.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        boolean stop = Boolean.getBoolean("stubs.stop");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean loaded = false;
        for (int i = 0; i < 200 && !loaded; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            loaded = stop ? a.isFinishing() : shown(a);
        }
        Thread.sleep(1000);
        Assert.assertTrue("first screen did not load", loaded);
        if (stop) {
            Intent next = shadowOf(a).getNextStartedActivity();
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = a.getWindow().getDecorView();
        System.out.println("SCREEN: " + a.getClass().getName());
        dump(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A first draw starts the thumbnails' fade-in, which ends by the second.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT: " + png.getAbsolutePath());
    }

    // A ListView has rows and no loading overlay is shown.
    private static boolean shown(Activity a) {
        boolean rows = false;
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v.getId() == R.id.loading_layout && v.isShown()) return false;
            if (v instanceof ListView && ((ListView) v).getCount() > 0) rows = true;
        }
        return rows;
    }

    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        if (!v.isShown()) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? " url=" + shadowOf((WebView) v).getLastLoadedUrl() : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubs.stop", "" + Arrays.asList(args).contains("--stop"));
        ApiServer.start(Boolean.getBoolean("stubs.stop"));
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println("run=" + r.getRunCount() + " failed=" + r.getFailureCount());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
