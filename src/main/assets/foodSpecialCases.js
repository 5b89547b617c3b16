// Per-site article selectors (host -> CSS selector); sites not listed use the generic finder.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.specialCases = {};\n" +
"EN.loaded.push(\"foodSpecialCases\");\n"
