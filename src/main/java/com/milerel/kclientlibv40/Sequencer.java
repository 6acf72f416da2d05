package com.milerel.kclientlibv40;

import java.io.File;

/**
 * The file transfers of one sync run, in order. A sequencer built on a session is the runner;
 * the others are transfers linked through next. runner.handle(first) runs every transfer of the
 * chain on the runner's connection, one after another (DelegatingRunnable posts it as a
 * Runnable); a failed transfer is logged and counted, and the next ones still run. A file sent
 * to the server is deleted here once the server has it.
 */
public class Sequencer
{
	/** Set by KClientDlg from the native library, as SyncSession.nativeSeed. */
	public static String nativeSeed = "";

	final SyncSession session;
	final boolean send;
	final String name;
	final File local;
	Sequencer next;
	int failures;
	/** The sync whose progress dialog shows the transfers, and how many there are. */
	ServerSync progress;
	int count;

	Sequencer(SyncSession session)
	{
		this.session = session;
		this.send = false;
		this.name = "";
		this.local = null;
	}

	/** send true: the local file goes to the server as name (PUT); false: name is fetched (GET). */
	Sequencer(boolean send, String name, File local)
	{
		this.session = null;
		this.send = send;
		this.name = name;
		this.local = local;
	}

	void handle(Sequencer transfer)
	{
		for (int done = 0; transfer != null; transfer = transfer.next, done++)
		{
			if (progress != null)
				progress.progress(transfer.send ? "Sending file" : "Receiving file", transfer.name, done * 100 / Math.max(count, 1));
			if (transfer.send)
			{
				session.log("Sending file " + transfer.name);
				if (session.send(transfer.name, transfer.local))
				{
					transfer.local.delete();
					continue;
				}
			}
			else
			{
				session.log("Receiving file " + transfer.name);
				if (session.fetch(transfer.name, transfer.local, true))
					continue;
			}
			failures++;
			session.log(session.errorMessage);
		}
	}
}
