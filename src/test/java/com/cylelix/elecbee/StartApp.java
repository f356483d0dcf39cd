/*
 * Runs as a manual launcher rather than a check. It starts the stub server, launches the first
 * MAIN/LAUNCHER activity, lays out its window and prints every shown text view. The listing is
 * written to target/start-screen.txt, and the window is drawn with native graphics into
 * target/start-screen.png.
 */
package com.cylelix.elecbee;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 启动命令（README）：mvn -q test -Dtest=StartApp
 * 起后端替身，打开清单里的 LAUNCHER Activity，列出屏幕上的文字，截图存为 target/start-screen.png。
 * 类名不符合 surefire 的默认匹配，所以 mvn test 不会运行它。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Unlike LauncherTest, more than one match is allowed; the first one is used.
		assertFalse("清单里没有 MAIN/LAUNCHER Activity", found.isEmpty());
		ActivityInfo info = found.get(0).activityInfo;
		// A name beginning with "." is relative to the package; for example, package com.x with
		// ".ui.Foo" becomes com.x.ui.Foo.
		String name = info.name.startsWith(".") ? info.packageName + info.name : info.name;
		launch.setClassName(info.packageName, name);

		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// If the decor view was never laid out, its size is 0, and creating a 0-sized bitmap below
		// would throw. It is measured and laid out at the display size instead. For w360dp-h640dp
		// at xhdpi (density 2) that is 720×1280 px.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			int w = app.getResources().getDisplayMetrics().widthPixels;
			int h = app.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}

		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		out.println("后端替身: " + server.url());
		out.println("启动页: " + name + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
		listTexts(root, out);
		out.flush();
		System.out.print(text);

		File dir = new File("target");
		dir.mkdirs();
		OutputStream txt = new FileOutputStream(new File(dir, "start-screen.txt"));
		// Written as UTF-8 so the Chinese labels survive whatever the platform's default charset
		// is.
		txt.write(text.toString().getBytes("UTF-8"));
		txt.close();

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(dir, "start-screen.png");
		OutputStream os = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("截图: " + png.getAbsolutePath());
	}

	/** 打印每个可见 TextView（含按钮、输入框）的 id、文字和提示。 */
	private static void listTexts(View v, PrintWriter out) {
		// isShown is false when the view or any ancestor is hidden, so returning here skips the
		// whole hidden subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String id = "";
			if (v.getId() != View.NO_ID) {
				try {
					// Uses the resource entry name when the id is a named resource. Otherwise the
					// lookup throws, and the id is printed as "#" plus hex.
					id = v.getResources().getResourceEntryName(v.getId());
				} catch (Exception e) {
					id = "#" + Integer.toHexString(v.getId());
				}
			}
			StringBuilder line = new StringBuilder("  [" + v.getClass().getSimpleName() + " " + id + "] ");
			line.append('"').append(t.getText()).append('"');
			if (t.getHint() != null && t.getHint().length() > 0) {
				line.append(" 提示: \"").append(t.getHint()).append('"');
			}
			out.println(line);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				listTexts(g.getChildAt(i), out);
			}
		}
	}
}
