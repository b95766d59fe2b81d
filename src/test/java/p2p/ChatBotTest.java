/*
 * Checks ChatBot's rule precedence, %MATCH% filling, matched keys and ID, no-match replies and the
 * console loop. It also offers converse to other tests.
 */
package p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * Tests of ChatBot's rules and replies and of its console conversation.
 */
public class ChatBotTest
{
	@Test
	public void rulesAreTriedAllAnyThenExitThenAllThenAny()
	{
		ChatBot bot = new ChatBot();
		bot.keyResponseAny("any", "cat");
		bot.keyResponseAll("all", "cat", "dog");
		bot.exitOnMatch("exit", "cat", "dog", "bye");
		bot.keyResponseAllAny("allany", "cat", "dog", "bye", "", "", "now", "soon");
		bot.keyResponseAny("web", "example.com");
		
		assertEquals("allany", bot.getResponse("Cat, dog, bye now!"));
		assertEquals("exit", bot.getResponse("cat dog bye"));
		assertEquals("all", bot.getResponse("DOG and cat"));
		assertEquals("any", bot.getResponse("my cat."));
		// Keys match whole words only; a key with punctuation matches the sentence as typed.
		assertEquals("I didn't understand that.", bot.getResponse("category cats"));
		assertEquals("web", bot.getResponse("see example.com"));
	}
	
	@Test
	public void matchedKeysAndIdComeFromTheLastMatch()
	{
		ChatBot bot = new ChatBot();
		bot.keyResponseAll(7, "You said %MATCH%.", "red", "blue");
		bot.keyResponseAllAny(8, "Any %MATCH%", "sky", "", "", "", "", "grey", "blue");
		
		// Keys come out in the rule's order, "red blue", not in the sentence's order.
		assertEquals("You said red blue.", bot.getResponse("Blue and red"));
		assertEquals("red blue", bot.getMatchedKeys());
		assertEquals(7, bot.getMatchedID());
		assertEquals("Any blue", bot.getResponse("the sky is blue"));
		assertEquals(8, bot.getMatchedID());
		
		// A line with no match resets the keys to "" and the ID to -1.
		bot.getResponse("green");
		assertEquals("", bot.getMatchedKeys());
		assertEquals(-1, bot.getMatchedID());
	}
	
	@Test
	public void noMatchRepliesComeInTurnOrAtRandom()
	{
		ChatBot bot = new ChatBot();
		// A blank reply is not used: the built-in reply answers instead, and the blank no-match
		// message below is skipped in the rotation.
		bot.keyResponseAny("  ", "blank");
		assertEquals("I didn't understand that.", bot.getResponse("blank"));
		
		bot.noMatchMessage("One");
		bot.noMatchMessage(" ");
		bot.noMatchMessage("Two");
		assertEquals("One", bot.getResponse("blank"));
		assertEquals("Two", bot.getResponse("blank"));
		assertEquals("One", bot.getResponse("blank"));
		// Passing true picks a no-match reply at random instead of in turn.
		assertTrue(bot.getResponse("blank", true).matches("One|Two"));
	}
	
	@Test
	public void conversationAnswersEachLineUntilQuit()
	{
		ChatBot bot = new ChatBot();
		bot.welcomeMessage("Hi!");
		bot.keyResponseAny("Hello there.", "hello");
		
		// QUIT ends the conversation, so the last "hello" is never answered and "Hello there."
		// appears once.
		String out = converse(bot::startConversation, "hello\n   \nQUIT\nhello\n");
		
		assertTrue(out.startsWith("Starting the Chatbot."));
		assertTrue(out.contains("Hi!"));
		assertEquals(1, out.split("Hello there\\.", -1).length - 1);
		assertEquals(3, out.split("> ", -1).length - 1);
	}
	
	/**
	 * Runs a console conversation with the passed input on System.in and gives what it printed.
	 * The end of the input ends the conversation too.
	 */
	static String converse(Runnable conversation, String input)
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Running out of input ends the conversation with NoSuchElementException, which is
			// caught below, and finally restores the real streams either way.
			conversation.run();
		}
		catch (NoSuchElementException e) {}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}
}
