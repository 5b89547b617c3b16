// Bridge to the app: resources fetched by the app (JSClipInterface.getResource) come back through Browser.handleResourceResponse.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"var Browser = window.Browser || {};\n" +
"window.Browser = Browser;\n" +
"Browser.pending = {};\n" +
"Browser.getResource = function(href, callback) {\n" +
"    Browser.pending[href] = callback;\n" +
"    JSClipInterface.getResource(href);\n" +
"};\n" +
"Browser.handleResourceResponse = function(response) {\n" +
"    var cb = Browser.pending[response.href];\n" +
"    delete Browser.pending[response.href];\n" +
"    if (cb) cb(response.responseText);\n" +
"};\n" +
"EN.loaded.push(\"platform\");\n"
