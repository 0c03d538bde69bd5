/*
 * Builds the index ApplicationManager keeps per application, from a map of service configs keyed
 * by service name.
 */
package app.account;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ServiceGroupMapper
{
	// Inverts service -> groups into group -> service names
	public static Map<String, Set<String>> buildGroupIndex(Map<String, ServiceConfig> services)
	{
		Map<String, Set<String>> groups = new HashMap<>(16);

		if ((services == null) || (services.isEmpty())) {
			return groups;
		}

		for (Map.Entry<String, ServiceConfig> item : services.entrySet()) {
			String serviceName = item.getKey();
			ServiceConfig service = item.getValue();

			// Services with a null config or a null group set are skipped; null or empty input
			// gives an empty map.
			if ((service != null) && (service.getGroups() != null))
			{
				for (String group : service.getGroups()) {
					Set<String> serviceNames = groups.get(group);
					if (serviceNames == null) {
						serviceNames = new HashSet<>(16);
					}
					// E.g. {a: [g1, g2], b: [g1]} gives {g1: {a, b}, g2: {a}}; sets ignore
					// repeated names.
					serviceNames.add(serviceName);
					groups.put(group, serviceNames);
				}
			}
		}

		return groups;
	}
}
