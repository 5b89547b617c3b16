// The article finder uses its own handle on the selector function.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.$ = window.jQuery;\n" +
"EN.loaded.push(\"makeJQueryAvailableForClearly\");\n"
