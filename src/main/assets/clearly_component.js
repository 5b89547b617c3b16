// Finds the article: the host's special-case selector, else the element holding the most paragraph text.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.findArticle = function(host) {\n" +
"    var sel = EN.specialCases[host];\n" +
"    if (sel) {\n" +
"        var found = EN.$(sel);\n" +
"        if (found.length) return found[0];\n" +
"    }\n" +
"    var best = document.body, bestLen = 0;\n" +
"    EN.$(\"article, div, section, main\").forEach(function(el) {\n" +
"        var len = 0;\n" +
"        EN.$(\"p, li\", el).forEach(function(p) { len += p.textContent.length; });\n" +
"        if (len > bestLen || (len == bestLen && best.contains(el))) { best = el; bestLen = len; }\n" +
"    });\n" +
"    return best;\n" +
"};\n" +
"EN.loaded.push(\"clearly_component\");\n"
