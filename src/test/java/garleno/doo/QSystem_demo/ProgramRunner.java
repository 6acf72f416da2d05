package garleno.doo.QSystem_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as a device would, under Robolectric: not a test, it asserts nothing and is
 * left out of the test run. Run it with `mvn -B test -Dtest=ProgramRunner` (add
 * -Dapp.package=com.milerel.kclientv40 for the project-grid edition). It starts KClientDlg, follows
 * each Activity the program starts through the lifecycle Android gives it (the caller paused and
 * stopped behind it, then restarted, handed the result and resumed), and for
 * each screen shown prints its visible texts and writes target/screens/<step>-<Activity>.png.
 * Optional input: -Drunner.storage=<files> (comma-separated) are put in the app's external
 * "storage" folder, where command lines 2 and 5 take packages; -Drunner.commandLine=<line> is
 * given to KClientDlg as its COMMANDLINE. A screen that stays as it is for runner.quietMs
 * (default 5000) ms ends the run; the main looper's clock follows the time the run takes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramRunner {

	int step;

	@Test
	public void run() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), KClientDlg.class);
		String commandLine = System.getProperty("runner.commandLine", "");
		if (!commandLine.isEmpty())
			start.putExtra("COMMANDLINE", commandLine);
		File storage = RuntimeEnvironment.getApplication().getExternalFilesDir("storage");
		for (String name : System.getProperty("runner.storage", "").split(","))
			if (!name.trim().isEmpty())
				Files.copy(new File(name.trim()).toPath(), new File(storage, new File(name.trim()).getName()).toPath());
		long quiet = Long.getLong("runner.quietMs", 5000L);

		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
		screens.push(Robolectric.buildActivity(KClientDlg.class, start).setup());
		show(screens.peek().get());
		while (!screens.isEmpty()) {
			Activity top = screens.peek().get();
			long end = System.currentTimeMillis() + quiet;
			ShadowActivity.IntentForResult next = null;
			while (!top.isFinishing() && next == null && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				next = shadowOf(top).getNextStartedActivityForResult();
				Thread.sleep(20);
			}
			if (next != null) {
				// As Android does: the caller is paused, the new screen comes to the front, the caller stops.
				Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> shown = StartTest.cover(screens.peek(), type, next.intent);
				screens.push(shown);
				requests.push(next);
				show(shown.get());
			} else if (top.isFinishing()) {
				// The finished screen goes; its caller restarts, takes the result and resumes.
				screens.pop().pause().stop().destroy();
				if (screens.isEmpty() || requests.isEmpty())
					break;
				StartTest.uncover(screens.peek(), requests.pop().intent, top);
				show(screens.peek().get());
			} else {
				System.out.println("== " + top.getClass().getSimpleName() + " stays; the run ends");
				break;
			}
		}
	}

	/** Prints the screen's visible texts and writes its picture. */
	void show(Activity screen) throws Exception {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		String name = ++step + "-" + screen.getClass().getSimpleName();
		System.out.println("== " + name + (screen.isFinishing() ? " (closing)" : ""));
		View root = screen.getWindow().getDecorView();
		android.util.DisplayMetrics size = screen.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, size.widthPixels, size.heightPixels);
		texts(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty())
				System.out.println("   " + shown.replace("\r\n", " ").replace('\n', ' '));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
	}
}
