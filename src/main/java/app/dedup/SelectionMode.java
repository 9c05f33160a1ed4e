/*
 * Four selection modes: none, check box, button or text field.
 */
package app.dedup;

public enum SelectionMode 
{
	NONE,
	CHECKBOX,
	BUTTON,
	TEXTFIELD
}
