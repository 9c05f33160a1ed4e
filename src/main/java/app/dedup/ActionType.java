package app.dedup;

/**
 * Represents possible item actions
 *
 */
public enum ActionType 
{
	/**
	 * FileActionTask acts only on DELETE and MOVE_T0_DIR.
	 */
	NONE, 
	DELETE, 
	MOVE_T0_DIR,
	DELETE_NO,
	DELETE_CONTACT,
	MERGE_CONTACT
}
