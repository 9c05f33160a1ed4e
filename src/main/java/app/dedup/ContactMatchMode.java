/*
 * Choices for matching duplicate contacts: by phone number or name.
 */
package app.dedup;

public enum ContactMatchMode 
{
	BY_PHONE_NO,
	BY_NAME
}
