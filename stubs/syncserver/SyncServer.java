/*
 * Stand-in for the sync server the terminals talk to (MFSYN rows; the vendor's server is not
 * served anywhere). It speaks the protocol of com.milerel.kclientlibv40.SyncSession (README,
 * "Sync protocol") on the loopback address only:
 *   java -cp <sqlite-jdbc jar> stubs/syncserver/SyncServer.java <folder> <port> [<communication password>]
 * It serves the .KZP packages and .KDF data files lying in <folder>, stores the files a terminal
 * sends under <folder>/FromPDA/<terminal id>/, and relays SQL to the SQLite database file
 * <folder>/<ODBDBN> (or <ODBODB> when that is empty) through the JDBC driver on the class path.
 * When <folder>/users.properties exists, only its users (user=password) may log in.
 */
package syncserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SyncServer
{
	final File folder;
	final String commPassword;
	final SecureRandom random = new SecureRandom();

	SyncServer(File folder, String commPassword)
	{
		this.folder = folder;
		this.commPassword = commPassword;
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: SyncServer <folder> <port> [<communication password>]");
			System.exit(2);
		}
		SyncServer server = new SyncServer(new File(args[0]), args.length > 2 ? args[2] : "");
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Sync server on " + listener.getLocalSocketAddress() + ", folder " + server.folder.getAbsolutePath());
		while (true)
		{
			Socket s = listener.accept();
			new Thread(() -> server.serve(s)).start();
		}
	}

	/** One terminal's connection: HELLO, LOGIN, then requests until BYE or the end. */
	void serve(Socket socket)
	{
		Session c = new Session();
		try
		{
			c.in = new DataInputStream(socket.getInputStream());
			c.out = new DataOutputStream(socket.getOutputStream());
			List<byte[]> hello = c.read();
			if (!"HELLO".equals(text(hello, 0)) || !"KSYNC".equals(text(hello, 1)))
			{
				c.write(error("Not a sync client"));
				return;
			}
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			c.write(Arrays.asList(utf8("OK"), salt));
			if ("1".equals(text(hello, 3)))
			{
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				sha.update(salt);
				sha.update(utf8(commPassword));
				c.key = new SecretKeySpec(Arrays.copyOf(sha.digest(), 16), "AES");
			}
			// A wrong communication password under encryption fails here, when the frame cannot
			// be opened, and the connection is dropped.
			List<byte[]> login = c.read();
			String refusal = login(login);
			if (refusal != null)
			{
				c.write(error(refusal));
				return;
			}
			c.terminal = text(login, 4);
			System.out.println("Terminal " + c.terminal + " (" + text(login, 1) + ", " + text(login, 5) + " " +
					text(login, 6) + ", " + text(login, 8) + "x" + text(login, 7) + ") logged in; projects: " + text(login, 9));
			c.write(Arrays.asList(utf8("OK")));
			while (true)
			{
				List<byte[]> request = c.read();
				String command = text(request, 0);
				if ("BYE".equals(command))
				{
					c.write(Arrays.asList(utf8("OK")));
					return;
				}
				c.write(handle(c, command, request));
			}
		}
		catch (EOFException e)
		{
			System.out.println("Terminal " + c.terminal + " disconnected");
		}
		catch (IOException | GeneralSecurityException e)
		{
			System.out.println("Terminal " + c.terminal + ": " + e);
		}
		finally
		{
			for (Connection db : c.databases.values())
				closeQuietly(db);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				System.out.println(e);
			}
		}
	}

	/** null when the login is accepted, else why not. */
	String login(List<byte[]> login) throws IOException
	{
		if (!"LOGIN".equals(text(login, 0)))
			return "Log in first";
		if (!commPassword.equals(text(login, 3)))
			return "Wrong communication password";
		File users = new File(folder, "users.properties");
		if (users.exists())
		{
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(users);
			p.load(in);
			in.close();
			if (!String.valueOf(text(login, 2)).equals(p.getProperty(String.valueOf(text(login, 1)))))
				return "Wrong user or password";
		}
		return null;
	}

	List<byte[]> handle(Session c, String command, List<byte[]> r) throws IOException
	{
		switch (String.valueOf(command))
		{
			case "LIST":
				List<byte[]> names = new ArrayList<byte[]>();
				names.add(utf8("OK"));
				for (File f : served())
					names.add(utf8(f.getName()));
				return names;
			case "GET":
				for (File f : served())
					if (f.getName().equals(text(r, 1)))
						return Arrays.asList(utf8("OK"), Files.readAllBytes(f.toPath()));
				return error("File \"" + text(r, 1) + "\" not found");
			case "PUT":
				File dir = new File(new File(folder, "FromPDA"), plain(c.terminal) ? c.terminal : "0");
				if (!plain(text(r, 1)) || (r.size() < 3) || (r.get(2) == null))
					return error("Invalid file");
				dir.mkdirs();
				Files.write(new File(dir, text(r, 1)).toPath(), r.get(2));
				System.out.println("Terminal " + c.terminal + " sent " + text(r, 1));
				return Arrays.asList(utf8("OK"));
			case "OPEN":
				String name = (text(r, 3) == null || text(r, 3).isEmpty()) ? text(r, 2) : text(r, 3);
				File file = new File(folder, String.valueOf(name));
				if (!plain(name) || !file.isFile())
					return error("Database \"" + name + "\" not found on the server");
				try
				{
					Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
					String handle = String.valueOf(++c.lastHandle);
					c.databases.put(handle, db);
					c.timeouts.put(handle, parseInt(text(r, 10)));
					return Arrays.asList(utf8("OK"), utf8(handle));
				}
				catch (SQLException e)
				{
					return error(e.getMessage());
				}
			case "SQL":
				Connection db = c.databases.get(text(r, 1));
				if (db == null)
					return error("Invalid database handle");
				try (Statement st = db.createStatement())
				{
					st.setQueryTimeout(c.timeouts.get(text(r, 1)));
					List<byte[]> reply = new ArrayList<byte[]>();
					reply.add(utf8("OK"));
					if (!st.execute(text(r, 2)))
					{
						reply.add(utf8("0"));
						reply.add(utf8("0"));
						return reply;
					}
					ResultSet rs = st.getResultSet();
					int columns = rs.getMetaData().getColumnCount();
					List<byte[]> values = new ArrayList<byte[]>();
					int rows = 0;
					for (; rs.next(); rows++)
						for (int i = 1; i <= columns; i++)
							values.add(utf8(rs.getString(i)));
					reply.add(utf8(String.valueOf(columns)));
					reply.add(utf8(String.valueOf(rows)));
					reply.addAll(values);
					return reply;
				}
				catch (SQLException e)
				{
					return error(e.getMessage());
				}
			case "CLOSE":
				Connection closed = c.databases.remove(text(r, 1));
				if (closed != null)
					closeQuietly(closed);
				return Arrays.asList(utf8("OK"));
			default:
				return error("Unknown command " + command);
		}
	}

	/** The packages and data files of the folder. */
	List<File> served()
	{
		List<File> files = new ArrayList<File>();
		File[] all = folder.listFiles();
		if (all != null)
			for (File f : all)
			{
				String n = f.getName().toUpperCase();
				if (f.isFile() && (n.endsWith(".KZP") || n.endsWith(".KDF")))
					files.add(f);
			}
		return files;
	}

	static boolean plain(String name)
	{
		return (name != null) && !name.isEmpty() && new File(name).getName().equals(name) && !name.startsWith(".");
	}

	static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static void closeQuietly(Connection db)
	{
		try
		{
			db.close();
		}
		catch (SQLException e)
		{
			System.out.println(e);
		}
	}

	static List<byte[]> error(String message)
	{
		return Arrays.asList(utf8("ERR"), utf8(message));
	}

	static byte[] utf8(String s)
	{
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	static String text(List<byte[]> fields, int i)
	{
		return (i < fields.size()) && (fields.get(i) != null) ? new String(fields.get(i), StandardCharsets.UTF_8) : null;
	}

	/** One connection's state and its framing (see the class comment of SyncSession). */
	class Session
	{
		DataInputStream in;
		DataOutputStream out;
		SecretKeySpec key;
		String terminal = "?";
		int lastHandle;
		final HashMap<String, Connection> databases = new HashMap<String, Connection>();
		final HashMap<String, Integer> timeouts = new HashMap<String, Integer>();

		List<byte[]> read() throws IOException, GeneralSecurityException
		{
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			if (key != null)
			{
				Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
				c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, payload, 0, 12));
				payload = c.doFinal(payload, 12, payload.length - 12);
			}
			DataInputStream r = new DataInputStream(new ByteArrayInputStream(payload));
			List<byte[]> fields = new ArrayList<byte[]>();
			while (r.available() > 0)
			{
				int n = r.readInt();
				byte[] f = null;
				if (n >= 0)
				{
					f = new byte[n];
					r.readFully(f);
				}
				fields.add(f);
			}
			return fields;
		}

		void write(List<byte[]> fields) throws IOException
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			for (byte[] f : fields)
			{
				d.writeInt(f == null ? -1 : f.length);
				if (f != null)
					d.write(f);
			}
			byte[] payload = b.toByteArray();
			if (key != null)
			{
				try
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
				catch (GeneralSecurityException e)
				{
					throw new IOException(e);
				}
			}
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
		}
	}
}
