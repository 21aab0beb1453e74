/*
 * Models a parsed song list: each Item under value.items has a name, a title, a category label,
 * imimage pictures sized by height, and an imartist name and href. SongLoader returns these items
 * unchanged.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonSong {
	public Value value;
	public int count;

	public class Value{
		public ArrayList<Item> items;
	}
	public class Item{
		public String imname;
		public String title;
		public Category category;
		public ArrayList<ImImage> imimage;
		public ImArtist imartist;
	}

	public class Category{
		public String label;
	}

	public class ImImage{
		public String content;
		public int height;
	}

	public class ImArtist{
		public String content;
		public String href;
	}
}
