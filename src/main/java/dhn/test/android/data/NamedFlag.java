/*
 * Pairs a drawable name with a checked flag; both are set in the constructor and stay public.
 */
package dhn.test.android.data;

/**
 * A drawable name and whether it is checked.
 */
public class NamedFlag
{
	public String name;
	public boolean checked;

	public NamedFlag(String name, boolean checked)
	{
		this.name = name;
		this.checked = checked;
	}
}
