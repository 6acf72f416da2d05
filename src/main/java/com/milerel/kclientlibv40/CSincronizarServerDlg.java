/*
 * Builds a scrolling form in code, with one labelled field per MFSYN column and two check boxes,
 * and fills it from the row of server 1 when the activity is created. Field i edits COLUMNS[i], so
 * LABELS, COLUMNS and the select in load must keep the same order. Both passwords are decrypted on
 * load and encrypted on save with the same seed and flag. validateAndSave inserts the row when it
 * is missing and then writes every column in one update.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Edits the settings of sync server 1 (the MFSYN row SYNNUM = 1 of the program's database,
 * CDadosCarregados.mainDb) for a
 * TCP/IP connection, as CSincronizarDlg reads them in loadServerSettings. OK saves them
 * (validateAndSave) and returns result 1, which makes CSincronizarDlg reload them; Close
 * returns cancel.
 */
public class CSincronizarServerDlg extends Activity
{
	/**
	 * Captions of the edit fields. Index i pairs with COLUMNS[i] and fields[i], and indices 2, 4,
	 * 5 and 6 onward choose the input types and the checks below.
	 */
	static final String[] LABELS = { "Name", "Server", "Port", "User", "Password", "Communication password",
			"Timeout (s)", "Attempts", "Wait between attempts (s)" };
	static final String[] COLUMNS = { "SYNNOM", "SYNSRV", "SYNPRT", "SYNUSR", "SYNPWD", "SYNMPW", "SYNTMO",
			"SYNTNT", "SYNTMW" };

	final EditText[] fields = new EditText[LABELS.length];
	CheckBox reconnect;
	CheckBox encrypted;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_DeviceDefault);
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < LABELS.length; i++)
		{
			TextView label = new TextView(this);
			label.setText(LABELS[i]);
			layout.addView(label);
			fields[i] = new EditText(this);
			fields[i].setSingleLine(true);
			// Indices 4 and 5 are the two passwords, so they are masked. Index 2 (port) and
			// indices 6 to 8 (timeout, attempts, wait) take digits only.
			if ((i == 4) || (i == 5))
				fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else if (i >= 6 || i == 2)
				fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(fields[i]);
		}
		reconnect = new CheckBox(this);
		reconnect.setText("Reconnect when the connection is lost");
		layout.addView(reconnect);
		encrypted = new CheckBox(this);
		encrypted.setText("Encrypt the communication");
		layout.addView(encrypted);
		LinearLayout buttons = new LinearLayout(this);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new ServerOkListener(this));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new ServerCloseListener(this));
		buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		// Always edits server 1. The views must exist before load fills them.
		load(1);
	}

	/** Shows the stored settings of the server; a missing row leaves the fields empty. */
	void load(int serverId)
	{
		DbCursor s = new DbCursor(CDadosCarregados.mainDb);
		// Columns 0 to 8 follow COLUMNS, so getString(i) feeds fields[i]. Columns 9 and 10 feed
		// the two check boxes.
		if (!s.execute("Select SYNNOM, SYNSRV, SYNPRT, SYNUSR, SYNPWD, SYNMPW, SYNTMO, SYNTNT, SYNTMW, SYNREC, " +
				"SYNENC From MFSYN Where SYNNUM = ?", new String[] { String.valueOf(serverId) }))
		{
			Utils.showMessage("", "Error reading table MFSYN!\r\n" + s.lastError, this);
			s.close();
			return;
		}
		s.moveFirst();
		if (!s.isEof())
		{
			for (int i = 0; i < fields.length; i++)
				fields[i].setText(((i == 4) || (i == 5)) ? Utils.decrypt(s.getString(i), CDadosCarregados.dbKeySeed, true) : s.getString(i));
			// Any stored value except N, empty included, keeps reconnect on. A missing row also
			// turns it on and leaves encryption off.
			reconnect.setChecked(!s.getString(9).equalsIgnoreCase("N"));
			encrypted.setChecked(Utils.toInt(s.getString(10)) == 1);
		}
		else
			reconnect.setChecked(true);
		s.close();
	}

	/**
	 * Checks the fields (a server, a port 1..65535, whole numbers of seconds and attempts) and
	 * writes them into the MFSYN row serverId, creating it when missing, with SYNTIP 3 (TCP/IP).
	 * False, with a message, when a field is wrong or the table cannot be written.
	 */
	boolean validateAndSave(int serverId)
	{
		String[] values = new String[COLUMNS.length];
		for (int i = 0; i < values.length; i++)
			values[i] = fields[i].getText().toString().trim();
		if (values[1].equals(""))
			return refuse("Fill in the server!");
		int port = Utils.toInt(values[2]);
		// Comparing the text with the number's own printing refuses forms such as 080 or +80,
		// because no int prints that way.
		if ((port < 1) || (port > 65535) || !values[2].equals(String.valueOf(port)))
			return refuse("The port must be a number from 1 to 65535!");
		// The pattern [0-9]* also accepts an empty field, which is then stored as empty text.
		for (int i = 6; i < values.length; i++)
			if (!values[i].matches("[0-9]*"))
				return refuse(LABELS[i] + " must be a whole number!");
		values[4] = Utils.encrypt(values[4], CDadosCarregados.dbKeySeed, true);
		values[5] = Utils.encrypt(values[5], CDadosCarregados.dbKeySeed, true);
		DbCursor s = new DbCursor(CDadosCarregados.mainDb);
		String id = String.valueOf(serverId);
		boolean ok = s.execute("Select SYNNUM From MFSYN Where SYNNUM = ?", new String[] { id });
		if (ok)
		{
			s.moveFirst();
			// A new row holds only SYNNUM, so the update below must set every other column.
			if (s.isEof())
				ok = s.execute("Insert Into MFSYN (SYNNUM) Values (?)", new String[] { id });
		}
		if (ok)
		{
			String sql = "Update MFSYN Set SYNTIP = ?, SYNREC = ?, SYNENC = ?";
			// Three fixed values, nine columns and the key make 13 arguments, so args[3..11] are
			// the fields and args[12] is the SYNNUM.
			String[] args = new String[values.length + 4];
			args[0] = "3";
			args[1] = reconnect.isChecked() ? "S" : "N";
			args[2] = encrypted.isChecked() ? "1" : "0";
			for (int i = 0; i < values.length; i++)
			{
				sql += ", " + COLUMNS[i] + " = ?";
				args[i + 3] = values[i];
			}
			args[args.length - 1] = id;
			ok = s.execute(sql + " Where SYNNUM = ?", args);
		}
		// A failing select, insert or update ends here and shows the cursor's last error.
		if (!ok)
			Utils.showMessage("", "Error writing table MFSYN!\r\n" + s.lastError, this);
		s.close();
		return ok;
	}

	/**
	 * Shows the message and returns false, so each check can refuse with a single return.
	 */
	private boolean refuse(String message)
	{
		Utils.showMessage("", message, this);
		return false;
	}
}
