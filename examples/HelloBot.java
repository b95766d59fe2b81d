/*
 * Builds a ChatBot with greeting, keyword, exit and fallback rules and runs it on the console.
 * Given a name and peer names instead, it builds a ChatBotSession with the same rules that talks
 * to those peers and shares its rules.
 */
import p2p.ChatBot;
import p2p.ChatBotSession;

/**
 * The library's example. With no arguments it is a console chatbot; with the arguments
 * NAME PEER... it is a bot named NAME that talks to the bots PEER over a P2P session.
 * No reply of one bot matches a rule of another, so two bots come to rest.
 */
public class HelloBot
{
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			ChatBot bot = new ChatBot();
			bot.welcomeMessage("Hello! How are you?");
			bot.keyResponseAll("I am fine, thank you.", "how", "you");
			bot.keyResponseAny("Nice to meet you.", "hello", "hi");
			bot.keyResponseAllAny("What do you love about %MATCH%?", "like", "", "", "", "", "cats", "dogs");
			bot.exitOnMatch("Goodbye!", "bye");
			bot.noMatchMessage("Tell me what you like: cats or dogs?");
			bot.startConversation();
			return;
		}
		
		// args[0] names this bot, and every later argument is a peer it talks to, in order.
		ChatBotSession bot = new ChatBotSession(args[0]);
		for (int i = 1; i < args.length; i++)
			bot.talkTo(args[i]);
		bot.setShare(true);
		bot.welcomeMessage("Hello! How are you?");
		bot.exitMessage("See you later.");
		bot.keyResponseAll("I am fine, thank you.", "how", "you");
		bot.keyResponseAny("Nice to meet you.", "hello", "hi");
		bot.keyResponseAllAny("What do you love about %MATCH%?", "like", "", "", "", "", "cats", "dogs");
		bot.exitOnMatch("Goodbye!", "bye");
		// The session tests expect a "<nothing>" reply to send no line, so an unmatched peer line
		// gets no answer and the exchange stops.
		bot.noMatchMessage("<nothing>");
		bot.startConversation();
	}
}
