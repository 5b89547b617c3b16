/*
 * Reads a meal's ENML. The meal-review element becomes the description, and each caption element
 * pairs the hash attribute of its en-media with its caption text. Writing goes the other way,
 * putting Meal.toEnml output into the content stream. The four XPath expressions are compiled once
 * in the constructor and reused for every parse.
 */
package com.evernote.food.dao;

import com.evernote.client.dao2.ContentWriter;
import com.evernote.client.dao.local.ClientNote;
import com.evernote.client.util.ContentStream;

import java.io.IOException;
import java.util.LinkedHashMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MealParser implements ContentWriter {

	private EnmlXPathParser parser;
	private XPathExpression reviewExpression;
	private XPathExpression captionElementExpression;
	private XPathExpression mediaExpression;
	private XPathExpression captionTextExpression;

	public MealParser(EnmlXPathParser parser) throws XPathExpressionException {
		this.parser = parser;
		this.reviewExpression = this.parser.compile("//*[@style=\"x-evernote:meal-review\"]");
		this.captionElementExpression = this.parser.compile("//*[@style=\"x-evernote:caption-elem\"]");
		this.mediaExpression = this.parser.compile(".//en-media");
		this.captionTextExpression = this.parser.compile(".//*[@style=\"x-evernote:caption-text\"]");
	}

	private LinkedHashMap parseCaptions(Document document, Meal meal) throws XPathExpressionException {

		// The text is trimmed when found; when it is absent, the description is set to null,
		// clearing any earlier value.
		String xMealReview = EnmlXPathParser.selectText(this.reviewExpression, document);

		if (xMealReview != null)
			meal.setDescription(xMealReview.trim());
		else
			meal.setDescription(xMealReview);

		NodeList xCaptions = (NodeList)this.captionElementExpression.evaluate(document, XPathConstants.NODESET);
		LinkedHashMap result = new LinkedHashMap();

		for (int i=0; i<xCaptions.getLength(); ++i) {

			Node caption = xCaptions.item(i);
			Node xMedia = EnmlXPathParser.selectSingleNode("", this.mediaExpression, caption);
			String captionText = EnmlXPathParser.selectText(this.captionTextExpression, caption);
			NamedNodeMap attrs = xMedia.getAttributes();

			// A caption with no caption text, or whose media node has no attributes, is skipped.
			if (captionText == null || attrs == null)
				continue;

			captionText = captionText.trim();
			Node namedItem = attrs.getNamedItem("hash");
			String hash = namedItem == null ? null : namedItem.getTextContent().trim();

			// Entries are keyed by trimmed hash in document order; a repeated hash keeps its first
			// position but takes the later caption.
			if (hash != null)
				result.put(hash, captionText);
		}

		return result;
	}

	public final LinkedHashMap parse(String file, Meal meal) throws IOException, XPathExpressionException, SAXException {
		return parseCaptions(this.parser.parseFile(file), meal);
    }

	@Override
	public final void writeContent(ClientNote note, ContentStream stream) throws IOException {
		// Notes that are not Meals get nothing written, and their stream is left open.
		if (note instanceof Meal) {
			stream.write(((Meal)note).toEnml());
			stream.flush();
			stream.close();
		}
    }

}
