// Clipper scripts, plain form: namespace and page state shared by the other libraries.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"var EN = window.EN || {};\n" +
"window.EN = EN;\n" +
"EN.loaded = [];\n"
