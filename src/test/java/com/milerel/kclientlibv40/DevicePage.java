package com.milerel.kclientlibv40;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A project for the device tests: the schema of src/main/assets-src/QSystem_demo.sql, one
 * 480 x 800 page (id 1) with the controls given, opened the way KClientDlg.openProject opens a
 * project and shown as CMyFormDlg.
 */
final class DevicePage
{
	/** Entry field (type 2) named Field, id 2. */
	static final String FIELD = control(2, 2, "Field", 120, 440, 70);
	/** Draw control (type 7) named Draw, id 7: 300 x 200. */
	static final String DRAW = control(7, 7, "Draw", 300, 300, 200);

	static int actionId = 0;

	ActivityController<CMyFormDlg> controller;
	Thread running;
	CMyFormDlg form;

	/** An MFACT row: action code on event of control (-2 the page), with the parameter fields. */
	static String act(int control, String event, int code, String... fields)
	{
		return "INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (" + ++actionId
				+ ", 1, " + control + ", '" + event + "', " + code + ", '"
				+ String.join(CDadosCarregados.paramSeparator, fields).replace("'", "''") + "', " + actionId + ")";
	}

	/** A control with the events (e.g. "X1") bound. */
	static String control(int id, int type, String name, int y, int width, int height, String events)
	{
		return control(id, type, name, y, width, height).replace("'', '0', 20,", "'" + events + "', '0', 20,");
	}

	static String control(int id, int type, String name, int y, int width, int height)
	{
		return "INSERT INTO MFPGD (PGDIDJ, PGDIDC, PGDTIP, PGDPID, PGDFOR, PGDNOM, PGDXPS, PGDYPS, PGDWDT,"
				+ " PGDHGT, PGDHDD, PGDEDT, PGDIPT, PGDFNT, PGDFNS, PGDFNP, PGDJTF, PGDFCR, PGDBCR, PGDBDR, PGDTXT,"
				+ " PGDEVN, PGDPLN, PGDXP2, PGDYP2, PGDWD2, PGDHG2) VALUES (1, " + id + ", " + type + ", 0, " + id + ", '" + name + "', 20, " + y
				+ ", " + width + ", " + height + ", '0', '1', '1', 'Arial', '20', '0', '1', '000000000',"
				+ " '255255255', '1', '', '', '0', 20, " + y + ", " + width + ", " + height + ")";
	}

	/**
	 * Builds the project from the statements (controls, actions, properties), lets KClientDlg open
	 * it as the app does and shows its page 1.
	 */
	static DevicePage open(String... statements) throws Exception
	{
		String sql = new String(Files.readAllBytes(Paths.get("src/main/assets-src/QSystem_demo.sql")), StandardCharsets.UTF_8);
		List<String> kpr = new ArrayList<>();
		for (String s : sql.substring(0, sql.indexOf("-- The demo")).split(";\\s*\n"))
			kpr.add(s.replaceAll("(?m)^--.*$", ""));
		kpr.add("INSERT INTO MFPRJ (PRJIDF) VALUES ('DevTest')");
		kpr.add("INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('TER_TEDWDT', '480')");
		kpr.add("INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('TER_TEDHGT', '800')");
		kpr.add("INSERT INTO MFTER (TERPAR, TERVAL) VALUES ('ROT_MOD', '1')");
		kpr.add("INSERT INTO MFPAG (PAGIDJ, PAGFSC, PAGWDT, PAGHGT, PAGFPG, PAGTIT, PAGXPS, PAGYPS, PAGBCR,"
				+ " PAGHDD, PAGTBR, PAGSBR) VALUES (1, '1', '480', '800', 1, 'Devices', '0', '0', '255255255', '1', '0', '1')");
		kpr.addAll(Arrays.asList(statements));
		Intent intent = ProjectFixture.launch(kpr, new String[0]);

		DevicePage page = new DevicePage();
		page.controller = Robolectric.buildActivity(CMyFormDlg.class, intent).setup();
		page.form = page.controller.get();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return page;
	}

	/** The parameters of an action as ActionRunner's table hands them to an action method. */
	ActionParams action(String... fields)
	{
		ActionParams p = new ActionParams();
		p.text = String.join(CDadosCarregados.paramSeparator, fields);
		p.callback = new ActionRunner(new Handler(Looper.getMainLooper()), form).newContext();
		return p;
	}

	/** Runs the main looper until done holds (actions run on threads of their own), at most 10 s. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Runs action code through ActionRunner's table on a thread of its own (as a page event does). */
	ActionParams start(int code, String... fields)
	{
		ActionParams p = action(fields);
		ActionRunner runner = new ActionRunner(new Handler(Looper.getMainLooper()), form);
		running = new Thread(() -> runner.runAction(code, p, -2));
		running.start();
		return p;
	}

	/** Waits for the action started last; returns the error it reported for p ("" when it succeeded). */
	String finish(ActionParams p) throws InterruptedException
	{
		await(() -> !running.isAlive());
		return p.callback.cursor.errorCode == 0 ? "" : p.callback.cursor.message;
	}

	/** The text of control id. */
	String value(int id)
	{
		return form.controlList.findControlById(id).getValue();
	}

	void close()
	{
		controller.pause().stop().destroy();
		ProjectFixture.close();
	}
}
