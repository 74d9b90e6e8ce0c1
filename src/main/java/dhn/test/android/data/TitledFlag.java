/*
 * Pairs a title string with an enabled flag; AppUtil.prepareFonts reads the title as a font asset
 * path.
 */
package dhn.test.android.data;

/**
 * A title, such as a font's asset path, and whether it is enabled.
 */
public class TitledFlag
{
	public String title;
	public boolean enabled;

	public TitledFlag(String title, boolean enabled)
	{
		this.title = title;
		this.enabled = enabled;
	}
}
