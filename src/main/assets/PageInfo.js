// What the page is: its URL and title.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.pageInfo = function() {\n" +
"    return { url: document.URL, title: document.title };\n" +
"};\n" +
"EN.loaded.push(\"PageInfo\");\n"
