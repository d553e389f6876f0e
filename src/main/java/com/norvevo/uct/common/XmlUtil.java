/*
 * Converts between objects and XML with one shared XStream instance, which is allowed to build
 * only types under com.norvevo, and writes XML to a servlet response. toBean strips the fixed
 * envelope tags before parsing; toXml prepends an XML declaration.
 */
package com.norvevo.uct.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Xml工具类
 */
public class XmlUtil {
	private final static String xmlStart = "<xml-body>\n<Head></Head>\n<Body>\n";
	private final static String xmlEnd = "\n</Body>\n</xml-body>";
	/**
	 * The coder writes "$" in names as "-_" and "_" as a single "_", so underscores in field names
	 * come out unchanged.
	 */
	private static XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("-_",
			"_")));
	private static String xmlHead = "<?xml version='1.0' encoding='UTF-8'?>\n";
	static {
		// 允许本项目的实体类
		xstream.allowTypesByWildcard(new String[] { "com.norvevo.**" });
	}
	private XmlUtil() {
	}

	/**
	 * 将对象根据@XStreamAlias注解转为字符串
	 * 
	 * @param obj
	 */
	public static String toXml(Object obj) {
		xstream.processAnnotations(obj.getClass());
		return xmlHead + xstream.toXML(obj);
	}
	
	/**
	 * 将字符串根据@XStreamAlias注解转为对象
	 * 
	 * @param xmlStr
	 */
	public static <T> T toBean(String xmlStr, Class<T> cls) {
		xmlStr = xmlStr.trim();
		// replaceAll reads these as regular expressions; they hold no special characters, so only
		// that exact text, newlines included, is removed.
		xmlStr = xmlStr.replaceAll(xmlStart, "");
		xmlStr = xmlStr.replaceAll(xmlEnd, "");
		// Aliasing the simple name lets a root element such as <Act> map to the class.
		xstream.alias(cls.getSimpleName(), cls);
		xstream.processAnnotations(cls);
		@SuppressWarnings("unchecked")
		T obj = (T) xstream.fromXML(xmlStr);
		return obj;
	}
	
	public static void outputXml(String xml, HttpServletResponse response) {
		try {
			response.setContentType("text/xml; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(xml);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
