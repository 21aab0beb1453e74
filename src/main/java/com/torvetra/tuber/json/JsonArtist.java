/*
 * Models a parsed artist list: each Item under value.items pairs an imartist name and href with
 * imimage pictures sized by height, and ArtistLoader returns these items.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonArtist {
	public Value value;
	public int count;

	public class Value{
		public ArrayList<Item> items;
	}
	public class Item{
		public ImArtist imartist;
		public ArrayList<ImImage> imimage;
	}

	public class ImArtist{
		public String content;
		public String href;
	}

	public class ImImage{
		public String content;
		public int height;
	}
}
