package dhn.test.android.data;

/**
 * An entry of the editor's frame list; the editor declares the list but never fills it.
 */
public class SelectableItem
{
}
