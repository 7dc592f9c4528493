/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.server.session;

import java.util.List;

public class ReadOnlyList {

	private final List<String> items;

	ReadOnlyList(List<String> items) {
		this.items = items;
	}

	public int size() {
		return items.size();
	}

	public String get(int index) {
		return items.get(index);
	}

	/** The newest item, or null when there is none. */
	public String lastElement() {
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}
}
