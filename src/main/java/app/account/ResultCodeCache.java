/*
 * Holds a private map from string keys to integer counts.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class ResultCodeCache
{
	private Map<String, Integer> codeCounts = new HashMap();
}
