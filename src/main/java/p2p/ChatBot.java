package p2p;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * ChatBot allows users to create a ChatBot Engine that uses
 * predefined patterns to handle user responses.
 */

public class ChatBot
{
	private String welcomeMessage = "Welcome!";
	private String exitMessage = "";
	private String noReplyDefault = "I didn't understand that.";
	
	/**
	 * This is the index of the last no-match reply used in sequential mode; -1 means none has been
	 * used yet.
	 */
	private int noReplyNum = -1;
	
	private ArrayList<String> noReplyList;
	
	/**
	 * The IDs, Resp and Keys lists of each group are parallel: index i in each describes the same
	 * rule, so they must always be added to together.
	 */
	private ArrayList<Integer> exitMatchIDs;
	private ArrayList<String>  exitMatchResp;
	private ArrayList<String[]> exitMatchKeys;
	
	private ArrayList<Integer> anyListIDs;
	private ArrayList<String> anyListResp;
	private ArrayList<String[]> anyListKeys;
	
	private ArrayList<Integer> allListIDs;
	private ArrayList<String> allListResp;
	private ArrayList<String[]> allListKeys;
	
	private ArrayList<Integer> allAnyListIDs;
	private ArrayList<String> allAnyListResp;
	private ArrayList<String[]> allAnyListKeys1;
	private ArrayList<String[]> allAnyListKeys2;
	
	/**
	 * These hold the result of the most recent match attempt and are overwritten on every call; a
	 * failed search resets them to "" and -1.
	 */
	private String matchedKeys = "";
	private int    matchedID   = -1;
	
	public ChatBot()
	{
		noReplyList    = new ArrayList<String>();
		
		anyListIDs     = new ArrayList<Integer>();
		anyListResp    = new ArrayList<String>();
		anyListKeys    = new ArrayList<String[]>();
		
		allListIDs     = new ArrayList<Integer>();
		allListResp    = new ArrayList<String>();
		allListKeys    = new ArrayList<String[]>();
		
		allAnyListIDs  = new ArrayList<Integer>();
		allAnyListResp = new ArrayList<String>();
		allAnyListKeys1= new ArrayList<String[]>();
		allAnyListKeys2= new ArrayList<String[]>();
		
		exitMatchIDs   = new ArrayList<Integer>();
		exitMatchResp  = new ArrayList<String>();
		exitMatchKeys  = new ArrayList<String[]>();
	}
	
	/**
	 * Welcome message displayed when "Starting the
	 * ChatBot" is output.
	 * 
	 * @param newMessage hello message
	 */
	public void welcomeMessage(String newMessage)
	{
		welcomeMessage = newMessage;
	}
	
	/**
	 * Welcome message displayed when "Starting the
	 * ChatBot" is output.
	 * 
	 * @param newMessage hello message
	 */
	public void firstMessage(String newMessage)
	{
		// This sets the same field as welcomeMessage(String).
		welcomeMessage = newMessage;
	}
	
	/**
	 * Sets the exit message.
	 * @param newMessage exit message
	 */
	public void exitMessage(String newMessage)
	{
		exitMessage = newMessage;
	}
	
	/**
	 * Adds a message used when no key phrase matches.
	 * 
	 * @param response The ChatBot responds with this if no match is found
	 */
	public void noMatchMessage(String response)
	{
		// Blank responses are silently ignored. A null response throws NullPointerException.
		if (response.trim().length() > 0)
			noReplyList.add(response);
	}
	
	/**
	 * The exit string tells the ChatBot to send a program exit message and chat
	 * when a specific string is found.
	 * 
	 * @param response The response to be sent before exit
	 * @param keys     The key phrases that should cause an exit
	 */
	public void exitOnMatch(String response, String ...keys)
	{
		exitOnMatch(-1, response, keys);
	}
	
	/**
	 * The exit string tells the ChatBot to send a program exit message and chat
	 * when a specific string is found.
	 * 
	 * @param id       An ID number related to the response
	 * @param response The response to be sent before exit 
	 * @param keys     The key phrases that should cause an exit
	 */
	public void exitOnMatch(int id, String response, String ...keys)
	{
		//	SEEK MATCH BY ALL KEY-PHRASES
		
		if (response.trim().length() > 0)
		{
			exitMatchIDs.add(id);
			exitMatchResp.add(response);
			exitMatchKeys.add(keys);
		}
	}
	
	/**
	 * A pairing of response to key phrases where ANY key match
	 * will cause the ChatBot to respond
	 * 
	 * @param response The response to be sent, if any key-phrases match.
	 * @param keys     The key phrases that should cause the response (on any match)
	 */
	public void keyResponseAny(String response, String ...keys)
	{
		keyResponseAny(-1, response, keys);
	}
	
