/*
 * Models parsed search results: each Item gives a videoId and a snippet with a title and
 * thumbnails. SearchLoader builds its first pass of DataMovie rows from these before it fetches
 * full details.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonSearch {
	/**
	 * SearchLoader copies this token onto every row it builds from the response.
	 */
	public String nextPageToken;
	public ArrayList<Item> items;
	public class Item {
		public Id id;
		public Snippet snippet;
	}

	public class Id {
		public String videoId;
	}

	public class Snippet {
		public String publishedAt ;
		public String channelId;
		public String title;
		public String description;
		public Thumbnails thumbnails;
		public String channelTitle;
	}

	public class Thumbnails {
		public Default Default;
		public Medium medium;
		public High high;
	}

	public class Default {
		public String url;
	}

	public class Medium {
		public String url;
	}

	public class High {
		public String url;
	}
}
