package com.milerel.kclientlibv40;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A project as KClientDlg.openProject leaves it: the KPR built from the demo project's SQL plus
 * the test's own rows, the KDB with the test's data, both opened as CDadosCarregados.projectDb and
 * dataDb, and a CMyFormDlg started with the intent openProject gives it.
 */
final class ProjectFixture {

	private ProjectFixture() {
	}

	/** Builds Test.KPR (demo SQL + kprSql) and Test.KDB (kdbSql) and opens them as the project. */
	static void open(String[] kprSql, String[] kdbSql) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Test");
		dir.mkdirs();
		File kpr = new File(dir, "Test.KPR");
		File kdb = new File(dir, "Test.KDB");
		kpr.delete();
		kdb.delete();
		String demo = new String(Files.readAllBytes(new File("src/main/assets-src/QSystem_demo.sql").toPath()), StandardCharsets.UTF_8);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(kpr, null);
		for (String statement : demo.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
		for (String statement : kprSql)
			db.execSQL(statement);
		db.close();
		db = SQLiteDatabase.openOrCreateDatabase(kdb, null);
		for (String statement : kdbSql)
			db.execSQL(statement);
		db.close();

		CDadosCarregados.initialize(RuntimeEnvironment.getApplication());
		CDadosCarregados.filesDirPath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		CDadosCarregados.projectName = "Test";
		CDadosCarregados.projectDir = dir.getPath();
		CDadosCarregados.projectDb = new Database();
		if (!CDadosCarregados.projectDb.open(kpr.getPath(), "", 1000, false, true))
			throw new IllegalStateException(CDadosCarregados.projectDb.lastError);
		CDadosCarregados.dataDb = new Database();
		if (!CDadosCarregados.dataDb.open(kdb.getPath(), "", 1000, false, false))
			throw new IllegalStateException(CDadosCarregados.dataDb.lastError);
		// The design size and its scale, as openProject reads them from MFTER (480 x 800, ROT_MOD 1).
		CDadosCarregados.terminalWidth = 480;
		CDadosCarregados.terminalHeight = 800;
		CDadosCarregados.rotationMode = 1;
		double f = Math.min(CDadosCarregados.screenWidth, CDadosCarregados.screenHeight);
		double a = Math.max(CDadosCarregados.screenWidth, CDadosCarregados.screenHeight);
		CDadosCarregados.scaleX[0] = f / 480;
		CDadosCarregados.scaleY[0] = a / 800;
		CDadosCarregados.scaleX[1] = a / 800;
		CDadosCarregados.scaleY[1] = f / 480;
		CDadosCarregados.launchTimeStamp = 4711L;
	}

	/** Starts the page as KClientDlg.openProject starts the first one. */
	static CMyFormDlg show(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMyFormDlg.class);
		intent.putExtra("m_lauchTimeStamp", CDadosCarregados.launchTimeStamp);
		intent.putExtra("PAGIDJ", page);
		intent.putExtra("SUB_PROJECT", "");
		intent.putExtra("FIRST_FORM", true);
		ActivityController<CMyFormDlg> controller = Robolectric.buildActivity(CMyFormDlg.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Closes the project as KClientDlg does when the page returns. */
	static void close() {
		if (CDadosCarregados.projectDb != null)
			CDadosCarregados.projectDb.close();
		if (CDadosCarregados.dataDb != null)
			CDadosCarregados.dataDb.close();
		CDadosCarregados.projectDb = null;
		CDadosCarregados.dataDb = null;
		CDadosCarregados.currentForm = null;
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
