/*
 * Models parsed video details keyed by id. PlayListMoviesLoader, SearchLoader and VideoInfoLoader
 * match each Item.id against a video ID and copy out the channel title, title, high thumbnail URL,
 * duration, and the view, like and dislike counts.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonMovie {
	public ArrayList<Item> items;

	public class Item {
		public String id;
		public Snippet snippet;
		public ContentDetails contentDetails;
		public Statistics statistics;
	}

	public class Snippet {
		public String publishedAt ;
		public String channelId;
		public String title;
		public String description;
		public Thumbnails thumbnails;
		public String channelTitle;
		public String categoryId;
	}

	public class Thumbnails {
		/**
		 * The field is named Default with a capital D because default is a Java keyword.
		 */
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

	public class ContentDetails {
		public String duration ;
	}

	public class Statistics {
		public String viewCount;
		public String likeCount;
		public String dislikeCount;
		public String favoriteCount;
		public String CommentCount;
	}

}
