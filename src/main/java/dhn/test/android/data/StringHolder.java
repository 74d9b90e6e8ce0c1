/*
 * Wraps one mutable string behind a getter and setter; it starts null.
 */
package dhn.test.android.data;

/**
 * Holds one string, such as a picture URL.
 */
public class StringHolder
{
	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
