package app.prisarix.crelcom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, with Robolectric as the phone: the portal stand-in starts (TestApp), the
 * launcher intent opens the app, and a new subscriber's path is walked: the start slider, its close
 * button, the login screen, the demo account's login and password, the account screen. Each
 * screen's texts are printed and its picture is written to target/screens/.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void newSubscriber() throws IOException {
        Steps.reset();
        System.out.println("Portal stand-in: " + TestApp.portal.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();

        StartActivity start = show(Steps.next(StartActivity.class), "1-start");
        start.closeStart(null);
        Steps.next(MainActivity.class);

        LoginActivity login = show(Steps.next(LoginActivity.class), "2-login");
        Steps.type(login, R.id.login, Steps.CONTRACT);
        Steps.type(login, R.id.password, Steps.PASSWORD);
        show(login, "3-login-typed").findViewById(R.id.bt_enter).performClick();

        show(Steps.next(MainActivity.class), "4-account");
    }

    static <T extends Activity> T show(T screen, String name) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + name + ": " + screen.getClass().getSimpleName());
        print(root);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
        return screen;
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
