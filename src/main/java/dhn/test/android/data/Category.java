/*
 * Plain holder for one category entry, with nested holders for the thumbnail path and the list of
 * step pictures; every field is public and null until set.
 */
package dhn.test.android.data;

import java.util.ArrayList;

/**
 * A drawing category: rawName is "<level>-<name>", subDir.path its thumbnail, stepData.steps its step pictures.
 */
public class Category
{
	public String rawName;
	public String name;
	public String difficulty;
	public SubDir subDir;
	public StepData stepData;

	public static class SubDir
	{
		public String path;
	}

	public static class StepData
	{
		public ArrayList<String> steps;
	}
}
