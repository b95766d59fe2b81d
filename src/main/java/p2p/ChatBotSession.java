package p2p;

import java.util.ArrayList;
import java.util.Scanner;

public class ChatBotSession
{
	private P2PSession chatSession;

	// responses
	private String welcomeMessage = "Welcome!";
	private String exitMessage = "";
	private String noReplyDefault = "I didn't understand that.";
	/**
	 * -1 means no no-match reply has been used yet, so the first pre-increment picks index 0.
	 */
	private int noReplyNum = -1;

	// response rules
	private ArrayList<String> noReplyList;
	/**
	 * The IDs, Resp and Keys lists of each rule type are parallel. Index i in each describes the
	 * same rule, so every add must touch all of them together.
	 */
	private ArrayList<Integer> exitMatchIDs;
	private ArrayList<String> exitMatchResp;
	private ArrayList<String[]> exitMatchKeys;
	private ArrayList<Integer> anyListIDs;
	private ArrayList<String> anyListResp;
	private ArrayList<String[]> anyListKeys;
	private ArrayList<Integer> allListIDs;
	private ArrayList<String> allListResp;
	private ArrayList<String[]> allListKeys;
	private ArrayList<Integer> allAnyListIDs; // List AKA Table
	private ArrayList<String> allAnyListResp;
	private ArrayList<String[]> allAnyListKeys1;
	private ArrayList<String[]> allAnyListKeys2;

	private String myName = null;
	private String talkToNames = null;
	private boolean talkToSelf = false;
	private boolean shareTask = false;
	private String matchedKeys = "";
	private int matchedID = -1;

	/****************************************
	 * Constructor and non-reply rule types *
	/****************************************

	/**
	 * Constructor.
	 */
	public ChatBotSession(String name)
	{
		// open the P2P session
		chatSession = new P2PSession(name);
		myName = name;

		// instantiate the data structures
		noReplyList = new ArrayList<String>();
		anyListIDs = new ArrayList<Integer>();
		anyListResp = new ArrayList<String>();
		anyListKeys = new ArrayList<String[]>();
		allListIDs = new ArrayList<Integer>();
		allListResp = new ArrayList<String>();
		allListKeys = new ArrayList<String[]>();
		allAnyListIDs = new ArrayList<Integer>();
		allAnyListResp = new ArrayList<String>();
		allAnyListKeys1 = new ArrayList<String[]>();
		allAnyListKeys2 = new ArrayList<String[]>();
		exitMatchIDs = new ArrayList<Integer>();
		exitMatchResp = new ArrayList<String>();
		exitMatchKeys = new ArrayList<String[]>();
	}

	/**
	 * Hooks up this chatbot with having a conversation with the passed name.
	 */
	public void talkTo(String name)
	{
		chatSession.talkTo(name);

		// This compares case-sensitively with the bot's own name. Talking to itself switches input
		// to the console.
		if (name.equals(myName))
			talkToSelf = true;

		// Names build up as "a or b" for display only.
		if (talkToNames == null)
			talkToNames = name;
		else talkToNames = talkToNames + " or " + name;
	}

	/**
	 * Allows access to the P2P session object of this chatbot.
	 */
	public P2PSession session()
	{
		return chatSession;
	}

	/**
	 * Allows enabling or disabling of passthrough.
	 */
	public void setShare(boolean bValue)
	{
		// Sharing stays off unless the session has a "MultiBot" bot. Rules added before sharing is
		// turned on are never broadcast, since the check is made when each rule is added.
		shareTask = bValue;
		if (!chatSession.hasBot("MultiBot"))
			shareTask = false;
	}

	/**
	 * Allows the ability to check if passthrough is enabled. 
	 */
	public boolean getShare()
	{
		return shareTask;
	}

	/**
	 * Allows resetting the welcome (AKA first) message of the chatbot.
	 */
	public void welcomeMessage(String newMessage)
	{
		welcomeMessage = newMessage;
	}

