// Libraries are in: tell the app which article host to clip (it answers with EN.clipArticle).
// Served as one JavaScript string expression: the clipper sets it as a script element's text.
"JSClipInterface.articleReady(document.URL);\n"
