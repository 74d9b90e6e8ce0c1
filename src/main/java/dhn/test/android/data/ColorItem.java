/*
 * Pairs one colour string with a selected flag; both are set in the constructor and stay public.
 */
package dhn.test.android.data;

/**
 * A colour string for Color.parseColor and whether it is selected.
 */
public class ColorItem
{
	public String color;
	public boolean selected;

	public ColorItem(String color, boolean selected)
	{
		this.color = color;
		this.selected = selected;
	}
}