	/**
	 * Same as welcomeMessage(String newMessage).
	 */
	public void firstMessage(String newMessage)
	{
		welcomeMessage = newMessage;
	}

	/**
	 * Allows resetting the exit message of the chatbot.
	 */
	public void exitMessage(String newMessage)
	{
		exitMessage = newMessage;
	}

	/**
	 * Adds a reply that is used when no rule matches.
	 */
	public void noMatchMessage(String response)
	{
		// Blank replies are ignored. A null reply throws on trim().
		if (response.trim().length() > 0)
			noReplyList.add(response);
	}

	/**
	 * The passed-in response will be sent and the session will exit whenever the
	 * chatbot receives a message containing all of the passed-in keywords.  The keys
	 * are case insensitive and exactly match on each word entered by the user.
	 */
	public void exitOnMatch(String response, String ... keys)
	{
		exitOnMatch(-1, response, keys);
	}

	/**
	 * Same as exitOnMatch(String response, String ... keys), but also allows
	 * assigning an ID to this rule. When a matching rule is found, ID can be
	 * used by getMatchedID().
	 */
	public void exitOnMatch(int id, String response, String ... keys)
	{
		// Rules with a blank response are dropped, so every stored rule has a non-empty reply.
		if (response.trim().length() > 0)
		{
			exitMatchIDs.add(id);
			exitMatchResp.add(response);
			exitMatchKeys.add(keys);
		}
	}

	/**
	 * Adds another response/keyword rule to the chatbot in which the passed-in
	 * response will be the only response made whenever the user replies and the
	 * chatbot receives the keyAny string in the response message.  Multiple calls to
	 * this function with different "any" and "all" keywords can allow the chatbot
	 * to give different responses based on different keyword inputs.
	 */
	public void keyResponseAny(String response, String ... keys)
	{
		keyResponseAny(-1, response, keys);
	}

	/**
	 * Same as keyResponseAny(String response, String ... keys), but also allows
	 * assigning an ID to this rule. When a matching rule is found, ID can be
	 * used by getMatchedID().
	 */
	public void keyResponseAny(int id, String response, String ... keys)
	{
		if (response.trim().length() > 0)
		{
			anyListIDs.add(id);
			anyListResp.add(response);
			anyListKeys.add(keys);
			if (shareTask)
			{
				// The rule goes out as a type prefix, then the response and each key, separated by
				// '|'.
				String sendstr = "any:" + response;
				for (int i=0; i < keys.length; i++)
					sendstr = sendstr + "|" + keys[i];
				chatSession.sendStringTo(sendstr, "!MultiBot", true); // send response to all (but us)
			}
		}
	}

	/**
	 * Adds another response/keyword rule to the chatbot in which the passed-in
	 * response will be the only response made whenever the user replies and the
	 * chatbot receives all of keyAll strings in the response message.  Multiple calls to
	 * this function with different "any" and "all" keywords can allow the chatbot
	 * to give different responses based on different keyword inputs.
	 */
	public void keyResponseAll(String response, String ... keys)
	{
		keyResponseAll(-1, response, keys);
	}

	/**
	 * Same as keyResponseAll(String response, String ... keys), but also allows
	 * assigning an ID to this rule. When a matching rule is found, ID can be
	 * used by getMatchedID().
	 */
	public void keyResponseAll(int id, String response, String ... keys)
	{
		if (response.trim().length() > 0)
		{
			allListIDs.add(id);
			allListResp.add(response);
			allListKeys.add(keys);
			if (shareTask)
			{
				String sendstr = "all:" + response;
				for (int i=0; i < keys.length; i++)
					sendstr = sendstr + "|" + keys[i];
				chatSession.sendStringTo(sendstr, "!MultiBot", true); // send response to all (but us)
			}
		}
	}

