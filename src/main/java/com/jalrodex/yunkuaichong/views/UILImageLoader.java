/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrodex.yunkuaichong.views;

public class UILImageLoader {
}
