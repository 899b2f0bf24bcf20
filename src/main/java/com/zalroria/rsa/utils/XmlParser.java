package com.zalroria.rsa.utils;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.models.DisableType;
import com.zalroria.rsa.models.Option;
import com.zalroria.rsa.models.ProfileItem;
import com.zalroria.rsa.models.Question;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the XML files of res/raw: the disable types, the question chains and the profile form.
 */
public class XmlParser {

	private static Element parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}

	/**
	 * Text of the first child element with the given tag.
	 */
	private static String getText(Element element, String tag) {
		// getElementsByTagName searches all descendants, not only direct children. If the tag is
		// absent, item(0) is null and this throws a NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * Questions in file order: {@code <Question id="10Q1" text="..." hidden="true">} (hidden is
	 * optional), each with {@code <Option title="" value="" icon="" next=""/>} children.
	 */
	public static List<Question> parseXml(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		List<Question> questions = new ArrayList<Question>();
		// Question elements are found at any depth below the root.
		NodeList questionNodes = parse(in).getElementsByTagName(Constants.QUESTION);
		for (int i = 0; i < questionNodes.getLength(); i++) {
			Element question = (Element) questionNodes.item(i);
			List<Option> options = new ArrayList<Option>();
			// Options are taken from every descendant of this question, at any depth.
			NodeList optionNodes = question.getElementsByTagName("Option");
			for (int j = 0; j < optionNodes.getLength(); j++) {
				Element option = (Element) optionNodes.item(j);
				// getAttribute returns an empty string for a missing attribute, so an absent
				// title, value, icon or next becomes "" and never null.
				options.add(new Option(option.getAttribute("title"), option.getAttribute("value"),
						option.getAttribute("icon"), option.getAttribute("next")));
			}
			questions.add(new Question(question.getAttribute(Constants.QUESTION_ID), question.getAttribute("text"),
					"true".equals(question.getAttribute(Constants.HIDDEN)), options));
		}
		return questions;
	}

	/**
	 * Disable types in file order: {@code <DisableType>} elements holding {@code <Type>},
	 * {@code <Title>}, {@code <CallReasonName>} and {@code <Question>}.
	 */
	public static List<DisableType> getDisableType(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		List<DisableType> types = new ArrayList<DisableType>();
		NodeList typeNodes = parse(in).getElementsByTagName(Constants.DisableType.DISABLE_TYPE);
		for (int i = 0; i < typeNodes.getLength(); i++) {
			Element type = (Element) typeNodes.item(i);
			types.add(new DisableType(getText(type, Constants.DisableType.TYPE),
					getText(type, Constants.DisableType.TITLE),
					getText(type, Constants.DisableType.CALL_REASON_NAME),
					getText(type, Constants.DisableType.QUESTION)));
		}
		return types;
	}

	/**
	 * Form rows by section: each child of the root is a section named by its tag ("address",
	 * "vehicle"), holding {@code <Item name="" type="" maxlength="" hint="" readonly="" valueTag=""/>}
	 * rows in display order.
	 */
	public static Map<String, ArrayList<ProfileItem>> parseProfileUIXML(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		// A HashMap keeps no order, so sections are not returned in file order.
		Map<String, ArrayList<ProfileItem>> sections = new HashMap<String, ArrayList<ProfileItem>>();
		// getChildNodes also returns text nodes, such as the whitespace between sections, so only
		// Elements are taken as sections.
		NodeList sectionNodes = parse(in).getChildNodes();
		for (int i = 0; i < sectionNodes.getLength(); i++) {
			Node node = sectionNodes.item(i);
			if (node instanceof Element) {
				Element section = (Element) node;
				ArrayList<ProfileItem> items = new ArrayList<ProfileItem>();
				NodeList itemNodes = section.getElementsByTagName("Item");
				for (int j = 0; j < itemNodes.getLength(); j++) {
					Element item = (Element) itemNodes.item(j);
					items.add(new ProfileItem(item.getAttribute("name"), item.getAttribute("type"),
							item.getAttribute("valueTag"), "true".equals(item.getAttribute("readonly")),
							Integer.parseInt(item.getAttribute("maxlength")), item.getAttribute("hint")));
				}
				// If a section tag repeats, the later section's rows replace the earlier ones.
				sections.put(section.getTagName(), items);
			}
		}
		return sections;
	}
}