	/**
	 * A pairing of response to key phrases where ANY key match
	 * will cause the ChatBot to respond
	 * 
	 * @param id       An ID number related to the response
	 * @param response The response to be sent, if any key-phrases match.
	 * @param keys     The key phrases that should cause the response (on any match)
	 */
	public void keyResponseAny(int id, String response, String ...keys)
	{
		//	SEEK MATCH BY ANY KEY-PHRASES
		
		if (response.trim().length() > 0)
		{
			anyListIDs.add(id);
			anyListResp.add(response);
			anyListKeys.add(keys);
		}
	}
	
	/**
	 * A pairing of response to key phrases where ALL key-phrases need to
	 * match before the ChatBot will respond.
	 * 
	 * @param response	The response to be sent when all key-phrases are matched
	 * @param keys     The key phrases that should trigger the response
	 */
	public void keyResponseAll(String response, String ...keys)
	{
		keyResponseAll(-1, response, keys);
	}
	
	/**
	 * A pairing of response to key phrases where ALL key-phrases need to
	 * match before the ChatBot will respond. 
	 * 
	 * @param id       An ID number related to the response
	 * @param response The response to be sent when all key-phrases are matched
	 */
	public void keyResponseAll(int id, String response, String ...keys)
	{
		//	SEEK MATCH BY ALL KEY-PHRASES
		
		if (response.trim().length() > 0)
		{
			allListIDs.add(id);
			allListResp.add(response);
			allListKeys.add(keys);
		}
	}
	
	/**
	 * A pairing of response to key phrases where all of the first five keys must
	 * match (empty keys always match) and at least one of the trailing keys must
	 * match before the ChatBot will respond.
	 * 
	 * @param response	The response to be sent when the key-phrases are matched
	 * @param key1     The first key that must match
	 * @param keysForAny The trailing keys of which at least one must match.
	 */
	public void keyResponseAllAny(String response, String key1, String key2, String key3, String key4, String key5, String ...keysForAny)
	{
		keyResponseAllAny(-1, response, key1, key2, key3, key4, key5, keysForAny);
	}
	
	/**
	 * A pairing of response to key phrases where all of the first five keys must
	 * match (empty keys always match) and at least one of the trailing keys must
	 * match before the ChatBot will respond.
	 * 
	 * @param id       An ID number related to the response
	 * @param response The response to be sent when the key-phrases are matched
	 */
	public void keyResponseAllAny(int id, String response, String key1, String key2, String key3, String key4, String key5, String ...keysForAny)
	{
		//	SEEK MATCH BY ARRAY OF ALL KEY-PHRASES AND ONE FROM ANY MATCH GROUP OF KEY-PHRASES
		// All of the first group must match for the second group to be checked
		
		if (response.trim().length() > 0)
		{
			allAnyListIDs.add(id);
			// Exactly five must-match keys are stored. Pass "" for any slot that is not needed.
			String[] keysForAll = {key1, key2, key3, key4, key5};
			allAnyListResp.add(response);
			allAnyListKeys1.add(keysForAll);
			allAnyListKeys2.add(keysForAny);
		}
	}
	
	/**
	 * Starts the chat bot in the console.
	 */
	public void startConversation()
	{
		Scanner scan = new Scanner(System.in);
		
		System.out.println("Starting the Chatbot.");
		System.out.println("---------------------\n");
		
		System.out.println(welcomeMessage+"\n");
		
		String sentenceRcvd;
		String response = "";
		
		while (true)
		{			
			sentenceRcvd = "";
			
			// Blank or whitespace-only lines are re-prompted. At end of input nextLine throws
			// NoSuchElementException.
			while (sentenceRcvd.equals(""))
			{
				System.out.print("> ");
				
				sentenceRcvd = scan.nextLine().trim();
			}
			
			// "exit" and "quit" end the loop silently, without printing exitMessage.
			if (sentenceRcvd.equalsIgnoreCase("exit") || sentenceRcvd.equalsIgnoreCase("quit"))
			{
				return;
			}
            
            // Exit rules are checked before getResponse, which would also match them but would
            // only print the reply.
            response = getMatchExtLS(sentenceRcvd);
			if (!response.equals(""))
			{
                System.out.println(response+"\n");
                // This terminates the whole JVM, not just the conversation.
                System.exit(0);
                return;
            }
			
			response = getResponse(sentenceRcvd);
			
			if (!response.equals(""))
                System.out.println(response+"\n");
		}
	}

