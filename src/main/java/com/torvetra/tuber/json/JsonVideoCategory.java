/*
 * Models a parsed feed of video categories. value.items is a list of CategoryItem, each naming a
 * category with its number, its query and thumbnail URLs, and its nested video Items.
 * VideoCategoryLoader returns that CategoryItem list as it is.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonVideoCategory {
	public Value value;

	public class Value{
		public String title;
		public ArrayList<CategoryItem> items;
	}

	public class CategoryItem{
		public String categoryname;
		public Integer catenum;
		public String queryurl;
		public String thumbnailurl;
		public ArrayList<Item> items;
	}

	public class Item{
		public String kind;
		public String etag;
		public String id;
		/**
		 * Despite its plural name, this field holds a single Snippet, unlike the list-valued items
		 * fields elsewhere.
		 */
		public Snippet items;
	}

	public class Snippet {
		public String publishedAt ;
		public String channelId;
		public String title;
		public String description;
		public Thumbnails thumbnails;
		public String channelTitle;
		public ArrayList<String>tags;
		public String categoryId;
		public String liveBroadcastContent;
	}

	public class Thumbnails {
		/**
		 * The field is capitalised because default is a Java keyword.
		 */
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

}
