/*
 * Models a parsed category feed: a titled value whose items each carry a title and several query
 * strings, which CategoryLoader returns as a list.
 */
package com.torvetra.tuber.json;

import java.util.ArrayList;

public class JsonCategory {
	public Value value;

	public class Value{
		public String title;
		public ArrayList<Item> items;

	}
	public class Item{
		public String title;
		public String query;
		public String artistQuery;
		public String searchQuery;
		public String searchWords;
	}

}