	/**
	 * Adds another response/keyword rule to the chatbot in which the passed-in
	 * response will be the only response made whenever the user replies and the
	 * chatbot receives all of the key1 to key5 keywords and at least one of the
	 * keyAny strings in the response message.  Multiple calls to this function
	 * with different "allany" keywords can allow the chatbot to give different
	 * responses based on different keyword inputs.
	 */
	public void keyResponseAllAny(String response,
			String key1, String key2, String key3, String key4, String key5, String... keysForAny)
	{
		keyResponseAllAny(-1, response, key1, key2, key3, key4, key5, keysForAny);
	}

	/**
	 * Same as the keyResponseAllAny without an ID, but also allows assigning an
	 * ID to this rule. When a matching rule is found, ID can be used by getMatchedID().
	 */
	public void keyResponseAllAny(int id, String response,
			String key1, String key2, String key3, String key4, String key5, String... keysForAny)
	{
		if (response.trim().length() > 0)
		{
			allAnyListIDs.add(id);
			// Always five all-keys. Pass "" for unused ones, since an empty all-key counts as
			// matched. A null key throws on trim() when matching.
			String keysForAll[] = {key1, key2, key3, key4, key5};
			allAnyListResp.add(response);
			allAnyListKeys1.add(keysForAll);
			allAnyListKeys2.add(keysForAny);

			if (shareTask)
			{
				// All five all-keys are always sent, even empty ones, before the any-keys.
				String sendstr = "a_a:" + response + "|" + key1 + "|" + key2 + "|" + key3 + "|" + key4 + "|" + key5;
				for (int i=0; i < keysForAny.length; i++)
					sendstr = sendstr + "|" + keysForAny[i];
				chatSession.sendStringTo(sendstr, "!MultiBot", true); // send response to all (but us)
			}
		}
	}
	
	/****************************************
	 * Main chatbot function                *
	/****************************************

	/**
	 * Starts the chatbot and the chatbot will be ready for use.  This is a blocking call;
	 * the chatbot will wait for incoming conversation messages from the user and send
	 * back responses when matches occur as defined by the chatbot properties.
	 */
	public void startConversation()
	{
		String sentenceRcvd;
		String response;
		// This snapshot is taken before the loop, so names already connected at start are not
		// announced as arrivals.
		String oldTTNames[] = chatSession.getTalkToArray();
		String currentTTNames[] = null;
		Scanner scan = new Scanner(System.in);
	
		System.out.println("Starting the Chatbot.");
		System.out.println("---------------------\n");
	
		// The welcome message is sent at start only if someone is already connected. Otherwise it
		// goes to each arrival in cmpNewOldNames.
		if (talkToSelf)
			System.out.println(welcomeMessage + "\n");
		else if (oldTTNames.length > 0)
		{
			chatSession.sendString(welcomeMessage);
			System.out.println("You Said: " + welcomeMessage);
		}
		else if (talkToNames != null)
			System.out.println("Waiting for " + talkToNames + "...\n");
		else System.out.println("Waiting for someone to talk to...\n");
	
		// system won't exit unless you tell it to...and this while loop will never end
		// until the system exits (it's user's job to close the chat connection)
		while (true)
		{
			response = "";
	
			if (talkToSelf)
			{
				sentenceRcvd = "";
				// Blank console lines are skipped, so an empty sentence never reaches the matching
				// rules.
				while (sentenceRcvd.equals(""))
				{
					System.out.print("> ");
					sentenceRcvd = scan.nextLine().trim();
				}
			}
			else
			{
				sentenceRcvd = null;
				while (sentenceRcvd == null)
				{
					// display arrival and/or departure of chatbots
					currentTTNames = chatSession.getTalkToArray();
					// This runs in both directions: names only in the new list have arrived, and
					// names only in the old list have left.
					cmpNewOldNames(currentTTNames, oldTTNames, "just arrived");
					cmpNewOldNames(oldTTNames, currentTTNames, "just left");
					oldTTNames = currentTTNames;
	
					sentenceRcvd = chatSession.receiveString(false);
					if (sentenceRcvd != null)
						sentenceRcvd = sentenceRcvd.trim();

					if (sentenceRcvd != null)
					{
						// A received message that is empty after trim is treated like no message,
						// so polling continues.
						if (sentenceRcvd.length() > 0)
							System.out.println("\n[ " + (talkToNames == null ? "" : talkToNames + " said: ") + sentenceRcvd + " ]");
						else sentenceRcvd = null;
					}

					// Poll every 200 ms until a non-empty message arrives.
					if (sentenceRcvd == null)
						pause(200);
				}
			}

			// A bare "exit" or "quit", from the console or a peer, ends the program without
			// sending any reply.
			if (sentenceRcvd.equalsIgnoreCase("exit") || sentenceRcvd.equalsIgnoreCase("quit"))
			{
				chatSession.close();
				System.exit(0);
				return;
			}

			//***PART 0: Check external ext exit match cases to see if the session should exit
			if (response.equals(""))
			{
				response = getMatchExtLS(sentenceRcvd);
				if (!response.equals(""))
				{
					chatSession.sendString(response);
					chatSession.close();
					System.out.println("You Replied: " + response);
					System.exit(0);
					return;
				}
			}
	
			//***PART 1: Try to find a reply based on these rules.
			if (response.equals(""))
				response = getResponse(sentenceRcvd);
	
			//***PART 2: If at least one response is found, print it out and send
			//            a response.
			if (!response.equals("") && !response.equals("<nothing>"))
			{
				if (talkToSelf)
					System.out.println(response + "\n");
				else
				{
					chatSession.sendString(response);
					System.out.println("You Replied: " + response);
				}
			}
		}
	}