	/**
	 * Gets the ChatBot's response to a sentence.
	 * 
	 * @param sentence     the sentence to respond to
	 * @param randomNoResp pick a random no-match message instead of the next one
	 * @return the response
	 */
	public String getResponse(String sentence, boolean randomNoResp)
	{
		// Punctuation becomes spaces so that keys next to it still count as separate words, e.g.
		// "hello," matches "hello".
		String pRmvdSentence = sentence.replace(".", " ");
		pRmvdSentence = pRmvdSentence.replace(",", " ");
		pRmvdSentence = pRmvdSentence.replace("?", " ");
		pRmvdSentence = pRmvdSentence.replace("!", " ");
		pRmvdSentence = pRmvdSentence.replace("\'", " ");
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
		
		//	PREFERENCE IS TO MATCH FIRST ON SENTENCE WITHOUT PUNCTUATION, THEN ON THE ORIGINAL SENTENCE
		
		String response      = tryMatchRules(pRmvdSentence);
		
		// The original sentence is tried second, so keys that contain punctuation can still match.
		if (response.equals(""))
			response         = tryMatchRules(sentence);
		
        if (response.equals(""))
        {
        	if (noReplyList.size() == 0)
        	{
        		response = noReplyDefault;
        	}
        	else if (randomNoResp)
			{
				// Math.random() is in [0, 1), so rnum is between 0 and size-1.
				int rnum = (int)(Math.random() * noReplyList.size());
				
				response = noReplyList.get(rnum);
			}
			else
			{
            	// noReplyNum starts at -1, so the first reply is index 0. With 3 messages the
            	// order is 0, 1, 2, 0, and so on.
            	noReplyNum++;
            
            	if (noReplyNum >= noReplyList.size())
                	noReplyNum = 0;
            
            	response  = noReplyList.get(noReplyNum);
			}
        }
        
		//	MATCHED KEYS
        
        if (response.indexOf("%MATCH%") > -1)
			response = response.replace("%MATCH%", matchedKeys);
		
		return response;
	}
	
	/**
	 * Gets the ChatBot's response to a sentence.
	 * 
	 * @param sentence the sentence to respond to
	 * @return the response
	 */
	public String getResponse(String sentence)
	{
		return getResponse(sentence, false);
	}
	
	private String tryMatchRules(String sentence)
	{
		// The order is the priority: all-plus-any rules, then exit rules, then all rules, then any
		// rules. Within each group the rule added first wins. Exit rules match here too, but
		// getResponse itself never exits.
		String response = matchAllAny(sentence);
		
		if (response.equals(""))
			response = matchExtLS(sentence);
		
		if (response.equals(""))
			response = matchAll(sentence);
		
		if (response.equals(""))
			response = matchAny(sentence);
		
        return response;
    }
	
	public String getWelcomeMessage()
	{
		return welcomeMessage;
	}
	
	public String getExitMessage()
	{
		return exitMessage;
	}
	
	public String getMatchedKeys()
	{
		return matchedKeys;
	}
	
	public int getMatchedID()
	{
		return matchedID;
	}
	
	private String matchExtLS(String sentence)
	{
		return matchAll(sentence, exitMatchResp, exitMatchKeys, exitMatchIDs);
	}
	
	private String getMatchExtLS(String sentence)
	{
		// This is the same punctuation stripping as in getResponse, so exit detection sees the
		// sentence the same way the other rules do.
		String pRmvdSentence = sentence.replace(".", " ");
		pRmvdSentence = pRmvdSentence.replace(",", " ");
		pRmvdSentence = pRmvdSentence.replace("?", " ");
		pRmvdSentence = pRmvdSentence.replace("!", " ");
		pRmvdSentence = pRmvdSentence.replace("\'", " ");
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
			response    = matchExtLS(sentence);
        return response;
    }
	
	private String matchAll(String sentence)
	{
		return matchAll(sentence, allListResp, allListKeys, allListIDs);
	}
	
	private String matchAll(String sentence, ArrayList<String> resp, ArrayList<String[]> keys, ArrayList<Integer> IDs)
	{
		// Trimming here lets the first-word and last-word checks rely on there being no outer
		// spaces.
		sentence = sentence.toLowerCase().trim();
			
		for (int i = 0; i < resp.size(); i++)
		{
			matchedKeys = "";
			int count = 0;
			
			for (int j = 0; j < keys.get(i).length; j++)
			{
				String  key = keys.get(i)[j].trim().toLowerCase();
				// A key counts only as a whole word: surrounded by spaces here, else as the last
				// word, else as the first or the only word. Matching is case-insensitive because
				// both sides are lowercased.
				int pos     = sentence.indexOf(" "+key+" ");
				
				if (pos == -1)
				{
					pos     = sentence.lastIndexOf(" "+key);
					
					// Only the last occurrence is checked, and it must end the sentence. For "i
					// like cats" and key "cat": pos 6, and 6+1+3=10 < 11, so it is rejected. For
					// key "cats": 6+1+4=11 is not < 11, so it matches.
					if (pos > -1 && pos+1+key.length() < sentence.length())
						pos = -1;
				}
				
				//	WAS THE KEYWORD THE FIRST WORD OR ONLY WORD (OR EMPTY)
				
				if (pos == -1 && (sentence.indexOf(key+" ") == 0 || sentence.equals(key) || key.equals("")))
					pos = 0;
				
				if (pos > -1)
				{
					count++;
					
					if (key.length() > 0)
						matchedKeys += key+" ";
				}
				else
					break;
			}
			
			// A rule with no keys at all matches every sentence, because both the count and the
			// length are 0.
			if (count == keys.get(i).length)
			{
				matchedKeys = matchedKeys.trim();
				matchedID   = IDs.get(i);
				return resp.get(i);
			}
		}
		
		matchedKeys = "";
		matchedID   = -1;
		
		return "";
	}
	
