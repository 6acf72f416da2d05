package com.milerel.kclientlibv40;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import garleno.doo.QSystem_demo.KClientDlg;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A project opened the way the app opens it: <files>/QSystem_demo/ holds the KPR built from the
 * demo project's SQL plus the test's own rows, the KDB with the test's data and the embedded
 * package's stamp (so nothing is imported), and KClientDlg opens it at start, through its licence
 * and trial checks, as CDadosCarregados.projectDb and dataDb. Pages are then started with the
 * intent KClientDlg gives the first one.
 */
final class ProjectFixture {

	/** The intent KClientDlg started the first page with. */
	static Intent firstPage;

	private ProjectFixture() {
	}

	/** Builds the project from the demo SQL and kprSql, with the data kdbSql, and lets KClientDlg open it. */
	static void open(String[] kprSql, String[] kdbSql) throws Exception {
		firstPage = launch(demo(kprSql), kdbSql);
	}

	/**
	 * As open, but the project reaches the app as its package: KClientDlg, finding no installed
	 * copy, puts the embedded package in ToPDA and starts the import, whose package the test's own
	 * (the demo SQL and kprSql, an empty KDB) replaces; CSincronizarDlg imports it (building the
	 * data tables from MFTAB/MFTBC) and KClientDlg opens it.
	 */
	static void imported(String[] kprSql) throws Exception {
		close();
		CDadosCarregados.projectStack = "";
		CDadosCarregados.commandLine = "";
		File tmp = Files.createTempDirectory("kzp").toFile();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(tmp, "QSystem_demo.KPR"), null);
		for (String statement : demo(kprSql))
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		db.close();
		SQLiteDatabase.openOrCreateDatabase(new File(tmp, "QSystem_demo.KDB"), null).close();

		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		ShadowActivity.IntentForResult sync = Shadows.shadowOf(main).getNextStartedActivityForResult();
		File kzp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ToPDA/QSystem_demo.KZP");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kzp))) {
			for (String name : new String[] { "QSystem_demo.KPR", "QSystem_demo.KDB" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(new File(tmp, name).toPath()));
			}
		}
		CSincronizarDlg dlg = Robolectric.buildActivity(CSincronizarDlg.class, sync.intent).setup().get();
		if (!TestProjects.awaitAutoRun(dlg))
			throw new IllegalStateException("import failed: " + dlg.logLines);
		main.onActivityResult(sync.requestCode, Shadows.shadowOf(dlg).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		firstPage = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The statements of the demo SQL, then more. */
	static List<String> demo(String[] more) throws Exception {
		String demo = new String(Files.readAllBytes(new File("src/main/assets-src/QSystem_demo.sql").toPath()), StandardCharsets.UTF_8);
		List<String> statements = new ArrayList<>(Arrays.asList(demo.replaceAll("(?m)^--.*$", "").split(";\\s*\n")));
		statements.addAll(Arrays.asList(more));
		return statements;
	}

	/**
	 * Writes <files>/QSystem_demo/ from the statements and starts KClientDlg, which opens the
	 * project and starts its first page; returns that page's intent.
	 */
	static Intent launch(List<String> kprSql, String[] kdbSql) throws Exception {
		close();
		CDadosCarregados.projectStack = "";
		CDadosCarregados.commandLine = "";
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QSystem_demo");
		dir.mkdirs();
		File kpr = new File(dir, "QSystem_demo.KPR");
		File kdb = new File(dir, "QSystem_demo.KDB");
		kpr.delete();
		kdb.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(kpr, null);
		for (String statement : kprSql)
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		db.close();
		db = SQLiteDatabase.openOrCreateDatabase(kdb, null);
		for (String statement : kdbSql)
			db.execSQL(statement);
		db.close();
		try (InputStream stamp = RuntimeEnvironment.getApplication().getAssets().open("QSystem_demo.KPT")) {
			Files.write(new File(dir, "QSystem_demo.KPT").toPath(), stamp.readAllBytes());
		}

		KClientDlg main = Robolectric.buildActivity(KClientDlg.class).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult page = Shadows.shadowOf(main).getNextStartedActivityForResult();
		if (page == null)
			throw new IllegalStateException("KClientDlg did not open the project");
		return page.intent;
	}

	/** Starts the page as KClientDlg.openProject starts the first one. */
	static CMyFormDlg show(int page) {
		Intent intent = new Intent(firstPage);
		intent.putExtra("PAGIDJ", page);
		ActivityController<CMyFormDlg> controller = Robolectric.buildActivity(CMyFormDlg.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Closes the project as KClientDlg does when the page returns. */
	static void close() {
		CDadosCarregados.releaseProject();
		CDadosCarregados.firstForm = null;
	}

	/** An MFPGD row of page 2 with the columns every control reads. */
	static String control(int id, int type, int y, String extraColumns, String extraValues) {
		return "INSERT INTO MFPGD (PGDIDJ, PGDIDC, PGDTIP, PGDPID, PGDFOR, PGDNOM, PGDXPS, PGDYPS, PGDWDT, PGDHGT, "
				+ "PGDHDD, PGDEDT, PGDIPT, PGDFNT, PGDFNS, PGDFNP, PGDJTF, PGDFCR, PGDBCR, PGDBDR, PGDEVN, PGDPLN"
				+ extraColumns + ") VALUES (2, " + id + ", " + type + ", 0, " + id + ", 'C" + id + "', 10, " + y
				+ ", 300, 40, '0', '1', '1', 'Arial', '20', '0', '1', '000000000', '255255255', '1', '', '0'"
				+ extraValues + ")";
	}

	/** Page 2: shown, 480 x 800, full window. */
	static final String PAGE = "INSERT INTO MFPAG (PAGIDJ, PAGFSC, PAGWDT, PAGHGT, PAGFPG, PAGTIT, PAGXPS, PAGYPS, PAGBCR, PAGHDD, PAGTBR, PAGSBR) "
			+ "VALUES (2, '1', '480', '800', 0, 'Test page', '0', '0', '255255255', '1', '0', '1')";
}
