package com.evernote.food.recipes;

/** Base of the objects a page's JavaScript calls through WebView.addJavascriptInterface. */
abstract class JSInterfaceBase {
}
