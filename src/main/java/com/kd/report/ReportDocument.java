/*
 * Splits an HTML string into an ordered list of report nodes. jsoup parses the string, and a
 * recursive walk re-serializes everything as text. Each anchor whose href contains the marker
 * string flushes the text gathered so far into a PlainTextNode and becomes a SharpElement. Nodes
 * with an ID are also indexed by that ID for getElement, and toString concatenates all nodes back
 * in order.
 */
package com.kd.report;

import android.util.Log;

import com.kd.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class ReportDocument {

	/**
	 * Void elements are emitted whole via outerHtml instead of as header, children and footer, so
	 * no closing tag is invented for them.
	 */
	private static final String SELF_CLOSE_TAG_LIST[] = { "area", "base", "br", "col",
			"command", "embed", "hr", "img", "input", "keygen", "link", "meta",
			"param", "source", "track", "wbr" };
	
	

	private List<ReportNode> _nodes = new ArrayList<ReportNode>();;
	private HashMap<String, ReportNode> _elements = new HashMap<String, ReportNode>();
	
	public static ReportDocument readFromFile(File file) {
		try {
			return ReportDocument.parse(FileUtil.readFileAsString(file));
		} catch (IOException e) {
			Log.e("Critical", e.toString());
		}
		return null;
	}

	public static ReportDocument parse(String html) {
		ReportDocument doc = new ReportDocument();
		Document d = Jsoup.parse(html);

		StringBuilder sb = new StringBuilder();
		for (Node node : d.childNodes())
			sb = _parse(node, sb, doc);
		if (sb.length() > 0)
			doc.add(new PlainTextNode(sb.toString()));

		return doc;
	}

	private static StringBuilder _parse(Node node, StringBuilder sb, ReportDocument doc) {
		if (node instanceof Element) {
			Element el = (Element) node;
			if (ReportNode.TAG_NAME_A.equals(el.tagName().toLowerCase()) && el.attr(ReportNode.ATTRIBUTE_NAME_HREF).contains("SCSHARPORT999_")) {
				// Text before the anchor is flushed even when it is empty. An anchor nested in
				// other elements splits them: their opening tags end up in this node and their
				// closing tags in a later one, which toString rejoins in order.
				doc.add(new PlainTextNode(sb.toString()));
				doc.add(SharpElement.parse(el.outerHtml()));
				sb = new StringBuilder();
				return sb;
			} else if (!isSelfCloseTag(el.tagName())) {
				sb.append(toStringElementHeader(el));
				for (Node childNode : el.childNodes()) {
					sb = _parse(childNode, sb, doc);
				}
				sb.append(toStringElementFooter(el));
				return sb;
			}
		}
		sb.append(node.outerHtml());
		return sb;
	}

	private static String toStringElementHeader(Element e) {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + e.tagName());
		for (Attribute attr : e.attributes()) {
			sb.append(" " + attr.toString());
		}
		sb.append(">");
		return sb.toString();
	}

	private static String toStringElementFooter(Element e) {
		StringBuilder sb = new StringBuilder();
		sb.append("</" + e.tagName() + ">");
		return sb.toString();
	}

	private static boolean isSelfCloseTag(String tag) {
		for (String elm : SELF_CLOSE_TAG_LIST)
			if (elm.equals(tag.toLowerCase()))
				return true;
		return false;
	}

	public ReportNode getElement(String id) {
		return _elements.get(id); 
	}

	public ReportDocument() {
	}

	public void add(ReportNode value) {
		_nodes.add(value);
		if (value.getID() != null)
			_elements.put(value.getID(), value);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ReportNode value : _nodes)
			sb.append(value.toString());
		return sb.toString();
	}

}
