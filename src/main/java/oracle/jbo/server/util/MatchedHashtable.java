/*
 * Hashtable of prefix-to-replacement strings that can look up the entry whose key is a prefix of a
 * given name. It can also rewrite the name by swapping that prefix for the mapped value.
 */
package oracle.jbo.server.util;

import java.util.Enumeration;
import java.util.Hashtable;

class MatchedHashtable extends Hashtable
{

	public MatchedHashtable(int size)
	{
		super(size);
	}

	/**
	 * Returns the value of the first key, in the Hashtable's unspecified enumeration order, that
	 * begins name, or null if none does. If several keys match, which one wins is not fixed. With
	 * key "ab" mapped to "X" and name "abcd", appendrest=true gives "Xcd" and false gives "X".
	 */
	public String getMatching(String name, boolean appendrest)
	{
		String entry;
		for(Enumeration e = keys(); e.hasMoreElements();)
		{
			entry = e.nextElement().toString();
			if(name.startsWith(entry))
			{
				if(appendrest)
				{
					return (new StringBuffer(String.valueOf((String)get(entry)))).append(name.substring(entry.length(), name.length())).toString();
				}
				else
				{
					return (String)get(entry);
				}
			}
		}

		return null;
	}
}
