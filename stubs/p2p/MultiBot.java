package p2p;

import java.util.Arrays;

/**
 * Stand-in for the MultiBot peer, the bot that collects the rules other bots share and answers
 * their questions with them. It keeps the shared rules in a ChatBot of this library:
 * "any:", "all:" and "a_a:" messages (RESP|KEY|KEY...) add a rule, and "ask:SENTENCE" is answered
 * with that ChatBot's reply, "[No Match]" when none of the shared rules matches.
 */
public class MultiBot extends P2PSession
{
	private ChatBot sharedRules;
	
	public MultiBot()
	{
		super("MultiBot");
		sharedRules = new ChatBot();
		sharedRules.noMatchMessage("[No Match]");
	}
	
	@Override
	protected synchronized String answer(String text)
	{
		String[] parts = text.substring(text.indexOf(':') + 1).split("\\|", -1);
		
		if (text.startsWith("any:"))
			sharedRules.keyResponseAny(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		else if (text.startsWith("all:"))
			sharedRules.keyResponseAll(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		else if (text.startsWith("a_a:"))
			sharedRules.keyResponseAllAny(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], Arrays.copyOfRange(parts, 6, parts.length));
		else if (text.startsWith("ask:"))
			return sharedRules.getResponse(text.substring(4));
		
		return "";
	}
	
	/**
	 * Starts MultiBot; it runs until the process is ended.
	 */
	public static void main(String[] args) throws InterruptedException
	{
		new MultiBot();
		System.out.println("MultiBot is online.");
		Thread.currentThread().join();
	}
}
