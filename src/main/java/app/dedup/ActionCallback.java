/*
 * Callback that receives the file items an action finished with.
 */
package app.dedup;

import java.util.List;

public interface ActionCallback
{
	public void onActionComplete(List<FileItem> list);
}