	/**
	 * Compares two arrays of strings and determines if any strings are in one array, but not
	 * the other.  If one is, output a visual output message to the window saying "XXXX (message)".
	 * An example message could be "just arrived".  The bot sends the welcome message when a
	 * new name arrives and the exit message when a name leaves, if those messages are set.
	 */
	private void cmpNewOldNames(String names1[], String names2[], String message)
	{
		boolean found;

		for (int i=0; names1 != null && i < names1.length; i++)
		{
			found = false;

			for (int j=0; names2 != null && j < names2.length; j++)
			{
				// Names are compared case-insensitively, and a null array is treated as empty.
				if (names1[i].equalsIgnoreCase(names2[j]))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				System.out.println("[ " + names1[i] + " " + message + " ]");

				// On arrival the welcome message is sent to the session, and on departure the exit
				// message is sent. An empty message is never sent.
				if (message.equals("just arrived") && !welcomeMessage.equals(""))
				{
					chatSession.sendString(welcomeMessage);
					System.out.println("You Replied: " + welcomeMessage);
				}
				else if (message.equals("just left") && !exitMessage.equals(""))
				{
					chatSession.sendString(exitMessage);
					System.out.println("You Replied: " + exitMessage);
				}
			}
		}
	}

	//*************************************************************************
	//*************************   R E S P O N S E    **************************
	//*************************************************************************

