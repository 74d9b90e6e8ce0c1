/*
 * One page reply: a status code, the total count as a string, and that page's wallpapers.
 */
package dhn.test.android.data;

import java.util.ArrayList;

/**
 * One page of pictures: status 1 or 2 with data, 0 for none, 3 when the service is off.
 */
public class ImageListResponse
{
	public int statusCode;
	public String totalCount;
	public ArrayList<Wallpaper> data;
}
