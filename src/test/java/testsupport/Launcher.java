/*
 * Opens one activity under Robolectric with native graphics and reports what it shows. The screen
 * comes from the screen property, else from the package's launch intent, else there is none. With
 * a screen, the decor view is measured and laid out at 720 by 1280, its visible texts are printed
 * depth-first, and it is drawn into a PNG. Without a screen, a client calls core.checkconnect and
 * the reply status is printed.
 */
package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.huawei.hms.support.api.entity.core.CheckConnectInfo;

/**
 * The README's start command: `mvn -B -q test -Dtest=Launcher [-Dscreen=activity class]`.
 * The application starts from the manifest with the stand-ins up; the named activity (default:
 * the manifest's launcher activity) opens, its texts are printed and it is saved as
 * target/screen.png. With no activity to open, a client app calls core.checkconnect on the bound
 * HMSCoreService and the reply status is printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        // QrLoginStub is installed here and not in AppTestBase, so of these tests only this one
        // has its routes.
        stubs.server.QrLoginStub.install();
        if (screen.isEmpty()) {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // No launch intent leaves the name empty, which sends control to the client branch
            // below.
            screen = launch == null ? "" : launch.getComponent().getClassName();
        }
        if (screen.isEmpty()) {
            AidlClient client = new AidlClient("10086", "com.example.client");
            System.out.println("core.checkconnect -> status " + client.call("core.checkconnect", new CheckConnectInfo(), "Core.API").statusCode);
            return;
        }
        // setup takes the activity through create, start and resume, and visible attaches its
        // window; idling afterwards lets posted work run before measuring.
        Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class)).setup().visible().get();
        idleMain();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at the bitmap's own 720 by 1280; without layout the views
        // would have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Screen " + screen + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality of 100 has no effect; target must already exist, as it
        // does in a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children; otherwise a TextView
        // with text is printed, then a group's children in order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
