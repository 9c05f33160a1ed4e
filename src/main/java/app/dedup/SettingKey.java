/*
 * Eight keys naming the editable settings, for example FILE_TYPE and SIZE_LIMIT.
 */
package app.dedup;

/**
 * Setting types
 * 
 */
public enum SettingKey 
{
	DEF_SEACH_DIR, 
	SELECT_MOV_DIR, 
	FILE_TYPE,
	EXCLUDED_EXTENSIONS,
	SIZE_LIMIT,
	INCLUDE_HIDDEN,
	INCLUDE_ZERO_SIZE,
	INCLUDE_BACKUP_DIR
}
