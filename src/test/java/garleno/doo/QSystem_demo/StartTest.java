package garleno.doo.QSystem_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.milerel.kclientlibv40.PageActionsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milerel.kclientlibv40.CDadosCarregados;
import com.milerel.kclientlibv40.CMyFormDlg;
import com.milerel.kclientlibv40.CSincronizarDlg;
import com.milerel.kclientlibv40.CSplashInicioDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start of the app (KClientDlg with the package garleno.doo.QSystem_demo) and its licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** The app's static state as a fresh process has it (the sandbox keeps statics between tests). */
	@Before
	@After
	public void noProjectOpen() {
		CDadosCarregados.releaseProject();
		CDadosCarregados.firstForm = null;
		CDadosCarregados.projectStack = "";
		CDadosCarregados.commandLine = "";
		CDadosCarregados.demoLicense = false;
		CDadosCarregados.demoStartTime = 0L;
	}

	/** The launcher imports the embedded package through CSincronizarDlg, opens it and shows its first page. */
	@Test
	public void startImportsTheEmbeddedProjectAndShowsItsFirstPage() throws Exception {
		ActivityController<KClientDlg> launcher = Robolectric.buildActivity(KClientDlg.class).setup();
		KClientDlg main = launcher.get();
		ShadowActivity.IntentForResult sync = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("CSincronizarDlg not started", sync);
		assertEquals(CSincronizarDlg.class.getName(), sync.intent.getComponent().getClassName());
		assertEquals(3, sync.requestCode);

		// As on a device: the launcher stops behind the import and comes back to the front with its result.
		CSincronizarDlg syncDlg = cover(launcher, CSincronizarDlg.class, sync.intent).get();
		long end = System.currentTimeMillis() + 20000;
		while (!syncDlg.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("import did not finish", syncDlg.isFinishing());
		// Only the import's progress was shown, and it is closed.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue("error shown while importing", shown instanceof com.milerel.kclientlibv40.ProgressDialog2);
			assertFalse(shown.isShowing());
		}
		uncover(launcher, sync.intent, syncDlg);
		ShadowLooper.idleMainLooper();
		assertTrue("stamp not kept", new File(main.getFilesDir(), "QSystem_demo/QSystem_demo.KPT").exists());

		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("first page not started", page);
		assertEquals(CMyFormDlg.class.getName(), page.intent.getComponent().getClassName());
		assertEquals(1, page.intent.getIntExtra("PAGIDJ", 0));
		CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class, page.intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = form.getWindow().getDecorView();
		assertNotNull("heading", find(root, TextView.class, "QSystem demo"));
		assertNotNull("entry field", find(root, EditText.class, "Your name"));
		assertNotNull("button", find(root, Button.class, "Say hello"));

		// The back key (X19) closes the page, and KClientDlg closes with it.
		form.onBackPressed();
		end = System.currentTimeMillis() + 10000;
		while (!form.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("page not closed", form.isFinishing());
		main.onActivityResult(page.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue("program not closed", main.isFinishing());
	}

	/**
	 * An installed copy of the project (its stamp equal to the asset's, so it is opened without an
	 * import) whose PRJIDF starts with four \u0004 is refused as expired; one \u0004 opens it as a
	 * trial, whose first page gives notice of its 10 minutes.
	 */
	@Test
	public void expiredLicenceIsRefusedAndATrialIsMarked() throws Exception {
		install("\u0004\u0004\u0004\u0004QSystem_demo");
		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("The license for this project has expired."));

		install("\u0004QSystem_demo");
		main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		Robolectric.buildActivity(CMyFormDlg.class, page.intent).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("You are running a demonstration project! This project will be closed in 10 minutes!",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/**
	 * A project with PRJ_SPLASH shows its splash screen first, the image taken from the project's
	 * folder; when it closes, the first page opens.
	 */
	@Test
	public void splashComesBeforeTheFirstPage() throws Exception {
		install("QSystem_demo");
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "QSystem_demo.KPR").getPath(), null, 0);
		db.execSQL("INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('PRJ_SPLASH', 'splash.png')");
		db.close();
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "splash.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<KClientDlg> launcher = Robolectric.buildActivity(KClientDlg.class).setup();
		KClientDlg main = launcher.get();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult splash = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CSplashInicioDlg.class.getName(), splash.intent.getComponent().getClassName());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

		// As on a device: the launcher stops behind the splash and comes back to the front with its result.
		CSplashInicioDlg splashDlg = cover(launcher, CSplashInicioDlg.class, splash.intent).get();
		ImageView image = (ImageView) ((ViewGroup) splashDlg.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(splashDlg.isFinishing());
		uncover(launcher, splash.intent, splashDlg);
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CMyFormDlg.class.getName(), page.intent.getComponent().getClassName());
		assertEquals(1, page.intent.getIntExtra("PAGIDJ", 0));
	}

	/** Starts the screen a caller asked for as Android does: the caller pauses, the screen comes up, the caller stops. */
	public static <T extends Activity> ActivityController<T> cover(ActivityController<?> caller, Class<T> type, Intent request) {
		caller.pause();
		ActivityController<T> shown = Robolectric.buildActivity(type, request).setup();
		caller.stop();
		return shown;
	}

	/** The caller back at the front: restarted, handed the finished screen's result, resumed. */
	public static void uncover(ActivityController<?> caller, Intent request, Activity finished) {
		caller.restart();
		shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.resume();
	}

	/** Writes <files>/QSystem_demo/ as an import leaves it: KPR from the demo SQL with MFPRJ.PRJIDF = id, KDB, KPT. */
	public static void install(String id) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo");
		dir.mkdirs();
		File kpr = new File(dir, "QSystem_demo.KPR");
		kpr.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(kpr, null);
		String sql = new String(Files.readAllBytes(new File("src/main/assets-src/QSystem_demo.sql").toPath()), StandardCharsets.UTF_8);
		for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		db.execSQL("UPDATE MFPRJ SET PRJIDF = ?", new Object[] { id });
		db.close();
		SQLiteDatabase.openOrCreateDatabase(new File(dir, "QSystem_demo.KDB"), null).close();
		try (InputStream stamp = RuntimeEnvironment.getApplication().getAssets().open("QSystem_demo.KPT")) {
			Files.write(new File(dir, "QSystem_demo.KPT").toPath(), stamp.readAllBytes());
		}
	}
}
