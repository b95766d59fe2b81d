/*
 * Lets bots on one machine find and message each other through a shared folder and loopback
 * sockets. The constructor claims a free port, creates the NAME@PORT listing and starts a daemon
 * listener. The listener accepts one connection at a time, reads its line, passes it to answer and
 * writes the result back. By default answer queues the line in the inbox, which receiveString
 * drains on another thread; subclasses can override it to reply instead. Senders find peers by
 * scanning the folder on every call and open a new connection per message, and a listing whose
 * port refuses is removed.
 */
package p2p;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * P2PSession joins the bots' peer-to-peer network on this machine under a name. Each session
 * listens on a free loopback port and lists itself as an empty file named NAME@PORT in a shared
 * folder (the system property p2p.dir, by default the folder p2p in java.io.tmpdir). A message is
 * one line of UTF-8 text sent over its own connection; the receiver writes one answer line back.
 */
public class P2PSession
{
	private File folder;
	private File listing;
	private ServerSocket server;
	private ArrayList<String> talkToNames;
	
	/**
	 * Lines received from other bots, oldest first.
	 */
	private LinkedBlockingQueue<String> inbox;
	
	/**
	 * Joins the network under the passed name.
	 * 
	 * @param name the name other bots know this session by
	 */
	public P2PSession(String name)
	{
		talkToNames = new ArrayList<String>();
		inbox       = new LinkedBlockingQueue<String>();
		// The property is read once here, so it must be set before a session is built; sessions
		// built under different values never see each other.
		folder      = new File(System.getProperty("p2p.dir", new File(System.getProperty("java.io.tmpdir"), "p2p").getPath()));
		folder.mkdirs();
		
		try
		{
			server  = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			// For example "Bob@51234". Listings are split at the last '@', so a name that contains
			// '@' still parses.
			listing = new File(folder, name + "@" + server.getLocalPort());
			listing.createNewFile();
			// Only a normal JVM exit removes the file; a killed process leaves it for sendStringTo
			// to drop.
			listing.deleteOnExit();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		
		Thread listener = new Thread(this::listen, "P2PSession " + name);
		listener.setDaemon(true);
		listener.start();
	}
	
	/**
	 * Takes the connections of other bots one at a time: reads the line each one carries and
	 * writes back this session's answer to it.
	 */
	private void listen()
	{
		// close() makes accept throw, the exception is swallowed, and this check then ends the
		// loop.
		while (!server.isClosed())
		{
			try (Socket peer = server.accept())
			{
				// Only the first line of a connection is read; null means the peer closed without
				// sending anything.
				String text = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8)).readLine();
				
				if (text != null)
				{
					Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
					out.write(answer(text) + "\n");
					out.flush();
				}
			}
			catch (IOException e) {}
		}
	}
	
	/**
	 * Handles a line received from another bot and gives the answer that is sent back to it.
	 * 
	 * @param text the line received
	 * @return the answer; by default "", after the line is put at the end of the inbox
	 */
	protected String answer(String text)
	{
		// Runs on the listener thread, and the queue is unbounded, so add never blocks the
		// listener.
		inbox.add(text);
		return "";
	}
	
	/**
	 * Adds a name to the bots this session talks to.
	 * 
	 * @param name the other bot's name
	 */
	public void talkTo(String name)
	{
		talkToNames.add(name);
	}
	
	/**
	 * Gets the names this session talks to whose bot is online now, in the order they were added.
	 * 
	 * @return the names, an empty array when none is online
	 */
	public String[] getTalkToArray()
	{
		ArrayList<String> online = new ArrayList<String>();
		
		for (String name : talkToNames)
			if (hasBot(name))
				online.add(name);
		
		return online.toArray(new String[0]);
	}
	
	/**
	 * Tells whether a bot of the passed name is online.
	 * 
	 * @param name the bot's name, compared ignoring case
	 * @return true when the bot is listed in the shared folder
	 */
	public boolean hasBot(String name)
	{
		return listings(name).size() > 0;
	}
	
	/**
	 * Gets the listings of the bots with the passed name, compared ignoring case.
	 */
	private ArrayList<File> listings(String name)
	{
		ArrayList<File> found = new ArrayList<File>();
		File[] files = folder.listFiles();
		
		for (int i = 0; files != null && i < files.length; i++)
		{
			String fileName = files[i].getName();
			int at = fileName.lastIndexOf('@');
			
			if (at > -1 && fileName.substring(0, at).equalsIgnoreCase(name))
				found.add(files[i]);
		}
		
		return found;
	}
	
	/**
	 * Sends a line to each bot this session talks to that is online.
	 * 
	 * @param text the line to send
	 */
	public void sendString(String text)
	{
		for (String name : getTalkToArray())
			sendStringTo(text, name, false);
	}
	
	/**
	 * Sends a line to every online bot of the passed name.
	 * 
	 * @param text the line to send
	 * @param name the bots' name; a leading '!' leaves this session itself out
	 * @param wait read each bot's answer
	 * @return the first answer that is not empty, or null when none came or wait is false
	 */
	public String sendStringTo(String text, String name, boolean wait)
	{
		boolean notUs = name.startsWith("!");
		String answer = null;
		
		// A leading '!' sends to all same-named bots but this one; for example, Alice sending to
		// "!Alice" reaches only a session named "alice".
		for (File bot : listings(notUs ? name.substring(1) : name))
		{
			if (notUs && bot.equals(listing))
				continue;
			
			String fileName = bot.getName();
			int port = Integer.parseInt(fileName.substring(fileName.lastIndexOf('@') + 1));
			
			try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port))
			{
				Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
				out.write(text + "\n");
				out.flush();
				
				if (wait)
				{
					// A reply slower than 2 s throws SocketTimeoutException, which is caught below
					// as an IOException, so that bot's answer is lost and the loop goes on.
					peer.setSoTimeout(2000);
					String reply = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8)).readLine();
					
					// Only the first non-empty reply is kept, though later bots still get the
					// line. Plain sessions answer "", so they make this method return null.
					if (answer == null && reply != null && reply.length() > 0)
						answer = reply;
				}
			}
			catch (ConnectException e)
			{
				// Nothing listens on the port any more: the bot died without removing its listing.
				bot.delete();
			}
			catch (IOException e) {}
		}
		
		return answer;
	}
	
	/**
	 * Takes the oldest line from the inbox.
	 * 
	 * @param wait wait for a line when the inbox is empty
	 * @return the line, or null when the inbox is empty and wait is false
	 */
	public String receiveString(boolean wait)
	{
		if (!wait)
			return inbox.poll();
		
		try
		{
			return inbox.take();
		}
		catch (InterruptedException e)
		{
			return null;
		}
	}
	
	/**
	 * Leaves the network: removes this session's listing and stops listening.
	 */
	public void close()
	{
		listing.delete();
		
		try
		{
			server.close();
		}
		catch (IOException e) {}
	}
}
