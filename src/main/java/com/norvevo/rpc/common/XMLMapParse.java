/*
 * Reads a request message of the form xml-body/Head/Body into two caller-supplied maps, and builds
 * that same XML from a JSON request. xmlGetData copies the direct children of Head and Body as
 * name-to-text entries. jsonToXMl takes the first element of a JSON array and writes its Head and
 * Body objects as the same element structure, so its output can be fed to xmlGetData.
 */
package com.norvevo.rpc.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求报文解析：&lt;xml-body&gt;&lt;Head/&gt;&lt;Body/&gt;&lt;/xml-body&gt;
 */
public class XMLMapParse {

	private static XMLMapParse instance = new XMLMapParse();

	private Logger log = LoggerFactory.getLogger(XMLMapParse.class);

	private XMLMapParse() {
	}

	public static XMLMapParse instance() {
		return instance;
	}

	/**
	 * Head及Body下的子节点按名称取文本
	 */
	public void xmlGetData(String xml, Map<String, Object> headMap, Map<String, Object> bodyMap) {
		try {
			SAXBuilder sb = new SAXBuilder();
			// These two features turn off external general and parameter entities, so the parser
			// does not pull external content into the message.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The root element's name is not checked; only its Head and Body children are read,
			// and a missing one is skipped.
			Element root = sb.build(new StringReader(xml)).getRootElement();
			putChildren(root.getChild("Head"), headMap);
			putChildren(root.getChild("Body"), bodyMap);
		} catch (Exception e) {
			log.error("报文解析出错：" + e.getMessage());
		}
	}

	private void putChildren(Element parent, Map<String, Object> map) {
		if (parent == null) {
			return;
		}
		for (Object obj : (List<?>) parent.getChildren()) {
			Element em = (Element) obj;
			// getText returns only the element's own text, not its children's. A repeated name
			// keeps the last value, so two "a" children with 1 and 2 store a=2.
			map.put(em.getName(), em.getText());
		}
	}

	/**
	 * json请求 [{"Head":{...},"Body":{...}}] 转为同样的xml报文
	 */
	public String jsonToXMl(String json) {
		// Only element 0 is used. An empty array throws IndexOutOfBoundsException, and a top-level
		// JSON object makes parseArray fail.
		JSONObject req = JSON.parseArray(json).getJSONObject(0);
		Element root = new Element("xml-body");
		root.addContent(toElement("Head", req.getJSONObject("Head")));
		root.addContent(toElement("Body", req.getJSONObject("Body")));
		// Raw format writes no indentation, so the output is one line with a UTF-8 declaration.
		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		return new XMLOutputter(format).outputString(new Document(root));
	}

	private Element toElement(String name, JSONObject values) {
		Element element = new Element(name);
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				// Each value is turned into text: null becomes "null" and a nested object becomes
				// its JSON text. A key that is not a valid XML name makes JDOM throw.
				element.addContent(new Element(entry.getKey()).setText(String.valueOf(entry.getValue())));
			}
		}
		return element;
	}
}