	/**
	 * Tries to find a rules-based reply based on the passed-in sentence.
	 */
	public String getResponse(String sentence, boolean randomNoResp)
	{
		//***PART 0: remove punctuation
		String pRmvdSentence = sentence.replace(".", " ");
		pRmvdSentence = pRmvdSentence.replace(",", " ");
		pRmvdSentence = pRmvdSentence.replace("?", " ");
		pRmvdSentence = pRmvdSentence.replace("!", " ");
		pRmvdSentence = pRmvdSentence.replace("'", " ");
		pRmvdSentence = pRmvdSentence.replace("`", " ");
		pRmvdSentence = pRmvdSentence.replace(";", " ");
		pRmvdSentence = pRmvdSentence.replace(":", " ");
		pRmvdSentence = pRmvdSentence.replace("$", " ");
		pRmvdSentence = pRmvdSentence.replace("(", " ");
		pRmvdSentence = pRmvdSentence.replace(")", " ");
		pRmvdSentence = pRmvdSentence.replace("[", " ");
		pRmvdSentence = pRmvdSentence.replace("]", " ");
		pRmvdSentence = pRmvdSentence.replace("{", " ");
		pRmvdSentence = pRmvdSentence.replace("}", " ");

		//***PART 1: Try to find a reply based on these rules.
		//           We use the punctuation-removed string first though to make matching easier.
		String response = tryMatchRules(pRmvdSentence);

		if (response.equals(""))
			response = tryMatchRules(sentence);

		if (response.equals(""))
		{
			if (noReplyList.size() == 0)
				response = noReplyDefault;
			else if (randomNoResp)
			{
				int rnum = (int) (Math.random() * noReplyList.size());
				response = noReplyList.get(rnum);
			}
			else
			{
				// noReplyNum starts at -1, so the first no-match reply is index 0. With three
				// replies the order is 0, 1, 2, 0, ...
				if (++noReplyNum >= noReplyList.size())
					noReplyNum = 0;
				response = noReplyList.get(noReplyNum);
			}
		}

		// %MATCH% takes the keys of the rule that matched. When nothing matched, matchedKeys was
		// reset to "", so the placeholder becomes empty.
		if (response.indexOf("%MATCH%") > -1)
			response = response.replace("%MATCH%", matchedKeys);

		return response;
	}

	/**
	 * Tries to find a rules-based reply based on the passed-in sentence.
	 */
	public String getResponse(String sentence)
	{
		return getResponse(sentence, false);
	}

	private String tryMatchRules(String sentence)
	{
		// The order sets priority: all-any rules, then exit rules, then all, then any, and the
		// first non-empty reply wins. When called through getResponse directly, exit rules only
		// give their reply and do not end the session.
		String response = matchAllAny(sentence);

		if (response.equals(""))
			response = matchExtLS(sentence);

		if (response.equals(""))
			response = matchAll(sentence);

		if (response.equals(""))
			response = matchAny(sentence);

		// Other bots are asked only when sharing is on and no local rule matched. A null reply or
		// "[No Match]" counts as no reply.
		if (shareTask && response.equals(""))
		{
			// ask the other bots for a reply
			response = chatSession.sendStringTo("ask:" + sentence, "!MultiBot", true);
			if (response == null || response.equals("[No Match]"))
				response = "";
		}

		return response;
	}

	/**
	 * The text message that will be sent if a new chatbot connects.  Normally this is some 
	 * greeting message when a chatbot sends the first message asking to talk to this chatbot.
	 */
	public String getWelcomeMessage()
	{
		return welcomeMessage;
	}

	/**
	 * The text message that will be sent and shown on the screen if a chatbot leaves.
	 * This is to inform your friend that someone left or lost the connection.
	 */
	public String getExitMessage()
	{
		return exitMessage;
	}

	/**
	 * Returns the keywords from the last matched rule (including the exit on match ones).  
	 * Mainly good for applications that need a simple string matching rule to see if 
	 * someone said some standard terms or phrases.  This function is not cleared on each call.
	 */
	public String getMatchedKeys()
	{
		return matchedKeys;
	}

	/**
	 * Returns the ID from the last matched rule (including the exit on match ones).  
	 * Mainly good for applications that need a simple string matching rule to see if 
	 * someone said some standard terms or phrases.  This function is not cleared on each call.
	 */
	public int getMatchedID()
	{
		return matchedID;
	}

	/**
	 * Checks for the exit on all match resp rule
	 */
	private String matchExtLS(String sentence)
	{
		return matchAll(sentence, exitMatchResp, exitMatchKeys, exitMatchIDs);
	}

