package com.milerel.kclientlibv40;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One connection to a sync server (an MFSYN row; only connection type 3, TCP/IP, exists on this
 * runtime) and the protocol spoken on it (README, "Sync protocol").
 *
 * A message is a frame: a 4-byte big-endian length, then the payload. A payload is a list of
 * fields, each a 4-byte length (-1 for null) and that many bytes (text is UTF-8). A request's
 * first field is its command; a reply's first field is "OK" or "ERR" (then the message).
 * The session opens with HELLO ("KSYNC", "1", "1"/"0" for SYNENC), answered in the clear with
 * "OK" and 16 random bytes. With SYNENC every later payload is sealed with AES-128/GCM under the
 * first 16 bytes of SHA-256(those bytes + the communication password), a random 12-byte IV in
 * front. LOGIN then carries the user, the passwords and the terminal's identity.
 */
public class SyncSession
{
	/** Set by KClientDlg from the native library. The protocol's own encryption uses no seed. */
	public static String nativeSeed = "";

	public String errorMessage = "";
	/** SYNUSR and SYNPWD of the server's MFSYN row (loginAs). */
	String user = "";
	String password = "";

	/** SYNUSR and SYNPWD (decrypted) of the MFSYN row number of db (prefix: a sub-project's); "" without one. */
	static String[] login(Database db, String prefix, String number)
	{
		String[] login = { "", "" };
		DbCursor s = new DbCursor(db);
		if (s.execute("Select SYNUSR, SYNPWD From " + prefix + "MFSYN Where SYNNUM = CAST(? AS INTEGER)", new String[] { number })
				&& s.moveFirst())
		{
			login[0] = s.getString(0);
			login[1] = Utils.decrypt(s.getString(1), CDadosCarregados.dbKeySeed, true);
		}
		s.close();
		return login;
	}

	/** Logs in as the MFSYN row number of db (as the sync does with the dialog's server). */
	public void loginAs(Database db, String prefix, String number)
	{
		String[] login = login(db, prefix, number);
		user = login[0];
		password = login[1];
	}
	/** True when the last failed call lost the connection (not refused by the server). */
	boolean connectionLost;

	final CSincronizarDlg owner;
	final int connType, port, timeout, attempts, waitTime, terminalId, height, width;
	final String server, inDir, outDir, productCode, uniqueId, commPassword;
	final boolean reconnect, encrypted;

	Socket socket;
	DataInputStream in;
	DataOutputStream out;
	SecretKeySpec key;
	final SecureRandom random = new SecureRandom();

	/**
	 * The phone, baud rate, parity, data bits, stop bits and flow control (SYNTEL, SYNBDR, SYNPAR,
	 * SYNDTB, SYNSTB, SYNFLX) serve the modem and serial connection types, which this runtime
	 * does not have; a TCP/IP session does not use them.
	 */
	public SyncSession(CSincronizarDlg owner, int connType, int port, String server, String phone, int timeout,
					   int attempts, int waitTime, int baudRate, String parity, int dataBits, int stopBits,
					   String flowControl, String inDir, String outDir, String productCode, int terminalId,
					   String uniqueId, int height, int width, boolean reconnect, String commPassword,
					   boolean encrypted)
	{
		this.owner = owner;
		this.connType = connType;
		this.port = port;
		this.server = server;
		this.timeout = timeout;
		this.attempts = attempts;
		this.waitTime = waitTime;
		this.inDir = inDir;
		this.outDir = outDir;
		this.productCode = productCode;
		this.terminalId = terminalId;
		this.uniqueId = uniqueId;
		this.height = height;
		this.width = width;
		this.reconnect = reconnect;
		this.commPassword = commPassword;
		this.encrypted = encrypted;
	}

	/**
	 * Fetches the package remoteName (a leading path is dropped) into localPath. Mode 1 also
	 * fetches the project's data file (<Name>.KDF) into inDir (ToPDA) when the server holds one.
	 * With replace false an existing local file is kept. Returns 0, or -1 when the connection
	 * fails and -2 when a transfer fails (errorMessage tells why).
	 */
	public int importKzp(String remoteName, String localPath, int mode, boolean replace)
	{
		String name = new File(remoteName.replace('\\', '/')).getName();
		if (!open())
			return -1;
		boolean ok = fetch(name, new File(localPath), replace);
		if (ok && (mode == 1))
		{
			String kdf = Utils.left(name, name.length() - 4) + ".KDF";
			String[] files = list();
			ok = (files != null);
			if (ok && Arrays.asList(files).contains(kdf))
				ok = fetch(kdf, new File(inDir, kdf), replace);
		}
		close();
		return ok ? 0 : -2;
	}

	/**
	 * Connects and logs in, trying SYNTNT times (at least once) with SYNTMW seconds between
	 * tries. A refusal by the server is not retried.
	 */
	boolean open()
	{
		if (connType != 3)
		{
			errorMessage = "Connection type " + connType + " is not supported! Only TCP/IP (3) is.";
			return false;
		}
		int tries = Math.max(1, attempts);
		for (int i = 1; i <= tries; i++)
		{
			try
			{
				if (connect())
					return true;
				closeSocket();
				return false;
			}
			catch (IOException | GeneralSecurityException e)
			{
				closeSocket();
				errorMessage = "Error connecting to server " + server + ":" + port + "!\r\n" + Utils.exceptionMessage(e);
			}
			if (i < tries)
			{
				try
				{
					Thread.sleep(waitTime * 1000L);
				}
				catch (InterruptedException e)
				{
					return false;
				}
			}
		}
		return false;
	}

