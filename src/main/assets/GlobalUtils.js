// Small helpers shared by the serializer.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.escapeHtml = function(s) {\n" +
"    return String(s).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\").replace(/>/g, \"&gt;\").replace(/\"/g, \"&quot;\");\n" +
"};\n" +
"EN.loaded.push(\"GlobalUtils\");\n"
