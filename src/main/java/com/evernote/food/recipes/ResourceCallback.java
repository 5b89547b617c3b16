/*
 * Builds a script from three fixed pieces read from js around the escaped URL and body. It then
 * posts an InjectScriptTask so the script runs on the clipper's handler thread.
 */
package com.evernote.food.recipes;

/** Hands a fetched resource back to the clip page: Browser.handleResourceResponse({href, responseText}). */
final class ResourceCallback {

    private final JSClipInterface js;

    ResourceCallback(JSClipInterface js) {
        this.js = js;
    }

    void onFetched(String url, String text) {
        // A null body becomes empty. Backslashes are escaped first so later escapes are not
        // doubled; then quotes, CR and LF are escaped, so a"b becomes a\"b inside the JS string.
        // </ becomes <\/ so the text cannot close a script tag.
        String body = text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r")
                .replace("\n", "\\n").replace("</", "<\\/");
        StringBuilder script = new StringBuilder(body.length() + url.length() + 200);
        script.append(js.responsePrefix).append(url.replace("\"", "\\\"")).append(js.responseMiddle).append(body)
                .append(js.responseSuffix);
        js.clipper.handler.post(new InjectScriptTask(js.clipper, script.toString()));
    }
}
