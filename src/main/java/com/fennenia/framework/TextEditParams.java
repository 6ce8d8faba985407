/*
 * A plain holder of mutable fields, with no checks and no defaults beyond Java's zeros and nulls.
 */
package com.fennenia.framework;

/**
 * Game coordinates and settings of a text field, from ShowTextEdit to createTextField.
 */
final class TextEditParams {
	int left, top, width, height;
	String text, hint;
	int fontSize, color;
	String fontPath;
	int maxLength;
	int gravity;
	int eventId;
}
