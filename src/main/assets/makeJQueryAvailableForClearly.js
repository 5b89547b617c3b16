// The article finder uses its own handle on the selector function.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.$ = function(sel, ctx) { return window.jQuery(sel, ctx).get(); };\n" +
"EN.loaded.push(\"makeJQueryAvailableForClearly\");\n"
