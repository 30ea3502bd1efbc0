/*
 * Resolves the manifest's launcher activity through the package manager, has Robolectric run that
 * activity until it is visible, then reads its window's decor view twice. First print walks the
 * view tree for text, then the same tree is drawn into a bitmap, so both outputs show one state of
 * the screen.
 */
package com.mobile.sosmarthome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a tap on its icon would: the application, then the manifest's launcher
 * activity. Prints the text on the screen and writes the screen to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// resolveActivity gives null when no launcher activity matches this package, and the next
		// line then fails with a NullPointerException.
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() takes the activity through create, start, resume and becoming visible before the
		// screen is read.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
		print(screen);
		// createBitmap throws when the decor view's width or height is still zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png");
	}

	/**
	 * Walks the tree depth-first, parents before children. A view that is not VISIBLE is skipped
	 * together with its whole subtree. Buttons are TextViews, so their labels print too, and empty
	 * texts are left out.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
