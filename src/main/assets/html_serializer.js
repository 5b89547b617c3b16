// Serializes the article as simple XHTML (text, links, images, lists, headings) and hands it to the app.
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"EN.KEEP = { P: 1, DIV: 1, SPAN: 1, A: 1, IMG: 1, UL: 1, OL: 1, LI: 1, H1: 1, H2: 1, H3: 1, H4: 1, B: 1, STRONG: 1, I: 1, EM: 1, BR: 1, TABLE: 1, TR: 1, TD: 1, TH: 1 };\n" +
"EN.serialize = function(node) {\n" +
"    if (node.nodeType == 3) return EN.escapeHtml(node.nodeValue);\n" +
"    if (node.nodeType != 1 || node.tagName == \"SCRIPT\" || node.tagName == \"STYLE\") return \"\";\n" +
"    var inner = \"\";\n" +
"    for (var c = node.firstChild; c; c = c.nextSibling) inner += EN.serialize(c);\n" +
"    var tag = node.tagName;\n" +
"    if (!EN.KEEP[tag]) return inner;\n" +
"    var t = tag.toLowerCase(), attrs = \"\";\n" +
"    if (tag == \"A\" && node.href) attrs = ' href=\"' + EN.escapeHtml(node.href) + '\"';\n" +
"    if (tag == \"IMG\") return node.src ? '<img src=\"' + EN.escapeHtml(node.src) + '\"/>' : \"\";\n" +
"    if (tag == \"BR\") return \"<br/>\";\n" +
"    return \"<\" + t + attrs + \">\" + inner + \"</\" + t + \">\";\n" +
"};\n" +
"EN.clipArticle = function(host) {\n" +
"    try {\n" +
"        JSClipInterface.clipDone(EN.serialize(EN.findArticle(host)));\n" +
"    } catch (e) {\n" +
"        JSBridge.log(\"clip failed: \" + e);\n" +
"        JSClipInterface.clipFailed();\n" +
"    }\n" +
"};\n" +
"EN.loaded.push(\"html_serializer\");\n"