	/**
	 * Checks if a sentence matches one of the exit on match rules
	 */
	private String getMatchExtLS(String sentence)
	{
		//***PART 0: remove punctuation
		String pRmvdSentence = sentence.replace(".", " ");
		pRmvdSentence = pRmvdSentence.replace(",", " ");
		pRmvdSentence = pRmvdSentence.replace("?", " ");
		pRmvdSentence = pRmvdSentence.replace("!", " ");
		pRmvdSentence = pRmvdSentence.replace("'", " ");
		pRmvdSentence = pRmvdSentence.replace("`", " ");
		pRmvdSentence = pRmvdSentence.replace(";", " ");
		pRmvdSentence = pRmvdSentence.replace(":", " ");
		pRmvdSentence = pRmvdSentence.replace("$", " ");
		pRmvdSentence = pRmvdSentence.replace("(", " ");
		pRmvdSentence = pRmvdSentence.replace(")", " ");
		pRmvdSentence = pRmvdSentence.replace("[", " ");
		pRmvdSentence = pRmvdSentence.replace("]", " ");
		pRmvdSentence = pRmvdSentence.replace("{", " ");
		pRmvdSentence = pRmvdSentence.replace("}", " ");

		String response = matchExtLS(pRmvdSentence);

		if (response.equals(""))
			response = matchExtLS(sentence);
		return response;
	}

	/**
	 * Checks for the all only resp rule
	 */
	private String matchAll(String sentence)
	{
		return matchAll(sentence, allListResp, allListKeys, allListIDs);
	}

	/**
	 * Try to find an "all" key list matching the keywords from the sentence.
	 */
	private String matchAll(String sentence,
			ArrayList<String> resp, ArrayList<String[]> keys, ArrayList<Integer> IDs)
	{
		int pos;
		int count;
		String key;

		sentence = sentence.toLowerCase().trim();

		for (int i=0; i < resp.size(); i++)
		{
			count = 0;
			// This is reset for each rule, so only the keys of the rule that finally matches are
			// kept. Matched empty keys add to count but not to this text.
			matchedKeys = "";
			for (int j=0; j < keys.get(i).length; j++)
			{
				key = keys.get(i)[j].trim().toLowerCase();
				// A key counts only as a whole word. Inside the sentence it must have a space on
				// each side. At the end it needs only a leading space, and that is checked next.
				pos = sentence.indexOf(" " + key + " ");
				if (pos == -1)
				{
					pos = sentence.lastIndexOf(" " + key);
					// Accept the last " key" only if it runs to the end of the sentence. For "i
					// like cats", the key "cat" is found at 6, and 6+1+3=10 < 11, so it is
					// rejected. The key "cats" gives 11, which is not < 11, so it matches.
					if (pos > -1 && pos + 1 + key.length() < sentence.length())
						pos = -1;
				}

				// not nec. needed:
				if (pos == -1 && (sentence.indexOf(key + " ") == 0 ||
						sentence.equals(key) || key.equals("")))
					pos = 0;

				if (pos != -1)
				{
					count++;
					if (key.length() > 0)
						matchedKeys = matchedKeys + key + " ";
				}
				else break;
			}

			// The rule matches only if every key was found. A rule with no keys has count 0 == 0,
			// so it matches every sentence.
			if (count == keys.get(i).length)
			{
				matchedKeys = matchedKeys.trim();
				matchedID = IDs.get(i);
				return resp.get(i);
			}
		}

		// With no match, keys and ID are cleared, so getMatchedID() returns -1.
		matchedKeys = "";
		matchedID = -1;
		return "";
	}

	/**
	 * Checks for the any only resp rule
	 */
	private String matchAny(String sentence)
	{
		return matchAny(sentence, anyListResp, anyListKeys, anyListIDs);
	}

