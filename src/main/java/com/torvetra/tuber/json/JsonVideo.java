/*
 * Models a parsed video list with more detail than JsonMovie. Its snippet adds tags, a numeric
 * categoryId and localized text, its thumbnails add a standard size, and its contentDetails add
 * dimension, definition and caption flags. VideoListLoader keeps only the items whose
 * contentDetails is non-null.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonVideo {
	public ArrayList<Item> items;
	public String etag;

	public class Item {
		public String etag;
		public String id;
		public String kind;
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
		public ArrayList<String>tags;
		/**
		 * This is an Integer here, while the other snippet classes hold categoryId as a String.
		 */
		public Integer categoryId;
		public String liveBroadcastContent;
		public Localized localized;
	}

	public class Thumbnails {
		public Default Default;
		public Medium medium;
		public High high;
		public Standard standard;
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

	public class Standard{
		public String url;
	}

	public class Localized {
		public String title;
		public String description;
	}

	public class ContentDetails {
		public String duration ;
		public String dimension;
		public String definition;
		/**
		 * These are Boolean wrappers, so an unset value reads as null rather than false.
		 */
		public Boolean caption;
		public Boolean licensedContent;
	}

	public class Statistics {
		public String viewCount;
		public String likeCount;
		public String dislikeCount;
		public String favoriteCount;
		public String commentCount;
	}

}
