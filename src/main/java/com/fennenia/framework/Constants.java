/*
 * Holds no members; it is an empty final class.
 */
package com.fennenia.framework;

public final class Constants {
}
