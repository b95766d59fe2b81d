/*
 * Checks ChatBotSession's rule order, its peer conversation, its console fallback and rule sharing
 * through MultiBot. It then checks P2PSession's lookup, delivery and cleanup of listings.
 */
package p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of ChatBotSession and P2PSession, each with its own shared folder.
 */
public class ChatBotSessionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Before
	public void useOwnFolder()
	{
		// P2PSession reads p2p.dir in its constructor, so this must run before any session is
		// built in the test.
		System.setProperty("p2p.dir", folder.getRoot().getPath());
	}
	
	@Test
	public void sessionRulesKeepTheirOrder()
	{
		ChatBotSession bot = new ChatBotSession("Solo");
		// Rules are added in the reverse of the order in which they are expected to win: all-any,
		// then exit, then all, then any, as in ChatBot.
		bot.keyResponseAny(1, "any %MATCH%", "cat");
		bot.keyResponseAll(2, "all %MATCH%", "cat", "dog");
		bot.exitOnMatch(3, "exit", "cat", "dog", "bye");
		bot.keyResponseAllAny(4, "allany %MATCH%", "cat", "dog", "bye", "", "", "now");
		bot.noMatchMessage("One");
		bot.noMatchMessage("Two");
		
		assertEquals("allany now", bot.getResponse("Cat, dog, bye now!"));
		assertEquals("exit", bot.getResponse("cat dog bye"));
		assertEquals("all cat dog", bot.getResponse("DOG and cat"));
		assertEquals(2, bot.getMatchedID());
		assertEquals("any cat", bot.getResponse("my cat."));
		// "category" holds "cat" only inside a word, so the no-match replies are used, in turn.
		assertEquals("One", bot.getResponse("category"));
		assertEquals("Two", bot.getResponse("category"));
	}
	
	@Test(timeout = 20000)
	public void botGreetsAPeerAndAnswersIt()
	{
		ChatBotSession bob = new ChatBotSession("Bob");
		bob.welcomeMessage("Hi, I am Bob.");
		bob.keyResponseAny("Nice to meet you.", "hello");
		// A "<nothing>" reply sends no line back, so the next line Alice receives is the answer to
		// "hello Bob".
		bob.keyResponseAny("<nothing>", "thanks");
		bob.talkTo("Alice");
		// startConversation blocks, so it runs on a daemon thread that cannot keep the test
		// process alive.
		Thread conversation = new Thread(bob::startConversation);
		conversation.setDaemon(true);
		conversation.start();
		
		P2PSession alice = new P2PSession("Alice");
		alice.talkTo("Bob");
		assertEquals("Hi, I am Bob.", alice.receiveString(true));
		alice.sendString("thanks");
		alice.sendString("hello Bob");
		assertEquals("Nice to meet you.", alice.receiveString(true));
		alice.close();
	}
	
	@Test
	public void botTalkingToItselfUsesTheConsole()
	{
		ChatBotSession bot = new ChatBotSession("Me");
		bot.welcomeMessage("Hi!");
		bot.keyResponseAny("Hello there.", "hello");
		bot.talkTo("Me");
		
		String out = ChatBotTest.converse(bot::startConversation, "hello\n\n");
		
		assertTrue(out.contains("Hi!\n"));
		assertTrue(out.contains("> Hello there.\n"));
		assertEquals(3, out.split("> ", -1).length - 1);
	}
	
	@Test(timeout = 20000)
	public void rulesAreSharedThroughMultiBot()
	{
		ChatBotSession alone = new ChatBotSession("Alone");
		alone.setShare(true);
		// Sharing stays off while no MultiBot is listed.
		assertFalse(alone.getShare());
		
		MultiBot multiBot = new MultiBot();
		ChatBotSession a = new ChatBotSession("A");
		a.setShare(true);
		assertTrue(a.getShare());
		a.keyResponseAny("I like pizza too", "pizza");
		
		ChatBotSession b = new ChatBotSession("B");
		b.setShare(true);
		b.noMatchMessage("Hmm.");
		assertEquals("I like pizza too", b.getResponse("Do you like pizza?"));
		assertEquals("Hmm.", b.getResponse("What time is it?"));
		multiBot.close();
		// A peer's line waiting for B is not taken for MultiBot's answer once MultiBot has left.
		new P2PSession("C").sendStringTo("Hello B", "B", true);
		assertEquals("Hmm.", b.getResponse("What time is it?"));
	}
	
	@Test(timeout = 20000)
	public void sessionsSendLinesToTheBotsTheyTalkTo()
	{
		P2PSession alice = new P2PSession("Alice");
		P2PSession bob = new P2PSession("Bob");
		alice.talkTo("Carol");
		alice.talkTo("BOB");
		// Names match listings ignoring case, and Carol has no listing.
		assertArrayEquals(new String[] {"BOB"}, alice.getTalkToArray());
		
		alice.sendString("héllo");
		assertEquals("héllo", bob.receiveString(true));
		assertNull(bob.receiveString(false));
		
		bob.close();
		assertEquals(0, alice.getTalkToArray().length);
	}
	
	@Test
	public void sendingSkipsUsOnBangAndDropsDeadListings() throws Exception
	{
		P2PSession alice = new P2PSession("Alice");
		P2PSession otherAlice = new P2PSession("alice");
		// wait is true, and sendStringTo returns only after the listener wrote its answer, which
		// comes after the line was queued. That is why the non-waiting receive below finds the
		// line.
		alice.sendStringTo("hi", "!Alice", true);
		assertNull(alice.receiveString(false));
		assertEquals("hi", otherAlice.receiveString(false));
		
		// Closing the socket leaves a port that nothing listens on, so connecting to the fake
		// listing is refused and the listing is deleted.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		new File(folder.getRoot(), "Dead@" + gone.getLocalPort()).createNewFile();
		assertTrue(alice.hasBot("dead"));
		alice.sendStringTo("hi", "Dead", false);
		assertFalse(alice.hasBot("Dead"));
	}
}