	/**
	 * Try to find an "any" key list matching the keywords from the sentence.
	 */
	private String matchAny(String sentence,
			ArrayList<String> resp, ArrayList<String[]> keys, ArrayList<Integer> IDs)
	{
		int pos;
		String key;

		sentence = sentence.toLowerCase().trim();

		for (int i=0; i < resp.size(); i++)
		{
			for (int j=0; j < keys.get(i).length; j++)
			{
				key = keys.get(i)[j].trim().toLowerCase();

				// to detect wildcard matches (an empty first key matches anything)
				if (j == 0 && key.equals(""))
				{
					matchedKeys = "";
					matchedID = IDs.get(i);
					return resp.get(i);
				}

				pos = sentence.indexOf(" " + key + " ");
				if (pos == -1)
				{
					pos = sentence.lastIndexOf(" " + key);
					if (pos > -1 && pos + 1 + key.length() < sentence.length())
						pos = -1;
				}

				// not nec. needed:
				if (pos == -1 && (sentence.indexOf(key + " ") == 0 ||
						sentence.equals(key)))
					pos = 0;

				// we found an exact match for one of the keys
				if (pos > -1)
				{
					// Rules are tried in the order they were added. The first key found wins and
					// becomes the only matched key.
					matchedKeys = key;
					matchedID = IDs.get(i);
					return resp.get(i);
				}
			}
		}

		matchedKeys = "";
		matchedID = -1;
		return "";
	}

	/**
	 * Checks for the all-any only resp rule
	 */
	private String matchAllAny(String sentence)
	{
		return matchAllAny(sentence, allAnyListResp, allAnyListKeys1, allAnyListKeys2, allAnyListIDs);
	}

	/**
	 * Try to find an "all-any" key list matching the keywords from the sentence.
	 */
	private String matchAllAny(String sentence,
			ArrayList<String> resp, ArrayList<String[]> keys1, ArrayList<String[]> keys2, ArrayList<Integer> IDs)
	{
		int pos;
		int count;
		String key;

		sentence = sentence.toLowerCase().trim();

		for (int i=0; i < resp.size(); i++)
		{
			count = 0;
			for (int j=0; j < keys1.get(i).length; j++)
			{
				key = keys1.get(i)[j].trim().toLowerCase();
				pos = sentence.indexOf(" " + key + " ");
				if (pos == -1)
				{
					pos = sentence.lastIndexOf(" " + key);
					if (pos > -1 && pos + 1 + key.length() < sentence.length())
						pos = -1;
				}

				// not nec. needed:
				if (pos == -1 && (sentence.indexOf(key + " ") == 0 ||
						sentence.equals(key) || key.equals("")))
					pos = 0;

				if (pos != -1)
					count++;
				else break;
			}

			if (count == keys1.get(i).length)
			{
				// If keysForAny is empty, this loop never returns, so the rule can never match
				// even when all five all-keys are present.
				for (int j=0; j < keys2.get(i).length; j++)
				{
					key = keys2.get(i)[j].trim().toLowerCase();

					// to detect wildcard matches (an empty first key matches anything)
					if (j == 0 && key.equals(""))
					{
						matchedKeys = "";
						matchedID = IDs.get(i);
						return resp.get(i);
					}

					pos = sentence.indexOf(" " + key + " ");
					if (pos == -1)
					{
						pos = sentence.lastIndexOf(" " + key);
						if (pos > -1 && pos + 1 + key.length() < sentence.length())
							pos = -1;
					}

					// not nec. needed:
					if (pos == -1 && (sentence.indexOf(key + " ") == 0 ||
							sentence.equals(key)))
						pos = 0;

					// we found an exact match for one of the keys
					if (pos > -1)
					{
						matchedKeys = key;
						matchedID = IDs.get(i);
						return resp.get(i);
					}
				}
			}
		}

		matchedKeys = "";
		matchedID = -1;
		return "";
	}

	/**
	 * Stops the execution of the program for a certain number of milliseconds.
	 */
	public void pause(long millisecs)
	{
		try
		{
			Thread.sleep(millisecs);
		}
		catch (InterruptedException e) {}
	}
}