	private String matchAny(String sentence)
	{
		return matchAny(sentence, anyListResp, anyListKeys, anyListIDs);
	}
	
	private String matchAny(String sentence, ArrayList<String> resp, ArrayList<String[]> keys, ArrayList<Integer> IDs)
	{
		sentence = sentence.toLowerCase().trim();
		
		for (int i = 0; i < resp.size(); i++)
		{
			for (int j = 0; j < keys.get(i).length; j++)
			{
				String key = keys.get(i)[j].trim().toLowerCase();
				
				// An empty first key makes this rule match any sentence. An empty keys array never
				// matches, because the loop body never runs.
				if (j == 0 && key.equals(""))
				{
					// For an empty key there is no key text to report, so matchedKeys is "".
					matchedKeys = "";
					matchedID   = IDs.get(i);
					return resp.get(i);
				}
				
				int pos = sentence.indexOf(" "+key+" ");
				
				if (pos == -1)
				{
					pos = sentence.lastIndexOf(" "+key);
					
					if (pos > -1 && pos+1+key.length() < sentence.length())
						pos = -1;
				}
				
				if (pos == -1 && (sentence.indexOf(key+" ") == 0 || sentence.equals(key)))
					pos = 0;
				
				if (pos > -1)
				{
					matchedKeys = key;
					matchedID   = IDs.get(i);
					return resp.get(i);
				}
			}
		}
		
		matchedKeys = "";
		matchedID   = -1;
		
		return "";
	}
	
	private String matchAllAny(String sentence)
	{
		return matchAllAny(sentence, allAnyListResp, allAnyListKeys1, allAnyListKeys2, allAnyListIDs);
	}
	
	private String matchAllAny(String sentence, ArrayList<String> resp, ArrayList<String[]> keys1, ArrayList<String[]> keys2, ArrayList<Integer> IDs)
	{
		sentence = sentence.toLowerCase().trim();
			
		for (int i = 0; i < resp.size(); i++)
		{
			int count = 0;
			
			//	FIRST GROUP: EVERY KEY MUST MATCH, EMPTY KEYS ALWAYS MATCH
			
			for (int j = 0; j < keys1.get(i).length; j++)
			{
				String  key = keys1.get(i)[j].trim().toLowerCase();
				int pos     = sentence.indexOf(" "+key+" ");
				
				if (pos == -1)
				{
					pos     = sentence.lastIndexOf(" "+key);
					
					if (pos > -1 && pos+1+key.length() < sentence.length())
						pos = -1;
				}

				//	WAS THE KEYWORD THE FIRST WORD OR ONLY WORD (OR EMPTY)
				
				if (pos == -1 && (sentence.indexOf(key+" ") == 0 || sentence.equals(key) || key.equals("")))
					pos = 0;
				
				if (pos > -1)
					count++;
				else
					break;
			}
			
			if (count == keys1.get(i).length)
			{
				for (int j = 0; j < keys2.get(i).length; j++)
				{
					String key = keys2.get(i)[j].trim().toLowerCase();
					
					// An empty first trailing key means the first group alone is enough. An empty
					// trailing array means the rule can never fire.
					if (j == 0 && key.equals(""))
					{
						matchedKeys = "";
						matchedID   = IDs.get(i);
						return resp.get(i);
					}
					
					int pos = sentence.indexOf(" "+key+" ");
					
					if (pos == -1)
					{
						pos = sentence.lastIndexOf(" "+key);
						
						if (pos > -1 && pos+1+key.length() < sentence.length())
							pos = -1;
					}
					
					if (pos == -1 && (sentence.indexOf(key+" ") == 0 || sentence.equals(key)))
						pos = 0;
					
					if (pos > -1)
					{
						matchedKeys = key;
						matchedID   = IDs.get(i);
						return resp.get(i);
					}
				}		
			}
		}
		
		matchedKeys = "";
		matchedID   = -1;
		
		return "";
	}
}