	private boolean connect() throws IOException, GeneralSecurityException
	{
		socket = new Socket();
		// SYNTMO is in seconds; 0 waits without limit.
		socket.connect(new InetSocketAddress(server, port), timeout * 1000);
		socket.setSoTimeout(timeout * 1000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		key = null;
		byte[][] reply = exchange(fields("HELLO", "KSYNC", "1", encrypted ? "1" : "0"));
		if (!isOk(reply))
			return false;
		if (encrypted)
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(reply[1]);
			sha.update(commPassword.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(Arrays.copyOf(sha.digest(), 16), "AES");
		}
		reply = exchange(fields("LOGIN", user, password, commPassword, String.valueOf(terminalId), productCode,
				uniqueId, String.valueOf(height), String.valueOf(width), ServerSync.linkedProjects()));
		return isOk(reply);
	}

	/** The names of the files the server holds for this terminal, or null on an error. */
	String[] list()
	{
		byte[][] reply = call(fields("LIST"));
		if (reply == null)
			return null;
		String[] names = new String[reply.length - 1];
		for (int i = 1; i < reply.length; i++)
			names[i - 1] = text(reply[i]);
		return names;
	}

	/** GET: stores the server's file name as local (through a ".part" file). */
	boolean fetch(String name, File local, boolean replace)
	{
		if (!replace && local.exists())
			return true;
		byte[][] reply = call(fields("GET", name));
		if (reply == null)
			return false;
		File part = new File(local.getPath() + ".part");
		try (FileOutputStream f = new FileOutputStream(part))
		{
			f.write(reply[1]);
		}
		catch (IOException e)
		{
			errorMessage = "Error writing file \"" + local + "\"!\r\n" + e.getMessage();
			part.delete();
			return false;
		}
		local.delete();
		if (!part.renameTo(local))
		{
			errorMessage = "Error writing file \"" + local + "\"!";
			return false;
		}
		return true;
	}

	/** PUT: sends the local file under its name. */
	boolean send(String name, File local)
	{
		byte[] data = new byte[(int) local.length()];
		try (DataInputStream f = new DataInputStream(new FileInputStream(local)))
		{
			f.readFully(data);
		}
		catch (IOException e)
		{
			errorMessage = "Error reading file \"" + local + "\"!\r\n" + e.getMessage();
			return false;
		}
		return call(new byte[][] { utf8("PUT"), utf8(name), data }) != null;
	}

	/**
	 * Sends a request and returns the reply fields, or null with errorMessage set. A lost
	 * connection is opened again and the request sent once more when SYNREC allows it.
	 */
	byte[][] call(byte[][] request)
	{
		connectionLost = false;
		for (int i = 0; ; i++)
		{
			try
			{
				if (socket == null)
					throw new IOException("Not connected");
				byte[][] reply = exchange(request);
				return isOk(reply) ? reply : null;
			}
			catch (IOException | GeneralSecurityException e)
			{
				closeSocket();
				errorMessage = "Connection to server lost!\r\n" + Utils.exceptionMessage(e);
				connectionLost = true;
				if (!reconnect || (i > 0) || !open())
					return null;
			}
		}
	}

	/** Says goodbye and closes the connection. */
	void close()
	{
		if (socket == null)
			return;
		try
		{
			exchange(fields("BYE"));
		}
		catch (IOException | GeneralSecurityException e)
		{
			errorMessage = e.getMessage();
		}
		closeSocket();
	}

	void log(String message)
	{
		if (owner != null)
			owner.logMessage(message);
	}

	private void closeSocket()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				errorMessage = e.getMessage();
			}
		}
		socket = null;
		key = null;
	}

	private boolean isOk(byte[][] reply)
	{
		if ((reply.length > 0) && text(reply[0]).equals("OK"))
			return true;
		errorMessage = (reply.length > 1) ? text(reply[1]) : "Invalid reply from server!";
		return false;
	}

	private byte[][] exchange(byte[][] request) throws IOException, GeneralSecurityException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (byte[] f : request)
		{
			d.writeInt(f == null ? -1 : f.length);
			if (f != null)
				d.write(f);
		}
		byte[] payload = b.toByteArray();
		if (key != null)
		{
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] sealed = c.doFinal(payload);
			payload = new byte[12 + sealed.length];
			System.arraycopy(iv, 0, payload, 0, 12);
			System.arraycopy(sealed, 0, payload, 12, sealed.length);
		}
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
		payload = new byte[in.readInt()];
		in.readFully(payload);
		if (key != null)
		{
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, payload, 0, 12));
			payload = c.doFinal(payload, 12, payload.length - 12);
		}
		DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(payload));
		ArrayList<byte[]> reply = new ArrayList<byte[]>();
		while (r.available() > 0)
		{
			int n = r.readInt();
			byte[] f = null;
			if (n >= 0)
			{
				f = new byte[n];
				r.readFully(f);
			}
			reply.add(f);
		}
		return reply.toArray(new byte[0][]);
	}

	static byte[][] fields(String... values)
	{
		byte[][] f = new byte[values.length][];
		for (int i = 0; i < values.length; i++)
			f[i] = utf8(values[i]);
		return f;
	}

	static byte[] utf8(String s)
	{
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	static String text(byte[] b)
	{
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}
