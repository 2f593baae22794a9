/*
 * Resolves the launcher activity from the package manager's launch intent and builds it through
 * setup and visible. It then drains the main looper and draws the decor view into an ARGB_8888
 * bitmap, which is written as a PNG.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start example, not a test: plays the host's part under Robolectric. It starts the launcher
 * activity the manifest names, lets it settle and saves a screenshot of its window under target/.
 * Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window so the decor view gets a size; without it width and height
		// stay 0, and createBitmap throws on a zero size.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
		// Posted tasks such as layout and loads run before drawing, so the screenshot shows the
		// settled screen.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The system property "screenshot" overrides the output path.
		String path = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getName() + "; screenshot: " + path);
	}
}
