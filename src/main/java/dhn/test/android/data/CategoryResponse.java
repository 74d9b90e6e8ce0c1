/*
 * Holds the parsed categories reply: a status code and a data object wrapping the category list.
 */
package dhn.test.android.data;

import java.util.ArrayList;

/**
 * The categories reply; status 1 carries data.
 */
public class CategoryResponse
{
	public int status;
	public Data data;

	public static class Data
	{
		public ArrayList<Category> categories;
	}
}
